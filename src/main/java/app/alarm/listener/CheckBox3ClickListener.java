package app.alarm.listener;

import android.view.View;

//Listener for when user clicks the day 3 alarm checkbox
public class CheckBox3ClickListener implements View.OnClickListener {

    public final AlarmListAdapter.AlarmRowHolder holder;

    public CheckBox3ClickListener(AlarmListAdapter.AlarmRowHolder holder, AlarmListAdapter adapter) {

        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // Day index 3 and the row's current position go to the holder along with the box's new
        // checked state.
        holder.onCheckBoxClicked(3, holder.getPosition(), AlarmListAdapter.AlarmRowHolder.getCheckBox3(holder).isChecked());
    }
}
