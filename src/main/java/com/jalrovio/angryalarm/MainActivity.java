/*
 * Shows the saved alarms as a list built from the text files in the private "SavedAlarms"
 * directory, one value per line in each file. onCreate applies the light or dark theme from
 * default preferences, seeds alarm volume values on the first run, may ask for auto-start
 * permission on some device brands, and rewrites any file whose line count is not 40 into the
 * 40-line layout. Each onResume calls reloadAlarms, which re-reads every file into a fresh
 * AlarmListAdapter, or recreates the activity if the dark_theme preference no longer matches the
 * theme chosen at creation.
 */
package com.jalrovio.angryalarm;

import a.a.a.a.c_2;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.Keep;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.alarm.listener.AlarmListAdapter;
import app.alarm.listener.AutoStartClickListener;
import app.alarm.listener.AlarmTimeDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Holds the list view state that onCreate builds and reloadAlarms refreshes on each resume.
 */
public class MainActivity extends AppCompatActivity {
    public RecyclerView recyclerView;
    public RecyclerView.Adapter adapter;
    public RecyclerView.LayoutManager layoutManager;
    /**
     * The private "SavedAlarms" directory; reloadAlarms fetches it again on every resume.
     */
    public File alarmDir;
    /**
     * The dark_theme value read in onCreate before the theme is set; reloadAlarms compares it with
     * the current preference to decide whether to recreate.
     */
    public boolean darkTheme;
    /**
     * Set to this activity at the start of onCreate, so it is null until onCreate has run.
     */
    public Context context;

    /**
     * Returns the context field of the given activity, which is null if that activity's onCreate
     * has not run yet.
     */
    public static Context contextOf(MainActivity mainActivity){
        return mainActivity.context;
    }

    /**
     * The View parameter gives this method the signature a layout onClick attribute needs; the
     * view itself is not used.
     */
    public void addAlarm(View view) {
        AlarmTimeDialog newFragment = new AlarmTimeDialog();

        Bundle args = new Bundle();
        // The "From" argument tells the dialog which screen opened it; the value here is
        // "MainActivity".
        args.putString("From", "MainActivity");
        newFragment.setArguments(args);
        // The "timePicker" tag is the fragment manager's name for this dialog instance.
        newFragment.show(getSupportFragmentManager(), "timePicker");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set first so that contextOf returns this activity for the rest of its life.
        context = this;
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The default is true, so a device with no stored choice starts in the dark theme.
        darkTheme = prefs.getBoolean("dark_theme", true);
        if (darkTheme) {
            // setTheme must run before super.onCreate and setContentView; otherwise the views
            // would already be inflated with the default theme.
            setTheme(R.style.ThemeOverlay_AppCompat_Dark_ActionBar);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        final Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);

        // The light theme gets fixed light grey backgrounds for the toolbar and the root view
        // instead of the overlay colours.
        if (!darkTheme) {
            toolbar.setBackgroundColor(Color.parseColor("#f7f7f7"));
            findViewById(R.id.main_activity).setBackgroundColor(Color.parseColor("#fafafa"));
        }

        recyclerView = findViewById(R.id.my_recycler_view);

        // Tells RecyclerView that adapter changes do not change its own size, so it can skip
        // relayout of itself.
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);


