package com.jalrovio.angryalarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the alarm that AlarmManager was set for and opens the ringing screen.
 */
public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent trigger = new Intent(context, AlarmTrigger.class);
        trigger.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(trigger);
    }
}
