/*
 * Runs each widget and alarm action as a started command. Weather requests go to the weather app's
 * provider through ContentResolver.call, and the answer is saved and rebroadcast to the widget.
 * Clicks are either passed to WidgetProvider or launch the weather app or a local activity.
 * Nothing binds to the service, and each command finishes inside onStartCommand, so no state is
 * kept between commands.
 */
package com.brinedor.weather.widget.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;

import com.brinedor.weather.WeatherDataManager;
import com.brinedor.weather.ipc.data.WeatherConfig;
import com.brinedor.weather.ipc.data.WeatherSetModel;
import com.brinedor.weather.widget.App;
import com.brinedor.weather.widget.RefreshSwitch;
import com.brinedor.weather.widget.activity.MainActivity3;
import com.brinedor.weather.widget.receiver.PeriodicRefreshReceiver;
import com.brinedor.weather.widget.receiver.WidgetProvider;
import com.brinedor.weather.widget.util.AppUtils;

/**
 * Asks the weather app for its weather and hands it to the widget, and carries out the widget's
 * clicks.
 */
public class WeatherClientService extends Service {

    /** The request: ContentResolver.call on the weather app's provider; the answer's keys. */
    public static final Uri WEATHER_URI = Uri.parse("content://com.brinedor.temperature.weather.plugin");
    public static final String METHOD_GET_WEATHER = "getWeather";
    public static final String KEY_WEATHER = "weather";
    public static final String KEY_CONFIG = "config";

    private static final String ACTION_REQUEST =
            "com.brinedor.weather.widget.mosaicservice.REQUEST_WEATHER_DAT";
    private static final String CLICK_REFRESH = "com.brinedor.weather.widget.mosaic.CLICK_REFRESH";

    /**
     * Every command comes in through here, and the action string chooses the branch in
     * onStartCommand.
     */
    public static void start(Context context, String action) {
        context.startService(new Intent(context, WeatherClientService.class).setAction(action));
    }

    public static void stop(Context context) {
        context.stopService(new Intent(context, WeatherClientService.class));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        switch (intent.getAction()) {
            case PeriodicRefreshReceiver.PERIODIC_ALARM_ACTION:
                // Periodic alarms are dropped when refreshes are off or no network is connected;
                // otherwise they fall through into the request below.
                if (!RefreshSwitch.isEnabled() || !AppUtils.isNetworkAvailable(this)) {
                    break;
                }
                // The alarm asks for data as a request does.
            case ACTION_REQUEST:
                requestWeather();
                break;
            case CLICK_REFRESH:
                // The refresh click goes straight back to the widget provider instead of fetching
                // here.
                WidgetProvider.sendAction(this, CLICK_REFRESH);
                break;
            case "com.brinedor.weather.widget.mosaic.CLICK_WIDGET":
                if (AppUtils.isMainAppInstalled(this)) {
                    openMainApp();
                } else {
                    // A service has no task of its own, so activities started from it need
                    // FLAG_ACTIVITY_NEW_TASK.
                    startActivity(new Intent(this, MainActivity3.class)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
                break;
            case "com.brinedor.weather.widget.mosaic.CLICK_SETTING":
                openMainApp();
                break;
            default:
                break;
        }
        // The system does not restart the service after killing it; the next alarm or click starts
        // it again.
        return START_NOT_STICKY;
    }

    private void openMainApp() {
        // This is null when the package is absent or has no launcher entry, and then the tap does
        // nothing.
        Intent launch = getPackageManager().getLaunchIntentForPackage(AppUtils.MAIN_APP_PACKAGE);
        if (launch != null) {
            startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /** Keeps the weather app's answer and sends it to the widget; without one, nothing is sent. */
    private void requestWeather() {
        if (!AppUtils.isMainAppInstalled(this)) {
            return;
        }
        Bundle answer = getContentResolver().call(WEATHER_URI, METHOD_GET_WEATHER, null, null);
        // A null answer ends the request with nothing saved or sent.
        if (answer == null) {
            return;
        }
        // The Bundle comes from another process, and without this loader getParcelable cannot find
        // the weather model classes.
        answer.setClassLoader(getClassLoader());
        WeatherSetModel weather = answer.getParcelable(KEY_WEATHER);
        WeatherConfig config = answer.getParcelable(KEY_CONFIG);
        if (weather == null || config == null) {
            return;
        }
        // The config is saved before the broadcast, so anything reacting to it finds both the new
        // weather and its unit in preferences.
        App.getInstance().saveWeatherConfig(config);
        WeatherDataManager.getInstance(this).saveWeather(weather);
        sendBroadcast(new Intent("com.brinedor.weather.widget.mosaic.ACTION_UPDATE_WEATHER")
                .putExtra("INTENT_KEY_DATA", weather));
    }
}