        // MODE_PRIVATE makes the directory readable only by this app; getDir creates it if it is
        // absent.
        alarmDir = this.getDir("SavedAlarms", Context.MODE_PRIVATE);


        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // With the default of 0, openCount is 1 only when no count is stored yet, which is how the
        // first run is detected.
        int openCount = prefs.getInt("open_count", 0) + 1;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("open_count", openCount);
        if (openCount == 1) {
            try {
                // Starts the first volume at 30 percent of the alarm stream's maximum, truncated
                // by the int cast: a maximum of 7 gives 2.1, stored as 2.
                editor.putInt("alarm_volume", (int) (audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM) * 0.3));
                editor.apply();
                // The second volume starts at the full maximum of the alarm stream.
                editor.putInt("alarm_volumeII", audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM));
                editor.apply();
            } catch (NullPointerException e) {
                // audio service unavailable
            }
        }

        // Runs until the first_time_two flag is stored as false; the flag is not cleared in the
        // branch that shows the dialog, so that dialog appears on every create until the flag
        // changes.
        if (prefs.getBoolean("first_time_two", true)) {
            // Brand match ignores case, so the listed brand names match whatever capitalisation
            // Build.BRAND reports.
            if (Build.BRAND.equalsIgnoreCase("xiaomi") || Build.BRAND.equalsIgnoreCase("Letv") ||
                    Build.BRAND.equalsIgnoreCase("Honor") || Build.BRAND.equalsIgnoreCase("huawei") ||
                    Build.BRAND.equalsIgnoreCase("oppo") || Build.BRAND.equalsIgnoreCase("vivo")) {
                // Each model string is lowercased on both sides, so this is a case-insensitive
                // substring test; a model containing any listed string skips the dialog and clears
                // the flag.
                if (!Build.MODEL.toLowerCase().contains("laurel_sprout".toLowerCase()) &&
                        !Build.MODEL.toLowerCase().contains("HWSTK-HF".toLowerCase()) &&
                        !Build.MODEL.toLowerCase().contains("tissot_sprout".toLowerCase()) &&
                        !Build.MODEL.toLowerCase().contains("HWLLD-H".toLowerCase()) &&
                        !Build.MODEL.toLowerCase().contains("tiare".toLowerCase()) &&
                        !Build.MODEL.toLowerCase().contains("jasmine_sprout".toLowerCase()) &&
                        !Build.MODEL.toLowerCase().contains("HWLLD-H2".toLowerCase()) &&
                        !Build.MODEL.toLowerCase().contains("HWJSN-H".toLowerCase()) &&
                        !Build.MODEL.toLowerCase().contains("HWHRY-HF".toLowerCase()) &&
                        !Build.MODEL.toLowerCase().contains("HWJKM-H".toLowerCase()) &&
                        !Build.MODEL.toLowerCase().contains("HWSNE".toLowerCase()) &&
                        !Build.MODEL.toLowerCase().contains("HWBLA".toLowerCase()) &&
                        !Build.MODEL.toLowerCase().contains("HWYAL".toLowerCase()) &&
                        !Build.MODEL.toLowerCase().contains("HWJKM-HM".toLowerCase()) &&
                        !Build.MODEL.toLowerCase().contains("HWVTR".toLowerCase()) &&
                        !Build.MODEL.toLowerCase().contains("HWANE".toLowerCase()) &&
                        !Build.MODEL.toLowerCase().contains("HWINE".toLowerCase()) &&
                        !Build.MODEL.toLowerCase().contains("HWBND-H".toLowerCase()) &&
                        !Build.MODEL.toLowerCase().contains("HWAMN-M".toLowerCase()) &&
                        !Build.MODEL.toLowerCase().contains("HWHRY-H".toLowerCase())) {

                    // The positive button hands control to AutoStartClickListener, which is built
                    // with this activity.
                    AutoStartClickListener autoStartOnClickListener = new AutoStartClickListener(this);
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                    dialogBuilder.setMessage("Alarm clock has been updated and needs Auto Start permission to work properly.");
                    dialogBuilder.setPositiveButton("Ok", autoStartOnClickListener);
                    dialogBuilder.show();
                } else {
                    // Matched brand but excluded model: the flag is cleared so this check is
                    // skipped on later creates.
                    SharedPreferences.Editor prefsEditor = prefs.edit();
                    prefsEditor.putBoolean("first_time_two", false);
                    prefsEditor.apply();
                }
            } else {
                // Brand not in the list: the flag is cleared at once, so the check runs only this
                // one time.
                SharedPreferences.Editor prefsEditor = prefs.edit();
                prefsEditor.putBoolean("first_time_two", false);
                prefsEditor.apply();
            }

        }



        /** Prepare file contents for the AlarmListAdapter **/
        File[] files = alarmDir.listFiles();
        // Names come from a second listing of the same directory; entry i of names is used as the
        // file name for entry i of files below.
        ArrayList<String> names = new ArrayList<String>(Arrays.asList(alarmDir.list()));
        ArrayList<ArrayList<String>> content = new ArrayList<ArrayList<String>>();

        FileInputStream is;
        for (int i = 0; i < files.length; i++) {
            // Each file gets its own list in content, added before reading so that content.get(i)
            // exists in the loop.
            content.add(new ArrayList<String>());
            File file = files[i];
            String line = null;
            try {

                is = new FileInputStream(file);
            } catch (FileNotFoundException e) {
                is = null;
                e.printStackTrace();

            }
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(isr);

            while (true) {
                try {
                    // readLine returns null at end of file, which ends the loop; every non-null
                    // line is appended in file order.
                    line = br.readLine();
                    if (line == null) {
                        break;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                content.get(i).add(line);
            }
            try {
                br.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Bring files of older formats up to 40 lines
            if (content.get(i).size() != 40) {
                // The same directory as alarmDir, fetched again under the same name.
                File internalStorage = this.getDir("SavedAlarms", Context.MODE_PRIVATE);
                // A file with fewer than 3 lines is deleted rather than rewritten, so 0, 1 or 2
                // lines are never padded.
                if (content.get(i).size() < 3) {
                    File fileSD = new File(internalStorage, names.get(i));
                    fileSD.delete();
                } else if (content.get(i).size() < 10) {
                    File fileSD = new File(internalStorage, names.get(i));
                    try (FileOutputStream fileOutputStream = new FileOutputStream(fileSD)) {
                        fileOutputStream.write(content.get(i).get(0).getBytes());
                        fileOutputStream.write("\n".getBytes());
                        fileOutputStream.write(content.get(i).get(1).getBytes());
                        fileOutputStream.write("\n".getBytes());
                        fileOutputStream.write(content.get(i).get(2).getBytes());
                        fileOutputStream.write("\n".getBytes());
                        // The seven day lines all copy line index 1: "true" there gives seven
                        // "true" lines, and any other value gives seven "false" lines.
                        if (content.get(i).get(1).equals("true")) {
                            fileOutputStream.write("true\n".getBytes());
                            fileOutputStream.write("true\n".getBytes());
                            fileOutputStream.write("true\n".getBytes());
                            fileOutputStream.write("true\n".getBytes());
                            fileOutputStream.write("true\n".getBytes());
                            fileOutputStream.write("true\n".getBytes());
                            fileOutputStream.write("true\n".getBytes());
                        } else {
                            fileOutputStream.write("false\n".getBytes());
                            fileOutputStream.write("false\n".getBytes());
                            fileOutputStream.write("false\n".getBytes());
                            fileOutputStream.write("false\n".getBytes());
                            fileOutputStream.write("false\n".getBytes());
                            fileOutputStream.write("false\n".getBytes());
                            fileOutputStream.write("false\n".getBytes());
                        }
                        // Three "-2" lines fill line positions 10 to 12 in both rewrite paths.
                        fileOutputStream.write("-2\n".getBytes());
                        fileOutputStream.write("-2\n".getBytes());
                        fileOutputStream.write("-2\n".getBytes());
                        // The next twelve lines, positions 13 to 24, are taken from the current
                        // global preferences, each with the default shown in its getter, for
                        // example 5 for alarm_max_duration and 30 for walk_time.
                        SharedPreferences prefs2 = PreferenceManager.getDefaultSharedPreferences(this);
                        fileOutputStream.write(Integer.toString(prefs2.getInt("alarm_max_duration", 5)).getBytes());
                        fileOutputStream.write("\n".getBytes());
                        fileOutputStream.write(Integer.toString(prefs2.getInt("walk_time", 30)).getBytes());
                        fileOutputStream.write("\n".getBytes());
                        // The ringtone default is the system's default alarm URI written as a
                        // string, used only when sound_selector is unset.
                        fileOutputStream.write(prefs2.getString("sound_selector", RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM).toString()).getBytes());
                        fileOutputStream.write("\n".getBytes());
                        fileOutputStream.write(Boolean.toString(prefs2.getBoolean("set_vibrate", false)).getBytes());
                        fileOutputStream.write("\n".getBytes());
                        fileOutputStream.write(Integer.toString(prefs2.getInt("silence_duration", 5)).getBytes());
                        fileOutputStream.write("\n".getBytes());
                        fileOutputStream.write(prefs2.getString("sensitivity_selector", "2").getBytes());
                        fileOutputStream.write("\n".getBytes());
                        fileOutputStream.write(Boolean.toString(prefs2.getBoolean("angry_mode", true)).getBytes());
                        fileOutputStream.write("\n".getBytes());
                        fileOutputStream.write(Integer.toString(prefs2.getInt("angry_mode_time", 2)).getBytes());
                        fileOutputStream.write("\n".getBytes());
                        fileOutputStream.write(prefs2.getString("sound_selectorII", RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM).toString()).getBytes());
                        fileOutputStream.write("\n".getBytes());
                        fileOutputStream.write(Boolean.toString(prefs2.getBoolean("set_vibrateII", false)).getBytes());
                        fileOutputStream.write("\n".getBytes());
                        fileOutputStream.write(Integer.toString(prefs2.getInt("silence_durationII", 3)).getBytes());
                        fileOutputStream.write("\n".getBytes());
                        // sensitivity_selector is written a second time here, the twelfth
                        // preference line, and not a separate key.
                        fileOutputStream.write(prefs2.getString("sensitivity_selector", "2").getBytes());
                        fileOutputStream.write("\n".getBytes());
                        // Fifteen "-2" lines fill positions 25 to 39, bringing the file to exactly
                        // 40 lines.
                        fileOutputStream.write("-2\n".getBytes());
                        fileOutputStream.write("-2\n".getBytes());
                        fileOutputStream.write("-2\n".getBytes());
                        fileOutputStream.write("-2\n".getBytes());
                        fileOutputStream.write("-2\n".getBytes());
                        fileOutputStream.write("-2\n".getBytes());
                        fileOutputStream.write("-2\n".getBytes());
                        fileOutputStream.write("-2\n".getBytes());
                        fileOutputStream.write("-2\n".getBytes());
                        fileOutputStream.write("-2\n".getBytes());
                        fileOutputStream.write("-2\n".getBytes());
                        fileOutputStream.write("-2\n".getBytes());
                        fileOutputStream.write("-2\n".getBytes());
                        fileOutputStream.write("-2\n".getBytes());
                        fileOutputStream.write("-2\n".getBytes());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // For 10 or more lines, positions 0 to 9 are copied as they are and the rest
                    // is rebuilt, so a 12-line file becomes 10 + 3 + 12 + 15 = 40 lines.
                    File fileSD = new File(internalStorage, names.get(i));
                    try (FileOutputStream fileOutputStream = new FileOutputStream(fileSD)) {
                        // Only the first 10 lines are copied, so anything in positions 10 and
                        // above in the old file is replaced.
                        for (int j = 0; j < 10; j++) {
                            fileOutputStream.write(content.get(i).get(j).getBytes());
                            fileOutputStream.write("\n".getBytes());
                        }
                        fileOutputStream.write("-2\n".getBytes());
                        fileOutputStream.write("-2\n".getBytes());
                        fileOutputStream.write("-2\n".getBytes());
                        // Same twelve preference values and defaults as the shorter-file path
                        // above, in the same order.
                        SharedPreferences prefs2 = PreferenceManager.getDefaultSharedPreferences(this);
                        fileOutputStream.write(Integer.toString(prefs2.getInt("alarm_max_duration", 5)).getBytes());
                        fileOutputStream.write("\n".getBytes());
                        fileOutputStream.write(Integer.toString(prefs2.getInt("walk_time", 30)).getBytes());
                        fileOutputStream.write("\n".getBytes());
                        fileOutputStream.write(prefs2.getString("sound_selector", RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM).toString()).getBytes());
                        fileOutputStream.write("\n".getBytes());
                        fileOutputStream.write(Boolean.toString(prefs2.getBoolean("set_vibrate", false)).getBytes());
                        fileOutputStream.write("\n".getBytes());
                        fileOutputStream.write(Integer.toString(prefs2.getInt("silence_duration", 5)).getBytes());
                        fileOutputStream.write("\n".getBytes());
                        fileOutputStream.write(prefs2.getString("sensitivity_selector", "2").getBytes());
                        fileOutputStream.write("\n".getBytes());
                        fileOutputStream.write(Boolean.toString(prefs2.getBoolean("angry_mode", true)).getBytes());
                        fileOutputStream.write("\n".getBytes());
                        fileOutputStream.write(Integer.toString(prefs2.getInt("angry_mode_time", 2)).getBytes());
                        fileOutputStream.write("\n".getBytes());
                        fileOutputStream.write(prefs2.getString("sound_selectorII", RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM).toString()).getBytes());
                        fileOutputStream.write("\n".getBytes());
                        fileOutputStream.write(Boolean.toString(prefs2.getBoolean("set_vibrateII", false)).getBytes());
                        fileOutputStream.write("\n".getBytes());
                        fileOutputStream.write(Integer.toString(prefs2.getInt("silence_durationII", 3)).getBytes());
                        fileOutputStream.write("\n".getBytes());
                        fileOutputStream.write(prefs2.getString("sensitivity_selector", "2").getBytes());
                        fileOutputStream.write("\n".getBytes());
                        // The same fifteen "-2" lines as above, ending the file at 40 lines.
                        fileOutputStream.write("-2\n".getBytes());
                        fileOutputStream.write("-2\n".getBytes());
                        fileOutputStream.write("-2\n".getBytes());
                        fileOutputStream.write("-2\n".getBytes());
                        fileOutputStream.write("-2\n".getBytes());
                        fileOutputStream.write("-2\n".getBytes());
                        fileOutputStream.write("-2\n".getBytes());
                        fileOutputStream.write("-2\n".getBytes());
                        fileOutputStream.write("-2\n".getBytes());
                        fileOutputStream.write("-2\n".getBytes());
                        fileOutputStream.write("-2\n".getBytes());
                        fileOutputStream.write("-2\n".getBytes());
                        fileOutputStream.write("-2\n".getBytes());
                        fileOutputStream.write("-2\n".getBytes());
                        fileOutputStream.write("-2\n".getBytes());
                    } catch (Exception e) {
                    }

                }
            }
        }


        // Called once per create, after the migration and before the adapter is attached.
        c_2.d(this);


        // The adapter gets the per-file line lists, the names and this activity.
        adapter = new AlarmListAdapter(content, names, this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {//Create the items in actionbar
        // Inflates R.menu.men; returning true shows the menu.
        getMenuInflater().inflate(R.menu.men, menu);
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after every onCreate as well as on each return to the screen, so the list always
        // reflects the files on disk, including those just migrated.
        reloadAlarms();
    }

    @Keep
    public void openSettings(MenuItem item) {
        // Opens SettingsActivity; returning here triggers onResume, which applies a theme change
        // made there.
        Intent intent = new Intent(this, SettingsActivity.class);
        startActivity(intent);
    }


    public void reloadAlarms() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // A changed dark_theme preference recreates the activity so onCreate runs again and calls
        // setTheme before inflating; the file reload is skipped because the new instance does it.
        if (darkTheme != prefs.getBoolean("dark_theme", true)) {
            this.recreate();
        } else {

            alarmDir = this.getDir("SavedAlarms", Context.MODE_PRIVATE);
            // The files are read fresh on every call, so any alarm added, deleted or edited since
            // the last call appears without extra work.
            File[] files = alarmDir.listFiles();
            ArrayList<String> names = new ArrayList<String>(Arrays.asList(alarmDir.list()));
            ArrayList<ArrayList<String>> content = new ArrayList<ArrayList<String>>();

            FileInputStream is;
            // This loop only reads; unlike onCreate it does not delete or rewrite files of other
            // line counts.
            for (int i = 0; i < files.length; i++) {
                content.add(new ArrayList<String>());
                File file = files[i];
                String line = null;
                try {

                    is = new FileInputStream(file);
                } catch (FileNotFoundException e) {
                    is = null;
                    e.printStackTrace();

                }
                InputStreamReader isr = new InputStreamReader(is);
                BufferedReader br = new BufferedReader(isr);

                while (true) {
                    try {
                        // Same read loop as onCreate: lines are appended until readLine returns
                        // null.
                        line = br.readLine();
                        if (line == null) {
                            break;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    content.get(i).add(line);
                }
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }




            //show new changes in alarmListAdapter
            adapter = new AlarmListAdapter(content, names, this);
            // A new adapter is attached on every reload instead of updating the old one, so any
            // adapter state such as scroll position is rebuilt.
            recyclerView.setAdapter(adapter);
        }

    }
}
