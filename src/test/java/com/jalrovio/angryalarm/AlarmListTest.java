/*
 * Robolectric tests of the alarm list and of AlarmScheduler. They cover adding an alarm through
 * the time picker, moving an alarm to another time, ticking repeat days, deleting, computing the
 * minutes until the next alarm, and rescheduling after boot. Alarm files come from the AlarmFiles
 * helpers, and scheduling is checked through the shadow AlarmManager. Expected times are computed
 * from now(), which waits out the last seconds of a minute so that the minute cannot roll over
 * between the calculation and the check.
 */
package com.jalrovio.angryalarm;

import static com.jalrovio.angryalarm.AlarmFiles.alarm;
import static com.jalrovio.angryalarm.AlarmFiles.idle;
import static com.jalrovio.angryalarm.AlarmFiles.now;
import static com.jalrovio.angryalarm.AlarmFiles.pick;
import static com.jalrovio.angryalarm.AlarmFiles.read;
import static com.jalrovio.angryalarm.AlarmFiles.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import app.alarm.core.scheduling.AlarmScheduler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlarmListTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Returns the row view at that child index of the list, or null if no such row is laid out.
     */
    private static View row(MainActivity activity, int position) {
        return ((RecyclerView) activity.findViewById(R.id.my_recycler_view)).getChildAt(position);
    }

    /**
     * Returns null when nothing is scheduled.
     */
    private ShadowAlarmManager.ScheduledAlarm scheduled() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
    }

    /** The pending alarm rings that many minutes from now, in second 1 of its minute. */
    private void assertSetIn(int minutes) {
        long now = System.currentTimeMillis();
        // The expected trigger is the start of the current minute plus 1 s plus the given minutes;
        // for example, at 7:14:20.5 with 1 minute, it is 7:15:01.000, and the real trigger may
        // fall up to 999 ms after it.
        long offset = scheduled().getTriggerAtMs() - (now - now % 60000 + 1000 + minutes * 60000L);
        assertTrue(offset >= 0 && offset < 1000);
    }

    @Test
    public void addsAnAlarmFromThePicker() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("walk_time", 90).apply();
        // Minutes until 7:15 (435 = 7*60+15), in the range 1 to 1440; at now 434 this is 1, and at
        // now 435 it is 1440, a full day away.
        int minutes = (435 - now() + 1439) % 1440 + 1;
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        activity.findViewById(R.id.add_alarm).performClick();
        pick(7, 15);

        List<String> lines = read(app, "435");
        assertEquals(40, lines.size());
        assertEquals(alarm(435).subList(0, 13), lines.subList(0, 13));
        assertEquals("90", lines.get(14));
        assertEquals("Alarm set for " + minutes / 60 + " hours and " + minutes % 60 + " minutes from now.", ShadowToast.getTextOfLatestToast());
        assertSetIn(minutes);
        // Adding an alarm must enable the boot receiver so the alarm survives a reboot.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, AngryAlarmBootReceiver.class)));
        assertEquals("7:15 AM", ((android.widget.TextView) row(activity, 0).findViewById(R.id.alarm_time)).getText().toString());
    }

    @Test
    public void changesAnAlarmsTime() throws Exception {
        // A disabled alarm with a label, to check what a time change keeps and what it resets.
        List<String> old = alarm(435);
        old.set(0, "false");
        old.set(11, "Gym");
        write(app, "435", old);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        row(activity, 0).findViewById(R.id.alarm_time).performClick();
        pick(8, 0);

        assertFalse(new File(AlarmFiles.dir(app), "435").exists());
        List<String> moved = read(app, "480");
        assertEquals("true", moved.get(0));
        assertEquals("480", moved.get(2));
        assertEquals(old.subList(3, 40), moved.subList(3, 40));
    }

    @Test
    public void ticksTheDaysAnAlarmRepeats() throws Exception {
        int now = now();
        String name = Integer.toString(now);
        write(app, name, alarm(now));
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Calendar numbers days from Sunday = 1, and repeat days sit on lines day+2 (3 to 9); for
        // example, on a Monday (2) this gives 4, Wednesday, the day after tomorrow.
        int day = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 1) % 7 + 1;
        int[] boxes = {R.id.day1, R.id.day2, R.id.day3, R.id.day4, R.id.day5, R.id.day6, R.id.day7};
        View box = row(activity, 0).findViewById(boxes[day - 1]);

        // With the alarm at the current minute, ticking only the day after tomorrow puts the next
        // ring 2880 minutes away; unticking makes it a one-off again, 1440 minutes away.
        box.performClick();
        assertEquals("true", read(app, name).get(day + 2));
        assertSetIn(2880);
        box.performClick();
        assertEquals("false", read(app, name).get(day + 2));
        assertSetIn(1440);
    }

    @Test
    public void deletesAnAlarm() throws Exception {
        int now = now();
        write(app, "435", alarm(435));
        write(app, "1260", alarm(1260));
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // The file listed first is expected on row 0, so the other file's time is the one left to
        // schedule.
        File first = AlarmFiles.dir(app).listFiles()[0];
        int left = first.getName().equals("435") ? 1260 : 435;
        row(activity, 0).findViewById(R.id.delete_button).performClick();
        // Runs the main-looper work posted by the click before the checks.
        idle();

        assertFalse(first.exists());
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.my_recycler_view)).getAdapter().getItemCount());
        assertSetIn((left - now + 1439) % 1440 + 1);
        row(activity, 0).findViewById(R.id.delete_button).performClick();
        // Deleting the last alarm leaves nothing scheduled.
        assertNull(scheduled());
    }

    @Test
    public void findsTheNextAlarm() throws Exception {
        int now = now();
        // With no enabled alarm, the result is 32767; the disabled alarm one minute ahead must not
        // count.
        assertEquals(32767, AlarmScheduler.minutesUntilNextAlarm(app));
        List<String> disabled = alarm((now + 1) % 1440);
        disabled.set(0, "false");
        write(app, "disabled", disabled);
        assertEquals(32767, AlarmScheduler.minutesUntilNextAlarm(app));

        List<String> lines = alarm(now);
        write(app, "alarm", lines);
        // A one-off alarm at the current minute is a full day away.
        assertEquals(1440, AlarmScheduler.minutesUntilNextAlarm(app));
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // Ticking only today pushes the next ring a week out.
        lines.set(today + 2, "true");
        write(app, "alarm", lines);
        assertEquals(7 * 1440, AlarmScheduler.minutesUntilNextAlarm(app));
        // Ticks the day after tomorrow as well; for example, on a Saturday (7) this is (8 % 7) + 1
        // = 2, Monday, two days away.
        lines.set((today + 1) % 7 + 1 + 2, "true");
        write(app, "alarm", lines);
        assertEquals(2 * 1440, AlarmScheduler.minutesUntilNextAlarm(app));
    }

    @Test
    public void setsTheAlarmAgainAfterReboot() throws Exception {
        write(app, "435", alarm(435));
        // The boot broadcast alone must schedule the alarm from its file.
        new AngryAlarmBootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertSetIn((435 - now() + 1439) % 1440 + 1);
    }
}
