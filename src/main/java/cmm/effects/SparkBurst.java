package cmm.effects;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
* Trail of hexagon bitmaps drawn along the path between the touch start and
* origin points, fading out.
*/
public final class SparkBurst extends BaseEffect
{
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
    * Horizontal location of the origin.
    */
    private float originX;

    /**
    * Vertical location of the origin.
    */
    private float originY;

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
    * Timestamp; not used by this effect.
    */
    long lastTime = 0;

    /**
    * Number of milliseconds since the touch end.
    */
    long elapsed = 999999;

    /**
    * Creates a spark pattern effect on contact.
    *
    * @param leftDiamondBitmap Bitmap used for the left diamond bitmap.
    * @param rightDiamondBitmap Bitmap used for the right diamond bitmap.
    * @param centerDiamondBitmap Bitmap used for the center diamond bitmap.
    * @param canvasWidth Width of the container canvas.
    * @param canvasHeight Height of the container canvas.
    */
    public SparkBurst(
        final Bitmap leftDiamondBitmap,
        final Bitmap rightDiamondBitmap,
        final Bitmap centerDiamondBitmap,
        final int canvasWidth,
        final int canvasHeight)
    {
        super(
            leftDiamondBitmap,
            rightDiamondBitmap,
            centerDiamondBitmap,
            canvasWidth,
            canvasHeight);

        // Get the initial size factors.
        super.sizeA = 0.1F;
        // These sizes are fixed, unlike the random sizes in HexagonEffect, so every burst has the
        // same size profile.
        super.sizeB = 0.3F;
        super.sizeC = 0.4F;
        super.sizeD = 0.5F;
        this.outerScale1 = 0.6F;
        this.outerScale2 = 0.7F;
    }

    /**
    * Updates and draws the burst effect on the given canvas.
    *
    * @param canvas Canvas to use for frame drawing.
    */
    public final void draw(final Canvas canvas)
    {
        // Constants.
        boolean visible = false;

        // Validation.
        if (this.bitmap != null && this.bitmap2 != null)
        {
            matrix.reset();
        }

        if (cmm.core.Preferences.isEnabled())
        {
            // Ensure time and distance requirements are met before display.
            elapsed = System.currentTimeMillis() -
                cmm.core.WallpaperState.touchTracker.getEndTime();

            // This is the straight-line distance between the touch origin and the previous touch
            // point.
            float distance = (float)Math.sqrt(
                Math.pow(
                    cmm.core.WallpaperState.touchTracker.getOriginX() -
                        cmm.core.WallpaperState.touchTracker.getPreviousX(),
                    2) +
                Math.pow(
                    cmm.core.WallpaperState.touchTracker.getOriginY() -
                        cmm.core.WallpaperState.touchTracker.getPreviousY(),
                    2));

            // The burst needs both a long enough stroke and a touch end no older than 1500 ms. A
            // short tap never shows it.
            if (distance >= cmm.core.WallpaperState.minDistance && elapsed <= 1500)
            {
                visible = true;

                // Subtracting half the bitmap size centers the first bitmap on the previous touch
                // point.
                originX =
                    cmm.core.WallpaperState.touchTracker.getPreviousX() -
                        this.bitmap.getWidth() / 2;
                originY =
                    cmm.core.WallpaperState.touchTracker.getPreviousY() -
                        this.bitmap.getHeight() / 2;

                // The vector points from the previous point toward the origin. scale5 is below 1,
                // so the trail stops short of the origin.
                int offsetX =
                    cmm.core.WallpaperState.touchTracker.getOriginX() -
                    cmm.core.WallpaperState.touchTracker.getPreviousX();
                int offsetY =
                    cmm.core.WallpaperState.touchTracker.getOriginY() -
                    cmm.core.WallpaperState.touchTracker.getPreviousY();

                // Set shifted location from center.
                point1X = originX + (offsetX * scale1);
                point1Y = originY + (offsetY * scale1);

                point2X = originX + (offsetX * scale2);
                point2Y = originY + (offsetY * scale2);

                point3X = originX + (offsetX * scale3);
                point3Y = originY + (offsetY * scale3);

                point4X = originX + (offsetX * scale4);
                point4Y = originY + (offsetY * scale4);

                point5X = originX + (offsetX * scale5);
                point5Y = originY + (offsetY * scale5);

                // Fade immediately.
                if (elapsed <= 1400 && alpha >= 50)
                {
                    // Alpha drops by 50 per frame until 1400 ms. From 255 it runs 205, 155, 105,
                    // 55, 5, after which the alpha >= 50 check stops it, since a negative alpha
                    // draws opaque. Between 1400 and 1500 ms the last value is kept.
                    alpha -= 50;
                }
            }
        }

        if (visible)
        {
            // Set transparency.
            this.paint.setAlpha(alpha);

            // Points and alpha update in any mode. This check only gates drawing.
            if (cmm.core.WallpaperState.mode == 0)
            {
                // Draw trail.
                this.drawSecondary(canvas, originX, originY, sizeA);
                this.drawPrimary(canvas, point1X, point1Y, sizeB);
                this.drawSecondary(canvas, point2X, point2Y, sizeC);

                // Draw center bitmap.
                matrix.reset();
                matrix.postTranslate(point3X, point3Y);
                matrix.preScale(
                    sizeD, sizeD,
                    this.bitmap2.getWidth() / 2, this.bitmap2.getHeight() / 2);
                canvas.drawBitmap(this.bitmap2, matrix, this.paint);

                this.drawSecondary(canvas, point4X, point4Y, this.outerScale1);
                this.drawPrimary(canvas, point5X, point5Y, this.outerScale2);
            }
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
        // The matrix is shared, so each draw resets it before building its own transform.
        matrix.reset();
        matrix.postTranslate(x, y);
        matrix.preScale(
            scale, scale,
            this.bitmap1.getWidth() / 2, this.bitmap1.getHeight() / 2);
        canvas.drawBitmap(this.bitmap1, matrix, this.paint);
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
            this.bitmap.getWidth() / 2, this.bitmap.getHeight() / 2);
        canvas.drawBitmap(this.bitmap, matrix, this.paint);
    }

    /**
    * Randomizes the size factors.
    */
    public final void randomizeScales()
    {
        // Get the initial size factors.
        scale1 = (float)(1.0 / randomInt(3, 5));
        // Each step covers a random 1/5 to 1/7 of the remaining gap to 1, so the scales rise
        // strictly and stay below 1. Example: 0.2, then 0.2 + 0.8/5 = 0.36.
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
    }

    /**
    * Resets the particle effect values.
    */
    @Override
    public final void reset()
    {
        // Only opacity is restored. The scales change only in randomizeScales.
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
        // Rounding gives the endpoints half weight. For 5 to 7, the value 6 comes up half the
        // time.
        return (int)Math.round(Math.random() * (max - min) + min);
    }
}
