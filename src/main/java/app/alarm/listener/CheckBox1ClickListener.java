package app.alarm.listener;

import android.view.View;

//Listener for when user clicks the day 1 alarm checkbox
public class CheckBox1ClickListener implements View.OnClickListener {

    public final AlarmListAdapter.AlarmRowHolder holder;

    public CheckBox1ClickListener(AlarmListAdapter.AlarmRowHolder holder, AlarmListAdapter adapter) {

        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // Day index 1 and the row's current position go to the holder along with the box's new
        // checked state.
        holder.onCheckBoxClicked(1, holder.getPosition(), AlarmListAdapter.AlarmRowHolder.getCheckBox1(holder).isChecked());
    }
}
