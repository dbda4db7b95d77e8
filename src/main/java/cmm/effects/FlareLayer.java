package cmm.effects;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.Log;

import cmm.liwenwen.dandelion.BitmapLoader;

import java.io.IOException;
import java.io.InputStream;

/**
* Layer which draws the touch effects and a rotating flare.
*/
public final class FlareLayer
{
    /**
    * Context used to access application assets.
    */
    private Context context;

    /**
    * Source bitmap used for the flare.
    */
    private Bitmap flareBitmap;

    /**
    * Current scale factor based on screen resolution.
    */
    private float scale;

    /**
    * Asset manager of the context.
    */
    AssetManager assets;

    /**
    * Width of the current canvas.
    */
    int width;

    /**
    * Height of the current canvas.
    */
    int height;

    /**
    * Current rotation angle of the flare.
    */
    int angle = 22;

    /**
    * Input stream; not used by this layer.
    */
    InputStream inputStream = null;

    /**
    * Sprite transformation matrix.
    */
    Matrix matrix = new Matrix();

    /**
    * Rotating element pane.
    */
    RotatingSprite rotatingSprite;

    /**
    * Growing element pane.
    */
    GrowingParticle growingParticle;

    /**
    * Spark burst effect.
    */
    public SparkBurst sparkBurst;

    /**
    * Bouncing particle effect animation.
    */
    public BounceParticle bounceParticle;

    /**
    * Hovering light effect animation.
    */
    HoverLight hoverLight;

    /**
    * Ring effect animation.
    */
    RingEffect ringEffect;

    /**
    * Flag indicating whether the flare is active.
    */
    private boolean active = false;

    /**
    * Paint used to draw the flare.
    */
    Paint paint = new Paint();

    /**
    * Current opacity of the flare.
    */
    int alpha = 120;

    /**
    * Fade step value; not read by this layer.
    */
    int fadeStep = 5;

    /**
    * Hexagon trail effect.
    */
    public HexagonEffect hexagonEffect;

    /**
    * Encoded value decoded and compared with the package name.
    */
    public String encodedCheck = "Y21tLmxpd2Vud2VuLmRhbmRlbGlvbg==";

    /**
    * Enabled flag.
    */
    boolean enabled = true;

    /**
    * Creates the effect layer with its flare.
    *
    * @param appContext Context used to load the bitmaps.
    * @param canvasWidth Width of the container canvas.
    * @param canvasHeight Height of the container canvas.
    */
    public FlareLayer(
        final Context appContext,
        final int canvasWidth,
        final int canvasHeight)
    {
        // Store initialization values.
        this.context = appContext;
        this.width = canvasWidth;
        this.height = canvasHeight;
        // Bitmaps are scaled against a 480-wide baseline, so a 1080-wide canvas gives 2.25.
        this.scale = canvasWidth / 480F;
        this.alpha = 120;
        this.assets = appContext.getAssets();

        try
        {
            // Load bitmaps.
            this.matrix.reset();
            // The matrix holds only the resolution scale while loading. Every loadBitmap call
            // below is scaled by width / 480.
            this.matrix.postScale(this.scale, this.scale);
            // If loading the flare throws, none of the effects below are created and flareBitmap
            // stays null. draw then only retries loading the flare.
            this.loadFlare();

          // This bitmap is loaded without the layer matrix. RotatingSprite scales it by canvas
          // height / 400 instead.
          this.rotatingSprite = new RotatingSprite(
                BitmapLoader.load(
                    this.context,
                    "xml/long.xml"),
                canvasWidth, canvasHeight);

            // Decode the check value.
            byte[] bytes = encodedCheck.getBytes();
            // The bytes of encodedCheck are decoded and compared with the running package name. On
            // a mismatch the rotating sprite reference is dropped.
            String result = new String(
                Base64Decoder.decode(bytes, 0, encodedCheck.length(), 0));

            // Disable sprite if the package does not match.
            if (this.context.getPackageName().equals(result) == false)
            {
                this.rotatingSprite = null;
            }

            this.growingParticle = new GrowingParticle(
                loadBitmap("xml/particle.xml", matrix),
                canvasWidth, canvasHeight);
            this.hoverLight = new HoverLight(
                loadBitmap("xml/hoverlight.xml", matrix),
                canvasWidth, canvasHeight);
            this.ringEffect = new RingEffect(
                loadBitmap("xml/ring.xml", matrix),
                canvasWidth, canvasHeight);
            this.hexagonEffect = new HexagonEffect(
                loadBitmap("xml/hexagon_blue.xml", matrix),
                loadBitmap("xml/hexagon_orange.xml", matrix),
                loadBitmap("xml/green.xml", matrix),
                canvasWidth, canvasHeight);
            // SparkBurst reuses the hexagon bitmaps instead of loading its own, so it must be
            // built after hexagonEffect.
            this.sparkBurst = new SparkBurst(
                this.hexagonEffect.bitmap,
                this.hexagonEffect.bitmap2,
                this.hexagonEffect.bitmap1,
                canvasWidth, canvasHeight);
            this.bounceParticle = new BounceParticle(
                loadBitmap("xml/rainbow.xml", matrix),
                canvasWidth, canvasHeight);
        }
        catch (IOException ioe)
        {
            Log.e("tag", ioe.getMessage());
        }
    }

