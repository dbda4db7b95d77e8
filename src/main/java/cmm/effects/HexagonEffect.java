package cmm.effects;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
* Trail of hexagon bitmaps that travels away from the touch start point with
* decaying speed.
*/
public final class HexagonEffect extends BaseEffect
{
    /**
    * Timestamp; not used by this effect.
    */
    long lastTime = 0;

    /**
    * Number of milliseconds since the touch start.
    */
    long elapsed = 999999;

    /**
    * Starting vertical location of the center.
    */
    private float centerY;

    /**
    * Starting horizontal location of the center.
    */
    private float centerX;

    /**
    * Random horizontal travel target.
    */
    float targetX;

    /**
    * Random vertical travel target.
    */
    float targetY;

    /**
    * Horizontal offset of the trail, advanced by the speed each frame.
    */
    float offsetX;

    /**
    * Vertical offset of the trail, kept on the same slope as the horizontal
    * offset.
    */
    float offsetY;

    /**
    * Instantaneous speed used to simulate velocity decay.
    */
    float speed;

    /**
    * Decay factor applied to the speed each frame.
    */
    private float speedDecay = 0.8F;

    /**
    * Fraction of the offset at which the first bitmap lies.
    */
    private float scale1;

    /**
    * Fraction of the offset at which the second bitmap lies.
    */
    private float scale2;

    /**
    * Fraction of the offset at which the third bitmap lies.
    */
    private float scale3;

    /**
    * Fraction of the offset at which the fourth bitmap lies.
    */
    private float scale4;

    /**
    * Fraction of the offset at which the fifth bitmap lies.
    */
    private float scale5;

    /**
    * Scale factor used on the outer first bitmap.
    */
    protected float outerScale1;

    /**
    * Scale factor used on the outer second bitmap.
    */
    protected float outerScale2;

    /**
    * Horizontal location of the first bitmap.
    */
    private float point1X;

    /**
    * Vertical location of the first bitmap.
    */
    private float point1Y;

    /**
    * Horizontal location of the second bitmap.
    */
    private float point2X;

    /**
    * Vertical location of the second bitmap.
    */
    private float point2Y;

    /**
    * Horizontal location of the third bitmap.
    */
    private float point3X;

    /**
    * Vertical location of the third bitmap.
    */
    private float point3Y;

    /**
    * Horizontal location of the fourth bitmap.
    */
    private float point4X;

    /**
    * Vertical location of the fourth bitmap.
    */
    private float point4Y;

    /**
    * Horizontal location of the fifth, largest bitmap.
    */
    private float point5X;

    /**
    * Vertical location of the fifth, largest bitmap.
    */
    private float point5Y;

    /**
    * Creates a hexagon trail effect moving across the screen.
    *
    * @param leftHexagonBitmap Bitmap used for the left hexagon.
    * @param rightHexagonBitmap Bitmap used for the right hexagon.
    * @param centerHexagonBitmap Bitmap used for the center hexagon.
    * @param canvasWidth Width of the container canvas.
    * @param canvasHeight Height of the container canvas.
    */
    public HexagonEffect(
        final Bitmap leftHexagonBitmap,
        final Bitmap rightHexagonBitmap,
        final Bitmap centerHexagonBitmap,
        final int canvasWidth,
        final int canvasHeight)
    {
        super(
            leftHexagonBitmap,
            rightHexagonBitmap,
            centerHexagonBitmap,
            canvasWidth,
            canvasHeight);

        // Get the initial size factors.
        super.sizeA = (float)(0.1 * randomInt(1, 2));
        // Each factor is one tenth of a random integer from an adjacent pair, so the sizes step
        // upward: sizeA is 0.1 or 0.2, up to outerScale2 at 0.6 or 0.7. Neighbouring factors can
        // come out equal.
        super.sizeB = (float)(0.1 * randomInt(2, 3));
        super.sizeC = (float)(0.1 * randomInt(3, 4));
        super.sizeD = (float)(0.1 * randomInt(4, 5));
        this.outerScale1 = (float)(0.1 * randomInt(5, 6));
        this.outerScale2 = (float)(0.1 * randomInt(6, 7));

        // Scale decay factor based on screen size, up to the 1080-wide value, as a factor of 1 or
        // more would stop the decay.
        this.speedDecay *= Math.min(canvasWidth / 1080F, 1F);
    }

