/*
 * Robolectric tests of what the widget draws and does on a click. A test installs the weather app
 * with one weather set and unit, places the widget, and calls Host.runServices so that the queued
 * service starts fetch the weather and redraw the widget. It then reads the drawn text and images,
 * the cache in WeatherDataManager, and the activities and services that were started.
 */
package com.brinedor.weather.widget;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;

import com.brinedor.weather.WeatherDataManager;
import com.brinedor.weather.widget.activity.MainActivity3;
import com.brinedor.weather.widget.receiver.WidgetProvider;
import com.brinedor.weather.widget.service.WeatherClientService;
import com.brinedor.weather.widget.util.AppUtils;

import org.junit.Test;

import stubs.Host;
import stubs.WeatherApp;

public class WidgetTest extends AppTest {

    /**
     * Runs the queued service starts after the click, so that a start caused by the click is
     * handled before the test checks anything.
     */
    private void click(int id) {
        widget(id).performClick();
        Host.runServices();
    }

    @Test
    public void requestDrawsWeatherAndKeepsIt() {
        installWeatherApp(21.7, 0);
        placeWidget();
        // Placing the widget only queues the service, and nothing is drawn until the queued starts
        // run.
        Host.runServices();

        assertEquals("Lisbon", text(R.id.tv_location));
        assertEquals(R.mipmap.fewclouds, image(R.id.iv_icon));
        // 21.7 is drawn as 21, cut rather than rounded.
        assertEquals("21°", text(R.id.tv_temp));
        assertEquals("Few clouds", text(R.id.tv_temp_desc));
        assertEquals("24°/-3°", text(R.id.tv_temp_max_min));
        // The fetched weather is also kept in WeatherDataManager's cache.
        assertEquals("Lisbon",
                WeatherDataManager.getInstance(app).getCachedWeather().getWeatherModel().getCity());
        // Unit 0 from the weather app's config is stored on App.
        assertEquals(0, App.getInstance().getWeatherConfig().getTemperatureUnit());
    }

    @Test
    public void fahrenheitUnitDrawsFahrenheitCutTowardZero() {
        installWeatherApp(-21.7, 1);
        placeWidget();
        Host.runServices();

        // -21.7 × 9/5 + 32 = -7.06, drawn as -7. Cutting toward zero gives this, where rounding
        // down would give -8.
        assertEquals("-7°", text(R.id.tv_temp));
        assertEquals("75°/25°", text(R.id.tv_temp_max_min));
    }

    @Test
    public void widgetPlacedLaterDrawsCachedWeather() {
        installWeatherApp(21.7, 0);
        WeatherClientService.start(app, REQUEST);
        Host.runServices();

        // No services run after placing the widget, so the city comes from the weather cached by
        // the earlier request.
        placeWidget();
        assertEquals("Lisbon", text(R.id.tv_location));
    }

    @Test
    public void withoutWeatherAppRequestSendsNothing() {
        placeWidget();
        Host.runServices();

        assertEquals(0, sent(ACTION + "ACTION_UPDATE_WEATHER"));
        // With no weather app, nothing is sent and nothing is cached.
        assertNull(WeatherDataManager.getInstance(app).getCachedWeather());
    }

    @Test
    public void clicksWithWeatherAppOpenItAndRefresh() {
        WeatherApp weatherApp = installWeatherApp(21.7, 0);
        placeWidget();
        Host.runServices();
        // The class name of the weather app's launch activity, which each click below is expected
        // to open.
        String launcher = app.getPackageManager()
                .getLaunchIntentForPackage(AppUtils.MAIN_APP_PACKAGE).getComponent().getClassName();

        assertEquals(R.mipmap.icon_setting, image(R.id.iv_setting));
        click(R.id.re_backgroud);
        assertEquals(launcher, nextActivity());
        click(R.id.iv_setting);
        assertEquals(launcher, nextActivity());
        // Without an answer the spinner stays until the provider's timer.
        weatherApp.weather = null;
        // The request gets no weather back, so the spinner shows, the refresh button hides and the
        // old city stays on screen.
        click(R.id.iv_refresh);
        assertEquals(VISIBLE, widget(R.id.progressbar).getVisibility());
        assertEquals(GONE, widget(R.id.iv_refresh).getVisibility());
        assertEquals("Lisbon", text(R.id.tv_location));
    }

    @Test
    public void clickWithoutWeatherAppOpensIntro() {
        placeWidget();
        // The removal broadcast alone switches the setting icon to the logo, so a tap on it then
        // opens the intro activity instead.
        broadcast(ACTION + "REMOVE_MAINAPP");

        assertEquals(R.mipmap.weather_logo, image(R.id.iv_setting));
        click(R.id.iv_setting);
        assertEquals(MainActivity3.class.getName(), nextActivity());
    }

    @Test
    public void removingLastWidgetStopsServiceAndAlarm() {
        placeWidget();
        // Placing the widget arms the periodic alarm.
        assertEquals(1, alarms().size());
        // The DISABLED broadcast is sent straight to WidgetProvider, and idle() delivers it on the
        // main looper.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED)
                .setClass(app, WidgetProvider.class));
        idle();

        // Removing the last widget both stops WeatherClientService and cancels the alarm.
        assertEquals(WeatherClientService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(alarms().isEmpty());
    }
}
