/*
 * Links an AlarmTrigger to AlarmRingingService: on connect it stores the service on the trigger,
 * marks it bound and registers the trigger as the service's listener.
 */
package app.alarm.listener;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.jalrovio.angryalarm.AlarmRingingService;
import com.jalrovio.angryalarm.AlarmTrigger;

public class TriggerServiceConnection implements ServiceConnection {
    public final AlarmTrigger trigger;

    public TriggerServiceConnection(AlarmTrigger trigger) {
        this.trigger = trigger;
    }

    // Called when the connection with the service is established
    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        // This cast works only for a LocalBinder, that is, a service in this same process.
        AlarmRingingService.LocalBinder binder = (AlarmRingingService.LocalBinder) service;
        AlarmTrigger.setService(trigger, binder.getService());
        AlarmTrigger.setBound(trigger, true);

        AlarmTrigger.getService(trigger).attachListener(trigger);
    }

    // Called when the connection with the service disconnects unexpectedly
    @Override
    public void onServiceDisconnected(ComponentName className) {
        // Only the bound flag is cleared; the stored service reference is left as it was.
        AlarmTrigger.setBound(trigger, false);
    }
}
