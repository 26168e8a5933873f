package com.jalrovio.angryalarm;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Vibrator;

import androidx.preference.PreferenceManager;

import app.alarm.core.scheduling.AlarmScheduler;
import app.alarm.listener.AlarmLoopThread;
import app.alarm.listener.AlarmTriggerListener;
import app.alarm.listener.AngryFallbackPreparedListener;
import app.alarm.listener.AngryPreparedListener;
import app.alarm.listener.FallbackPreparedListener;
import app.alarm.listener.NormalPreparedListener;
import app.alarm.listener.PlaybackState;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Rings the alarm of the current minute: plays its sound, vibrates if set, turns angry after the
 * angry time, and stops when the user has walked the walk time or the max duration has passed.
 * Walking pauses the sound until the user stands still for the smart-snooze seconds.
 */
public class AlarmRingingService extends Service implements SensorEventListener {
    /**
     * Event ids for onAlarmEvent: with EVENT_WALK the flags carry the seconds walked, and
     * EVENT_ANGRY passes 0.
     */
    public static final int EVENT_WALK = 1;
    public static final int EVENT_ANGRY = 2;

    public class LocalBinder extends Binder {
        public AlarmRingingService getService() {
            return AlarmRingingService.this;
        }
    }

    /**
     * getService hands back this instance, so an activity bound in the same process calls the
     * service directly.
     */
    private final IBinder binder = new LocalBinder();
    /**
     * Posting here runs secondPassed on the main thread, the same thread as the sensor callbacks,
     * so moved needs no locking.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Stays null until attachListener is called, and every use checks for null.
     */
    private AlarmTriggerListener listener;

    // The ringing alarm and its settings: lines 13-24 of its file, or the global preferences.
    public int alarmId;
    public String label;
    /**
     * maxDuration and angryTime are minutes, since they are multiplied by 60 against seconds;
     * walkTime, smartSnooze and angrySmartSnooze are seconds.
     */
    public int maxDuration;
    public int walkTime;
    public String sound;
    public boolean vibrate;
    public int smartSnooze;
    public int sensitivity;
    public boolean angryMode;
    public int angryTime;
    public String angrySound;
    public boolean angryVibrate;
    public int angrySmartSnooze;
    public int angrySensitivity;

    // Seconds since the alarm started, seconds walked, seconds stood still while snoozed.
    public int seconds;
    public int walked;
    public int still;
    public boolean angry;
    // Whether the phone was moved above the sensitivity's threshold in the current second.
    public boolean moved;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Calendar calendar = Calendar.getInstance();
        // The id is minutes since midnight, e.g. 07:15 gives 435, which is the alarm's file name.
        // A start in a later minute therefore finds another file or none.
        alarmId = 60 * calendar.get(Calendar.HOUR_OF_DAY) + calendar.get(Calendar.MINUTE);
        File file = new File(getDir("SavedAlarms", Context.MODE_PRIVATE), Integer.toString(alarmId));
        List<String> lines;
        try {
            lines = Files.readAllLines(file.toPath());
        } catch (IOException e) {
            // Returning before running is set leaves onDestroy to skip stopAlarm.
            stopSelf();
            return;
        }
        // An alarm switched off after it was scheduled does not ring.
        if (!lines.get(0).equals("true")) {
            stopSelf();
            return;
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Entries 13 to 24 make twelve values; a file with fewer than 25 lines throws here.
        List<String> settings = lines.subList(13, 25);
        if (lines.get(12).equals("true")) {
            // The global preferences in the file's order, with AlarmTimeDialog's defaults.
            String defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM).toString();
            settings = Arrays.asList(Integer.toString(prefs.getInt("alarm_max_duration", 5)),
                    Integer.toString(prefs.getInt("walk_time", 30)),
                    prefs.getString("sound_selector", defaultSound),
                    Boolean.toString(prefs.getBoolean("set_vibrate", false)),
                    Integer.toString(prefs.getInt("silence_duration", 10)),
                    prefs.getString("sensitivity_selector", "2"),
                    Boolean.toString(prefs.getBoolean("angry_mode", true)),
                    Integer.toString(prefs.getInt("angry_mode_time", 2)),
                    prefs.getString("sound_selectorII", defaultSound),
                    Boolean.toString(prefs.getBoolean("set_vibrateII", false)),
                    Integer.toString(prefs.getInt("silence_durationII", 3)),
                    prefs.getString("sensitivity_selector", "2"));
        }
        label = lines.get(11).equals("-2") ? "" : lines.get(11);
        // A non-numeric value throws NumberFormatException and ends onCreate before anything
        // plays.
        maxDuration = Integer.parseInt(settings.get(0));
        walkTime = Integer.parseInt(settings.get(1));
        sound = settings.get(2);
        vibrate = Boolean.parseBoolean(settings.get(3));
        smartSnooze = Integer.parseInt(settings.get(4));
        sensitivity = Integer.parseInt(settings.get(5));
        angryMode = Boolean.parseBoolean(settings.get(6));
        angryTime = Integer.parseInt(settings.get(7));
        angrySound = settings.get(8);
        angryVibrate = Boolean.parseBoolean(settings.get(9));
        angrySmartSnooze = Integer.parseInt(settings.get(10));
        angrySensitivity = Integer.parseInt(settings.get(11));

