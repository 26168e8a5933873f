/*
 * Callback contract for alarm start, stop, and events with id, flags, message.
 */
package app.alarm.listener;

public interface AlarmTriggerListener {

    void onAlarmStart();
    void onAlarmStop();
    void onAlarmEvent(int eventId, int flags, String message);
}
