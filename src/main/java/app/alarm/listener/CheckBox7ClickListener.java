/*
 * Forwards clicks on a row's day 7 checkbox to the holder's onCheckBoxClicked.
 */
package app.alarm.listener;

import android.view.View;

//Listener for when user clicks the day 7 alarm checkbox
public class CheckBox7ClickListener implements View.OnClickListener {

    public final AlarmListAdapter.AlarmRowHolder holder;

    public CheckBox7ClickListener(AlarmListAdapter.AlarmRowHolder holder, AlarmListAdapter adapter) {

        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // Position and checked state are read at click time, giving the holder's current row and
        // the box's state after this click.
        holder.onCheckBoxClicked(7, holder.getPosition(), AlarmListAdapter.AlarmRowHolder.getCheckBox7(holder).isChecked());
    }
}
