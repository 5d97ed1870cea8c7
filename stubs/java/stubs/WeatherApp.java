/*
 * Imitates the weather app under Robolectric: install registers a launcher activity for the app's
 * package, sets this provider up under the authority of WEATHER_URI and keeps the given weather
 * set and config, which call returns in a Bundle only for the get-weather method.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.brinedor.weather.ipc.data.WeatherConfig;
import com.brinedor.weather.ipc.data.WeatherSetModel;
import com.brinedor.weather.ipc.data.api.WeatherDailyModel;
import com.brinedor.weather.ipc.data.api.WeatherModel;
import com.brinedor.weather.widget.service.WeatherClientService;
import com.brinedor.weather.widget.util.AppUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.Collections;

/**
 * Stand-in for the weather app, another program: installed with a launch activity, it answers the
 * plug-in's request with the weather set and config that the run or test hands it.
 */
public class WeatherApp extends ContentProvider {

    public WeatherSetModel weather;
    public WeatherConfig config;

    public static WeatherApp install(WeatherSetModel weather, WeatherConfig config) {
        ShadowPackageManager packages =
                shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName launcher =
                new ComponentName(AppUtils.MAIN_APP_PACKAGE, AppUtils.MAIN_APP_PACKAGE + ".MainActivity");
        packages.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(launcher, filter);

        WeatherApp app = Robolectric.setupContentProvider(
                WeatherApp.class, WeatherClientService.WEATHER_URI.getAuthority());
        app.weather = weather;
        app.config = config;
        return app;
    }

    /** A weather set as the weather app makes it: degrees Celsius, today's max and min. */
    public static WeatherSetModel weather(
            String city, int iconId, double temp, String desc, double max, double min) {
        return new WeatherSetModel(new WeatherModel(city, iconId, temp, desc), new WeatherDailyModel(
                Collections.singletonList(new WeatherDailyModel.WeatherDailyInfo(max, min))));
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!WeatherClientService.METHOD_GET_WEATHER.equals(method)) {
            return null;
        }
        Bundle answer = new Bundle();
        answer.putParcelable(WeatherClientService.KEY_WEATHER, weather);
        answer.putParcelable(WeatherClientService.KEY_CONFIG, config);
        return answer;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    // The provider's other entries are not asked for.
    @Override
    public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String where, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] args) {
        return 0;
    }
}
