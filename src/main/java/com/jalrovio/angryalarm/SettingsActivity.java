/*
 * Hosts the global preferences screen: the activity applies the theme and adds a SettingsFragment,
 * which inflates the preferences from R.xml.preferences. The fragment shows the three angry-mode
 * preferences only while "angry_mode" is on, and hands the toggle and both sound rows to listener
 * classes. It sets the maximum of both volume bars to the device's alarm stream maximum. When the
 * ringtone picker returns under request code 2, it stores the picked URI under pickerKey.
 */
package com.jalrovio.angryalarm;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.SeekBarPreference;

import app.alarm.listener.PreferenceToggleListener;
import app.alarm.listener.RingtonePickerListener;

/**
 * The global preferences, which new alarms copy and alarms that use global settings read.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // As in MoreOptions, the theme is set before super.onCreate, and a missing "dark_theme"
        // key counts as dark.
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("dark_theme", true)) {
            setTheme(R.style.ThemeOverlay_AppCompat_Dark_ActionBar);
        }
        super.onCreate(savedInstanceState);
        // On recreation, the fragment manager restores the existing fragment, so a new one is
        // added only on a fresh start.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
        }
    }

    /**
     * A fragment has to be a public static class with a no-argument constructor so the framework
     * can recreate it.
     */
    public static class SettingsFragment extends PreferenceFragmentCompat {
        // The angry-mode preferences that show only while angry_mode is on.
        public Preference sound2Preference;
        public Preference smartSnoozeAngrySeekPreference;
        public Preference angryModeTimePreference;
        // The key of the sound preference that opened the ringtone picker.
        public String pickerKey;

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // Inflates the preferences first; the findPreference calls below return null for keys
            // that are not loaded.
            setPreferencesFromResource(R.xml.preferences, rootKey);
            sound2Preference = findPreference("sound_selectorII");
            smartSnoozeAngrySeekPreference = findPreference("silence_durationII");
            angryModeTimePreference = findPreference("angry_mode_time");
            // A missing "angry_mode" value counts as on, so the three angry preferences show on a
            // fresh install.
            boolean angryMode = getPreferenceManager().getSharedPreferences().getBoolean("angry_mode", true);
            sound2Preference.setVisible(angryMode);
            smartSnoozeAngrySeekPreference.setVisible(angryMode);
            angryModeTimePreference.setVisible(angryMode);
            findPreference("angry_mode").setOnPreferenceChangeListener(new PreferenceToggleListener(this));
            // Each sound row gets its own listener instance, built on this fragment.
            findPreference("sound_selector").setOnPreferenceClickListener(new RingtonePickerListener(this));
            sound2Preference.setOnPreferenceClickListener(new RingtonePickerListener(this));

            // Both volume bars then range over the alarm stream's volume steps on this device.
            int maxVolume = ((AudioManager) requireContext().getSystemService(Context.AUDIO_SERVICE)).getStreamMaxVolume(AudioManager.STREAM_ALARM);
            ((SeekBarPreference) findPreference("alarm_volume")).setMax(maxVolume);
            ((SeekBarPreference) findPreference("alarm_volumeII")).setMax(maxVolume);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            Uri sound = data == null ? null : (Uri) data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            // Only request code 2 is handled, and a result counts when it carries a URI.
            if (requestCode == 2 && sound != null) {
                // apply writes the preference asynchronously.
                getPreferenceManager().getSharedPreferences().edit().putString(pickerKey, sound.toString()).apply();
            }
        }
    }
}
