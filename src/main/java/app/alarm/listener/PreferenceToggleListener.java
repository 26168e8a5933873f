/*
 * Shows or hides the second sound, angry smart-snooze and angry-mode time preferences to match the
 * new value, returning true so the change is kept.
 */
package app.alarm.listener;

import androidx.preference.Preference;

import com.jalrovio.angryalarm.SettingsActivity;

public class PreferenceToggleListener implements Preference.OnPreferenceChangeListener {

    public final SettingsActivity.SettingsFragment fragment;

    public PreferenceToggleListener(SettingsActivity.SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // newValue must be a Boolean, as a two-state preference supplies.
        fragment.sound2Preference.setVisible((Boolean) newValue);
        fragment.smartSnoozeAngrySeekPreference.setVisible((Boolean) newValue);
        fragment.angryModeTimePreference.setVisible((Boolean) newValue);
        return true;
    }
}
