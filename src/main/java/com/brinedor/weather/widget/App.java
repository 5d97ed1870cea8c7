/*
 * Keeps the Application instance for static access, listens for the screen turning on and off from
 * startup, and stores the last WeatherConfig in the shared preferences file.
 */
package com.brinedor.weather.widget;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;

import com.brinedor.weather.ipc.data.WeatherConfig;
import com.brinedor.weather.widget.receiver.ScreenListenerReceiver;
import com.brinedor.weather.widget.util.PreferenceUtils;

public class App extends Application {

    /**
     * Lives in the same preferences file as WeatherDataManager's weather key, so the two must stay
     * distinct.
     */
    private static final String KEY_CONFIG = "weather_config";

    private static App instance;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so that RefreshSwitch and the service can reach the app through getInstance;
        // it is null until onCreate runs.
        instance = this;
        // SCREEN_ON and SCREEN_OFF reach only receivers registered at run time.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(new ScreenListenerReceiver(), filter);
    }

    /** The last config received from the weather app, kept across restarts; null before it. */
    public WeatherConfig getWeatherConfig() {
        return PreferenceUtils.getParcelable(this, KEY_CONFIG, WeatherConfig.CREATOR);
    }

    public void saveWeatherConfig(WeatherConfig config) {
        PreferenceUtils.putParcelable(this, KEY_CONFIG, config);
    }
}
