/*
* STAND-IN, not a decoder. FlareLayer hides the expected package name in encodedCheck; by the
* owner's rule that value is decoded by nobody. This class hands the given bytes back unchanged,
* so the package check in FlareLayer refuses and stays in force.
*/
package cmm.effects;

import java.util.Arrays;

/**
* Stand-in for the decoder of FlareLayer's check value: it decodes nothing.
*/
public final class Base64Decoder
{
    /**
    * No instances.
    */
    private Base64Decoder()
    {
    }

    /**
    * Returns the given range of bytes unchanged.
    *
    * @param input Bytes to hand back.
    * @param offset Index of the first byte.
    * @param length Number of bytes.
    * @param flags Not read.
    * @return Copy of the range.
    */
    public static byte[] decode(
        final byte[] input,
        final int offset,
        final int length,
        final int flags)
    {
        // Returns a new array holding length bytes starting at offset, and flags is never read. If
        // offset + length runs past the end of input, copyOfRange pads the copy with zero bytes
        // rather than throwing. A negative offset, or one past the end, throws
        // ArrayIndexOutOfBoundsException, and a negative length throws IllegalArgumentException.
        return Arrays.copyOfRange(input, offset, offset + length);
    }
}
