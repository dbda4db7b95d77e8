/*
 * Starts one wallpaper engine under Robolectric the way WallpaperTest.setUp does, shows it, and
 * feeds it the touches named by the touches system property. Between touches it idles the main
 * looper so frames and the clock run. After each touch it prints the shared tracker's points and
 * times. At the end it prints how often the tap and unlock sounds played and how many frames
 * reached the holder. A frame that throws is reported and does not stop the run.
 */
package cmm.liwenwen.dandelion;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.PixelFormat;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService.Engine;
import android.view.MotionEvent;

import cmm.core.WallpaperState;
import cmm.effects.TouchTracker;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

/**
* The start command: does Android's part for the wallpaper under Robolectric, sends it the
* touches given by -Dtouches and prints what comes back.
* mvn -B test -Dtest=WallpaperRun -Dtouches="down 120 200, move 300 420, up 300 420"
*/
@RunWith(RobolectricTestRunner.class)
public final class WallpaperRun
{
    /**
    * Starts the wallpaper, sends the touches and prints the tracker, the sounds and the frames.
    */
    @Test
    public void run()
    {
        // A device's clock is far past the tracker's initial times of 0.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
        WallpaperService service = Robolectric.setupService(WallpaperService.class);
        Engine engine = service.onCreateEngine();
        BitmapSurfaceHolder holder = new BitmapSurfaceHolder(480, 800);
        engine.onCreate(holder);
        engine.onSurfaceCreated(holder);
        engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, 480, 800);
        // Shown at once, so the first idle runs the first frames before any touch.
        engine.onVisibilityChanged(true);
        this.idle(holder);

        String touches = System.getProperty("touches", "down 120 200, move 300 420, up 300 420");
        // Touches are split on commas, and each is an action word and two coordinates separated by
        // whitespace.
        for (String touch : touches.split(","))
        {
            String[] words = touch.trim().split("\\s+");
            // Any word other than down or move, including a misspelling, sends ACTION_UP.
            int action = words[0].equals("down") ? MotionEvent.ACTION_DOWN
                : words[0].equals("move") ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
            long now = SystemClock.uptimeMillis();
            // Coordinates parse as floats; a missing one throws ArrayIndexOutOfBoundsException and
            // a non-number throws NumberFormatException, either of which ends the run.
            MotionEvent event = MotionEvent.obtain(now, now, action,
                Float.parseFloat(words[1]), Float.parseFloat(words[2]), 0);
            engine.onTouchEvent(event);
            event.recycle();

            TouchTracker tracker = WallpaperState.touchTracker;
            // Printed right after the touch, so each line shows what that touch set; for example,
            // after an up, origin holds the end point and previous the start.
            System.out.printf("%s: previous (%d, %d) origin (%d, %d) touch (%d, %d)"
                + " start %d end %d last touch %d%n", touch.trim(),
                tracker.getPreviousX(), tracker.getPreviousY(),
                tracker.getOriginX(), tracker.getOriginY(),
                tracker.getTouchX(), tracker.getTouchY(),
                tracker.getStartTime(), tracker.getEndTime(), tracker.getLastTouch());
            // With no frame throwing, each idle moves the clock 200 ms, so the default touches
            // print start and end times 400 ms apart.
            this.idle(holder);
        }

        // The counts cover every touch of the run, not just the last.
        SoundPool sounds = ReflectionHelpers.getField(WallpaperState.touchTracker, "soundPool");
        System.out.printf("sounds: tap %d, unlock %d%n",
            shadowOf(sounds).getResourcePlaybacks(R.raw.tap).size(),
            shadowOf(sounds).getResourcePlaybacks(R.raw.unlock).size());
        // Counts only frames that reached unlockCanvasAndPost.
        System.out.println("frames posted: " + holder.posts);
    }

    /**
    * Lets the main looper run for 200 ms and prints how a frame stopped, if one did.
    *
    * @param holder Holder the frames are drawn on.
    */
    private void idle(final BitmapSurfaceHolder holder)
    {
        try
        {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        catch (RuntimeException frameError)
        {
            // A frame that throws never reaches unlockCanvasAndPost or its repost, so no later
            // frame runs and posts stops growing. Catching here lets the touches still be sent.
            StackTraceElement where = frameError.getStackTrace()[0];
            // Shows only the top stack frame, which is where the exception was thrown rather than
            // the drawFrame that called it.
            System.out.println("frame stopped: " + frameError + " at " + where.getClassName()
                + "." + where.getMethodName() + " line " + where.getLineNumber());
        }
    }
}
