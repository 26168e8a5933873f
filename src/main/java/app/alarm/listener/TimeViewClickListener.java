package app.alarm.listener;

import android.os.Bundle;
import android.view.View;

import com.jalrovio.angryalarm.MainActivity;

//Listener for when user clicks on time button
public class TimeViewClickListener implements View.OnClickListener {
    //This is needed in order for us to be able to access ViewHolder methods from this class.
    public final AlarmListAdapter.AlarmRowHolder holder;

    public TimeViewClickListener(AlarmListAdapter.AlarmRowHolder holder, AlarmListAdapter adapter) {
        this.holder = holder;
    }

    //Handles alarm textView clicks, brings up a dialog
    @Override
    public void onClick(View v) {
        AlarmTimeDialog newFragment = new AlarmTimeDialog();
        Bundle bundle = new Bundle();
        // The dialog receives the alarm's time string under the key "From". The context must be a
        // MainActivity or the cast fails.
        bundle.putString("From", AlarmListAdapter.alarmTimes.get(holder.getPosition()));
        newFragment.setArguments(bundle);
        // show() does not wait for a choice, so reloadAlarms runs before the user picks a time.
        newFragment.show(((MainActivity) holder.adapter.context).getSupportFragmentManager(), "timePicker");
        ((MainActivity) holder.adapter.context).reloadAlarms();
    }

}
