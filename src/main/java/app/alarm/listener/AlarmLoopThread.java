/*
 * Background thread whose only job is to run AlarmRingingService.runAlarmLoop with the service
 * passed to its constructor.
 */
package app.alarm.listener;

import com.jalrovio.angryalarm.AlarmRingingService;

public class AlarmLoopThread extends Thread {
    public final AlarmRingingService service;

    public AlarmLoopThread(AlarmRingingService service) {
        super();
        this.service = service;
    }

    @Override
    public void run() {
        AlarmRingingService.runAlarmLoop(service);
    }
}
