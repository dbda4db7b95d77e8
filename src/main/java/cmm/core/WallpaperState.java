package cmm.core;

import cmm.effects.TouchTracker;

/**
* State of the wallpaper shared by the engine and the effects.
*/
public final class WallpaperState
{
    /**
    * Drawing mode; the effects draw in mode 0.
    */
    public static int mode = 0;

    /**
    * Tracker of the current touch, made by the engine.
    */
    public static TouchTracker touchTracker;

    /**
    * Distance in pixels from the touch start beyond which the pointer has moved.
    */
    public static int touchRadius = 100;

    /**
    * Shortest stroke in pixels that shows the spark burst.
    */
    public static int minDistance = 150;

    /**
    * No instances.
    */
    private WallpaperState()
    {
    }
}
