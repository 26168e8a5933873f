package app.alarm.listener;

import android.view.View;

//Listener for when user clicks the day 2 alarm checkbox
public class CheckBox2ClickListener implements View.OnClickListener {

    public final AlarmListAdapter.AlarmRowHolder holder;

    public CheckBox2ClickListener(AlarmListAdapter.AlarmRowHolder holder, AlarmListAdapter adapter) {

        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // Day index 2 and the row's current position go to the holder along with the box's new
        // checked state.
        holder.onCheckBoxClicked(2, holder.getPosition(), AlarmListAdapter.AlarmRowHolder.getCheckBox2(holder).isChecked());
    }
}
