/*
 * Reacts to a check change by storing the globalSettingsSwitch state as alarmLines entry 12,
 * rewriting the record from entry 10 through openAlarmStream, and showing or hiding the per-alarm
 * controls. When checked, all the listed controls are hidden. When unchecked, the base controls
 * return, and the angry-mode group returns only if angryModeSwitch is checked.
 */
package app.alarm.listener;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.jalrovio.angryalarm.MoreOptions;
import com.jalrovio.angryalarm.R;

import java.io.FileOutputStream;
import java.io.IOException;

public class OptionsCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final MoreOptions options;

    public OptionsCheckedListener(MoreOptions options) {
        this.options = options;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // There is no fromUser-style guard here, so any change of checked state, including one
        // made from code, rewrites the file.
        try (FileOutputStream outputStream = MoreOptions.openAlarmStream(options)) {
            outputStream.write(options.alarmLines.get(10).getBytes());
            outputStream.write("\n".getBytes());
            outputStream.write(options.alarmLines.get(11).getBytes());
            outputStream.write("\n".getBytes());
            // The stored value is read from globalSettingsSwitch itself, not from the isChecked
            // argument that drives the visibility below.
            outputStream.write((Boolean.toString(options.globalSettingsSwitch.isChecked())).getBytes());
            outputStream.write("\n".getBytes());

            options.alarmLines.set(12, Boolean.toString(options.globalSettingsSwitch.isChecked()));

            // Entries from 13 onward are copied unchanged.
            int counter = 13;

            while (counter < options.alarmLines.size()) {
                outputStream.write(options.alarmLines.get(counter).getBytes());
                outputStream.write("\n".getBytes());
                counter++;
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        // Looked up by id on each call and shown or hidden together with the override controls.
        TextView overridePrompt = options.findViewById(R.id.override_global);
        if (isChecked) {

            // Checked hides the prompt, max duration and walk time controls, both sound selectors,
            // both vibrate switches, both smart-snooze bars, the angry-mode switch and its heading
            // and time bar.
            overridePrompt.setVisibility(View.GONE);
            options.maxDurationText.setVisibility(View.GONE);
            options.maxDurationSeekBar.setVisibility(View.GONE);
            options.walkTimeText.setVisibility(View.GONE);
            options.walkTimeSeekBar.setVisibility(View.GONE);
            options.findViewById(R.id.alarm_sound_selector).setVisibility(View.GONE);
            options.findViewById(R.id.alarm_sound_selector_text).setVisibility(View.GONE);
            options.vibrate1Switch.setVisibility(View.GONE);
            options.smartSnoozeText.setVisibility(View.GONE);
            options.smartSnoozeSeekBar.setVisibility(View.GONE);
            options.angryModeSwitch.setVisibility(View.GONE);
            options.findViewById(R.id.angry_mode_settings_text).setVisibility(View.GONE);
            options.angryModeTimeText.setVisibility(View.GONE);
            options.angryModeTimeSeekBar.setVisibility(View.GONE);
            options.findViewById(R.id.alarm_sound_selector2).setVisibility(View.GONE);
            options.findViewById(R.id.alarm_sound_selector2_text).setVisibility(View.GONE);
            options.vibrate2Switch.setVisibility(View.GONE);
            options.smartSnoozeText2.setVisibility(View.GONE);
            options.smartSnoozeSeekBar2.setVisibility(View.GONE);

        } else {

            // Unchecked brings back the prompt, the first-sound group and the angry-mode switch.
            overridePrompt.setVisibility(View.VISIBLE);
            options.maxDurationText.setVisibility(View.VISIBLE);
            options.maxDurationSeekBar.setVisibility(View.VISIBLE);
            options.walkTimeText.setVisibility(View.VISIBLE);
            options.walkTimeSeekBar.setVisibility(View.VISIBLE);
            options.findViewById(R.id.alarm_sound_selector).setVisibility(View.VISIBLE);
            options.findViewById(R.id.alarm_sound_selector_text).setVisibility(View.VISIBLE);
            options.vibrate1Switch.setVisibility(View.VISIBLE);
            options.smartSnoozeText.setVisibility(View.VISIBLE);
            options.smartSnoozeSeekBar.setVisibility(View.VISIBLE);
            options.angryModeSwitch.setVisibility(View.VISIBLE);
            // The angry-mode heading, time bar, second sound, second vibrate switch and second
            // smart-snooze bar reappear only with angry mode on; otherwise they keep their current
            // visibility.
            if (options.angryModeSwitch.isChecked()) {
                options.findViewById(R.id.angry_mode_settings_text).setVisibility(View.VISIBLE);
                options.angryModeTimeText.setVisibility(View.VISIBLE);
                options.angryModeTimeSeekBar.setVisibility(View.VISIBLE);
                options.findViewById(R.id.alarm_sound_selector2).setVisibility(View.VISIBLE);
                options.findViewById(R.id.alarm_sound_selector2_text).setVisibility(View.VISIBLE);
                options.vibrate2Switch.setVisibility(View.VISIBLE);
                options.smartSnoozeText2.setVisibility(View.VISIBLE);
                options.smartSnoozeSeekBar2.setVisibility(View.VISIBLE);
            }

        }
    }
}
