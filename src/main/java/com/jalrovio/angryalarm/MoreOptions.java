/*
 * Shows and edits the options of one saved alarm, whose file in the private "SavedAlarms"
 * directory is named by the "From" extra. onCreate reads the file into alarmLines, fills each
 * control from its line, hides controls according to the two switches, and only then attaches the
 * listeners. The listener classes receive this activity, while the vibrate switches and the two
 * sound pickers save through saveLine, which replaces one entry and rewrites the whole list.
 * openAlarmStream is a static helper that writes only the first ten lines and leaves the stream
 * open for its caller.
 */
package com.jalrovio.angryalarm;

import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import app.alarm.core.scheduling.AlarmScheduler;
import app.alarm.listener.AngryModeToggleListener;
import app.alarm.listener.AngrySmartSnoozeSeekListener;
import app.alarm.listener.AngryTimeSeekListener;
import app.alarm.listener.MaxDurationSeekListener;
import app.alarm.listener.NormalSmartSnoozeSeekListener;
import app.alarm.listener.OptionsCheckedListener;
import app.alarm.listener.OptionsTextWatcher;
import app.alarm.listener.WalkTimeSeekListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * The options of one alarm, whose file name comes under "From". Each change is saved to the file
 * at once: by the listeners, and here for the sounds and the vibrate switches.
 */
public class MoreOptions extends AppCompatActivity {
    /**
     * The file's name, used by onCreate, openAlarmStream and saveLine to reach the same file.
     */
    public String alarmName;
    /**
     * One entry per file line, read by index (11 to 23 in onCreate), so saveLine's rewrite must
     * keep every line the file had.
     */
    public ArrayList<String> alarmLines = new ArrayList<String>();

    /**
     * Looked up in onCreate; each pairs with one line: label 11, global 12, max duration 13, walk
     * 14, vibrate 16, smart snooze 17, angry mode 19, angry time 20, second vibrate 22, second
     * smart snooze 23.
     */
    public EditText labelEdit;
    public Switch globalSettingsSwitch;
    public TextView maxDurationText;
    public SeekBar maxDurationSeekBar;
    public TextView walkTimeText;
    public SeekBar walkTimeSeekBar;
    public Switch vibrate1Switch;
    public TextView smartSnoozeText;
    public SeekBar smartSnoozeSeekBar;
    public Switch angryModeSwitch;
    public TextView angryModeTimeText;
    public SeekBar angryModeTimeSeekBar;
    public Switch vibrate2Switch;
    public TextView smartSnoozeText2;
    public SeekBar smartSnoozeSeekBar2;

