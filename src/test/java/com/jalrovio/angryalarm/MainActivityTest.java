/*
 * Robolectric tests of MainActivity's start-up. They check the toolbar menu, one list row per
 * alarm file, and the dark theme by default. They check that older short alarm files are upgraded
 * to forty lines, using global preferences, and that too-short files are deleted. They also cover
 * the one-time volume seeding, the auto-start prompt shown only for some brands and models, and
 * recreation when the theme preference changes.
 */
package com.jalrovio.angryalarm;

import static com.jalrovio.angryalarm.AlarmFiles.alarm;
import static com.jalrovio.angryalarm.AlarmFiles.read;
import static com.jalrovio.angryalarm.AlarmFiles.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Looper;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same default preferences MainActivity reads, so values put here before setup act as the
     * global settings.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Test
    public void startsDarkWithTheMenuAndOneRowPerAlarmFile() throws Exception {
        write(app, "435", alarm(435));
        write(app, "1260", alarm(1260));
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        assertNotNull(((Toolbar) activity.findViewById(R.id.my_toolbar)).getMenu().findItem(R.id.settings));
        RecyclerView list = activity.findViewById(R.id.my_recycler_view);
        // Row order is not asserted, so the two times are compared as a set; 1260 minutes is
        // 21:00, shown as 9:00 PM.
        assertEquals(2, list.getChildCount());
        HashSet<String> times = new HashSet<>();
        for (int i = 0; i < 2; i++) {
            times.add(((TextView) list.getChildAt(i).findViewById(R.id.alarm_time)).getText().toString());
        }
        assertEquals(new HashSet<>(Arrays.asList("7:15 AM", "9:00 PM")), times);
        TypedValue lightTheme = new TypedValue();
        // With no "dark_theme" preference, isLightTheme must resolve to 0, meaning dark.
        activity.getTheme().resolveAttribute(androidx.appcompat.R.attr.isLightTheme, lightTheme, true);
        assertEquals(0, lightTheme.data);
    }

    @Test
    public void bringsOldAlarmFilesToTheFortyLineLayout() throws Exception {
        // Global values that an upgraded file is expected to take for lines it lacks.
        prefs.edit().putInt("alarm_max_duration", 9).putString("sensitivity_selector", "3").apply();
        write(app, "435", Arrays.asList("true", "true", "435"));
        List<String> tenLines = alarm(600).subList(0, 12);
        tenLines.set(5, "true");
        write(app, "600", tenLines);
        // A two-line file is expected to be deleted rather than upgraded.
        write(app, "700", Arrays.asList("true", "false"));
        Robolectric.setupActivity(MainActivity.class);

        List<String> everyDay = read(app, "435");
        assertEquals(40, everyDay.size());
        assertEquals(Collections.nCopies(7, "true"), everyDay.subList(3, 10));
        assertEquals(Arrays.asList("-2", "-2", "-2", "9", "30"), everyDay.subList(10, 15));
        assertEquals(Arrays.asList("3", "true", "2"), everyDay.subList(18, 21));
        assertEquals("3", everyDay.get(24));
        assertEquals(Collections.nCopies(15, "-2"), everyDay.subList(25, 40));
        List<String> kept = read(app, "600");
        assertEquals(40, kept.size());
        assertEquals(tenLines.subList(0, 10), kept.subList(0, 10));
        assertEquals("9", kept.get(13));
        assertFalse(new File(AlarmFiles.dir(app), "700").exists());
    }

    @Test
    public void seedsTheVolumesOnTheFirstStartOnly() {
        Robolectric.setupActivity(MainActivity.class);
        int max = ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getStreamMaxVolume(AudioManager.STREAM_ALARM);
        // The first start seeds the normal volume at 30% of the alarm stream maximum, truncated (a
        // maximum of 7 gives 2), and the angry volume at the full maximum.
        assertEquals((int) (max * 0.3), prefs.getInt("alarm_volume", -1));
        assertEquals(max, prefs.getInt("alarm_volumeII", -1));

        // A later start must leave a value that is already set unchanged.
        prefs.edit().putInt("alarm_volume", 1).apply();
        Robolectric.setupActivity(MainActivity.class);
        assertEquals(1, prefs.getInt("alarm_volume", -1));
    }

    @Test
    public void asksListedBrandsForAutoStartUnlessTheModelIsListed() {
        // A listed brand with an unlisted model must get the auto-start dialog; OK opens an
        // activity in com.miui.securitycenter and clears "first_time_two".
        ShadowBuild.setBrand("xiaomi");
        ShadowBuild.setModel("Redmi Note 8");
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("com.miui.securitycenter", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
        assertFalse(prefs.getBoolean("first_time_two", true));

        // Resetting lets getLatestDialog return null if no new dialog appears.
        ShadowDialog.reset();
        prefs.edit().putBoolean("first_time_two", true).apply();
        // For a listed model, no dialog is shown, but the flag is still cleared.
        ShadowBuild.setModel("Mi A3 laurel_sprout");
        Robolectric.setupActivity(MainActivity.class);
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(prefs.getBoolean("first_time_two", true));
    }

    @Test
    public void usesTheLightColoursAndIsRecreatedWhenTheThemeChanges() {
        prefs.edit().putBoolean("dark_theme", false).apply();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity light = controller.get();
        // The light theme must use the #fafafa background.
        assertEquals(Color.parseColor("#fafafa"), ((ColorDrawable) light.findViewById(R.id.main_activity).getBackground()).getColor());

        prefs.edit().putBoolean("dark_theme", true).apply();
        // Changing the preference and resuming must recreate the activity, giving a new instance
        // that is dark.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(light, controller.get());
        assertTrue(controller.get().darkTheme);
    }
}
