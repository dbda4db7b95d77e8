/*
 * Holds what every effect shares: three bitmaps, one matrix and one paint reused across draws, an
 * alpha, and four size factors whose meaning each subclass gives. The constructor stores the
 * bitmaps and the canvas width, then calls the subclass's reset to set the starting values.
 */
package cmm.effects;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
* Base of the effects drawn with a left, a right and a center bitmap.
*/
public abstract class BaseEffect
{
    /**
    * Left, primary bitmap.
    */
    Bitmap bitmap;

    /**
    * Right, secondary bitmap.
    */
    Bitmap bitmap1;

    /**
    * Center bitmap.
    */
    Bitmap bitmap2;

    /**
    * Transformation matrix shared by the draws of the effect.
    */
    Matrix matrix = new Matrix();

    /**
    * Paint to change bitmap alpha.
    */
    Paint paint = new Paint();

    /**
    * Current opacity of the effect.
    */
    int alpha;

    /**
    * First size factor.
    */
    float sizeA;

    /**
    * Second size factor.
    */
    float sizeB;

    /**
    * Third size factor.
    */
    float sizeC;

    /**
    * Fourth size factor.
    */
    float sizeD;

    /**
    * Spread of the effect: the width of the container canvas.
    */
    int spread;

    /**
    * Creates the effect with its bitmaps.
    *
    * @param leftBitmap Bitmap used on the left, the primary bitmap.
    * @param rightBitmap Bitmap used on the right, the secondary bitmap.
    * @param centerBitmap Bitmap used in the center.
    * @param canvasWidth Width of the container canvas.
    * @param canvasHeight Height of the container canvas.
    */
    protected BaseEffect(
        final Bitmap leftBitmap,
        final Bitmap rightBitmap,
        final Bitmap centerBitmap,
        final int canvasWidth,
        final int canvasHeight)
    {
        // All four fields are set before reset runs, so an override may read them. reset runs
        // before the subclass's own field initializers and constructor body, and those may then
        // overwrite whatever reset assigned.
        this.bitmap = leftBitmap;
        this.bitmap1 = rightBitmap;
        this.bitmap2 = centerBitmap;
        this.spread = canvasWidth;

        // Initial values.
        this.reset();
    }

    /**
    * Resets the effect values.
    */
    public abstract void reset();
}