    /** Opens the alarm's file for writing and writes lines 0-9; the caller writes lines 10-39 and closes it. */
    public static FileOutputStream openAlarmStream(MoreOptions options) {
        // Stays null if the stream cannot be opened, and the caller then receives null.
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(new File(options.getDir("SavedAlarms", Context.MODE_PRIVATE), options.alarmName));
            // Needs at least ten entries in alarmLines; each line is followed by a single "\n".
            for (int i = 0; i < 10; i++) {
                outputStream.write(options.alarmLines.get(i).getBytes());
                outputStream.write("\n".getBytes());
            }
        } catch (IOException e) {
            // The exception is only printed; a stream that did open is still returned, holding
            // whatever was written before the failure.
            e.printStackTrace();
        }
        return outputStream;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate and setContentView so the views inflate
        // with it; a missing "dark_theme" key counts as dark.
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("dark_theme", true)) {
            setTheme(R.style.ThemeOverlay_AppCompat_Dark_ActionBar);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more_options);

        alarmName = getIntent().getStringExtra("From");
        try {
            // readAllLines decodes the file as UTF-8, and wrapping the result in a new ArrayList
            // gives a list that saveLine can set into; on IOException the trace is printed and
            // alarmLines keeps its empty initial list.
            alarmLines = new ArrayList<String>(Files.readAllLines(new File(getDir("SavedAlarms", Context.MODE_PRIVATE), alarmName).toPath()));
        } catch (IOException e) {
            e.printStackTrace();
        }

        // These lookups must follow setContentView, which inflates more_options.
        labelEdit = findViewById(R.id.alarm_label_edit);
        globalSettingsSwitch = findViewById(R.id.global_settings_switch);
        maxDurationText = findViewById(R.id.max_duration_text);
        maxDurationSeekBar = findViewById(R.id.max_duration_seek_bar);
        walkTimeText = findViewById(R.id.walk_time_text);
        walkTimeSeekBar = findViewById(R.id.walk_time_seek_bar);
        vibrate1Switch = findViewById(R.id.vibrate1_switch);
        smartSnoozeText = findViewById(R.id.smart_snooze_text);
        smartSnoozeSeekBar = findViewById(R.id.smart_snooze_seek_bar);
        angryModeSwitch = findViewById(R.id.angry_mode_switch);
        angryModeTimeText = findViewById(R.id.angry_mode_time_text);
        angryModeTimeSeekBar = findViewById(R.id.angry_mode_time_seek_bar);
        vibrate2Switch = findViewById(R.id.vibrate2_switch);
        smartSnoozeText2 = findViewById(R.id.smart_snooze_text2);
        smartSnoozeSeekBar2 = findViewById(R.id.smart_snooze_seek_bar2);

        // Each bar shows its line's value less the offset that its listener adds back.
        labelEdit.setText(alarmLines.get(11).equals("-2") ? "" : alarmLines.get(11));
        // Only the exact text "true" checks a switch; any other value leaves it unchecked.
        globalSettingsSwitch.setChecked(alarmLines.get(12).equals("true"));
        maxDurationText.setText(getString(R.string.maximum_alarm_duration) + " " + alarmLines.get(13));
        maxDurationSeekBar.setProgress(Integer.parseInt(alarmLines.get(13)) - 3);
        walkTimeText.setText(getString(R.string.walk_time_required) + " " + alarmLines.get(14));
        // For example, walk time "120" gives progress 90.
        walkTimeSeekBar.setProgress(Integer.parseInt(alarmLines.get(14)) - 30);
        ((TextView) findViewById(R.id.alarm_sound_selector_text)).setText(alarmLines.get(15));
        vibrate1Switch.setChecked(alarmLines.get(16).equals("true"));
        smartSnoozeText.setText(getString(R.string.smart_snooze_text) + " " + alarmLines.get(17));
        smartSnoozeSeekBar.setProgress(Integer.parseInt(alarmLines.get(17)) - 3);
        angryModeSwitch.setChecked(alarmLines.get(19).equals("true"));
        angryModeTimeText.setText(getString(R.string.Angry_Mode_Time) + " " + alarmLines.get(20));
        // Angry mode time uses an offset of 1, so "4" gives progress 3.
        angryModeTimeSeekBar.setProgress(Integer.parseInt(alarmLines.get(20)) - 1);
        ((TextView) findViewById(R.id.alarm_sound_selector2_text)).setText(alarmLines.get(21));
        vibrate2Switch.setChecked(alarmLines.get(22).equals("true"));
        smartSnoozeText2.setText(getString(R.string.smart_snooze_text_angry) + " " + alarmLines.get(23));
        // For example, "5" gives progress 2.
        smartSnoozeSeekBar2.setProgress(Integer.parseInt(alarmLines.get(23)) - 3);

        // As the listeners do: the controls below the switch show only without global settings,
        // those below the angry mode switch only while angry mode is on.
        ViewGroup controls = (ViewGroup) globalSettingsSwitch.getParent();
        // Walks the siblings that follow the global switch in its parent, which relies on every
        // per-alarm control being a child of that parent and appearing in layout order.
        for (int i = controls.indexOfChild(globalSettingsSwitch) + 1; i < controls.getChildCount(); i++) {
            // A child counts as an angry control when it comes after the angry mode switch.
            boolean angryControl = i > controls.indexOfChild(angryModeSwitch);
            // This pass only hides views; it never sets any view back to visible.
            if (globalSettingsSwitch.isChecked() || (angryControl && !angryModeSwitch.isChecked())) {
                controls.getChildAt(i).setVisibility(View.GONE);
            }
        }

        // Listeners are attached after the controls are filled, so the setText, setChecked and
        // setProgress calls above do not trigger saves.
        labelEdit.addTextChangedListener(new OptionsTextWatcher(this));
        globalSettingsSwitch.setOnCheckedChangeListener(new OptionsCheckedListener(this));
        maxDurationSeekBar.setOnSeekBarChangeListener(new MaxDurationSeekListener(this));
        walkTimeSeekBar.setOnSeekBarChangeListener(new WalkTimeSeekListener(this));
        smartSnoozeSeekBar.setOnSeekBarChangeListener(new NormalSmartSnoozeSeekListener(this));
        angryModeSwitch.setOnCheckedChangeListener(new AngryModeToggleListener(this));
        angryModeTimeSeekBar.setOnSeekBarChangeListener(new AngryTimeSeekListener(this));
        smartSnoozeSeekBar2.setOnSeekBarChangeListener(new AngrySmartSnoozeSeekListener(this));
        vibrate1Switch.setOnCheckedChangeListener((button, checked) -> saveLine(16, Boolean.toString(checked)));
        vibrate2Switch.setOnCheckedChangeListener((button, checked) -> saveLine(22, Boolean.toString(checked)));
        // Each sound row passes the line it saves to: 15 for the normal sound, 21 for the angry
        // sound.
        findViewById(R.id.alarm_sound_selector).setOnClickListener(view -> pickSound(15));
        findViewById(R.id.alarm_sound_selector2).setOnClickListener(view -> pickSound(21));
    }

    /** Opens the ringtone picker; the request code is the line the picked sound goes to. */
    private void pickSound(int line) {
        Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        // Limits the picker to alarm sounds.
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALARM);
        // The request code doubles as the line number, so onActivityResult needs no other state to
        // know which sound was picked.
        startActivityForResult(intent, line);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data is null when the picker returns nothing, for example when it is cancelled.
        Uri sound = data == null ? null : (Uri) data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
        // A result that is not OK, or that carries no URI, leaves both the line and the label
        // unchanged.
        if (resultCode == RESULT_OK && sound != null) {
            saveLine(requestCode, sound.toString());
            ((TextView) findViewById(requestCode == 15 ? R.id.alarm_sound_selector_text : R.id.alarm_sound_selector2_text)).setText(sound.toString());
        }
    }

    /** Saves one of lines 10-39, as the listeners do. */
    private void saveLine(int line, String value) {
        // set throws if the index is not already in the list, which is why the file must hold
        // every line.
        alarmLines.set(line, value);
        // Rewrites the same file that openAlarmStream opens, with the whole updated list.
        AlarmScheduler.writeAlarm(new File(getDir("SavedAlarms", Context.MODE_PRIVATE), alarmName), alarmLines);
    }
}
