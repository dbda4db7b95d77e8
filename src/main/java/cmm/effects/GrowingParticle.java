package cmm.effects;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import java.util.Random;

/**
* Sprite which grows in size at the touch location.
*/
public final class GrowingParticle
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
    * Transformation matrix used for translating and scaling sprite.
    */
    Matrix matrix = new Matrix();

    /**
    * Speed divisor for the axis scale factors.
    */
    int speed = 5;

    /**
    * Paint to change bitmap alpha.
    */
    Paint paint = new Paint();

    /**
    * Touch start time last seen by this sprite.
    */
    long lastStamp = 0;

    /**
    * Number of milliseconds since the last touch start.
    */
    long elapsed = 999999;

    /**
    * Width of the given canvas, used for the scale factor.
    */
    int width;

    /**
    * Height of the given canvas, used for the scale factor.
    */
    int height;

    /**
    * Current scale factor on the x-axis.
    */
    private float scaleX;

    /**
    * Current scale factor on the y-axis.
    */
    private float scaleY;

    /**
    * Current scale factor for the particle.
    */
    private float scale;

    /**
    * Current opacity of the particle.
    */
    int alpha;

    /**
    * Creates a growing particle effect based on the bitmap.
    *
    * @param bitmap Source bitmap to use for each frame.
    * @param canvasWidth Width of the container canvas.
    * @param canvasHeight Height of the container canvas.
    */
    public GrowingParticle(
        final Bitmap bitmap,
        final int canvasWidth,
        final int canvasHeight)
    {
        this.bitmap = bitmap;

        // Set width and height.
        this.width = canvasWidth;
        this.height = canvasHeight;

        // Initial values.
        this.reset();
    }

    /**
    * Updates and draws the sprite on the given canvas.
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

        // Outside mode 0 the growth stops and the start stamp is not tracked.
        if (cmm.core.WallpaperState.mode == 0)
        {
            // Profile the touch activity.
            if (cmm.core.Preferences.isEnabled())
            {
                elapsed = System.currentTimeMillis() -
                    cmm.core.WallpaperState.touchTracker.getStartTime();

                // This effect is keyed to the touch start time. A new start resets the growth and
                // skips drawing on that frame.
                if (lastStamp == cmm.core.WallpaperState.touchTracker.getStartTime())
                {
                    // Scale rises by 0.04 per frame from 0.01 and passes full size (1.01) after 25
                    // frames within the 1000 ms window.
                    if (elapsed <= 1000)
                    {
                        // Grow.
                        scale += 0.04;

                        visible = true;
                    }
                    else
                    {
                        this.reset();
                    }
                }
                else
                {
                    lastStamp = cmm.core.WallpaperState.touchTracker.getStartTime();
                    this.reset();
                }
            }

            if (visible)
            {
                // Center at touch location.
                matrix.reset();
                // Half the bitmap size is subtracted so the particle centers on the previous touch
                // point.
                matrix.postTranslate(
                    cmm.core.WallpaperState.touchTracker.getPreviousX() -
                        this.bitmap.getWidth() / 2,
                    cmm.core.WallpaperState.touchTracker.getPreviousY() -
                        this.bitmap.getHeight() / 2);

                // Scale to the current size.
                matrix.preScale(
                    scale,
                    scale,
                    this.bitmap.getWidth() / 2, this.bitmap.getHeight() / 2);

                // Apply opacity.
                paint.setAlpha(this.alpha);

                // Draw.
                canvas.drawBitmap(this.bitmap, matrix, paint);
            }
        }
    }

    /**
    * Resets the values.
    */
    private void reset()
    {
        // Set different scales based on screen size and speed.
        scaleX = this.width / (float)(speed * 480);
        // Example: a 1080 by 1920 canvas with speed 5 gives scaleX 1080 / 2400 = 0.45 and scaleY
        // 1920 / 4000 = 0.48.
        scaleY = this.height / (float)(speed * 800);

        // Reset opacity and scale.
        this.alpha = 250;
        // Starting at 0.01 makes the first visible frame almost invisible. The particle grows from
        // there.
        this.scale = 0.01F;
    }
}
