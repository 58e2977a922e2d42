/*
 * Reconnects the push service when it has gone quiet. A repeating wake-up alarm sends a check_time
 * broadcast every ten minutes, and an inner receiver calls connect if the last update time in
 * PushPrefs is more than ten minutes old. The constructor starts both the alarm and the receiver;
 * stop cancels both.
 */
package us.melretix.bearing.push3;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import us.melretix.bearing.PushPrefs;
import us.melretix.bearing.PushService;

public class TimeCheckScheduler {
    static final String logTag = TimeCheckScheduler.class.getCanonicalName();
    PushService service;

    private PendingIntent alarmIntent;
    private AlarmManager alarmManager;
    private BroadcastReceiver receiver;

    public TimeCheckScheduler(PushService service) {
        this.service = service;
        // Uses request code 0 with FLAG_UPDATE_CURRENT, so repeated construction reuses one
        // PendingIntent.
        this.alarmIntent = PendingIntent.getBroadcast(this.service, 0, new Intent("bearing.action.check_time"), PendingIntent.FLAG_UPDATE_CURRENT);
        this.alarmManager = ((AlarmManager) this.service.getSystemService(Context.ALARM_SERVICE));
        this.receiver = new BroadcastReceiver() {
            @Override
            public final void onReceive(Context context, Intent intent) {
                PushPrefs prefs = new PushPrefs(context);
                // For example, a last update 11 minutes ago gives 660,000 ms, which exceeds
                // 600,000, so connect is called.
                if (System.currentTimeMillis() - prefs.getLastUpdateTime() > 600000L)
                    TimeCheckScheduler.this.service.connect();
            }
        };
        this.service.registerReceiver(this.receiver, new IntentFilter("bearing.action.check_time"));
        // The receiver is registered before the alarm is set. The first wake-up comes 600,000 ms
        // from now and then repeats at that interval.
        this.alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 600000L, 600000L, this.alarmIntent);
    }

    /**
     * Call this at most once per instance; unregistering a receiver that is no longer registered
     * throws.
     */
    public final void stop() {
        this.alarmManager.cancel(this.alarmIntent);
        this.service.unregisterReceiver(this.receiver);
    }
}