    /**
    * Updates and draws the hexagon trail on the given canvas.
    *
    * @param canvas Canvas to use for frame drawing.
    */
    public final void draw(final Canvas canvas)
    {
        // Constants.
        final int fadeStep = 5;
        boolean visible = false;

        // Validation.
        if (bitmap != null && this.bitmap2 != null)
        {
            matrix.reset();
        }

        if (cmm.core.Preferences.isEnabled())
        {
            elapsed = System.currentTimeMillis() -
                cmm.core.WallpaperState.touchTracker.getStartTime();

            // Positions, fade and speed advance only during the first 1500 ms after the touch
            // start. After that every field keeps its last value until randomizeTrajectory runs
            // again.
            if (elapsed <= 1500)
            {
                visible = true;

                // Subtracting half the bitmap size makes the top-left corner place the bitmap's
                // center on the touch point. The integer division drops an odd pixel.
                centerX =
                    cmm.core.WallpaperState.touchTracker.getPreviousX() -
                        this.bitmap.getWidth() / 2;
                centerY =
                    cmm.core.WallpaperState.touchTracker.getPreviousY() -
                        this.bitmap.getHeight() / 2;

                // Set shifted location from center.
                point1X = centerX + (offsetX * scale1);
                // Each point lies along the current offset vector at fraction scale1 to scale5, so
                // the five bitmaps spread out as the offset grows.
                point1Y = centerY + (offsetY * scale1);

                point2X = centerX + (offsetX * scale2);
                point2Y = centerY + (offsetY * scale2);

                point3X = centerX + (offsetX * scale3);
                point3Y = centerY + (offsetY * scale3);

                point4X = centerX + (offsetX * scale4);
                point4Y = centerY + (offsetY * scale4);

                point5X = centerX + (offsetX * scale5);
                point5Y = centerY + (offsetY * scale5);

                // Fade immediately.
                if (alpha >= fadeStep)
                {
                    // The guard keeps alpha from going negative. Starting at 255, which is a
                    // multiple of 5, it reaches exactly 0 after 51 frames.
                    alpha -= fadeStep;
                }

                // Adjust speed and offset.
                float slope = offsetY / offsetX;
                // The slope is taken before offsetX changes, so the new offset stays on the
                // original line. A zero offsetX gives an infinite or NaN slope, so offsetY
                // keeps its value on that frame and later frames follow the line through it.
                offsetX += speed;

                if (!Float.isNaN(slope) && !Float.isInfinite(slope))
                {
                    offsetY = slope * offsetX;
                }

                // Speed shrinks geometrically. At 1080 wide or more the factor is 0.8, so 75
                // becomes 60, then 48, and total travel stays under 75 / 0.2 = 375.
                speed *= speedDecay;
            }
        }

        // The state update above runs in any mode. Only drawing needs mode 0.
        if (visible && cmm.core.WallpaperState.mode == 0)
        {
            // Update preferences.
            cmm.core.Preferences.update();

            // Set transparency.
            this.paint.setAlpha(alpha);

            // Draw trail.
            this.drawSecondary(canvas, centerX, centerY, sizeA);
            // Later draws cover earlier ones, so the larger bitmaps farther along the trail end up
            // on top.
            this.drawPrimary(canvas, point1X, point1Y, sizeB);
            this.drawSecondary(canvas, point2X, point2Y, sizeC);

            // Draw center bitmap.
            matrix.reset();
            // Reset, then postTranslate, then preScale applies the scale about the bitmap's own
            // center first, so the scale does not move its placement.
            matrix.postTranslate(point3X, point3Y);
            matrix.preScale(
                sizeD, sizeD,
                bitmap2.getWidth() / 2, bitmap2.getHeight() / 2);
            canvas.drawBitmap(bitmap2, matrix, this.paint);

            this.drawSecondary(canvas, point4X, point4Y, this.outerScale1);
            this.drawPrimary(canvas, point5X, point5Y, this.outerScale2);
        }
    }

