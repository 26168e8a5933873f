/*
 * After each edit, stores the text as alarmLines entry 11 and rewrites the alarm record from entry
 * 10 through openAlarmStream.
 */
package app.alarm.listener;

import android.text.Editable;
import android.text.TextWatcher;

import com.jalrovio.angryalarm.MoreOptions;

import java.io.FileOutputStream;
import java.io.IOException;

public class OptionsTextWatcher implements TextWatcher {
    public final MoreOptions options;

    public OptionsTextWatcher(MoreOptions options) {
        this.options = options;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

        try (FileOutputStream outputStream = MoreOptions.openAlarmStream(options)) {
            outputStream.write(options.alarmLines.get(10).getBytes());
            outputStream.write("\n".getBytes());
            // Only the first 25 characters are kept, in the file and in alarmLines: a 30-character
            // entry is cut to 25, and an empty one writes an empty line. The text field itself is
            // left as typed.
            outputStream.write(s.toString().substring(0, Math.min(s.length(), 25)).getBytes());
            outputStream.write("\n".getBytes());

            options.alarmLines.set(11, s.toString().substring(0, Math.min(s.length(), 25)));

            // Entries 12 onward are copied unchanged.
            int counter = 12;

            while (counter < options.alarmLines.size()) {
                outputStream.write(options.alarmLines.get(counter).getBytes());
                outputStream.write("\n".getBytes());
                counter++;
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
