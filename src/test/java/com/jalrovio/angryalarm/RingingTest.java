/*
 * Robolectric tests that drive a whole ringing: the test writes an alarm file named after the
 * current minute, fires AlarmReceiver, builds the ringing screen from the activity it started, and
 * hands it a real AlarmRingingService through a registered binder. The helpers then advance the
 * main looper one second at a time, optionally sending an accelerometer event first, while the
 * tests check the sound, volume, screen and stop conditions. PlaybackState is static and outlives
 * each test, so teardown destroys the service whenever it is still running.
 */
package com.jalrovio.angryalarm;

import static com.jalrovio.angryalarm.AlarmFiles.ANGRY_SOUND;
import static com.jalrovio.angryalarm.AlarmFiles.SOUND;
import static com.jalrovio.angryalarm.AlarmFiles.alarm;
import static com.jalrovio.angryalarm.AlarmFiles.idle;
import static com.jalrovio.angryalarm.AlarmFiles.now;
import static com.jalrovio.angryalarm.AlarmFiles.read;
import static com.jalrovio.angryalarm.AlarmFiles.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import app.alarm.listener.PlaybackState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RingingTest {
    private static final Uri DEFAULT_SOUND = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
    private final Application app = RuntimeEnvironment.getApplication();
    private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
    private final ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    private List<String> lines;
    private String name;
    private AlarmRingingService service;

    @Before
    public void setUp() throws Exception {
        for (String sound : new String[]{SOUND, ANGRY_SOUND, DEFAULT_SOUND.toString()}) {
            // Each sound gets a 60000 ms media info so ShadowMediaPlayer can prepare and play it;
            // a URI without one cannot be played here.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(sound)), new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        sensors.addSensor(accelerometer);
        // Normal and angry volumes differ (4 vs 7), so the tests can tell from STREAM_ALARM which
        // stage is active.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("alarm_volume", 4).putInt("alarm_volumeII", 7).apply();
        int now = now();
        // The file is named after the minute from now(), so the receiver finds it as this minute's
        // alarm; SettingsTest shows the scheme, 6:30 is stored as "390".
        name = Integer.toString(now);
        lines = alarm(now);
        // Index 17 is 3: in the walking test, after one step the sound stays off through two still
        // seconds and returns on the third.
        lines.set(17, "3");
    }

    @After
    public void stopRinging() {
        // Without this a running PlaybackState from one test would carry its player and loop into
        // the next.
        if (PlaybackState.running) {
            service.onDestroy();
        }
    }

    /** AlarmManager's broadcast opens the ringing screen, which starts and binds the service. */
    private AlarmTrigger ring() throws IOException {
        write(app, name, lines);
        new AlarmReceiver().onReceive(app, new Intent());
        Intent screen = shadowOf(app).getNextStartedActivity();
        // An activity started from a non-activity context such as a receiver needs
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((screen.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        service = Robolectric.buildService(AlarmRingingService.class).create().get();
        // Must come before the activity is set up, so its bindService call receives this service's
        // binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AlarmRingingService.class), service.onBind(null));
        AlarmTrigger trigger = Robolectric.buildActivity(AlarmTrigger.class, screen).setup().get();
        assertEquals(AlarmRingingService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        idle();
        return trigger;
    }

    /** Lets the alarm's loop run until its clock reads that second or it stops. */
    private void until(int second) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Wall-clock cap of two minutes so a stalled clock cannot hang the test.
        long end = System.currentTimeMillis() + 120000;
        while (PlaybackState.running && service.seconds < second && System.currentTimeMillis() < end) {
            looper.idleFor(Duration.ofSeconds(1));
        }
    }

    /** One second of the alarm, with the phone carried or lying still. */
    private void second(boolean walking) {
        if (walking) {
            // Values {3, 4, 14} have magnitude sqrt(221), about 14.9, well above gravity's 9.8,
            // standing for a step.
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[]{3, 4, 14}).setTimestamp(1).build());
        }
        // Advances until the service's clock has grown by exactly one second.
        until(service.seconds + 1);
    }

    private static DataSource playing() {
        assertTrue(PlaybackState.player.isPlaying());
        return shadowOf(PlaybackState.player).getDataSource();
    }

    @Test
    public void ringsTheAlarmOfThisMinute() throws Exception {
        lines.set(11, "Wake up");
        // A second alarm at minute 1439 stays pending; the scheduled alarm asserted below shows a
        // next one was set.
        write(app, "1439", alarm(1439));
        AlarmTrigger trigger = ring();

        assertEquals(DataSource.toDataSource(app, Uri.parse(SOUND)), playing());
        assertTrue(PlaybackState.player.isLooping());
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_ALARM));
        assertEquals("Wake up", ((TextView) trigger.findViewById(R.id.trigger_label)).getText().toString());
        // After ringing, the first stored line of this alarm reads "false".
        assertEquals("false", read(app, name).get(0));
        assertNotNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm());
    }

    @Test
    public void turnsAngryAfterTheAngryTime() throws Exception {
        // Angry time of 1 gives the switch at 60 seconds: still the normal sound at 59, the angry
        // one at 61.
        lines.set(20, "1");
        AlarmTrigger trigger = ring();
        until(59);
        assertEquals(DataSource.toDataSource(app, Uri.parse(SOUND)), playing());
        until(61);
        assertEquals(DataSource.toDataSource(app, Uri.parse(ANGRY_SOUND)), playing());
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_ALARM));
        assertNotNull(trigger.angryImage.getDrawable());
    }

    @Test
    public void walkingSnoozesTheSoundAndStopsTheAlarm() throws Exception {
        AlarmTrigger trigger = ring();
        second(true);
        assertFalse(PlaybackState.player.isPlaying());
        second(false);
        second(false);
        assertFalse(PlaybackState.player.isPlaying());
        second(false);
        assertTrue(PlaybackState.player.isPlaying());

        // The first step plus these 29 make 30 walking seconds, after which the alarm must have
        // stopped.
        for (int walked = 1; walked < 30; walked++) {
            assertTrue(PlaybackState.running);
            second(true);
        }
        assertFalse(PlaybackState.running);
        assertTrue(trigger.isFinishing());
    }

    @Test
    public void stopsByItselfAfterTheMaxDurationNeverAngryWithAngryModeOff() throws Exception {
        // Max duration 3 means 180 seconds; index 19 "false" turns angry mode off, so the 1-minute
        // angry time set next never takes effect.
        lines.set(13, "3");
        lines.set(19, "false");
        lines.set(20, "1");
        AlarmTrigger trigger = ring();
        until(179);
        assertEquals(DataSource.toDataSource(app, Uri.parse(SOUND)), playing());
        assertNull(trigger.angryImage.getDrawable());
        until(180);
        assertFalse(PlaybackState.running);
        assertTrue(trigger.isFinishing());
    }

    @Test
    public void fallsBackToTheDefaultSound() throws Exception {
        // Preparing SOUND now throws, so the service must fall back to the system's default alarm
        // URI.
        ShadowMediaPlayer.addException(DataSource.toDataSource(app, Uri.parse(SOUND)), new IOException("gone"));
        ring();
        assertEquals(DataSource.toDataSource(app, DEFAULT_SOUND), playing());
    }

    @Test
    public void usesTheGlobalSettingsWhenAsked() throws Exception {
        // Index 12 "true" makes the alarm read the global preferences: ANGRY_SOUND plays, and
        // walk_time 2 stops it after two walking seconds.
        lines.set(12, "true");
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("sound_selector", ANGRY_SOUND).putInt("walk_time", 2).apply();
        ring();
        assertEquals(DataSource.toDataSource(app, Uri.parse(ANGRY_SOUND)), playing());
        second(true);
        second(true);
        assertFalse(PlaybackState.running);
    }
}
