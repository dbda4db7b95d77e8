/*
 * Runs the live wallpaper. Each engine puts a fresh touch tracker into WallpaperState in onCreate
 * and builds a FlareLayer sized to the surface in onSurfaceChanged. While visible, it draws one
 * frame every 40 ms on the main looper: it rereads Preferences, clears to black and lets the layer
 * draw. Touches only update the shared tracker and randomize a few effects, which the following
 * frames then read. onCreate must come before any touch or frame, and onSurfaceChanged must come
 * before a down or up touch and before the first frame, since those use flareLayer and the holder.
 */
package cmm.liwenwen.dandelion;

import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import cmm.core.Preferences;
import cmm.core.WallpaperState;
import cmm.effects.FlareLayer;
import cmm.effects.TouchTracker;

/**
* Live wallpaper which answers touches with animated effects and sounds.
*/
public class WallpaperService extends android.service.wallpaper.WallpaperService
{
    /**
    * Milliseconds between two frames.
    */
    private static final int FRAME_DELAY = 40;

    /**
    * Creates the engine which draws the wallpaper.
    *
    * @return New engine.
    */
    @Override
    public Engine onCreateEngine()
    {
        // Every engine is new, but each one's onCreate replaces the single tracker in
        // WallpaperState, so the engine created last owns the tracker that all touches and effects
        // use.
        return new EffectsEngine();
    }

    /**
    * Engine which hands the touches to the tracker and draws the effect layer.
    */
    public final class EffectsEngine extends Engine
    {
        /**
        * Layer which draws the effects, built for the surface size.
        */
        public FlareLayer flareLayer;

        /**
        * Handler which runs the frames on the main looper.
        */
        private final Handler handler = new Handler(Looper.getMainLooper());

        /**
        * Draws one frame.
        */
        private final Runnable frame = new Runnable()
        {
            /**
            * Draws the frame.
            */
            @Override
            public void run()
            {
                // Runs on the main looper's thread, where the handler posts it. drawFrame reposts
                // this same Runnable, which is what lets removeCallbacks stop the whole chain.
                EffectsEngine.this.drawFrame();
            }
        };

        /**
        * Holder of the surface drawn on.
        */
        private SurfaceHolder holder;

        /**
        * Whether the wallpaper is visible.
        */
        private boolean visible;

        /**
        * Turns the touch events on and makes the touch tracker.
        *
        * @param surfaceHolder Holder of the wallpaper surface.
        */
        @Override
        public void onCreate(final SurfaceHolder surfaceHolder)
        {
            super.onCreate(surfaceHolder);
            // Without this, onTouchEvent is never called for the wallpaper.
            this.setTouchEventsEnabled(true);
            // Must come before any frame, since drawFrame's Preferences.update reads through the
            // preferences opened here.
            Preferences.setContext(WallpaperService.this);

            // The effects unbox these times on every frame.
            TouchTracker tracker = new TouchTracker(WallpaperService.this);
            // 0 rather than null keeps that unboxing from throwing before the first touch has set
            // real times.
            tracker.setLastTouch(0L);
            tracker.setStartTime(0L);
            tracker.setEndTime(0L);
            WallpaperState.touchTracker = tracker;
        }

        /**
        * Keeps the holder and builds the layer for the surface size.
        *
        * @param surfaceHolder Holder of the wallpaper surface.
        * @param format Pixel format of the surface.
        * @param width Width of the surface.
        * @param height Height of the surface.
        */
        @Override
        public void onSurfaceChanged(
            final SurfaceHolder surfaceHolder,
            final int format,
            final int width,
            final int height)
        {
            super.onSurfaceChanged(surfaceHolder, format, width, height);
            this.holder = surfaceHolder;
            // A size change builds a new layer and drops the old effects' state. Down and up
            // touches and every frame use this layer, so none may arrive before the first surface
            // change.
            this.flareLayer = new FlareLayer(WallpaperService.this, width, height);
        }

