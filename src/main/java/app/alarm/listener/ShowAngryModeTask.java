/*
 * Runnable that sets the angry_mode drawable on the trigger's angryImage; because it touches a
 * view, it has to run on the UI thread.
 */
package app.alarm.listener;

import android.os.Build;

import com.jalrovio.angryalarm.AlarmTrigger;
import com.jalrovio.angryalarm.R;

public class ShowAngryModeTask implements Runnable {
    public final AlarmTrigger trigger;

    public ShowAngryModeTask(AlarmTrigger trigger) {
        this.trigger = trigger;
    }

    @Override
    public void run() {
        // The themed getDrawable overload exists from Lollipop on; older versions use the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            trigger.angryImage.setImageDrawable(trigger.getResources().getDrawable(R.drawable.angry_mode, trigger.getApplicationContext().getTheme()));
        } else {
            trigger.angryImage.setImageDrawable(trigger.getResources().getDrawable(R.drawable.angry_mode));
        }
    }
}
