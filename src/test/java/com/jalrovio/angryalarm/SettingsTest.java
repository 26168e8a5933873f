/*
 * Tests the settings screen as reached from the main screen's toolbar menu: every preference is
 * shown, changed values are copied into the file of a newly added alarm, the angry-mode switch
 * shows and hides its dependent preferences, and a ringtone picked for either sound key is stored
 * under that key. The open helper keeps the main and settings activities in fields so the tests
 * can click through to add alarms and deliver picker results.
 */
package com.jalrovio.angryalarm;

import static com.jalrovio.angryalarm.AlarmFiles.pick;
import static com.jalrovio.angryalarm.AlarmFiles.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;

import androidx.appcompat.widget.Toolbar;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;
import androidx.preference.SeekBarPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private MainActivity main;
    private SettingsActivity settings;

    /** Opens the settings from the main screen's menu item. */
    private SettingsActivity.SettingsFragment open() {
        main = Robolectric.setupActivity(MainActivity.class);
        ((Toolbar) main.findViewById(R.id.my_toolbar)).getMenu().performIdentifierAction(R.id.settings, 0);
        // The settings activity is built from the intent the menu click started, so it gets
        // whatever extras MainActivity sent.
        settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The fragment sits in android.R.id.content, not in a layout of its own.
        return (SettingsActivity.SettingsFragment) settings.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void showsEveryPreferenceAndNewAlarmsCopyThem() throws Exception {
        SettingsActivity.SettingsFragment fragment = open();
        for (String key : Arrays.asList("dark_theme", "hour_format", "analog_picker", "alarm_volume", "alarm_volumeII",
                "alarm_max_duration", "walk_time", "sound_selector", "set_vibrate", "silence_duration", "sensitivity_selector",
                "angry_mode", "angry_mode_time", "sound_selectorII", "set_vibrateII", "silence_durationII")) {
            assertTrue(key, fragment.findPreference(key).isVisible());
        }
        ((SeekBarPreference) fragment.findPreference("alarm_max_duration")).setValue(12);
        // One click on set_vibrate makes it true, as the expected "true" at index 16 shows.
        fragment.findPreference("set_vibrate").performClick();
        ((ListPreference) fragment.findPreference("sensitivity_selector")).setValue("3");

        main.findViewById(R.id.add_alarm).performClick();
        // Picking 6:30 stores the new alarm as minute 6*60+30 = 390.
        pick(6, 30);
        List<String> lines = read(app, "390");
        // Index 13 takes the new max duration 12; index 14 holds the unchanged walk time 30.
        assertEquals(Arrays.asList("12", "30"), lines.subList(13, 15));
        // Vibrate, silence duration and the sensitivity set above, at indexes 16 to 18.
        assertEquals(Arrays.asList("true", "10", "3"), lines.subList(16, 19));
        assertEquals("3", lines.get(24));
    }

    @Test
    public void angryModeShowsItsPreferences() {
        SettingsActivity.SettingsFragment fragment = open();
        Preference[] angryPreferences = {fragment.sound2Preference, fragment.smartSnoozeAngrySeekPreference, fragment.angryModeTimePreference};
        // This first click turns angry mode off, hiding all three dependent preferences; the
        // second turns it back on.
        fragment.findPreference("angry_mode").performClick();
        for (Preference preference : angryPreferences) {
            assertFalse(preference.isVisible());
        }
        fragment.findPreference("angry_mode").performClick();
        for (Preference preference : angryPreferences) {
            assertTrue(preference.isVisible());
        }

        prefs.edit().putBoolean("angry_mode", false).apply();
        // A freshly opened fragment reads the stored false and hides the angry sound preference
        // from the start.
        assertFalse(open().sound2Preference.isVisible());
    }

    @Test
    public void storesThePickedRingtoneUnderItsPreference() {
        SettingsActivity.SettingsFragment fragment = open();
        for (String key : Arrays.asList("sound_selector", "sound_selectorII")) {
            fragment.findPreference(key).performClick();
            Intent picker = shadowOf(settings).getNextStartedActivityForResult().intent;
            assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
            // Each key gets a different URI ("sound_selector" has 14 letters, "sound_selectorII"
            // 16), so a value stored under the wrong key fails the check.
            Uri picked = Uri.parse("content://media/internal/audio/media/" + key.length());
            shadowOf(settings).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, picked));
            assertEquals(picked.toString(), prefs.getString(key, null));
        }
    }
}
