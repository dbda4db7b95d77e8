/*
 * Decodes one asset into a bitmap and returns null instead of throwing when the asset cannot be
 * opened or read, so callers must handle null.
 */
package cmm.liwenwen.dandelion;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

/**
* Loads bitmaps from the application assets.
*/
public final class BitmapLoader
{
    /**
    * No instances.
    */
    private BitmapLoader()
    {
    }

    /**
    * Decodes the asset at the given path.
    *
    * @param context Context whose assets are read.
    * @param path Relative asset path of the bitmap.
    * @return Decoded bitmap, or null if the asset cannot be read.
    */
    public static Bitmap load(final Context context, final String path)
    {
        // try-with-resources closes the stream on both the success and the failure path.
        try (InputStream input = context.getAssets().open(path))
        {
            // decodeStream itself returns null, with no IOException, when the bytes are not a
            // decodable image.
            return BitmapFactory.decodeStream(input);
        }
        catch (IOException ioe)
        {
            Log.e("tag", ioe.getMessage());
            return null;
        }
    }
}
