/*
 * Saves the angry-mode time when the user drags its slider, rewriting the alarm file from
 * MoreOptions.alarmLines with index 20 replaced. The value is kept below the number stored at
 * index 13, and the label and slider are updated to match.
 */
package app.alarm.listener;

import android.widget.SeekBar;

import com.jalrovio.angryalarm.MoreOptions;
import com.jalrovio.angryalarm.R;

import java.io.FileOutputStream;
import java.io.IOException;

//onChange listener when user changes slider
public class AngryTimeSeekListener implements SeekBar.OnSeekBarChangeListener {
    public final MoreOptions options;

    public AngryTimeSeekListener(MoreOptions options) {
        this.options = options;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            try (FileOutputStream outputStream = MoreOptions.openAlarmStream(options)) {
                for (int i = 10; i < 20; i++) {
                    outputStream.write(options.alarmLines.get(i).getBytes());
                    outputStream.write("\n".getBytes());
                }
                //Caps the angry time at one less than the value stored in line 13
                if (Integer.parseInt(options.alarmLines.get(13)) <= progress + 2) {
                    // A non-numeric entry at index 13 throws NumberFormatException, which the
                    // IOException catch does not handle.
                    outputStream.write(Integer.toString(Integer.parseInt(options.alarmLines.get(13)) - 1).getBytes());
                    outputStream.write("\n".getBytes());
                    options.alarmLines.set(20, Integer.toString(Integer.parseInt(options.alarmLines.get(13)) - 1));
                    String angryModeTimeText = options.getString(R.string.Angry_Mode_Time) + " " + Integer.parseInt(options.alarmLines.get(20));
                    options.angryModeTimeText.setText(angryModeTimeText);
                    // Moving the slider here fires onProgressChanged again with fromUser false,
                    // which the guard above skips, so the file is not rewritten twice.
                    options.angryModeTimeSeekBar.setProgress(Integer.parseInt(options.alarmLines.get(20)) - 1);
                } else {
                    outputStream.write(Integer.toString(progress + 1).getBytes());
                    outputStream.write("\n".getBytes());
                    options.alarmLines.set(20, Integer.toString(progress + 1));
                    String angryModeTimeText = options.getString(R.string.Angry_Mode_Time) + " " + (progress + 1);
                    options.angryModeTimeText.setText(angryModeTimeText);
                }
                for (int i = 21; i < options.alarmLines.size(); i++) {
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
