/*
 * Gives the widget tests shared helpers built on Robolectric shadows. They cover broadcasting and
 * idling the main looper, installing a weather answer, and placing a widget and reading its views.
 * They also report the broadcasts, services, activities and alarms the app produced.
 */
package com.brinedor.weather.widget;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinedor.weather.ipc.data.WeatherConfig;
import com.brinedor.weather.widget.receiver.WidgetProvider;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

import stubs.WeatherApp;

/** What the tests share: the app, a widget on the home screen, and what the app sent. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    static final String ACTION = "com.brinedor.weather.widget.mosaic.";
    /**
     * This is the same action string as WeatherClientService's request action, which is private
     * there.
     */
    static final String REQUEST = "com.brinedor.weather.widget.mosaicservice.REQUEST_WEATHER_DAT";
    /**
     * Must equal WidgetAdapter's store address for the weather app, referrer included.
     */
    static final String STORE_PAGE =
            "market://details?id=com.brinedor.temperature.weather&referrer=utm_source%3DPlugin_mosaic";

    final Application app = RuntimeEnvironment.getApplication();
    private int widgetId;

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    void broadcast(String action) {
        app.sendBroadcast(new Intent(action));
        // Idling runs the receivers before the caller asserts; without it they would still be
        // queued.
        idle();
    }

    static WeatherApp installWeatherApp(double temp, int unit) {
        // Unit 0 selects Celsius and any other value Fahrenheit, as WeatherConfig reads it.
        return WeatherApp.install(WeatherApp.weather("Lisbon", 2, temp, "Few clouds", 24.3, -3.8),
                new WeatherConfig(unit));
    }

    void placeWidget() {
        widgetId = shadowOf(AppWidgetManager.getInstance(app))
                .createWidget(WidgetProvider.class, R.layout.weather_widget);
    }

    View widget(int id) {
        // placeWidget must have run first, because widgetId is set only there.
        return shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId).findViewById(id);
    }

    String text(int id) {
        return ((TextView) widget(id)).getText().toString();
    }

    int image(int id) {
        // Returns the resource id the shown drawable was created from, so tests can compare icons
        // by id.
        return shadowOf(((ImageView) widget(id)).getDrawable()).getCreatedFromResId();
    }

    int sent(String action) {
        int count = 0;
        // Counts every matching broadcast sent since the test began, not only the latest one.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            count += action.equals(intent.getAction()) ? 1 : 0;
        }
        return count;
    }

    String nextService() {
        // Each call takes one service from the queue, so repeated calls walk through the starts in
        // order; null means none is left.
        Intent started = shadowOf(app).getNextStartedService();
        return started == null ? null : started.getAction();
    }

    String nextActivity() {
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }
}