    /**
    * Sets the bitmap used to represent the flare.
    *
    * @throws IOException Thrown if bitmap cannot be loaded.
    */
    private void loadFlare() throws IOException
    {
        // Set the layer image.
        this.flareBitmap = this.loadBitmap("xml/flare.xml", this.matrix);
    }

    /**
    * Loads a bitmap and returns a copy transformed by the given matrix.
    *
    * @param relativePath Relative asset path of the bitmap.
    * @param scalingMatrix Matrix applied to the loaded bitmap.
    * @return Transformed bitmap.
    */
    private Bitmap loadBitmap(
        final String relativePath,
        final Matrix scalingMatrix)
    {
        // Load bitmap.
        Bitmap bitmap = BitmapLoader.load(this.context, relativePath);

        // Create scaled bitmap.
        bitmap = Bitmap.createBitmap(bitmap,
            0,
            0,
            bitmap.getWidth(),
            bitmap.getHeight(),
            scalingMatrix,
            true);

        return bitmap;
    }

    /**
    * Renders the effects and the flare with the current touch coordinates.
    *
    * @param canvas Canvas on which to draw the frame.
    */
    public final void draw(final Canvas canvas)
    {
        // While the flare bitmap is missing, no effect is drawn and each frame retries the load.
        if (flareBitmap != null)
        {
            // Simple bitmap layer.
            this.matrix.reset();

            // Draws rotating sprite.
            this.rotatingSprite.draw(canvas);

            // Draws growing effect.
            this.growingParticle.draw(canvas);

            // Draws hover effect.
            this.hoverLight.draw(canvas);

            // Draws ring effect.
            this.ringEffect.draw(canvas);

            // Draws hexagon trail.
            this.hexagonEffect.draw(canvas);

            // Draws bouncing particle effect.
            this.bounceParticle.draw(canvas);

            // Draws spark burst.
            this.sparkBurst.draw(canvas);

            // The draw calls above paint in order, so later effects cover earlier ones. The flare
            // is drawn last, on top.
            if (cmm.core.Preferences.isEnabled())
            {
                // Keep the flare active while a touch happened recently.
                long now = System.currentTimeMillis();
                long beforeEnd = now - cmm.core.WallpaperState.touchTracker.getEndTime();
                long beforeStart =
                    now - cmm.core.WallpaperState.touchTracker.getStartTime();

                // The flare stays active for 1500 ms after either a touch start or a touch end.
                if (beforeEnd > 1500 && beforeStart > 1500)
                {
                    this.active = false;

                    if (this.alpha >= 3)
                    {
                        // While inactive, alpha loses 3 per frame. From 120 it lands on 0. From
                        // the active value of 80 it stops at 2, because 80 mod 3 is 2.
                        this.alpha -= 3;
                    }
                }
                else
                {
                    this.active = true;

                    // Opacity is held at a fixed 80 for as long as a recent touch keeps the flare
                    // active.
                    this.alpha = 80;
                }
            }
            else
            {
                // With preferences disabled the flare hides, but its alpha is left unchanged.
                this.active = false;
            }

            if (cmm.core.WallpaperState.mode == 0 && this.active)
            {
                // Adjust rotation angle and location.
                this.angle = (this.angle - 5) % 360;
                // The matrix was reset at the start of this frame, so the translation does not
                // build up across frames. Half the flare size centers it on the origin point.
                this.matrix.postTranslate(
                    cmm.core.WallpaperState.touchTracker.getOriginX()
                        - this.flareBitmap.getWidth() / 2,
                    cmm.core.WallpaperState.touchTracker.getOriginY()
                        - this.flareBitmap.getHeight() / 2);
                // Java's % keeps the sign, so the angle counts down from 22 through negative
                // values and stays between -360 and 360. For example, -358 - 5 becomes -3.
                this.matrix.preRotate(this.angle,
                    this.flareBitmap.getWidth() / 2,
                    this.flareBitmap.getHeight() / 2);
                this.paint.setAlpha(this.alpha);
                canvas.drawBitmap(this.flareBitmap, this.matrix, this.paint);
            }
        }
        else
        {
            try
            {
                // Reload bitmap.
                this.loadFlare();
            }
            catch (IOException ioe)
            {
                Log.e("tag", ioe.getMessage());
            }
        }
    }
}
