/*
 * Robolectric tests of how the widget's receivers react to package changes, the periodic alarm,
 * screen-on and a tap on the intro screen. Each test fires broadcasts through the AppTest helpers
 * or Host, then checks the counted relayed broadcasts, queued service starts, scheduled alarms and
 * the widget's views. Service starts stay queued until they are read, so a test that places the
 * widget first empties that queue before the step it checks.
 */
package com.brinedor.weather.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import com.brinedor.weather.widget.activity.MainActivity3;
import com.brinedor.weather.widget.receiver.PeriodicRefreshReceiver;
import com.brinedor.weather.widget.service.WeatherClientService;
import com.brinedor.weather.widget.util.AppUtils;
import com.brinedor.weather.widget.util.PreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import stubs.Host;

public class ReceiversTest extends AppTest {

    /**
     * Reads and discards queued service starts until nextService gives null, so a later
     * nextService sees only starts made after this call, such as those made by the step under test
     * rather than by placeWidget.
     */
    private void drainServices() {
        while (nextService() != null) {
            continue;
        }
    }

    @Test
    public void introTapOpensStorePage() {
        // setup() takes the activity through create, start and resume, so the root view exists and
        // can take the click.
        MainActivity3 intro = Robolectric.buildActivity(MainActivity3.class).setup().get();
        intro.findViewById(R.id.view_root).performClick();

        assertEquals(STORE_PAGE, shadowOf(intro).getNextStartedActivity().getDataString());
    }

    @Test
    public void weatherAppInstallAndRemovalAreRelayed() {
        placeWidget();
        drainServices();
        installWeatherApp(21.7, 0);

        // A false EXTRA_REPLACING marks a fresh install rather than an update.
        Host.packageChanged(Intent.ACTION_PACKAGE_ADDED, AppUtils.MAIN_APP_PACKAGE, false);
        assertEquals(1, sent(ACTION + "INSTALLED_MAINAPP"));
        assertEquals(R.mipmap.icon_setting, image(R.id.iv_setting));
        // The install also launches the weather app itself, and this read takes that launch off
        // the queue.
        assertEquals(AppUtils.MAIN_APP_PACKAGE,
                shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        // The install also queues one data request and arms one alarm.
        assertEquals(REQUEST, nextService());
        assertEquals(1, alarms().size());
        // A store update.
        Host.packageChanged(Intent.ACTION_PACKAGE_REMOVED, AppUtils.MAIN_APP_PACKAGE, true);
        // With EXTRA_REPLACING true on both halves, the count stays at 1 and nothing is launched,
        // so an update is not taken for a removal followed by an install.
        Host.packageChanged(Intent.ACTION_PACKAGE_ADDED, AppUtils.MAIN_APP_PACKAGE, true);
        assertEquals(1, sent(ACTION + "INSTALLED_MAINAPP"));
        // Null here means no new launch, because the launch from the fresh install was already
        // read.
        assertNull(shadowOf(app).getNextStartedActivity());

        // A real removal is relayed, and the setting icon goes back to the logo.
        Host.packageChanged(Intent.ACTION_PACKAGE_REMOVED, AppUtils.MAIN_APP_PACKAGE, false);
        assertEquals(1, sent(ACTION + "REMOVE_MAINAPP"));
        assertEquals(R.mipmap.weather_logo, image(R.id.iv_setting));
    }

    @Test
    public void otherPackagesAreIgnored() {
        Host.packageChanged(Intent.ACTION_PACKAGE_ADDED, "com.example.other", false);
        Host.packageChanged(Intent.ACTION_PACKAGE_REMOVED, "com.example.other", false);

        // Only the two deliveries made by Host are recorded, one for each action, so the receiver
        // relayed nothing for a foreign package.
        assertEquals(2, shadowOf(app).getBroadcastIntents().size());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(nextService());
    }

    @Test
    public void periodicRefreshArmsAlarmThatRequestsData() {
        installWeatherApp(21.7, 0);
        // Scheduling also asks for data at once, which is why a request is queued before the alarm
        // ever fires.
        PeriodicRefreshReceiver.schedulePeriodicRefresh(app);

        assertEquals(REQUEST, nextService());
        assertEquals(1, alarms().size());
        ScheduledAlarm alarm = alarms().get(0);
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
        // 30 * 60 * 1000 = 1,800,000 ms, so the alarm repeats every 30 minutes.
        assertEquals(30 * 60 * 1000, alarm.getIntervalMs());
        // Fires the alarm by hand: the PendingIntent's saved intent is started as a service, and
        // Host.runServices then handles it.
        app.startService(shadowOf(alarm.operation).getSavedIntent());
        Host.runServices();
        assertEquals(1, sent(ACTION + "ACTION_UPDATE_WEATHER"));

        PeriodicRefreshReceiver.cancelPeriodicRefresh(app);
        assertTrue(alarms().isEmpty());
    }

    @Test
    public void alarmActionRequestsDataOnlyWithNetwork() {
        // The weather app is not installed yet, but a data request is still queued.
        broadcast(PeriodicRefreshReceiver.PERIODIC_ALARM_ACTION);
        assertEquals(REQUEST, nextService());

        installWeatherApp(21.7, 0);
        // A null active network makes the device look offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        broadcast(PeriodicRefreshReceiver.PERIODIC_ALARM_ACTION);
        assertNull(nextService());
        // Starting the service directly with the alarm action while offline sends no update
        // either, so the service makes its own network check and does not rely on the receiver's.
        WeatherClientService.start(app, PeriodicRefreshReceiver.PERIODIC_ALARM_ACTION);
        Host.runServices();
        assertEquals(0, sent(ACTION + "ACTION_UPDATE_WEATHER"));
    }

    @Test
    public void screenOnRefreshesAtMostEveryTenMinutes() {
        placeWidget();
        drainServices();

        // The first screen-on sends one CLICK_REFRESH and shows the spinner.
        broadcast(Intent.ACTION_SCREEN_ON);
        assertEquals(1, sent(ACTION + "CLICK_REFRESH"));
        assertEquals(View.VISIBLE, widget(R.id.progressbar).getVisibility());
        drainServices();
        // A second screen-on at once leaves the count at 1, because ten minutes have not passed.
        broadcast(Intent.ACTION_SCREEN_ON);
        assertEquals(1, sent(ACTION + "CLICK_REFRESH"));

        installWeatherApp(21.7, 0);
        // Ten minutes on: the receiver keeps its last refresh time under "screen_on".
        PreferenceUtils.putLong(app, "screen_on", System.currentTimeMillis() - 10 * 60 * 1000);
        // The stored time is at least 600,000 ms back, so the refresh is due again. With the
        // weather app installed it comes as a data request, and no second CLICK_REFRESH is
        // counted.
        broadcast(Intent.ACTION_SCREEN_ON);
        assertEquals(1, sent(ACTION + "CLICK_REFRESH"));
        assertEquals(REQUEST, nextService());
    }
}
