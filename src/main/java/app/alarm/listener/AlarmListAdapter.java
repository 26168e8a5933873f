/*
 * Shows each saved alarm as a RecyclerView row with its time, label and seven day checkboxes, and
 * writes a checkbox change back to that alarm's file. The constructor records each file name and
 * its parsed number in static lists indexed by position. onBindViewHolder fills a row from the
 * matching content list. Each row holder gives every day checkbox its own click listener, and each
 * of these calls onCheckBoxClicked. That method updates the in-memory lines, rewrites the file and
 * then reschedules through AlarmScheduler. content and names must have the same order and length,
 * since one position indexes both.
 */
package app.alarm.listener;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import app.alarm.core.scheduling.AlarmScheduler;
import com.jalrovio.angryalarm.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * One row per alarm file, in the directory's listing order. Row i shows content.get(i), the lines
 * of the file named names.get(i).
 */
public class AlarmListAdapter extends RecyclerView.Adapter<AlarmListAdapter.AlarmRowHolder> {

    // The ids (file names as numbers) and the file names of the rows, by position.
    public static ArrayList<Integer> alarmIds = new ArrayList<Integer>();
    public static ArrayList<String> alarmTimes = new ArrayList<String>();

    public final ArrayList<ArrayList<String>> content;
    public final Context context;

    public AlarmListAdapter(ArrayList<ArrayList<String>> content, ArrayList<String> names, Context context) {
        this.content = content;
        this.context = context;
        // The static lists are replaced on every construction, so any holder, whichever adapter
        // made it, reads the names of the adapter built last.
        alarmTimes = new ArrayList<String>(names);
        alarmIds = new ArrayList<Integer>();
        for (String name : names) {
            // parseInt throws NumberFormatException on a name that is not a whole number, so every
            // file name must be the alarm's minutes since midnight, e.g. "435" for 07:15.
            alarmIds.add(Integer.parseInt(name));
        }
    }

    /** The alarm's id (minutes since midnight) as "07:15", or "7:15 AM" when hour_format is off. */
    public static String formatTime(Context context, int id) {
        // For id 435, hour is 7 and minute is 15; for id 1305, hour is 21 and minute is 45.
        int hour = id / 60;
        int minute = id % 60;
        // An unset hour_format preference reads as false, so the 12-hour form is the default.
        if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("hour_format", false)) {
            // Locale.US keeps ASCII digits whatever the device locale is.
            return String.format(Locale.US, "%02d:%02d", hour, minute);
        }
        // (hour + 11) % 12 + 1 maps hour 0 to 12 and hour 13 to 1, so id 0 gives "12:00 AM", 720
        // gives "12:00 PM" and 1305 gives "9:45 PM".
        return String.format(Locale.US, "%d:%02d %s", (hour + 11) % 12 + 1, minute, hour < 12 ? "AM" : "PM");
    }

    @Override
    public AlarmRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row to itself.
        View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.alarm_row, parent, false);
        return new AlarmRowHolder(row, this);
    }

    @Override
    public void onBindViewHolder(AlarmRowHolder holder, int position) {
        ArrayList<String> lines = content.get(position);
        holder.timeView.setText(formatTime(context, alarmIds.get(position)));
        String label = lines.size() > 11 ? lines.get(11) : "-2";
        holder.labelView.setText(label.equals("-2") ? "" : label);
        for (int day = 1; day <= 7; day++) {
            holder.checkBoxes[day - 1].setChecked(lines.size() > day + 2 && lines.get(day + 2).equals("true"));
        }
    }

    @Override
    public int getItemCount() {
        return content.size();
    }

    public static class AlarmRowHolder extends RecyclerView.ViewHolder {
        public final AlarmListAdapter adapter;
        public final TextView timeView;
        public final TextView labelView;
        public final CheckBox[] checkBoxes = new CheckBox[7];

        public AlarmRowHolder(View row, AlarmListAdapter adapter) {
            super(row);
            this.adapter = adapter;
            timeView = row.findViewById(R.id.alarm_time);
            labelView = row.findViewById(R.id.alarm_label);
            // ids and days are read by the same index, so the days array must have at least seven
            // entries or setText throws.
            int[] ids = {R.id.day1, R.id.day2, R.id.day3, R.id.day4, R.id.day5, R.id.day6, R.id.day7};
            String[] days = row.getResources().getStringArray(R.array.days);
            for (int i = 0; i < 7; i++) {
                checkBoxes[i] = row.findViewById(ids[i]);
                checkBoxes[i].setText(days[i]);
            }
            Button options = row.findViewById(R.id.options_button);
            Button delete = row.findViewById(R.id.delete_button);

            // The listeners are made once per holder. The checkbox listeners read the row's
            // position at click time, so a recycled holder writes to the alarm it currently shows.
            row.setOnClickListener(new ElementClickListener(this, adapter));
            timeView.setOnClickListener(new TimeViewClickListener(this, adapter));
            checkBoxes[0].setOnClickListener(new CheckBox1ClickListener(this, adapter));
            checkBoxes[1].setOnClickListener(new CheckBox2ClickListener(this, adapter));
            checkBoxes[2].setOnClickListener(new CheckBox3ClickListener(this, adapter));
            checkBoxes[3].setOnClickListener(new CheckBox4ClickListener(this, adapter));
            checkBoxes[4].setOnClickListener(new CheckBox5ClickListener(this, adapter));
            checkBoxes[5].setOnClickListener(new CheckBox6ClickListener(this, adapter));
            checkBoxes[6].setOnClickListener(new CheckBox7ClickListener(this, adapter));
            options.setOnClickListener(new OptionsClickListener(this, adapter));
            delete.setOnClickListener(new DeleteClickListener(this, adapter));
        }

        /**
         * Day n is at index n - 1 of checkBoxes.
         */
        public static CheckBox getCheckBox1(AlarmRowHolder holder) {
            return holder.checkBoxes[0];
        }

        public static CheckBox getCheckBox2(AlarmRowHolder holder) {
            return holder.checkBoxes[1];
        }

        public static CheckBox getCheckBox3(AlarmRowHolder holder) {
            return holder.checkBoxes[2];
        }

        public static CheckBox getCheckBox4(AlarmRowHolder holder) {
            return holder.checkBoxes[3];
        }

        public static CheckBox getCheckBox5(AlarmRowHolder holder) {
            return holder.checkBoxes[4];
        }

        public static CheckBox getCheckBox6(AlarmRowHolder holder) {
            return holder.checkBoxes[5];
        }

        public static CheckBox getCheckBox7(AlarmRowHolder holder) {
            return holder.checkBoxes[6];
        }

        /** Day n (Calendar.DAY_OF_WEEK n) is line n + 2 of the alarm's file. */
        public void onCheckBoxClicked(int day, int position, boolean checked) {
            ArrayList<String> lines = adapter.content.get(position);
            // The list must already reach index day + 2, because set does not grow it, unlike
            // binding, which accepts short files.
            lines.set(day + 2, Boolean.toString(checked));
            // The cached lines are changed first, so the row and the file agree; the whole file
            // named for this position is then rewritten.
            AlarmScheduler.writeAlarm(new File(adapter.context.getDir("SavedAlarms", Context.MODE_PRIVATE), alarmTimes.get(position)), lines);
            // Rescheduling comes after the write because minutesUntilNextAlarm reads the files
            // from disk, not this list.
            AlarmScheduler.refreshAlarms(adapter.context);
        }
    }
}
