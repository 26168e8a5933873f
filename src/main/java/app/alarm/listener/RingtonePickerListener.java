/*
 * Opens the system ringtone picker when a sound preference is clicked. It records the clicked
 * preference's key in fragment.pickerKey, then starts the picker for a result with request code 2.
 */
package app.alarm.listener;

import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;

import androidx.preference.Preference;

import com.jalrovio.angryalarm.SettingsActivity;

public class RingtonePickerListener implements Preference.OnPreferenceClickListener {

    public final SettingsActivity.SettingsFragment fragment;

    public RingtonePickerListener(SettingsActivity.SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        // From Android 10 all ringtone types are offered; earlier versions list alarm sounds only.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALL);
        } else {
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALARM);
        }
        fragment.pickerKey = preference.getKey();
        fragment.startActivityForResult(intent, 2);
        return true;
    }
}
