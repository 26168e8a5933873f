package app.alarm.core.scheduling;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.jalrovio.angryalarm.AlarmReceiver;
import com.jalrovio.angryalarm.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.List;

/**
 * Finds the next enabled alarm among the saved alarm files and keeps AlarmManager set for it.
 */
public class AlarmScheduler {

    /** Returned by minutesUntilNextAlarm when no alarm is enabled. */
    public static final int NO_ALARM = 32767;

    /**
     * Minutes from now to the next enabled alarm. A time equal to now counts as tomorrow. With no
     * day ticked the alarm rings the next time it comes; otherwise on the next ticked day, line n + 2
     * being day n of Calendar.DAY_OF_WEEK.
     */
    public static int minutesUntilNextAlarm(Context context) {
        Calendar calendar = Calendar.getInstance();
        int now = 60 * calendar.get(Calendar.HOUR_OF_DAY) + calendar.get(Calendar.MINUTE);
        int today = calendar.get(Calendar.DAY_OF_WEEK);
        int next = NO_ALARM;
        File[] files = context.getDir("SavedAlarms", Context.MODE_PRIVATE).listFiles();
        for (File file : files) {
            List<String> lines;
            try {
                lines = Files.readAllLines(file.toPath());
            } catch (IOException e) {
                e.printStackTrace();
                continue;
            }
            if (lines.size() < 3 || !lines.get(0).equals("true")) {
                continue;
            }
            int id = Integer.parseInt(lines.get(2));
            boolean anyDay = false;
            for (int days = 0; days <= 7; days++) {
                int day = (today - 1 + days) % 7 + 1;
                boolean ticked = lines.size() > day + 2 && lines.get(day + 2).equals("true");
                anyDay |= ticked;
                int minutes = 1440 * days + id - now;
                if (ticked && minutes > 0) {
                    next = Math.min(next, minutes);
                    break;
                }
            }
            if (!anyDay) {
                next = Math.min(next, id > now ? id - now : id + 1440 - now);
            }
        }
        return next;
    }

    /** Sets AlarmManager for the next enabled alarm, or cancels the pending alarm when none is. */
    public static void refreshAlarms(Context context) {
        int nextAlarmTime = minutesUntilNextAlarm(context);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, new Intent(context, AlarmReceiver.class), 0);
        if (nextAlarmTime == NO_ALARM) {
            am.cancel(pi);
            return;
        }
        PendingIntent showPendingIntent = PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), 0);
        // As in AlarmTimeDialog: second 1 of the current minute plus the minutes to go.
        long now = System.currentTimeMillis();
        am.setAlarmClock(new AlarmManager.AlarmClockInfo(now - (now / 1000 % 60 - 1) * 1000 + nextAlarmTime * 60 * 1000L, showPendingIntent), pi);
    }

    /**
     * Cancels the pending alarm, then sets the next remaining one: refreshAlarms does both, as setting
     * the same PendingIntent replaces the pending alarm.
     */
    public static void cancelAlarm(Context context) {
        refreshAlarms(context);
    }

    /** Writes an alarm's lines back to its file. */
    public static void writeAlarm(File file, List<String> lines) {
        try (FileOutputStream outputStream = new FileOutputStream(file)) {
            for (String line : lines) {
                outputStream.write(line.getBytes());
                outputStream.write("\n".getBytes());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
