/*
 * Owns the repeating weather-refresh alarm. schedulePeriodicRefresh requests weather from
 * WeatherClientService at once, then arms an inexact alarm that starts that service with
 * PERIODIC_ALARM_ACTION every 30 minutes; cancelPeriodicRefresh removes that alarm. onReceive
 * starts the same request when it gets that action while refreshing is enabled and the network is
 * up. Scheduling and receiving are gated by RefreshSwitch; cancelling is not.
 */
package com.brinedor.weather.widget.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.brinedor.weather.widget.RefreshSwitch;
import com.brinedor.weather.widget.util.AppUtils;
import com.brinedor.weather.widget.service.WeatherClientService;

public class PeriodicRefreshReceiver extends BroadcastReceiver {

    public static final long LONG_TIMEOUT_MS = 1000000;
    public static final int ONE_SECOND_MS = 1000;
    public static final int ONE_MINUTE_MS = 60 * ONE_SECOND_MS;
    /**
     * 60 × 60,000 = 3,600,000 ms.
     */
    public static final int ONE_HOUR_MS = 60 * ONE_MINUTE_MS;

    public static final String PERIODIC_ALARM_ACTION =
            "com.brinedor.weather.widget.mosaic.receiver.action.widget.PERIODIC_ALARM";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Nothing is requested while refreshing is switched off or the network is down.
        if (!RefreshSwitch.isEnabled()) {
            return;
        }

        if (!AppUtils.isNetworkAvailable(context)) {
            return;
        }

        if (intent == null) {
            return;
        }

        String action = intent.getAction();
        if (action != null) {
            switch (action) {
                case PERIODIC_ALARM_ACTION:
                    WeatherClientService.start(context,"com.brinedor.weather.widget.mosaicservice.REQUEST_WEATHER_DAT");
                    break;

            }
        }
    }

    public static void schedulePeriodicRefresh(Context context) {

        if (!RefreshSwitch.isEnabled()) {
            return;
        }

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        WeatherClientService.start(context,"com.brinedor.weather.widget.mosaicservice.REQUEST_WEATHER_DAT");
        // The PendingIntent is identified by request code 0 plus the intent's component and
        // action, so cancelPeriodicRefresh builds a matching one; extras would not take part in
        // that match.
        PendingIntent pi = PendingIntent.getService(context, 0,
                new Intent(context, WeatherClientService.class)
                        .setAction(PERIODIC_ALARM_ACTION),
                PendingIntent.FLAG_UPDATE_CURRENT);

        // Cancelling before setting makes each call restart the countdown: a call 10 minutes after
        // boot and another at 20 minutes give a first alarm near 50 minutes, not 40.
        alarmManager.cancel(pi);
        // Elapsed time since boot includes deep sleep, and the alarm wakes the device; being
        // inexact, the system may shift each firing to batch it with others.
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + 30* ONE_MINUTE_MS,
                30 * ONE_MINUTE_MS,
                pi);

    }

    public static void cancelPeriodicRefresh(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // FLAG_CANCEL_CURRENT drops the existing PendingIntent and makes a fresh one;
        // AlarmManager.cancel matches alarms by the intent's filterEquals, so the fresh one still
        // removes the armed alarm.
        PendingIntent pi = PendingIntent.getService(context, 0,
                new Intent(context, WeatherClientService.class)
                        .setAction(PERIODIC_ALARM_ACTION),
                PendingIntent.FLAG_CANCEL_CURRENT);

        alarmManager.cancel(pi);
    }
}
