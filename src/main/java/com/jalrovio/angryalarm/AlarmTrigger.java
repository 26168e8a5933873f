/*
 * Full-screen activity shown while the alarm rings. onCreate starts AlarmRingingService and binds
 * it through TriggerServiceConnection. The service then reports through the AlarmTriggerListener
 * methods: onAlarmStart fills the time, label and progress maximum, and onAlarmEvent updates the
 * progress or shows angry mode. onAlarmStop finishes the activity, and onDestroy unbinds if it is
 * bound.
 */
package com.jalrovio.angryalarm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import app.alarm.listener.AlarmListAdapter;
import app.alarm.listener.AlarmTriggerListener;
import app.alarm.listener.ShowAngryModeTask;
import app.alarm.listener.TriggerServiceConnection;

/**
 * The ringing screen. It starts and binds AlarmRingingService, shows the alarm and how far the user
 * has walked, and closes when the alarm stops.
 */
public class AlarmTrigger extends AppCompatActivity implements AlarmTriggerListener {
    public ImageView angryImage;
    public AlarmRingingService service;
    public boolean bound;
    public final TriggerServiceConnection connection = new TriggerServiceConnection(this);

    public static void setService(AlarmTrigger trigger, AlarmRingingService service) {
        trigger.service = service;
    }

    public static AlarmRingingService getService(AlarmTrigger trigger) {
        return trigger.service;
    }

    /**
     * Returns the value it has just assigned.
     */
    public static boolean setBound(AlarmTrigger trigger, boolean bound) {
        return trigger.bound = bound;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so the inflated views use it;
        // an unset dark_theme counts as true.
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("dark_theme", true)) {
            setTheme(R.style.ThemeOverlay_AppCompat_Dark_ActionBar);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alarm_trigger);
        angryImage = findViewById(R.id.angry_image);

        Intent intent = new Intent(this, AlarmRingingService.class);
        // Starting as well as binding keeps the service alive after unbinding until it calls
        // stopSelf.
        startService(intent);
        bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        // unbindService throws IllegalArgumentException for a connection that is not bound, hence
        // the check.
        if (bound) {
            unbindService(connection);
            bound = false;
        }
        super.onDestroy();
    }

    /**
     * Reads the service's fields, so the service field must be set before the listener is
     * attached.
     */
    @Override
    public void onAlarmStart() {
        ((TextView) findViewById(R.id.trigger_time)).setText(AlarmListAdapter.formatTime(this, service.alarmId));
        ((TextView) findViewById(R.id.trigger_label)).setText(service.label);
        ((ProgressBar) findViewById(R.id.walk_progress)).setMax(service.walkTime);
    }

    @Override
    public void onAlarmEvent(int eventId, int flags, String message) {
        if (eventId == AlarmRingingService.EVENT_ANGRY) {
            // Angry mode is shown through a task run on the UI thread, and the other updates run
            // on the caller's thread.
            runOnUiThread(new ShowAngryModeTask(this));
        } else {
            ((ProgressBar) findViewById(R.id.walk_progress)).setProgress(flags);
        }
        ((TextView) findViewById(R.id.trigger_status)).setText(message);
    }

    @Override
    public void onAlarmStop() {
        // Finishing leads to onDestroy, which unbinds from the service.
        finish();
    }
}
