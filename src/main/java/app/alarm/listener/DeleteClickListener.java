/*
 * Deletes the clicked row's alarm from the shared id and time lists and from the saved files,
 * cancels scheduling, then reloads MainActivity's list.
 */
package app.alarm.listener;

import android.content.Context;
import android.view.View;

import app.alarm.core.scheduling.AlarmScheduler;
import com.jalrovio.angryalarm.MainActivity;

//Listener for when user clicks on delete button
public class DeleteClickListener implements View.OnClickListener {

    public final AlarmListAdapter.AlarmRowHolder holder;

    public DeleteClickListener(AlarmListAdapter.AlarmRowHolder holder, AlarmListAdapter adapter) {

        this.holder = holder;
    }

    //code for actually deleting an alarm
    @Override
    public void onClick(View v) {
        AlarmListAdapter.alarmIds.remove(holder.getPosition());
        AlarmListAdapter.alarmTimes.remove(holder.getPosition());
        // The deleted file is the one at the row's position in the SavedAlarms listing, whose
        // order must match alarmIds and alarmTimes.
        holder.adapter.context.getDir("SavedAlarms", Context.MODE_PRIVATE).listFiles()[holder.getPosition()].delete();
        AlarmScheduler.cancelAlarm(holder.adapter.context);
        ((MainActivity) holder.adapter.context).reloadAlarms();

    }

}