        // A one-off alarm (no day ticked) rings once.
        if (!lines.subList(3, 10).contains("true")) {
            // The alarm is disabled before rescheduling so minutesUntilNextAlarm skips it.
            // Otherwise an alarm with no day set at now equal to its id would be set again for
            // 1440 minutes later.
            lines.set(0, "false");
            AlarmScheduler.writeAlarm(file, lines);
        }
        // A repeating alarm is set for its next ticked day, since a time equal to now counts as
        // the following day.
        AlarmScheduler.refreshAlarms(this);

        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // An unset alarm_volume keeps the current stream volume; flag 0 shows no volume UI.
        audioManager.setStreamVolume(AudioManager.STREAM_ALARM, prefs.getInt("alarm_volume", audioManager.getStreamVolume(AudioManager.STREAM_ALARM)), 0);
        play(sound, new NormalPreparedListener(), new FallbackPreparedListener());
        vibrate(vibrate);
        SensorManager sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);

        // running is set last, so the loop started next sees it true.
        PlaybackState.running = true;
        PlaybackState.snoozed = false;
        new AlarmLoopThread(this).start();
    }

    @Override
    public void onDestroy() {
        // stopAlarm runs only while the alarm is still running, so it does not run twice when its
        // own stopSelf leads here.
        if (PlaybackState.running) {
            stopAlarm();
        }
        super.onDestroy();
    }

    /** The ringing screen hears of each step; with no alarm ringing it closes at once. */
    public void attachListener(AlarmTriggerListener listener) {
        // A listener that attaches late is told at once whether the alarm is still ringing.
        this.listener = listener;
        if (PlaybackState.running) {
            listener.onAlarmStart();
        } else {
            listener.onAlarmStop();
        }
    }

    /**
     * Runs once a second while the alarm rings. Each second's work runs on the main thread, where
     * the sensor events and the player are, and the loop waits for it.
     */
    public static void runAlarmLoop(final AlarmRingingService service) {
        while (PlaybackState.running) {
            final CountDownLatch done = new CountDownLatch(1);
            // Each pass waits 1000 ms and then the second's work, so the counted seconds run
            // slightly slower than the clock.
            service.handler.postDelayed(() -> {
                service.secondPassed();
                done.countDown();
            }, 1000);
            try {
                done.await();
            } catch (InterruptedException e) {
                // An interrupt ends only the loop, and running stays as it is.
                return;
            }
        }
    }

    private void secondPassed() {
        if (!PlaybackState.running) {
            return;
        }
        seconds++;
        if (moved) {
            // Any second with movement counts as walked, resets the still count and pauses the
            // sound once.
            walked++;
            still = 0;
            if (!PlaybackState.snoozed) {
                PlaybackState.snoozed = true;
                PlaybackState.player.pause();
            }
        } else if (PlaybackState.snoozed && ++still >= (angry ? angrySmartSnooze : smartSnooze)) {
            PlaybackState.snoozed = false;
            PlaybackState.player.start();
        }
        // Cleared each second, so the next second needs fresh movement to count.
        moved = false;

        // For walkTime 30 and maxDuration 5, the alarm stops at 30 seconds walked or 300 seconds
        // elapsed, whichever comes first.
        if (walked >= walkTime || seconds >= maxDuration * 60) {
            stopAlarm();
            return;
        }
        // For angryTime 2 this fires at second 120, and angry staying true keeps it from firing
        // again.
        if (angryMode && !angry && seconds >= angryTime * 60) {
            angry = true;
            // The new sound starts unpaused, so the snooze state is reset with it.
            PlaybackState.snoozed = false;
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // An unset alarm_volumeII raises the alarm stream to its maximum.
            audioManager.setStreamVolume(AudioManager.STREAM_ALARM, PreferenceManager.getDefaultSharedPreferences(this).getInt("alarm_volumeII", audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM)), 0);
            play(angrySound, new AngryPreparedListener(), new AngryFallbackPreparedListener());
            vibrate(angryVibrate);
            if (listener != null) {
                listener.onAlarmEvent(EVENT_ANGRY, 0, "Angry mode");
            }
        }
        if (listener != null) {
            listener.onAlarmEvent(EVENT_WALK, walked, "Walked " + walked + " of " + walkTime + " seconds");
        }
    }

    private void stopAlarm() {
        PlaybackState.running = false;
        PlaybackState.snoozed = false;
        PlaybackState.player.release();
        // Passing false cancels any repeating vibration.
        vibrate(false);
        ((SensorManager) getSystemService(Context.SENSOR_SERVICE)).unregisterListener(this);
        if (listener != null) {
            listener.onAlarmStop();
        }
        // The listener is told before the service stops itself.
        stopSelf();
    }

    /** Plays the sound looping; one that can't be loaded falls back to the default alarm sound. */
    private void play(String sound, MediaPlayer.OnPreparedListener prepared, MediaPlayer.OnPreparedListener fallback) {
        // The previous player, such as the normal sound when angry mode begins, is released before
        // it is replaced.
        if (PlaybackState.player != null) {
            PlaybackState.player.release();
        }
        PlaybackState.player = new MediaPlayer();
        try {
            prepare(Uri.parse(sound), prepared);
        } catch (IOException | RuntimeException e) {
            // reset returns the player to its idle state so that setDataSource may be called
            // again.
            PlaybackState.player.reset();
            try {
                prepare(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM), fallback);
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }
    }

    private void prepare(Uri sound, MediaPlayer.OnPreparedListener listener) throws IOException {
        // Records the URI being tried, which is the fallback URI after a failure.
        PlaybackState.currentSound = sound.toString();
        PlaybackState.player.setDataSource(this, sound);
        PlaybackState.player.setAudioStreamType(AudioManager.STREAM_ALARM);
        PlaybackState.player.setLooping(true);
        PlaybackState.player.setOnPreparedListener(listener);
        // prepareAsync returns at once, and the given listener runs once the player is ready.
        PlaybackState.player.prepareAsync();
    }

    private void vibrate(boolean on) {
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        if (on) {
            // Waits 0 ms, vibrates 1 s, pauses 1 s, and repeat index 0 loops the pattern until
            // cancel.
            vibrator.vibrate(new long[]{0, 1000, 1000}, 0);
        } else {
            vibrator.cancel();
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float[] v = event.values;
        // The magnitude of acceleration including gravity, about 9.81 m/s² at rest.
        double force = Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]);
        // Sensitivity "1" is the most sensitive: moves of more than 1 m/s² beside gravity count.
        if (Math.abs(force - SensorManager.GRAVITY_EARTH) > (angry ? angrySensitivity : sensitivity)) {
            // With sensitivity 2, a magnitude above about 11.81 or below about 7.81 counts as
            // moved.
            moved = true;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
