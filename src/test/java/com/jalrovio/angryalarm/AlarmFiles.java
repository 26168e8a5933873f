package com.jalrovio.angryalarm;

import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;

import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** Alarm files for the tests, in the 40-line layout. */
final class AlarmFiles {
    static final String SOUND = "content://media/internal/audio/media/1";
    static final String ANGRY_SOUND = "content://media/internal/audio/media/2";

    static File dir(Context context) {
        return context.getDir("SavedAlarms", Context.MODE_PRIVATE);
    }

    /** A new one-off alarm at id: max 5 min, walk 30 s, smart snooze 10 s, angry after 2 min. */
    static List<String> alarm(int id) {
        List<String> lines = new ArrayList<>(Arrays.asList("true", "false", Integer.toString(id),
                "false", "false", "false", "false", "false", "false", "false", "-2", "-2", "-2",
                "5", "30", SOUND, "false", "10", "2", "true", "2", ANGRY_SOUND, "false", "3", "2"));
        while (lines.size() < 40) {
            lines.add("-2");
        }
        return lines;
    }

    static void write(Context context, String name, List<String> lines) throws IOException {
        Files.write(new File(dir(context), name).toPath(), lines);
    }

    static List<String> read(Context context, String name) throws IOException {
        return Files.readAllLines(new File(dir(context), name).toPath());
    }

    /** Minutes since midnight, after waiting out the last seconds of a minute so it holds. */
    static int now() throws InterruptedException {
        while (Calendar.getInstance().get(Calendar.SECOND) >= 55) {
            Thread.sleep(500);
        }
        Calendar calendar = Calendar.getInstance();
        return 60 * calendar.get(Calendar.HOUR_OF_DAY) + calendar.get(Calendar.MINUTE);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks the time in the time picker that is showing and presses its OK. */
    static void pick(int hour, int minute) {
        idle();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }
}
