package cmm.effects;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import java.util.Random;

/**
* Rotating light which gradually fades out after a touch ends.
*/
public final class HoverLight
{
    /**
    * Source bitmap to display.
    */
    Bitmap bitmap;

    /**
    * Used for shared random number generation.
    */
    private static final Random random = new Random();

    /**
    * Transformation matrix used for translating and rotating sprite.
    */
    Matrix matrix = new Matrix();

    /**
    * Speed setting; not used by this sprite.
    */
    int speed = 5;

    /**
    * Paint to change bitmap alpha.
    */
    Paint paint = new Paint();

    /**
    * Touch end time last seen by this sprite.
    */
    long lastStamp = 0;

    /**
    * Number of milliseconds since the last touch end.
    */
    long elapsed = 999999;

    /**
    * Width of the container canvas.
    */
    int width;

    /**
    * Height of the container canvas.
    */
    int height;

    /**
    * Opacity of the light sprite.
    */
    int alpha;

    /**
    * Angle at which this sprite is currently rotated.
    */
    int rotation;

    /**
    * Creates a fading light effect based on the given bitmap.
    *
    * @param bitmap Source bitmap to use for each frame.
    * @param canvasWidth Width of the container canvas.
    * @param canvasHeight Height of the container canvas.
    */
    public HoverLight(
        final Bitmap bitmap,
        final int canvasWidth,
        final int canvasHeight)
    {
        // Set width and height.
        this.width = canvasWidth;
        this.height = canvasHeight;
        // Unlike RotatingSprite, the bitmap is kept as given, with no extra scaling here.
        this.bitmap = bitmap;

        // Initial rotation and opacity.
        this.reset();
    }

    /**
    * Updates and draws the light on the given canvas.
    *
    * @param canvas Canvas to use for frame drawing.
    */
    public final void draw(final Canvas canvas)
    {
        // Constants.
        boolean visible = false;

        // Validation.
        if (this.bitmap != null)
        {
            matrix.reset();
        }

        // Outside mode 0 neither the fade nor the rotation advances.
        if (cmm.core.WallpaperState.mode == 0)
        {
            // Profile the touch activity.
            if (cmm.core.Preferences.isEnabled())
            {
                elapsed = System.currentTimeMillis() -
                    cmm.core.WallpaperState.touchTracker.getEndTime();

                // A changed end time marks a new touch. The stamp is stored and the light reset,
                // and nothing is drawn on that frame.
                if (lastStamp == cmm.core.WallpaperState.touchTracker.getEndTime())
                {
                    // The fade starts from 250, a multiple of 5, and lands on 0 after 50 visible
                    // frames, where it stays: a negative alpha draws opaque.
                    if (elapsed <= 3000)
                    {
                        // Fade out.
                        if (alpha >= 5)
                        {
                            alpha -= 5;
                        }

                        visible = true;
                    }
                    else
                    {
                        // Past 3000 ms the reset repeats on every frame, so the next touch starts
                        // at full opacity.
                        this.reset();
                    }
                }
                else
                {
                    lastStamp = cmm.core.WallpaperState.touchTracker.getEndTime();
                    this.reset();
                }
            }

            if (visible)
            {
                // Wrap rotation after a full turn.
                rotation = ((rotation + 2) % 360);

                // Center at touch location.
                matrix.reset();
                // Translating by half the bitmap size centers the light on the origin point. The
                // rotation pivots on the bitmap's own center.
                matrix.postTranslate(
                    cmm.core.WallpaperState.touchTracker.getOriginX() -
                        this.bitmap.getWidth() / 2,
                    cmm.core.WallpaperState.touchTracker.getOriginY() -
                        this.bitmap.getHeight() / 2);

                // Rotate.
                matrix.preRotate(
                    rotation,
                    bitmap.getWidth() / 2,
                    bitmap.getHeight() / 2);

                // Fade.
                paint.setAlpha(alpha);

                // Draw.
                canvas.drawBitmap(this.bitmap, matrix, paint);
            }
        }
    }

    /**
    * Resets the rotation and opacity.
    */
    private void reset()
    {
        // Set rotation angle.
        int angle = random.nextInt();

        // Negation makes the angle non-negative, except for Integer.MIN_VALUE, which stays
        // negative.
        if (angle < 0)
        {
            angle = -angle;
        }

        // The angle falls in 0 to 359. Only the MIN_VALUE case gives -128.
        rotation = angle % 360;

        // Reset opacity.
        alpha = 250;
    }
}
