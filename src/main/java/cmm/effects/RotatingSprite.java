package cmm.effects;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import java.util.Random;

/**
* Sprite container which rotates around a center point.
*/
public final class RotatingSprite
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
    * Paint for the sprite.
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
    * Angle at which this sprite is currently rotated.
    */
    int rotation;

    /**
    * Creates a rotation sprite effect based on the given bitmap.
    *
    * @param bitmap Source bitmap to use for each frame.
    * @param canvasWidth Width of the container canvas.
    * @param canvasHeight Height of the container canvas.
    */
    public RotatingSprite(
        final Bitmap bitmap,
        final int canvasWidth,
        final int canvasHeight)
    {
        // Set width and height.
        this.width = canvasWidth;
        this.height = canvasHeight;

        // Scale bitmap.
        Matrix scalingMatrix = new Matrix();
        // Both axes use canvasHeight / 400, so the sprite keeps its aspect ratio and tracks screen
        // height. A canvas 800 high gives 2.0, and a 100-pixel bitmap becomes 200 pixels.
        scalingMatrix.setScale(
            canvasHeight / 400F,
            canvasHeight / 400F,
            bitmap.getWidth() / 2,
            bitmap.getHeight() / 2);
        // The filter flag is true, so the scaled copy is smoothed instead of using
        // nearest-neighbour pixels.
        this.bitmap = Bitmap.createBitmap(
            bitmap, 0, 0,
            bitmap.getWidth(),
            bitmap.getHeight(),
            scalingMatrix,
            true);

        // Initial rotation.
        this.randomizeRotation();
    }

    /**
    * Updates and draws the sprite on the given canvas.
    *
    * @param canvas Canvas to use for frame drawing.
    */
    public final void draw(final Canvas canvas)
    {
        // Nothing updates outside mode 0. rotation and lastStamp keep their values until mode 0
        // returns.
        if (cmm.core.WallpaperState.mode == 0)
        {
            // Constants.
            final int rotationStep = 2;
            boolean visible = false;

            // Validation.
            if (this.bitmap != null)
            {
                matrix.reset();
            }

            if (cmm.core.Preferences.isEnabled())
            {
                elapsed = System.currentTimeMillis() -
                    cmm.core.WallpaperState.touchTracker.getEndTime();

                // A changed end time counts as a new touch. The stamp is stored and a fresh angle
                // picked, and nothing is drawn on that frame.
                if (lastStamp == cmm.core.WallpaperState.touchTracker.getEndTime())
                {
                    if (elapsed <= 3000)
                    {
                        visible = true;
                    }
                    else
                    {
                        // After 3000 ms the angle is re-randomized on every hidden frame, so the
                        // next touch starts from an unpredictable angle.
                        this.randomizeRotation();
                    }
                }
                else
                {
                    lastStamp = cmm.core.WallpaperState.touchTracker.getEndTime();
                    this.randomizeRotation();
                }
            }

            if (visible)
            {
                // Wrap rotation after a full turn.
                rotation = ((rotation + rotationStep) % 360);

                // Center.
                matrix.reset();
                // Translating by half the bitmap size puts the bitmap's center on the origin
                // point.
                matrix.postTranslate(
                    cmm.core.WallpaperState.touchTracker.getOriginX() -
                        this.bitmap.getWidth() / 2,
                    cmm.core.WallpaperState.touchTracker.getOriginY() -
                        this.bitmap.getHeight() / 2);

                // Rotate.
                matrix.preRotate(
                    rotation, bitmap.getWidth() / 2, bitmap.getHeight() / 2);

                // Draw.
                canvas.drawBitmap(bitmap, matrix, null);
            }
        }
    }

    /**
    * Randomizes the rotation for the sprite.
    */
    private void randomizeRotation()
    {
        // Set rotation angle.
        int angle = random.nextInt();

        // Negation makes the angle non-negative, except for Integer.MIN_VALUE, which stays
        // negative when negated.
        if (angle < 0)
        {
            angle = -angle;
        }

        // The result is 0 to 359. The single MIN_VALUE case gives -128, which is still a valid
        // rotation.
        rotation = angle % 360;
    }
}
