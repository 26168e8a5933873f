/*
 * Shows or hides the angry-mode widgets on the MoreOptions screen when the switch flips, then
 * rewrites the alarm file with the new switch state. The listener reads and updates the alarmLines
 * list held by the MoreOptions instance and opens its output through MoreOptions.openAlarmStream,
 * so the screen's views and alarm lines must be loaded before the switch can change.
 */
package app.alarm.listener;

import android.view.View;
import android.widget.CompoundButton;

import com.jalrovio.angryalarm.MoreOptions;
import com.jalrovio.angryalarm.R;

import java.io.FileOutputStream;
import java.io.IOException;

//onCheckedChange listener when user toggles angry mode
public class AngryModeToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final MoreOptions options;

    public AngryModeToggleListener(MoreOptions options) {
        this.options = options;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Both branches cover the same eight views, so the angry settings are shown exactly while
        // the switch is on.
        if (isChecked) {
            options.findViewById(R.id.angry_mode_settings_text).setVisibility(View.VISIBLE);
            options.angryModeTimeText.setVisibility(View.VISIBLE);
            options.angryModeTimeSeekBar.setVisibility(View.VISIBLE);
            options.findViewById(R.id.alarm_sound_selector2).setVisibility(View.VISIBLE);
            options.findViewById(R.id.alarm_sound_selector2_text).setVisibility(View.VISIBLE);
            options.vibrate2Switch.setVisibility(View.VISIBLE);
            options.smartSnoozeText2.setVisibility(View.VISIBLE);
            options.smartSnoozeSeekBar2.setVisibility(View.VISIBLE);
        } else {
            options.findViewById(R.id.angry_mode_settings_text).setVisibility(View.GONE);
            options.angryModeTimeText.setVisibility(View.GONE);
            options.angryModeTimeSeekBar.setVisibility(View.GONE);
            options.findViewById(R.id.alarm_sound_selector2).setVisibility(View.GONE);
            options.findViewById(R.id.alarm_sound_selector2_text).setVisibility(View.GONE);
            options.vibrate2Switch.setVisibility(View.GONE);
            options.smartSnoozeText2.setVisibility(View.GONE);
            options.smartSnoozeSeekBar2.setVisibility(View.GONE);
        }
        // Each write goes straight to the file, so an exception partway leaves the file cut off
        // after the last line written.
        try (FileOutputStream outputStream = MoreOptions.openAlarmStream(options)) {
            // Only entries from index 10 onward are written, and the list must hold at least 20
            // entries, since index 19 is written next and then replaced with set, which throws on
            // a shorter list.
            for (int i = 10; i < 19; i++) {
                outputStream.write(options.alarmLines.get(i).getBytes());
                outputStream.write("\n".getBytes());
            }
            // The value comes from angryModeSwitch rather than the isChecked argument, and the
            // list entry at index 19 changes only after its line is written, so a failed write
            // leaves the list as it was.
            outputStream.write(Boolean.toString(options.angryModeSwitch.isChecked()).getBytes());
            outputStream.write("\n".getBytes());
            options.alarmLines.set(19, Boolean.toString(options.angryModeSwitch.isChecked()));
            for (int i = 20; i < options.alarmLines.size(); i++) {
                outputStream.write(options.alarmLines.get(i).getBytes());
                outputStream.write("\n".getBytes());
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }

}
