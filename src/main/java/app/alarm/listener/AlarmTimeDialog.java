/*
 * Shows a time picker and, once a time is set, saves the alarm as a text file in the private
 * SavedAlarms directory, named by its minute of the day. If the "From" argument is "MainActivity",
 * it writes a fresh 40-line record filled from the global preferences. Any other value names an
 * existing file, which is read and rewritten under the new name. It then toasts the time left,
 * asks AlarmScheduler for the nearest alarm and hands that to AlarmManager, and on close makes
 * MainActivity reload.
 */
package app.alarm.listener;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.widget.TimePicker;
import android.widget.Toast;

import com.jalrovio.angryalarm.AlarmReceiver;
import com.jalrovio.angryalarm.AngryAlarmBootReceiver;
import com.jalrovio.angryalarm.MainActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;

import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;

import app.alarm.core.scheduling.AlarmScheduler;

public class AlarmTimeDialog extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

    /**
     * Private app directory holding one file per alarm, each named by the alarm's minute of the
     * day as a decimal string.
     */
    public File alarmsDir;
    /**
     * Copy of the "From" argument: "MainActivity" means create a new alarm, and any other value is
     * the file name of the alarm being edited.
     */
    public String sourceTag;
    public int hour;
    public int minute;
    /**
     * Set on the first onTimeSet call and reset in onCreateDialog, so saving and scheduling run at
     * most once per created dialog.
     */
    public boolean timeChosen;

    
    @Override
    public Dialog onCreateDialog(Bundle bundle) {

        // The fragment must be given an arguments bundle holding a "From" string before it is
        // shown.
        sourceTag = getArguments().getString("From");

        // The picker opens at the current time; these locals shadow the hour and minute fields,
        // which are only filled in onTimeSet.
        final Calendar calendar = Calendar.getInstance();
        final int hour = calendar.get(Calendar.HOUR_OF_DAY);
        final int minute = calendar.get(Calendar.MINUTE);

        timeChosen = false;

        alarmsDir = getActivity().getDir("SavedAlarms", Context.MODE_PRIVATE);

        SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        Boolean is24HourFormat = myPrefs.getBoolean("hour_format", false);
        Boolean isAnalogPicker = myPrefs.getBoolean("analog_picker", false);

        TimePickerDialog pickerDialog;

        int pickerTheme = TimePickerDialog.THEME_HOLO_DARK;

        if (isAnalogPicker) {
            pickerTheme = TimePickerDialog.THEME_DEVICE_DEFAULT_DARK;
        }

        pickerDialog = new TimePickerDialog(getActivity(), pickerTheme, this, hour, minute, is24HourFormat);

        return pickerDialog;

    }

    @Override
    public void onTimeSet(TimePicker view, int setHour, int setMinute) {

        int counter;
        String[] savedAlarms;
        int arrayPlace;
        File[] files;
        ArrayList<String> dataBuffer;

        // A further callback on the same dialog returns here, so the file is not written and the
        // alarm not scheduled a second time.
        if (timeChosen) {
            return;
        }

        timeChosen = true;

        hour = setHour;
        minute = setMinute;

        int idNumber;

        // if alarm exists then will edit contents

        final Calendar calendar2 = Calendar.getInstance();
        // Minutes until the chosen time; a time at or before the current minute counts as
        // tomorrow. Example: now 22:30 is 1350 and 07:15 is 435, so 60*31+15-1350 = 525, shown as
        // 8 hours and 45 minutes. Choosing the current minute gives 1440.
        final int currentTime = 60 * calendar2.get(Calendar.HOUR_OF_DAY) + calendar2.get(Calendar.MINUTE);

        int newTime;

        if (currentTime < (60 * hour + minute)) {
            newTime = 60 * hour + minute - currentTime;
        } else {
            newTime = 60 * (hour + 24) + minute - currentTime;
        }

        long minuteDiff = newTime % 60;

        long hourDiff = newTime / 60;

        // Minute of the day, 0 to 1439, used as both the id line and the file name, so 07:15 gives
        // 435. Picking a time that already has a file overwrites it.
        idNumber = hour * 60 + minute;

        FileInputStream inputStream;
        FileOutputStream outputStream;

        try {
            if (!sourceTag.equals("MainActivity")) {

                // Finds where sourceTag sits in the directory's name list; that index is then also
                // used into files, and arrayPlace keeps it for the delete step.
                files = alarmsDir.listFiles();
                savedAlarms = alarmsDir.list();
                counter = 0;

                arrayPlace = 0;

                while (!savedAlarms[counter].equals(sourceTag)) {

                    counter++;
                    arrayPlace = counter;

                }

                inputStream = null;
                try {
                    inputStream = new FileInputStream(files[counter]);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader in = new BufferedReader(inputStreamReader);

                String s = null;
                dataBuffer = new ArrayList<>();
                boolean stopReading = false;

                // The whole old record is read before the output file is opened, because when the
                // new name equals the old one, opening the output would truncate it first.
                while (!stopReading) {

                    try {

                        s = in.readLine();

                        if (s == null) {

                            stopReading = true;

                            try {
                                in.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                        } else {
                            dataBuffer.add(s);
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                        dataBuffer.add(s);
                    }

                }


            } else {

                savedAlarms = null;
                files = null;
                arrayPlace = 0;
                dataBuffer = null;

            }

            File newAlarm = new File(alarmsDir, Integer.toString(idNumber));
            outputStream = new FileOutputStream(newAlarm);

            if (!sourceTag.equals("MainActivity")) {

                outputStream.write("true\n".getBytes());
                outputStream.write(dataBuffer.get(1).getBytes());
                outputStream.write("\n".getBytes());
                outputStream.write(Integer.toString(idNumber).getBytes());
                outputStream.write("\n".getBytes());

                counter = 3;

                while (counter < dataBuffer.size()) {

                    outputStream.write(dataBuffer.get(counter).getBytes());
                    outputStream.write("\n".getBytes());
                    counter++;

                }

                // If the time changed, the old file is removed and AlarmScheduler.refreshAlarms is
                // called; otherwise the same file was already rewritten in place.
                if (!Integer.toString(idNumber).equals(savedAlarms[arrayPlace])) {

                    files[arrayPlace].delete();
                    AlarmScheduler.refreshAlarms(getActivity());

                }

            } else {

                outputStream.write("true\n".getBytes());
                outputStream.write("false\n".getBytes());
                outputStream.write(Integer.toString(idNumber).getBytes());
                outputStream.write("\n".getBytes());
                outputStream.write("false\n".getBytes());
                outputStream.write("false\n".getBytes());
                outputStream.write("false\n".getBytes());
                outputStream.write("false\n".getBytes());
                outputStream.write("false\n".getBytes());
                outputStream.write("false\n".getBytes());
                outputStream.write("false\n".getBytes());
                outputStream.write("-2\n".getBytes());
                outputStream.write("-2\n".getBytes());
                outputStream.write("-2\n".getBytes());

                SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

                outputStream.write((Integer.toString(myPrefs.getInt("alarm_max_duration", 5))).getBytes());
                outputStream.write("\n".getBytes());

                outputStream.write((Integer.toString(myPrefs.getInt("walk_time", 30))).getBytes());
                outputStream.write("\n".getBytes());

                outputStream.write((myPrefs.getString("sound_selector", (RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)).toString())).getBytes());
                outputStream.write("\n".getBytes());

                outputStream.write((Boolean.toString(myPrefs.getBoolean("set_vibrate", false))).getBytes());
                outputStream.write("\n".getBytes());

                outputStream.write((Integer.toString(myPrefs.getInt("silence_duration", 10))).getBytes());
                outputStream.write("\n".getBytes());

                outputStream.write((myPrefs.getString("sensitivity_selector", "2")).getBytes());
                outputStream.write("\n".getBytes());

                outputStream.write((Boolean.toString(myPrefs.getBoolean("angry_mode", true))).getBytes());
                outputStream.write("\n".getBytes());

                outputStream.write((Integer.toString(myPrefs.getInt("angry_mode_time", 2))).getBytes());
                outputStream.write("\n".getBytes());

                outputStream.write((myPrefs.getString("sound_selectorII", (RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)).toString())).getBytes());
                outputStream.write("\n".getBytes());

                outputStream.write((Boolean.toString(myPrefs.getBoolean("set_vibrateII", false))).getBytes());
                outputStream.write("\n".getBytes());

                outputStream.write((Integer.toString(myPrefs.getInt("silence_durationII", 3))).getBytes());
                outputStream.write("\n".getBytes());

                outputStream.write((myPrefs.getString("sensitivity_selector", "2")).getBytes());
                outputStream.write("\n".getBytes());

                outputStream.write("-2\n".getBytes());
                outputStream.write("-2\n".getBytes());
                outputStream.write("-2\n".getBytes());
                outputStream.write("-2\n".getBytes());
                outputStream.write("-2\n".getBytes());
                outputStream.write("-2\n".getBytes());
                outputStream.write("-2\n".getBytes());
                outputStream.write("-2\n".getBytes());
                outputStream.write("-2\n".getBytes());
                outputStream.write("-2\n".getBytes());
                outputStream.write("-2\n".getBytes());
                outputStream.write("-2\n".getBytes());
                outputStream.write("-2\n".getBytes());
                outputStream.write("-2\n".getBytes());
                outputStream.write("-2\n".getBytes());

            }
            outputStream.close();

            inputStream = null;
            try {
                inputStream = new FileInputStream(newAlarm);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader in = new BufferedReader(inputStreamReader);

            try {
                while (in.readLine() != null);
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }



        String dialogMessage;
        Toast toast;

        dialogMessage = "Alarm set for " + hourDiff + " hours and " + minuteDiff + " minutes from now.";

        toast = Toast.makeText(getActivity(), dialogMessage, Toast.LENGTH_LONG);
        toast.show();
        AlarmManager am;
        PendingIntent pi;
        // Minutes to the nearest alarm over all saved files, which may not be the one just chosen;
        // NO_ALARM means nothing is scheduled.
        int nextAlarmTime = AlarmScheduler.minutesUntilNextAlarm(getActivity());
        if (nextAlarmTime == AlarmScheduler.NO_ALARM) {
            dialogMessage = "No new alarm set";
            toast = Toast.makeText(getActivity(), dialogMessage, Toast.LENGTH_LONG);
            toast.show();
        } else {
            Intent intent = new Intent(getActivity(), AlarmReceiver.class);

            // A fixed intent and request code 0 give a matching PendingIntent on each call, so
            // AlarmManager replaces any alarm already set with it.
            pi = PendingIntent.getBroadcast(getActivity(), 0, intent, 0);

            Intent showIntent = new Intent(getActivity(), MainActivity.class);
            PendingIntent showPendingIntent = PendingIntent.getActivity(getActivity(), 0, showIntent, 0);

            am =
                    (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Subtracting (seconds in the current minute - 1) moves back to second 1 of this
                // minute, then nextAlarmTime minutes are added. Example: at 07:14:37 with 525
                // minutes, 36 s come off to give 07:14:01, and adding 8 h 45 min gives 15:59:01.
                am.setAlarmClock(new AlarmManager.AlarmClockInfo(System.currentTimeMillis()-((System.currentTimeMillis()/1000) % 60 - 1) * 1000 + nextAlarmTime * 60 * 1000, showPendingIntent), pi);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Older versions count from the elapsed-realtime clock; setExact is used from
                // KitKat, where plain set may be delivered inexactly.
                am.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + nextAlarmTime * 60 * 1000, pi);
            } else {
                am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + nextAlarmTime * 60 * 1000, pi);
            }

            ComponentName receiver = new ComponentName(getActivity(), AngryAlarmBootReceiver.class);
            PackageManager pm = getActivity().getPackageManager();
            pm.setComponentEnabledSetting(receiver,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP);
        }

    }

    /**
     * The host activity must be a MainActivity, since it is cast here to call reloadAlarms
     * whenever the dialog goes away.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        ((MainActivity) getActivity()).reloadAlarms();

    }
}
