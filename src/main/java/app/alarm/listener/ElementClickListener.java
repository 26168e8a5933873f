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
        // Clicking a row only builds this string, which is thrown away, so nothing else happens on
        // click.
        new StringBuilder().append("Element ").append(holder.getPosition()).append(" clicked.").toString();
    }

}