    /**
    * Draws the secondary bitmap on the given canvas.
    *
    * @param canvas Canvas to use for frame drawing.
    * @param x Horizontal left location of the secondary bitmap.
    * @param y Vertical top location of the secondary bitmap.
    * @param scale Scale factor used for the secondary bitmap.
    */
    private void drawSecondary(
        final Canvas canvas,
        final float x,
        final float y,
        final float scale)
    {
        // The matrix is shared by every draw, so each draw resets it to keep transforms from
        // piling up.
        matrix.reset();
        matrix.postTranslate(x, y);
        matrix.preScale(
            scale, scale,
            bitmap1.getWidth() / 2, bitmap1.getHeight() / 2);
        canvas.drawBitmap(bitmap1, matrix, paint);
    }

    /**
    * Draws the primary bitmap on the given canvas.
    *
    * @param canvas Canvas to use for frame drawing.
    * @param x Horizontal left location of the primary bitmap.
    * @param y Vertical top location of the primary bitmap.
    * @param scale Scale factor used for the primary bitmap.
    */
    private void drawPrimary(
        final Canvas canvas,
        final float x,
        final float y,
        final float scale)
    {
        matrix.reset();
        matrix.postTranslate(x, y);
        matrix.preScale(
            scale, scale,
            bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        canvas.drawBitmap(bitmap, matrix, paint);
    }

    /**
    * Randomizes the travel trajectory and size factors.
    */
    public final void randomizeTrajectory()
    {
        // Get the initial size factors.
        scale1 = (float)(1.0 / randomInt(3, 5));
        // Each step covers a random 1/5 to 1/7 of the remaining gap to 1, so 0 < scale1 < scale2 <
        // … < scale5 < 1. Example: 0.25, then 0.25 + 0.75/5 = 0.4, then 0.4 + 0.6/6 = 0.5.
        scale2 = (float)(scale1 +
            ((1.0F - scale1) * (1.0 / randomInt(5, 7))));
        scale3 = (float)(scale2 +
            ((1.0F - scale2) * (1.0 / randomInt(5, 7))));
        scale4 = (float)(scale3 +
            ((1.0F - scale3) * (1.0 / randomInt(5, 7))));
        scale5 = (float)(scale4 +
            ((1.0F - scale4) * (1.0 / randomInt(5, 7))));

        // Max opacity.
        alpha = 255;

        // The value is truncated toward zero, so a spread under 10 gives 0 and the target equals
        // the touch point.
        int scaleVariance = (int)(0.1 * spread);

        // Random initial target.
        targetX = randomInt(
            cmm.core.WallpaperState.touchTracker.getPreviousX() - scaleVariance,
            cmm.core.WallpaperState.touchTracker.getPreviousX() + scaleVariance);
        // The target lies within ±scaleVariance of the touch point on each axis. The initial
        // offset is the target less the touch point.
        targetY = randomInt(
            cmm.core.WallpaperState.touchTracker.getPreviousY() - scaleVariance,
            scaleVariance + cmm.core.WallpaperState.touchTracker.getPreviousY());

        // Set initial offset.
        offsetX =
            targetX - cmm.core.WallpaperState.touchTracker.getPreviousX();
        offsetY =
            targetY - cmm.core.WallpaperState.touchTracker.getPreviousY();

        // Randomize direction and speed.
        if (offsetX > 0)
        {
            // The speed's sign follows offsetX, so decay pushes the trail further out along its
            // own direction. A zero offsetX gets a negative speed.
            speed = randomInt(60, 90);
        }
        else
        {
            speed = -1 * randomInt(60, 90);
        }
    }

    /**
    * Resets the particle effect values.
    */
    @Override
    public final void reset()
    {
        // Only opacity is restored. The scales and trajectory stay until randomizeTrajectory is
        // called.
        super.alpha = 255;
    }

    /**
    * Returns a random integer between the given bounds, both included.
    *
    * @param min Lower bound.
    * @param max Upper bound.
    * @return Rounded random value in the range.
    */
    private static int randomInt(final int min, final int max)
    {
        // Rounding gives the endpoints half weight. For 3 to 5, the value 3 comes up 25%, 4 comes
        // up 50% and 5 comes up 25% of the time.
        return (int)Math.round(Math.random() * (max - min) + min);
    }
}
