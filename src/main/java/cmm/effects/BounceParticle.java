package cmm.effects;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import java.util.Random;

/**
* Sprite which grows and fades at the current touch point once the pointer
* has moved far enough.
*/
public final class BounceParticle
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
    * Last touch time seen by this sprite.
    */
    long lastStamp = 0;

    /**
    * Number of milliseconds since the last touch.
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
    * Creates a growing, fading particle effect based on the bitmap.
    *
    * @param bitmap Source bitmap to use for each frame.
    * @param canvasWidth Width of the container canvas.
    * @param canvasHeight Height of the container canvas.
    */
    public BounceParticle(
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
        if (cmm.core.WallpaperState.mode == 0)
        {
            // Constants.
            boolean visible = false;

            // Validation.
            if (this.bitmap != null)
            {
                matrix.reset();
            }

            // Profile the touch activity.
            if (cmm.core.Preferences.isEnabled())
            {
                // lastTouch must be set before the first draw. Subtracting a null Long throws
                // NullPointerException on unboxing.
                elapsed = System.currentTimeMillis() -
                    cmm.core.WallpaperState.touchTracker.getLastTouch();

                // lastStamp is a primitive long, so == unboxes the Long and compares values, not
                // references.
                if (lastStamp == cmm.core.WallpaperState.touchTracker.getLastTouch())
                {
                    // The particle can show only during the 600 ms after the last touch. After
                    // that it is reset on every frame.
                    if (elapsed <= 600)
                    {
                        // Only show once the pointer has moved beyond the touch radius.
                        double radius = Math.sqrt(
                            Math.pow(
                                cmm.core.WallpaperState.touchTracker.getTouchX() -
                                    cmm.core.WallpaperState.touchTracker.getPreviousX(),
                                2) +
                            Math.pow(
                                cmm.core.WallpaperState.touchTracker.getTouchY() -
                                    cmm.core.WallpaperState.touchTracker.getPreviousY(),
                                2));

                        // The check is a strict "greater than touchRadius", so a pointer exactly
                        // on the radius does not trigger it.
                        if (radius > cmm.core.WallpaperState.touchRadius)
                        {
                            // Grow.
                            scale += 0.08;

                            // Fade out.
                            if (alpha >= 10)
                            {
                                alpha -= 10;
                            }

                            // From 180 at -10 per frame, alpha reaches 0 after 18 frames, where it
                            // stays: a negative alpha draws opaque. By then scale has grown from
                            // 1.5 to 2.94.
                            visible = true;
                        }
                    }
                    else
                    {
                        this.reset();
                    }
                }
                else
                {
                    lastStamp = cmm.core.WallpaperState.touchTracker.getLastTouch();
                    this.reset();
                }
            }

            if (visible)
            {
                // Center at touch location.
                matrix.reset();
                // This effect follows the current touch point, unlike the other particles, which
                // use the previous point.
                matrix.postTranslate(
                    cmm.core.WallpaperState.touchTracker.getTouchX() -
                        this.bitmap.getWidth() / 2,
                    cmm.core.WallpaperState.touchTracker.getTouchY() -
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
        // Example: a 480 by 800 canvas with speed 5 gives 0.2 for both scaleX and scaleY.
        scaleY = this.height / (float)(speed * 800);

        // Reset opacity and scale.
        this.alpha = 180;
        this.scale = 1.5F;
    }
}
