/*
 * Runs the wallpaper under Robolectric, whose main looper runs only when a test idles it and whose
 * clock moves only when told. setUp starts the service and one engine on a 480 by 800 bitmap
 * holder. touch feeds MotionEvents to the engine and records touchTime. frameAt then drives one
 * effect, or the whole layer, frame by frame while stepping the clock 40 ms at a time from that
 * touch. Tests read the shared TouchTracker, the sound pool's recorded playbacks, and the
 * brightest channel of the last drawn frame.
 */
package cmm.effects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import cmm.core.Preferences;
import cmm.core.WallpaperState;
import cmm.liwenwen.dandelion.BitmapLoader;
import cmm.liwenwen.dandelion.BitmapSurfaceHolder;
import cmm.liwenwen.dandelion.R;
import cmm.liwenwen.dandelion.SettingsActivity;
import cmm.liwenwen.dandelion.WallpaperService;

import java.time.Duration;
import java.util.function.Consumer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

/**
* The wallpaper as Robolectric starts it: its engine, touches, sounds, settings and effects.
*/
@RunWith(RobolectricTestRunner.class)
public final class WallpaperTest
{
    /**
    * Screen of the engine, standing for the device's.
    */
    private final BitmapSurfaceHolder holder = new BitmapSurfaceHolder(480, 800);

