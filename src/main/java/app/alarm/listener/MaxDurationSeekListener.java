/*
 * Handles the maximum-duration seek bar in MoreOptions. A user move shows the new value and
 * rewrites the record from entry 10 through openAlarmStream. When walk time (entry 14) or
 * angry-mode time (entry 20) no longer fit under the new maximum (entry 13), they are pulled down
 * along with their bars and labels.
 */
package app.alarm.listener;

import android.widget.SeekBar;

import com.jalrovio.angryalarm.MoreOptions;
import com.jalrovio.angryalarm.R;

import java.io.FileOutputStream;
import java.io.IOException;

public class MaxDurationSeekListener implements SeekBar.OnSeekBarChangeListener {
    public final MoreOptions options;

    public MaxDurationSeekListener(MoreOptions options) {
        this.options = options;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            StringBuilder sb = new StringBuilder();
            sb.append(options.getString(R.string.maximum_alarm_duration));
            sb.append(" ");
            // The bar starts at 3, so progress 0 means 3 and progress 7 means 10.
            int maxDuration = progress + 3;
            sb.append(maxDuration);
            options.maxDurationText.setText(sb.toString());

            // Entries go out in order, so the clamping below must update alarmLines before the
            // loop from 14 writes them.
            try (FileOutputStream outputStream = MoreOptions.openAlarmStream(options)) {
                int i = 10;
                while (i < 13) {
                    outputStream.write(options.alarmLines.get(i).getBytes());
                    outputStream.write("\n".getBytes());
                    i++;
                }
                outputStream.write((Integer.toString(maxDuration)).getBytes());
                outputStream.write("\n".getBytes());
                options.alarmLines.set(13, Integer.toString(maxDuration));

                // Walk time must stay below max * 60 - 30, or it becomes (max - 1) * 60. Example:
                // max 5 and walk 300 fail 300 > 330, so walk becomes 240 and its bar 210. A
                // setProgress call from code reports fromUser false to the bar's listener.
                if (maxDuration * 60 > (Integer.parseInt(options.alarmLines.get(14)) + 30)) {

                } else {
                    options.alarmLines.set(14, Integer.toString((progress + 2) * 60));
                    options.walkTimeSeekBar.setProgress(Integer.parseInt(options.alarmLines.get(14)) - 30);
                    sb = new StringBuilder();
                    sb.append(options.getString(R.string.walk_time_required));
                    sb.append(" ");
                    sb.append(options.alarmLines.get(14));
                    options.walkTimeText.setText(sb.toString());
                }

                // Angry-mode time must stay below max - 1, or it becomes max - 1 and its bar,
                // offset by 1, follows. Example: with max 5, an angry time of 4 fails 5 > 5 and is
                // rewritten as 4, while 2 passes unchanged.
                if (maxDuration > Integer.parseInt(options.alarmLines.get(20)) + 1) {

                } else {
                    options.alarmLines.set(20, Integer.toString(progress + 2));
                    options.angryModeTimeSeekBar.setProgress(Integer.parseInt(options.alarmLines.get(20)) - 1);
                    sb = new StringBuilder();
                    sb.append(options.getString(R.string.Angry_Mode_Time));
                    sb.append(" ");
                    sb.append(options.alarmLines.get(20));
                    options.angryModeTimeText.setText(sb.toString());
                }

                i = 14;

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
