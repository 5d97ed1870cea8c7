/*
 * On screen-on, refreshes weather at most once every ten minutes, keeping the last refresh time in
 * preferences under "screen_on". With the main app installed it reschedules the periodic refresh,
 * which also requests weather at once; otherwise it broadcasts CLICK_REFRESH, which WidgetProvider
 * shows as a spinner.
 */
package com.brinedor.weather.widget.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brinedor.weather.widget.util.AppUtils;
import com.brinedor.weather.widget.util.PreferenceUtils;

public class ScreenListenerReceiver extends BroadcastReceiver {

    private static final String TAG = "ScreenListenerReceiver";

    private static final long MIN_REFRESH_INTERVAL_MS = 10 * 60 * 1000;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return;
        }

        switch (intent.getAction()) {
            case Intent.ACTION_SCREEN_ON:
                refreshOnScreenOn(context);
                break;
            case Intent.ACTION_SCREEN_OFF:
                break;
        }
    }

    private void refreshOnScreenOn(Context context) {

        long lastUpdateTime = PreferenceUtils.getLong(context, "screen_on", 0L);
        long currentTime = System.currentTimeMillis();

        // The stored default of 0 lets the first screen-on through. With the last run at 1,000,000
        // ms, a screen-on at 1,500,000 ms is skipped, since 500,000 < 600,000. The time is saved
        // before acting, so the window restarts even if the action fails.
        if (currentTime - lastUpdateTime >= MIN_REFRESH_INTERVAL_MS) {
            PreferenceUtils.putLong(context, "screen_on", currentTime);

            if (AppUtils.isMainAppInstalled(context)) {
                PeriodicRefreshReceiver.schedulePeriodicRefresh(context);
            } else {
                WidgetProvider.sendAction(context, "com.brinedor.weather.widget.mosaic.CLICK_REFRESH");
            }
        }
    }
}
