/*
 * Holds the two touch settings as static flags copied from the default shared preferences.
 * setContext must run once before update, which the engine calls on every frame, because update
 * reads through the preferences setContext stores. Until then both flags are true.
 */
package cmm.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
* The user's settings: touch effects and sounds on or off.
*/
public final class Preferences
{
    /**
    * Default shared preferences the settings screen writes.
    */
    private static SharedPreferences preferences;

    /**
    * Whether the touch effects are on.
    */
    private static boolean enabled = true;

    /**
    * Whether the sounds are on.
    */
    private static boolean soundEnabled = true;

    /**
    * No instances.
    */
    private Preferences()
    {
    }

    /**
    * Opens the default shared preferences of the given context and reads them.
    *
    * @param context Context of the wallpaper.
    */
    public static void setContext(final Context context)
    {
        // The default shared preferences are the ones a PreferenceActivity's checkboxes write, so
        // the settings screen's changes land here.
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        update();
    }

    /**
    * Reads the settings again.
    */
    public static void update()
    {
        // A missing key reads as true, so both settings are on before the settings screen was ever
        // opened.
        enabled = preferences.getBoolean("enabled", true);
        soundEnabled = preferences.getBoolean("sound_enabled", true);
    }

    /**
    * @return whether the touch effects are on
    */
    public static boolean isEnabled()
    {
        return enabled;
    }

    /**
    * @return whether the sounds are on
    */
    public static boolean isSoundEnabled()
    {
        return soundEnabled;
    }
}
