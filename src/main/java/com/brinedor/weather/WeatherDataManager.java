/*
 * Loads the widget catalogue over HTTP and keeps the last weather set in the shared preferences
 * file, through one instance per application context. getWidgets wraps fetchWidgets in a deferred
 * Observable, so nothing is fetched until something subscribes, and the fetch runs on whichever
 * scheduler it subscribes on. saveWeather and getCachedWeather use the same key, so what the
 * service saves is what a later read returns, even after a restart.
 */
package com.brinedor.weather;

import android.content.Context;

import com.brinedor.weather.api.model.WidgetsBean;
import com.brinedor.weather.ipc.data.WeatherSetModel;
import com.brinedor.weather.widget.R;
import com.brinedor.weather.widget.util.PreferenceUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import rx.Observable;

/**
 * The plug-in's data: the widget catalogue, fetched over HTTP, and the last weather received.
 */
public class WeatherDataManager {

    private static final String KEY_WEATHER = "weather_set";

    private static WeatherDataManager instance;

    private final Context context;

    WeatherDataManager(Context context) {
        // Only the application context is kept, so the shared instance never holds an activity
        // alive.
        this.context = context.getApplicationContext();
    }

    /** One instance for the application. */
    public static synchronized WeatherDataManager getInstance(Context context) {
        // The instance is rebuilt when a different application context arrives; otherwise every
        // caller shares one.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new WeatherDataManager(context);
        }
        return instance;
    }

    /**
     * Fetches the catalogue, a JSON array of {"name", "package"}, from the address in the setting
     * widgets_url when subscribed. A failed load ends in onError.
     */
    public Observable<List<WidgetsBean>> getWidgets() {
        // fromCallable runs fetchWidgets again on each subscription and turns any exception it
        // throws into onError.
        return Observable.fromCallable(this::fetchWidgets);
    }

    private List<WidgetsBean> fetchWidgets() throws IOException, JSONException {
        HttpURLConnection connection =
                (HttpURLConnection) new URL(context.getString(R.string.widgets_url)).openConnection();
        try (InputStream in = connection.getInputStream()) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // body as one token.
            JSONArray array = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            List<WidgetsBean> widgets = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                // A missing name becomes the empty string and a missing package becomes null.
                widgets.add(new WidgetsBean(item.optString("name"), item.optString("package", null)));
            }
            return widgets;
        } finally {
            connection.disconnect();
        }
    }

    /** The last weather received, kept across restarts; null before the first. */
    public WeatherSetModel getCachedWeather() {
        return PreferenceUtils.getParcelable(context, KEY_WEATHER, WeatherSetModel.CREATOR);
    }

    public void saveWeather(WeatherSetModel weatherSetModel) {
        PreferenceUtils.putParcelable(context, KEY_WEATHER, weatherSetModel);
    }
}
