package app.alarm.listener;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.jalrovio.angryalarm.MoreOptions;

//Listener for when user clicks on options button
public class OptionsClickListener implements View.OnClickListener {

    //This is needed in order for us to be able to access ViewHolder methods from this class.
    public final AlarmListAdapter.AlarmRowHolder holder;

    public OptionsClickListener(AlarmListAdapter.AlarmRowHolder holder, AlarmListAdapter adapter) {

        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        Bundle bundle = new Bundle();
        // MoreOptions finds the alarm by its time string under "From", so two alarms at the same
        // time can't be told apart.
        bundle.putString("From", AlarmListAdapter.alarmTimes.get(holder.getPosition()));
        Intent intent = new Intent(holder.adapter.context, MoreOptions.class);
        intent.putExtras(bundle);
        holder.adapter.context.startActivity(intent);
    }

}
