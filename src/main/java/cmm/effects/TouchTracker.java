package cmm.effects;

import android.media.AudioManager;
import android.media.SoundPool;

import cmm.liwenwen.dandelion.R;
import cmm.liwenwen.dandelion.WallpaperService;

import java.util.HashMap;

/**
* Replicates UI service touch tracking attributes.
*/
public final class TouchTracker
{
    /**
    * Last recorded X coordinate.
    */
    private int previousX;

    /**
    * Last recorded Y coordinate.
    */
    private int previousY;

    /**
    * Origin X coordinate.
    */
    private int originX;

    /**
    * Origin Y coordinate.
    */
    private int originY;

    /**
    * Current X coordinate.
    */
    private int touchX;

    /**
    * Current Y coordinate.
    */
    private int touchY;

    /**
    * Timestamp corresponding to the last recorded touch.
    */
    private Long lastTouch;

    /**
    * Timestamp corresponding to the first recorded touch checkpoint.
    */
    private Long startTime;

    /**
    * Timestamp corresponding to the last recorded touch checkpoint.
    */
    private Long endTime;

    /**
    * Pointer ID.
    */
    private int pointerId = -1;

    /**
    * Sound pool used to load sound effects.
    */
    private SoundPool soundPool = new SoundPool(2, AudioManager.STREAM_RING, 5);

    /**
    * Dictionary of sound IDs loaded from the SoundPool, indexed by sound type.
    */
    private HashMap<Integer, Integer> soundIds = new HashMap<Integer, Integer>();

    /**
    * Creates an instance of the TouchTracker class using the given service.
    *
    * @param wallpaperService Instance of the WallpaperService to use for app
    * asset access.
    */
    public TouchTracker(final WallpaperService wallpaperService)
    {
        // Loading finishes asynchronously. A play call made before a sound is ready produces no
        // sound.
        this.soundIds.put(
            1,
            this.soundPool.load(wallpaperService, R.raw.tap, 5));
        this.soundIds.put(
            2,
            this.soundPool.load(wallpaperService, R.raw.unlock, 5));
    }

    /**
    * Plays the tap sound.
    */
    public final void playTap()
    {
        // Play sound if enabled.
        if (cmm.core.Preferences.isEnabled() &&
            cmm.core.Preferences.isSoundEnabled())
        {
            // The arguments after the volumes mean priority 0, no looping, and normal playback
            // rate 1.
            this.soundPool.play(
                this.soundIds.get(1),
                5,
                5,
                0,
                0,
                1);
        }
    }

    /**
    * @param newPointerId the pointerId to set
    */
    public final void setPointerId(final int newPointerId)
    {
        pointerId = newPointerId;
    }

    /**
    * @return the previousX
    */
    public final int getPreviousX()
    {
        return previousX;
    }

    /**
    * @param newPreviousX the previousX to set
    */
    public final void setPreviousX(final int newPreviousX)
    {
        this.previousX = newPreviousX;
    }

    /**
    * @return the originX
    */
    public final int getOriginX()
    {
        return originX;
    }

    /**
    * @param newOriginX the originX to set
    */
    public final void setOriginX(final int newOriginX)
    {
        this.originX = newOriginX;
    }

    /**
    * @return the originY
    */
    public final int getOriginY()
    {
        return originY;
    }

    /**
    * @param newOriginY the originY to set
    */
    public final void setOriginY(final int newOriginY)
    {
        this.originY = newOriginY;
    }

    /**
    * @return the touchX
    */
    public final int getTouchX()
    {
        return touchX;
    }

    /**
    * @param newTouchX the touchX to set
    */
    public final void setTouchX(final int newTouchX)
    {
        this.touchX = newTouchX;
    }

    /**
    * @return the touchY
    */
    public final int getTouchY()
    {
        return touchY;
    }

    /**
    * @param newTouchY the touchY to set
    */
    public final void setTouchY(final int newTouchY)
    {
        // The distance uses the stored touchX. For the same event, setTouchX must be called before
        // setTouchY, or the check mixes old and new coordinates.
        this.touchY = newTouchY;

        // Plays the unlock sound if the minimum distance was met.
        double distance = Math.sqrt(
            Math.pow(this.touchX - this.previousX, 2) +
            Math.pow(this.touchY - this.previousY, 2));

        // The unlock sound plays on every setTouchY call while the pointer is at or beyond
        // touchRadius, not just once per stroke.
        if (distance >= cmm.core.WallpaperState.touchRadius &&
            cmm.core.Preferences.isEnabled() &&
            cmm.core.Preferences.isSoundEnabled())
        {
            // Play the sound.
            this.soundPool.play(
                this.soundIds.get(2),
                5,
                5,
                0,
                0,
                1);
        }
    }

    /**
    * @return the previousY
    */
    public final int getPreviousY()
    {
        return previousY;
    }

    /**
    * @param newPreviousY the previousY to set
    */
    public final void setPreviousY(final int newPreviousY)
    {
        this.previousY = newPreviousY;
    }

    /**
    * @return the lastTouch
    */
    public final Long getLastTouch()
    {
        // This returns null until setLastTouch runs. Callers unbox it into long arithmetic, so it
        // must be set before the effects draw.
        return lastTouch;
    }

    /**
    * @param value the lastTouch to set
    */
    public final void setLastTouch(Long value)
    {
        this.lastTouch = value;
    }

    /**
    * @return the startTime
    */
    public final Long getStartTime()
    {
        // This returns null until setStartTime runs. Effects subtract it from the current time,
        // which needs a non-null value.
        return startTime;
    }

    /**
    * @param newStartTime the startTime to set
    */
    public final void setStartTime(final Long newStartTime)
    {
        this.startTime = newStartTime;
    }

    /**
    * @return the endTime
    */
    public final Long getEndTime()
    {
        // This returns null until setEndTime runs. Effects subtract it from the current time,
        // which needs a non-null value.
        return endTime;
    }

    /**
    * @param newEndTime the endTime to set
    */
    public final void setEndTime(final Long newEndTime)
    {
        this.endTime = newEndTime;
    }
}
