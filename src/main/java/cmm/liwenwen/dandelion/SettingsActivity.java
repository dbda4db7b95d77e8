/*
 * Shows the settings screen built from R.xml.settings.
 */
package cmm.liwenwen.dandelion;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
* Settings screen of the wallpaper: touch effects and sound on or off.
*/
public final class SettingsActivity extends PreferenceActivity
{
    /**
    * Shows the two checkboxes.
    *
    * @param savedInstanceState Saved state of the screen.
    */
    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Its checkboxes write the keys enabled and sound_enabled that Preferences.update reads.
        this.addPreferencesFromResource(R.xml.settings);
    }
}
