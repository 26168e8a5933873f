/*
 * Saves the angry-mode smart-snooze value each time the user drags the second snooze slider,
 * rewriting the alarm file from MoreOptions.alarmLines with index 23 replaced and refreshing the
 * slider's label.
 */
package app.alarm.listener;

import android.widget.SeekBar;

import com.jalrovio.angryalarm.MoreOptions;
import com.jalrovio.angryalarm.R;

import java.io.FileOutputStream;
import java.io.IOException;

//on change listener for when the user changes the slider
public class AngrySmartSnoozeSeekListener implements SeekBar.OnSeekBarChangeListener {
    public final MoreOptions options;

    public AngrySmartSnoozeSeekListener(MoreOptions options) {
        this.options = options;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Programmatic progress changes report fromUser as false and are ignored, so only user
        // drags rewrite the file.
        if (fromUser) {
            try (FileOutputStream outputStream = MoreOptions.openAlarmStream(options)) {
                for (int i = 10; i < 23; i++) {
                    outputStream.write(options.alarmLines.get(i).getBytes());
                    outputStream.write("\n".getBytes());
                }
                // The stored value is the slider position plus 3, so progress 0 saves 3 and
                // progress 5 saves 8; the same number goes to the file, the list and the label.
                outputStream.write(Integer.toString(progress + 3).getBytes());
                outputStream.write("\n".getBytes());
                options.alarmLines.set(23, Integer.toString(progress + 3));
                String snoozeText = options.getString(R.string.smart_snooze_text_angry) + " " + (progress + 3);
                options.smartSnoozeText2.setText(snoozeText);
                for (int i = 24; i < options.alarmLines.size(); i++) {
                    outputStream.write(options.alarmLines.get(i).getBytes());
                    outputStream.write("\n".getBytes());
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

}