    /**
    * Frame single effects are drawn on.
    */
    private final Bitmap frame = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);

    /**
    * Engine of the started service.
    */
    private WallpaperService.EffectsEngine engine;

    /**
    * Layer the engine built for its surface.
    */
    private FlareLayer layer;

    /**
    * Time of the last touch sent.
    */
    private long touchTime;

    /**
    * Starts the service and its engine on a surface, as Android does.
    */
    @Before
    public void setUp()
    {
        // A device's clock is far past the tracker's initial times of 0.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
        // WallpaperState's fields are static and outlive a test, and one test sets mode 1, so
        // every test starts back in mode 0.
        WallpaperState.mode = 0;
        // setupService creates the service. The engine's callbacks are then called by hand in
        // Android's order, because no window calls them here.
        WallpaperService service = Robolectric.setupService(WallpaperService.class);
        this.engine = (WallpaperService.EffectsEngine)service.onCreateEngine();
        // Puts a fresh tracker into WallpaperState, so touches from earlier tests do not carry
        // over.
        this.engine.onCreate(this.holder);
        this.engine.onSurfaceCreated(this.holder);
        // Builds the layer for 480 by 800. this.layer keeps this one even if a later
        // onSurfaceChanged builds another.
        this.engine.onSurfaceChanged(this.holder, PixelFormat.RGBA_8888, 480, 800);
        this.layer = this.engine.flareLayer;
    }

    /**
    * The package check refuses, so the first frame stops at FlareLayer.draw.
    */
    @Test
    public void startBuildsTheLayerAndThePackageCheckStopsTheFrame()
    {
        assertEquals(480, this.layer.width);
        assertEquals(800, this.layer.height);
        // The freshly built layer has no rotating sprite; tests that draw whole frames first call
        // behindTheCheck.
        assertNull(this.layer.rotatingSprite);

        this.engine.onVisibilityChanged(true);
        // Idling runs the first frame, which onVisibilityChanged posted for immediate execution,
        // and its exception surfaces from the looper.
        NullPointerException stop = assertThrows(NullPointerException.class,
            () -> shadowOf(Looper.getMainLooper()).idle());
        // The top stack frame must be FlareLayer.draw itself, not a method it calls, so the throw
        // happens in draw's own body.
        assertEquals("draw", stop.getStackTrace()[0].getMethodName());
        assertEquals(FlareLayer.class.getName(), stop.getStackTrace()[0].getClassName());
    }

    /**
    * While visible a frame runs every 40 ms and shows the effects at the touch; then none runs.
    */
    @Test
    public void framesRunWhileVisible()
    {
        this.behindTheCheck();
        this.engine.onVisibilityChanged(true);
        this.touch(MotionEvent.ACTION_DOWN, 120, 200);
        // Frames run at 0, 40, ..., 400 ms: the first post runs at once and each frame reposts 40
        // ms later, giving eleven posts in 400 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));

        assertEquals(11, this.holder.posts);
        // The effects light the touched pixel, while a far corner keeps the black that every frame
        // clears to.
        assertNotEquals(Color.BLACK, this.holder.bitmap.getPixel(120, 200));
        assertEquals(Color.BLACK, this.holder.bitmap.getPixel(400, 700));

        // Hiding removes the pending frame, and drawFrame reposts only while visible, so posts
        // stays at 11.
        this.engine.onVisibilityChanged(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(11, this.holder.posts);
    }

    /**
    * Down, move and up set the tracker as the touch mapping says.
    */
    @Test
    public void touchesSetTheTracker()
    {
        TouchTracker tracker = WallpaperState.touchTracker;
        this.touch(MotionEvent.ACTION_DOWN, 120, 200);
        // The engine stamps the down with System.currentTimeMillis, which Robolectric reads from
        // the same clock as touchTime. The clock does not move during a touch, so the stamps equal
        // touchTime.
        long start = this.touchTime;
        assertEquals(120, tracker.getPreviousX());
        assertEquals(200, tracker.getPreviousY());
        assertEquals(120, tracker.getOriginX());
        assertEquals(200, tracker.getTouchY());
        assertEquals(start, (long)tracker.getStartTime());
        assertEquals(start, (long)tracker.getLastTouch());
        assertNotEquals(0F, this.layer.hexagonEffect.speed, 0F);

        // Each advance puts exactly 100 ms between touches, so the last-touch and end times become
        // start + 100 and start + 200.
        ShadowSystemClock.advanceBy(Duration.ofMillis(100));
        this.touch(MotionEvent.ACTION_MOVE, 300, 420);
        assertEquals(300, tracker.getTouchX());
        assertEquals(420, tracker.getTouchY());
        assertEquals(120, tracker.getOriginX());
        assertEquals(start + 100, (long)tracker.getLastTouch());

        ShadowSystemClock.advanceBy(Duration.ofMillis(100));
        // Zeroing alpha first shows that the up's randomizeScales is what brings it back to 255.
        this.layer.sparkBurst.alpha = 0;
        this.touch(MotionEvent.ACTION_UP, 300, 420);
        assertEquals(300, tracker.getOriginX());
        assertEquals(420, tracker.getOriginY());
        assertEquals(120, tracker.getPreviousX());
        assertEquals(start + 200, (long)tracker.getEndTime());
        assertEquals(start, (long)tracker.getStartTime());
        assertEquals(255, this.layer.sparkBurst.alpha);
    }

    /**
    * The tap sound plays at a touch start, the unlock sound at or beyond touchRadius only.
    */
    @Test
    public void touchesPlaySounds()
    {
        this.touch(MotionEvent.ACTION_DOWN, 120, 200);
        // From (120, 200) this move is 99 px, one short of touchRadius 100, so no unlock plays.
        // The move to 220 makes it 100, which does play it.
        this.touch(MotionEvent.ACTION_MOVE, 219, 200);
        assertEquals(1, this.sounds().getResourcePlaybacks(R.raw.tap).size());
        assertEquals(0, this.sounds().getResourcePlaybacks(R.raw.unlock).size());

        this.touch(MotionEvent.ACTION_MOVE, 220, 200);
        assertEquals(1, this.sounds().getResourcePlaybacks(R.raw.unlock).size());
    }

    /**
    * The checkboxes of the settings screen reach Preferences, and sound off plays none.
    */
    @Test
    public void settingsTurnSoundAndEffectsOff()
    {
        // The screen writes the default shared preferences, and update must run to copy them into
        // Preferences' static flags, as drawFrame does on each frame.
        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        ((CheckBoxPreference)settings.findPreference("sound_enabled")).setChecked(false);
        Preferences.update();
        this.touch(MotionEvent.ACTION_DOWN, 120, 200);
        this.touch(MotionEvent.ACTION_MOVE, 300, 200);
        assertTrue(Preferences.isEnabled());
        assertEquals(0, this.sounds().getResourcePlaybacks(R.raw.tap).size());
        assertEquals(0, this.sounds().getResourcePlaybacks(R.raw.unlock).size());

        ((CheckBoxPreference)settings.findPreference("enabled")).setChecked(false);
        Preferences.update();
        assertFalse(Preferences.isEnabled());
    }

    /**
    * Growing particle (1 s), ring (0.8 s) and hexagon trail (1.5 s, decaying) follow the touch
    * start.
    */
    @Test
    public void touchStartEffectsShowInTheirWindows()
    {
        this.touch(MotionEvent.ACTION_DOWN, 120, 200);
        // frameAt steps 40 ms from the touch, so 1000 draws at 0, 40, ..., 1000 and 1040 adds one
        // more frame. The particle shows in the frame at 1 s and is gone in the next.
        assertTrue(brightest(this.frameAt(this.layer.growingParticle::draw, 1000)) > 0);
        assertEquals(0, brightest(this.frameAt(this.layer.growingParticle::draw, 1040)));

        // A new down moves touchTime and restarts the effects' windows, so each effect is timed
        // from its own touch.
        this.touch(MotionEvent.ACTION_DOWN, 120, 200);
        assertTrue(brightest(this.frameAt(this.layer.ringEffect::draw, 120)) > 0);
        // The clock continues from 120 along the same 40 ms grid, so the frame read is the one at
        // 840 ms, the first past 0.8 s.
        assertEquals(0, brightest(this.frameAt(this.layer.ringEffect::draw, 840)));

        this.touch(MotionEvent.ACTION_DOWN, 120, 200);
        assertTrue(brightest(this.frameAt(this.layer.hexagonEffect::draw, 1500)) > 0);
        assertEquals(0, brightest(this.frameAt(this.layer.hexagonEffect::draw, 1540)));

        // A target on the touch point gives the trail no slope; it keeps a plain offset.
        this.layer.hexagonEffect.spread = 0;
        this.touch(MotionEvent.ACTION_DOWN, 120, 200);
        this.frameAt(this.layer.hexagonEffect::draw, 1500);
        assertEquals(0F, this.layer.hexagonEffect.offsetY, 0F);

        // On a 1440-wide screen the trail still slows down and stays on the screen.
        this.engine.onSurfaceChanged(this.holder, PixelFormat.RGBA_8888, 1440, 2560);
        // onSurfaceChanged built a new layer, so the wide effect is read from the engine;
        // this.layer still points at the 480-wide one.
        HexagonEffect wide = this.engine.flareLayer.hexagonEffect;
        this.touch(MotionEvent.ACTION_DOWN, 120, 200);
        this.frameAt(wide::draw, 1500);
        assertTrue(Math.abs(wide.offsetX) < 1440);
    }

    /**
    * Rotating sprite (3 s), hover light (fading out) and spark burst (1.5 s, long strokes only)
    * follow the touch end.
    */
    @Test
    public void touchEndEffectsShowInTheirWindows()
    {
        // The end effects and whole-layer frames need the sprite that the fresh layer lacks.
        this.behindTheCheck();
        // stroke sends down, move and up without advancing the clock, so start, last-touch and end
        // times and touchTime are all the same moment.
        this.stroke(300, 420);
        assertTrue(brightest(this.frameAt(this.layer.rotatingSprite::draw, 3000)) > 0);
        assertEquals(0, brightest(this.frameAt(this.layer.rotatingSprite::draw, 3040)));

        this.stroke(300, 420);
        assertTrue(brightest(this.frameAt(this.layer.hoverLight::draw, 1960)) > 0);
        assertEquals(0, brightest(this.frameAt(this.layer.hoverLight::draw, 2500)));

        this.stroke(300, 420);
        // At 1500 ms the burst has faded to a brightest channel between 0 and 50, and one 40 ms
        // step later it is gone.
        int faded = brightest(this.frameAt(this.layer.sparkBurst::draw, 1500));
        assertTrue(faded > 0 && faded < 50);
        assertEquals(0, brightest(this.frameAt(this.layer.sparkBurst::draw, 1540)));

        // 120 + 149 = 269 makes a stroke 149 px long, one short of minDistance 150, so no burst
        // shows even at 200 ms.
        this.stroke(120 + WallpaperState.minDistance - 1, 200);
        assertEquals(0, brightest(this.frameAt(this.layer.sparkBurst::draw, 200)));
    }

    /**
    * The bounce particle shows for 600 ms after a touch strictly beyond touchRadius.
    */
    @Test
    public void bounceParticleShowsBeyondTheRadius()
    {
        this.touch(MotionEvent.ACTION_DOWN, 120, 200);
        // Exactly touchRadius away shows no bounce particle, although the unlock sound plays at
        // that distance; one pixel more shows it.
        this.touch(MotionEvent.ACTION_MOVE, 120 + WallpaperState.touchRadius, 200);
        assertEquals(0, brightest(this.frameAt(this.layer.bounceParticle::draw, 200)));

        this.touch(MotionEvent.ACTION_MOVE, 121 + WallpaperState.touchRadius, 200);
        assertTrue(brightest(this.frameAt(this.layer.bounceParticle::draw, 600)) > 0);
        assertEquals(0, brightest(this.frameAt(this.layer.bounceParticle::draw, 640)));
    }

    /**
    * The flare shows at the origin for 1.5 s after a touch start, then fades hidden.
    */
    @Test
    public void flareShowsAtTheOriginAfterAStart()
    {
        this.behindTheCheck();
        // Sets the tracker by hand instead of touching, so no tap sound plays and no effect is
        // randomized; the start time is now, as a down would set it.
        WallpaperState.touchTracker.setOriginX(400);
        WallpaperState.touchTracker.setOriginY(700);
        this.touchTime = ShadowSystem.currentTimeMillis();
        WallpaperState.touchTracker.setStartTime(this.touchTime);

        assertNotEquals(Color.BLACK, this.frameAt(this.layer::draw, 1500).getPixel(400, 700));
        // The layer's alpha goes from 80 at 1500 ms to 77 at 1540 ms, 3 over one 40 ms frame.
        assertEquals(80, this.layer.alpha);
        assertEquals(Color.BLACK, this.frameAt(this.layer::draw, 1540).getPixel(400, 700));
        assertEquals(77, this.layer.alpha);
    }

    /**
    * Nothing is drawn outside mode 0 or with the touch effects off.
    */
    @Test
    public void nothingShowsOutsideModeZeroOrWithEffectsOff()
    {
        this.behindTheCheck();
        // Mode 1 draws nothing even after a full stroke.
        WallpaperState.mode = 1;
        this.stroke(300, 420);
        assertEquals(0, brightest(this.frameAt(this.layer::draw, 200)));

        WallpaperState.mode = 0;
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
            .putBoolean("enabled", false).commit();
        // The preference was written directly rather than through the screen; update copies it
        // into Preferences before the frame.
        Preferences.update();
        this.stroke(300, 420);
        assertEquals(0, brightest(this.frameAt(this.layer::draw, 200)));
    }

    /**
    * Puts a rotating sprite into the layer, which the package check dropped.
    */
    private void behindTheCheck()
    {
        // The sprite is built over whatever bitmap BitmapLoader decodes from this asset path, for
        // the 480 by 800 screen.
        this.layer.rotatingSprite = new RotatingSprite(
            BitmapLoader.load(RuntimeEnvironment.getApplication(), "xml/long.xml"),
            480, 800);
    }

    /**
    * Sends a touch to the engine.
    *
    * @param action Action of the touch.
    * @param x Horizontal location.
    * @param y Vertical location.
    */
    private void touch(final int action, final int x, final int y)
    {
        long now = SystemClock.uptimeMillis();
        // The event's times are uptime-based and the engine never reads them; it stamps the touch
        // with System.currentTimeMillis.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        this.engine.onTouchEvent(event);
        // The engine copies only numbers out of the event, so it can go back to the pool at once.
        event.recycle();
        // Read after the event, this still equals the engine's stamp, since nothing advanced the
        // clock in between.
        this.touchTime = ShadowSystem.currentTimeMillis();
    }

    /**
    * Sends a stroke from (120, 200) to the given point.
    *
    * @param x Horizontal end location.
    * @param y Vertical end location.
    */
    private void stroke(final int x, final int y)
    {
        this.touch(MotionEvent.ACTION_DOWN, 120, 200);
        this.touch(MotionEvent.ACTION_MOVE, x, y);
        this.touch(MotionEvent.ACTION_UP, x, y);
    }

    /**
    * Draws frames every 40 ms, as the engine does, until the given time after the last touch.
    *
    * @param effect Draws one frame.
    * @param millis Time after the last touch of the last frame.
    * @return The last frame.
    */
    private Bitmap frameAt(final Consumer<Canvas> effect, final long millis)
    {
        Canvas canvas = new Canvas(this.frame);
        long end = this.touchTime + millis;

        while (true)
        {
            // Each step starts from black, so the returned frame holds only the last draw, which
            // comes after every earlier step has updated the effect.
            this.frame.eraseColor(Color.BLACK);
            effect.accept(canvas);
            long now = ShadowSystem.currentTimeMillis();

            // The check comes after drawing, so the loop draws at least once even when the clock
            // is already at or past end.
            if (now >= end)
            {
                return this.frame;
            }

            // Steps 40 ms but never past end: for 1540 ms, 38 steps of 40 reach 1520 and a last
            // step of 20 lands on 1540. This clock is the one the effects read, and it stays at
            // end for the next call.
            ShadowSystemClock.advanceBy(Duration.ofMillis(Math.min(40, end - now)));
        }
    }

    /**
    * @param bitmap Frame to read.
    * @return the brightest colour channel of the frame
    */
    private static int brightest(final Bitmap bitmap)
    {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        int brightest = 0;

        for (int pixel : pixels)
        {
            // Alpha is ignored: an all-black frame gives 0, and any lit channel raises the result.
            brightest = Math.max(brightest,
                Math.max(Color.red(pixel), Math.max(Color.green(pixel), Color.blue(pixel))));
        }

        return brightest;
    }

    /**
    * @return shadow of the tracker's sound pool
    */
    private ShadowSoundPool sounds()
    {
        // Reads TouchTracker's private soundPool by name, so renaming that field breaks these
        // tests; Robolectric's shadow records each play by resource id.
        SoundPool pool = ReflectionHelpers.getField(WallpaperState.touchTracker, "soundPool");
        return shadowOf(pool);
    }
}
