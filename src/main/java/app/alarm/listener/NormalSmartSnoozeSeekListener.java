/*
 * Handles the seek bar labelled by smartSnoozeText in MoreOptions. A user move rewrites the record
 * from entry 10 through openAlarmStream, replacing entry 17 (where AlarmTimeDialog writes
 * silence_duration), and updates the label.
 */
package app.alarm.listener;

import android.widget.SeekBar;

import com.jalrovio.angryalarm.MoreOptions;
import com.jalrovio.angryalarm.R;

import java.io.FileOutputStream;
import java.io.IOException;

public class NormalSmartSnoozeSeekListener implements SeekBar.OnSeekBarChangeListener {
    public final MoreOptions options;

    public NormalSmartSnoozeSeekListener(MoreOptions options) {
        this.options = options;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {

            try (FileOutputStream outputStream = MoreOptions.openAlarmStream(options)) {

                // Entries 10 to 16 go out unchanged ahead of the new value.
                int i = 10;

                while (i < 17) {
                    outputStream.write(options.alarmLines.get(i).getBytes());
                    outputStream.write("\n".getBytes());
                    i++;
                }

                // The bar starts at 3, so progress 0 is 3 and progress 7 is 10. The value replaces
                // entry 17 in the file and in alarmLines, so later rewrites keep it.
                int smartSnooze = progress + 3;

                outputStream.write((Integer.toString(smartSnooze)).getBytes());
                outputStream.write("\n".getBytes());
                options.alarmLines.set(17, Integer.toString(smartSnooze));

                StringBuilder sb = new StringBuilder();
                sb.append(options.getString(R.string.smart_snooze_text));
                sb.append(" ");
                sb.append(smartSnooze);
                options.smartSnoozeText.setText(sb.toString());


                i = 18;

                while (i < options.alarmLines.size()) {
                    outputStream.write(options.alarmLines.get(i).getBytes());
                    outputStream.write("\n".getBytes());
                    i++;
                }
            } catch (IOException e) {
                e.printStackTrace();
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