        /**
        * Draws frames while the wallpaper is visible.
        *
        * @param isVisible Whether the wallpaper is visible.
        */
        @Override
        public void onVisibilityChanged(final boolean isVisible)
        {
            this.visible = isVisible;
            // Removing first leaves at most one frame pending, so reporting visible twice does not
            // start a second chain that draws twice per 40 ms.
            this.handler.removeCallbacks(this.frame);

            if (isVisible)
            {
                // post runs the first frame at once, and drawFrame schedules the rest.
                this.handler.post(this.frame);
            }
        }

        /**
        * Stops the frames.
        *
        * @param surfaceHolder Holder of the wallpaper surface.
        */
        @Override
        public void onSurfaceDestroyed(final SurfaceHolder surfaceHolder)
        {
            super.onSurfaceDestroyed(surfaceHolder);
            // Drops the pending frame so no frame locks this holder's canvas after the surface is
            // gone. Frames start again only through onVisibilityChanged.
            this.handler.removeCallbacks(this.frame);
        }

        /**
        * Stops the frames.
        */
        @Override
        public void onDestroy()
        {
            super.onDestroy();
            this.handler.removeCallbacks(this.frame);
        }

        /**
        * Hands the touch to the tracker and the effects.
        *
        * @param event Touch event.
        */
        @Override
        public void onTouchEvent(final MotionEvent event)
        {
            TouchTracker tracker = WallpaperState.touchTracker;
            // Coordinates come from pointer index 0 and are truncated to whole pixels.
            int x = (int)event.getX();
            int y = (int)event.getY();
            // Times are wall-clock milliseconds, not the event's uptime-based times, so the
            // tracker's times compare with System.currentTimeMillis.
            long now = System.currentTimeMillis();

            // The masked action drops the pointer index, so a second finger's ACTION_POINTER_DOWN
            // and ACTION_POINTER_UP fall to default, as ACTION_CANCEL does.
            switch (event.getActionMasked())
            {
                case MotionEvent.ACTION_DOWN:
                    tracker.setPointerId(event.getPointerId(0));
                    tracker.setPreviousX(x);
                    tracker.setPreviousY(y);
                    tracker.setOriginX(x);
                    tracker.setOriginY(y);
                    tracker.setTouchX(x);
                    tracker.setTouchY(y);
                    tracker.setStartTime(now);
                    tracker.setLastTouch(now);
                    // Needs the layer from onSurfaceChanged; a down before it throws
                    // NullPointerException.
                    this.flareLayer.hexagonEffect.randomizeTrajectory();
                    tracker.playTap();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // A move changes only the current point and the last-touch time. Origin keeps
                    // the start, so the distance from the start stays measurable.
                    tracker.setTouchX(x);
                    tracker.setTouchY(y);
                    tracker.setLastTouch(now);
                    break;
                case MotionEvent.ACTION_UP:
                    // The up moves origin to the end point while previous keeps the start. For
                    // example, a down at (120, 200) then an up at (300, 420) leaves previous at
                    // (120, 200) and origin at (300, 420).
                    tracker.setOriginX(x);
                    tracker.setOriginY(y);
                    tracker.setEndTime(now);
                    this.flareLayer.sparkBurst.randomizeScales();
                    break;
                // Ignored actions set nothing, so a cancelled gesture records no end time.
                default:
                    break;
            }

            super.onTouchEvent(event);
        }

        /**
        * Draws one frame and posts the next while visible.
        */
        private void drawFrame()
        {
            // The settings screen may have changed the settings since the last frame.
            Preferences.update();
            // lockCanvas and unlockCanvasAndPost must pair; between them the canvas belongs to
            // this frame.
            Canvas canvas = this.holder.lockCanvas();

            // Clear the canvas.
            canvas.drawColor(Color.BLACK);
            // Every effect of the layer draws onto this one canvas after the black clear.
            this.flareLayer.draw(canvas);
            this.holder.unlockCanvasAndPost(canvas);

            // The frame reposts only after drawing, so frames come 40 ms plus the draw time apart.
            // A frame that throws reposts nothing, and the chain ends until visibility changes
            // again.
            if (this.visible)
            {
                this.handler.postDelayed(this.frame, FRAME_DELAY);
            }
        }
    }
}
