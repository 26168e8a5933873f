/*
 * Handles the walk-time seek bar in MoreOptions. A user move is snapped to a multiple of 30,
 * capped below the maximum duration in entry 13, shown, and saved as entry 14 while the record is
 * rewritten from entry 10 through openAlarmStream. The stored walk time is always the bar position
 * plus 30.
 */
package app.alarm.listener;

import android.widget.SeekBar;

import com.jalrovio.angryalarm.MoreOptions;
import com.jalrovio.angryalarm.R;

import java.io.FileOutputStream;
import java.io.IOException;

public class WalkTimeSeekListener implements SeekBar.OnSeekBarChangeListener {
    public final MoreOptions options;

    public WalkTimeSeekListener(MoreOptions options) {
        this.options = options;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            int snappedProgress;
            // Rounds to the nearest multiple of 30, with an exact 15 rounding down: 47 becomes 60,
            // 45 becomes 30 and 14 becomes 0.
            if (progress % 30 > 15) {
                snappedProgress = progress/30 + 1;

            } else {
                snappedProgress = progress/30;

            }
            snappedProgress = 30 * snappedProgress;

            try (FileOutputStream outputStream = MoreOptions.openAlarmStream(options)) {

                int i = 10;

                while (i < 14) {
                    outputStream.write(options.alarmLines.get(i).getBytes());
                    outputStream.write("\n".getBytes());
                    i++;
                }

                // If walk time (snapped + 30) would come within 30 of max * 60, it is set to (max
                // - 1) * 60 instead. Example: max 5 gives 300, and snapped 240 meets 300 <= 300,
                // so walk time becomes 240 and the bar moves back to 210.
                if (Integer.parseInt(options.alarmLines.get(13))*60 <= snappedProgress + 60) {
                    options.alarmLines.set(14, Integer.toString((Integer.parseInt(options.alarmLines.get(13)) - 1) * 60));
                    outputStream.write((options.alarmLines.get(14)).getBytes());
                    outputStream.write("\n".getBytes());
                    options.walkTimeSeekBar.setProgress(Integer.parseInt(options.alarmLines.get(14)) - 30);
                    StringBuilder sb = new StringBuilder();
                    sb.append(options.getString(R.string.walk_time_required));
                    sb.append(" ");
                    sb.append(options.alarmLines.get(14));
                    options.walkTimeText.setText(sb.toString());
                } else {
                    // The thumb is moved onto the 30-step; since this is set from code, the call
                    // comes back with fromUser false and is ignored above.
                    options.walkTimeSeekBar.setProgress(snappedProgress);
                    StringBuilder sb = new StringBuilder();
                    sb.append(options.getString(R.string.walk_time_required));
                    sb.append(" ");
                    sb.append(snappedProgress + 30);
                    options.walkTimeText.setText(sb.toString());
                    outputStream.write((Integer.toString(snappedProgress + 30)).getBytes());
                    outputStream.write("\n".getBytes());
                    options.alarmLines.set(14, Integer.toString(snappedProgress + 30));
                }


                i = 15;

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
