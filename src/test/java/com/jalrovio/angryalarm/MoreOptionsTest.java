/*
 * Robolectric tests of the per-alarm options screen. Before each test, a customised alarm 435 is
 * written and the options button of its row is clicked in MainActivity, so MoreOptions starts with
 * the exact intent the app sends. The tests check that each control shows its line, that each
 * change is written to the file at once and survives reopening, that the global and angry switches
 * hide the right controls, that values are clamped, and that dragging bars does not leave files
 * open.
 */
package com.jalrovio.angryalarm;

import static com.jalrovio.angryalarm.AlarmFiles.alarm;
import static com.jalrovio.angryalarm.AlarmFiles.read;
import static com.jalrovio.angryalarm.AlarmFiles.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MoreOptionsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new instance for each test, so each test starts from a fresh copy of these
     * lines.
     */
    private final List<String> lines = alarm(435);
    private Intent intent;

    @Before
    public void openFromTheRow() throws Exception {
        lines.set(11, "Gym");
        lines.set(13, "10");
        lines.set(14, "120");
        lines.set(16, "true");
        lines.set(17, "7");
        lines.set(20, "4");
        lines.set(23, "5");
        write(app, "435", lines);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ((RecyclerView) main.findViewById(R.id.my_recycler_view)).getChildAt(0).findViewById(R.id.options_button).performClick();
        // Captures the intent the row started, which carries the file name as its "From" extra.
        intent = shadowOf(main).getNextStartedActivity();
    }

    private MoreOptions open() {
        // setup runs the activity through create, start and resume.
        return Robolectric.buildActivity(MoreOptions.class, intent).setup().get();
    }

    /** Moves the bar as the user's finger does. */
    private static void drag(SeekBar bar, int progress) {
        // setProgress reports the change as not from the user, so the listener is also called
        // directly with fromUser true, as a touch would be.
        bar.setProgress(progress);
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, progress, true);
    }

    private static boolean shown(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    @Test
    public void showsEachLineOfTheAlarm() {
        MoreOptions options = open();
        assertEquals("Gym", options.labelEdit.getText().toString());
        assertFalse(options.globalSettingsSwitch.isChecked());
        // Each progress is its line less the listener's offset: 10-3, 120-30, 7-3, 4-1 and 5-3.
        assertEquals(7, options.maxDurationSeekBar.getProgress());
        assertEquals("Maximum alarm duration (minutes): 10", options.maxDurationText.getText().toString());
        assertEquals(90, options.walkTimeSeekBar.getProgress());
        assertEquals(AlarmFiles.SOUND, ((TextView) options.findViewById(R.id.alarm_sound_selector_text)).getText().toString());
        assertTrue(options.vibrate1Switch.isChecked());
        assertEquals(4, options.smartSnoozeSeekBar.getProgress());
        assertTrue(options.angryModeSwitch.isChecked());
        assertEquals(3, options.angryModeTimeSeekBar.getProgress());
        assertEquals(AlarmFiles.ANGRY_SOUND, ((TextView) options.findViewById(R.id.alarm_sound_selector2_text)).getText().toString());
        assertFalse(options.vibrate2Switch.isChecked());
        assertEquals(2, options.smartSnoozeSeekBar2.getProgress());
        assertTrue(shown(options.smartSnoozeSeekBar2));
    }

    @Test
    public void savesEachChangeAtOnce() throws Exception {
        MoreOptions options = open();
        options.labelEdit.setText("Run");
        // Progress 6 and 1 must be saved as 9 and 4, after adding the offset of 3.
        drag(options.smartSnoozeSeekBar, 6);
        drag(options.smartSnoozeSeekBar2, 1);
        options.vibrate1Switch.performClick();
        options.findViewById(R.id.alarm_sound_selector2).performClick();
        Intent picker = shadowOf(options).getNextStartedActivityForResult().intent;
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        Uri picked = Uri.parse("content://media/internal/audio/media/9");
        shadowOf(options).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, picked));
        options.angryModeSwitch.performClick();
        assertFalse(shown(options.angryModeTimeSeekBar));

        lines.set(11, "Run");
        lines.set(17, "9");
        lines.set(23, "4");
        lines.set(16, "false");
        lines.set(21, picked.toString());
        lines.set(19, "false");
        // Comparing the whole file also proves that no other line changed.
        assertEquals(lines, read(app, "435"));
        // A fresh activity reads the values back from the file.
        MoreOptions reopened = open();
        assertEquals("Run", reopened.labelEdit.getText().toString());
        assertEquals(6, reopened.smartSnoozeSeekBar.getProgress());
        assertFalse(reopened.vibrate1Switch.isChecked());
        assertFalse(shown(reopened.angryModeTimeSeekBar));
    }

    @Test
    public void globalSettingsHideThePerAlarmControls() throws Exception {
        MoreOptions options = open();
        options.globalSettingsSwitch.performClick();
        assertEquals("true", read(app, "435").get(12));
        for (View control : Arrays.asList(options.maxDurationSeekBar, options.vibrate1Switch, options.angryModeSwitch, options.vibrate2Switch)) {
            assertFalse(shown(control));
        }

        options.globalSettingsSwitch.performClick();
        assertEquals("false", read(app, "435").get(12));
        for (View control : Arrays.asList(options.maxDurationSeekBar, options.vibrate1Switch, options.angryModeSwitch, options.vibrate2Switch)) {
            assertTrue(shown(control));
        }
        // Below the angry switch, controls also follow the angry switch while global settings are
        // off.
        options.angryModeSwitch.performClick();
        assertFalse(shown(options.vibrate2Switch));
        options.angryModeSwitch.performClick();
        assertTrue(shown(options.vibrate2Switch));
    }

    @Test
    public void clampsTheValues() throws Exception {
        MoreOptions options = open();
        // A 26-character label is saved cut to its first 25 characters.
        options.labelEdit.setText("A label of thirty letters!");
        assertEquals("A label of thirty letters", read(app, "435").get(11));

        // Progress 44 would mean 74 seconds; the file gets 60 and the bar is moved to 30, which is
        // 60 less the offset of 30.
        drag(options.walkTimeSeekBar, 44);
        assertEquals("60", read(app, "435").get(14));
        assertEquals(30, options.walkTimeSeekBar.getProgress());
        // A very large progress is saved as 540 seconds.
        drag(options.walkTimeSeekBar, 1000);
        assertEquals("540", read(app, "435").get(14));
        // Progress 20 would mean 21 minutes, but 9 is saved while max duration is 10.
        drag(options.angryModeTimeSeekBar, 20);
        assertEquals("9", read(app, "435").get(20));

        // Dropping max duration to 3 minutes also brings walk time down to 120 and angry time to
        // 2, and updates the angry time text.
        drag(options.maxDurationSeekBar, 0);
        assertEquals(Arrays.asList("3", "120"), read(app, "435").subList(13, 15));
        assertEquals("2", read(app, "435").get(20));
        assertEquals("Angry mode after (minutes): 2", options.angryModeTimeText.getText().toString());
    }

    @Test
    public void closesTheFileAfterEachDrag() throws Exception {
        MoreOptions options = open();
        // Counts the process's open file descriptors through /proc, so this check needs a host
        // that has /proc/self/fd.
        int before = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 10; i++) {
            drag(options.walkTimeSeekBar, 30 * i);
            drag(options.smartSnoozeSeekBar, i);
            drag(options.smartSnoozeSeekBar2, i);
        }
        // Thirty saves must leave fewer than ten new descriptors open.
        assertTrue(new File("/proc/self/fd").list().length - before < 10);
    }
}
