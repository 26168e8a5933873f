package app.alarm.listener;

import android.view.View;

//Onclick listener for when user clicks on a list element
public class ElementClickListener implements View.OnClickListener {

    public final AlarmListAdapter.AlarmRowHolder holder;

    public ElementClickListener(AlarmListAdapter.AlarmRowHolder holder, AlarmListAdapter adapter) {

        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // Clicking a row does nothing.
    }

}
