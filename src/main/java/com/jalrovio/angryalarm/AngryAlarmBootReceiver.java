package com.jalrovio.angryalarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.alarm.core.scheduling.AlarmScheduler;

/**
 * Sets the next alarm again after a reboot, which clears AlarmManager. AlarmTimeDialog enables it.
 */
public class AngryAlarmBootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            AlarmScheduler.refreshAlarms(context);
        }
    }
}
