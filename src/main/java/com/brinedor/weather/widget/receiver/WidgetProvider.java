/*
 * Drives the weather widget: it paints current and daily weather, swaps the refresh icon for a
 * spinner during a refresh, and changes the corner icon and click targets as the main weather app
 * is installed or removed. Standard widget callbacks handle the lifecycle: enabling and updating
 * schedule the periodic refresh, updating also paints cached weather, and disabling stops
 * WeatherClientService and cancels the alarm. Custom actions arrive through onReceive, sent by
 * other receivers via sendAction. Every click target is a PendingIntent that starts
 * WeatherClientService with its own action.
 */
package com.brinedor.weather.widget.receiver;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import com.brinedor.weather.WeatherDataManager;
import com.brinedor.weather.ipc.data.WeatherConfig;
import com.brinedor.weather.ipc.data.WeatherSetModel;
import com.brinedor.weather.ipc.data.api.WeatherDailyModel;
import com.brinedor.weather.ipc.data.api.WeatherModel;
import com.brinedor.weather.widget.App;
import com.brinedor.weather.widget.R;
import com.brinedor.weather.widget.util.AppUtils;
import com.brinedor.weather.widget.util.EventLogger;
import com.brinedor.weather.widget.service.WeatherClientService;

import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Home-screen widget. Every update is partial, so it keeps what the others set, and goes to all
 * the instances of the ComponentName.
 */
public class WidgetProvider extends AppWidgetProvider {

    /**
     * Sends a bare implicit broadcast with no extras; failures are printed and not rethrown, so
     * callers carry on.
     */
    public static void sendAction(Context context, String action) {
        try {
            Intent intent = new Intent(action);
            context.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super dispatches the standard widget actions to onUpdate, onEnabled and the other
        // callbacks; those actions then reach the default branch below.
        super.onReceive(context, intent);

        switch (intent.getAction()) {
            case "com.brinedor.weather.widget.mosaic.CLICK_REFRESH":
                EventLogger.logEvent("点击刷新按钮");
                showRefreshingState(context);
                break;
            case "com.brinedor.weather.widget.mosaic.ACTION_UPDATE_WEATHER":
                // The weather arrives as a parcelable under "INTENT_KEY_DATA"; a missing extra
                // yields null, which updateWidgetViews ignores.
                WeatherSetModel weatherSetModel = intent.getParcelableExtra("INTENT_KEY_DATA");
                updateWidgetViews(context, -1, weatherSetModel);
                break;
            case "com.brinedor.weather.widget.mosaic.INSTALLED_MAINAPP":
                // With the main app present, the corner icon becomes the settings icon and opens
                // settings through the service.
                showSettingIcon(context);
                bindBackgroundClick(context);
                break;
            case "com.brinedor.weather.widget.mosaic.REMOVE_MAINAPP":
                // Without the main app the corner shows the logo; both the corner and the
                // background send CLICK_WIDGET.
                showLogoIcon(context);
                bindBackgroundClickSafe(context);
                break;
            default:
                break;
        }
    }


    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        // Scheduling also starts an immediate weather request, so fresh data follows the cached
        // paint below.
        PeriodicRefreshReceiver.schedulePeriodicRefresh(context);

        WeatherDataManager dataManager = WeatherDataManager.getInstance(context);

        WeatherSetModel weatherSetModel = dataManager.getCachedWeather();
        // Paints the last cached weather so the widget isn't blank while that request runs; with
        // no cache nothing is drawn.
        if (weatherSetModel != null) {
            updateWidgetViews(context, 0, weatherSetModel);
        }
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);

        EventLogger.logEvent("添加桌面小部件");

        // Runs when the first widget instance is placed.
        PeriodicRefreshReceiver.schedulePeriodicRefresh(context);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onDisabled(Context context) {
        EventLogger.logEvent("移除桌面小部件");
        // Runs when the last instance is removed: the service is stopped and the alarm cancelled,
        // so no refresh continues for a widget no longer shown.
        WeatherClientService.stop(context);
        PeriodicRefreshReceiver.cancelPeriodicRefresh(context);
        super.onDisabled(context);
    }

    private void showRefreshingState(final Context context) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.weather_widget);
        ComponentName theWidget = new ComponentName(context, WidgetProvider.class);

        // Only these two views are set; the partial update leaves the weather content as it is.
        remoteViews.setViewVisibility(R.id.iv_refresh, View.GONE);
        remoteViews.setViewVisibility(R.id.progressbar, View.VISIBLE);

        // Starts the actual refresh: an immediate request plus a fresh 30-minute alarm.
        PeriodicRefreshReceiver.schedulePeriodicRefresh(context);

        // A new Timer per click restores the refresh icon after 5000 ms, whether or not data
        // arrived; if weather lands sooner, updateWidgetViews hides the spinner itself. The task
        // cancels its Timer so the timer's thread ends after one run.
        final Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // Built from a fresh RemoteViews inside the task so it doesn't share the instance
                // sent below.
                RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.weather_widget);
                rv.setViewVisibility(R.id.iv_refresh, View.VISIBLE);
                rv.setViewVisibility(R.id.progressbar, View.GONE);

                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(theWidget), rv);
                timer.cancel();
            }
        };

        timer.schedule(task, 5000);

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // Sent after the task is scheduled, so the spinner shows at once and the task reverts it
        // 5000 ms later.
        appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(theWidget), remoteViews);
    }

    public void updateWidgetViews(Context context, int appWidgetId, WeatherSetModel weatherSetModel) {
        // Returns without touching the widget when the set, its current weather or the app's
        // config is missing.
        if (weatherSetModel == null) {
            return;
        }

        WeatherModel weatherModel = weatherSetModel.getWeatherModel();
        if (weatherModel == null) {
            return;
        }

        WeatherConfig weatherConfig = App.getInstance().getWeatherConfig();
        if (weatherConfig == null) {
            return;
        }

        ComponentName theWidget = new ComponentName(context, WidgetProvider.class);
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.weather_widget);
        remoteViews.setViewVisibility(R.id.iv_refresh, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.progressbar, View.GONE);
        remoteViews.setTextViewText(R.id.tv_location, weatherModel.getCity());
        // The icon id maps through getWeatherIconRes; unknown ids fall back to the clear icon.
        remoteViews.setImageViewResource(R.id.iv_icon, getWeatherIconRes(weatherModel.getWeatherIconID()));

        // Unit 0 selects getCurrentTemp, any other value the Fah reading. The int cast truncates
        // toward zero, so 21.7 shows "21°" and -3.6 shows "-3°". Locale.ENGLISH keeps ASCII digits
        // in every device locale.
        if (weatherConfig.getTemperatureUnit() == 0) {
            remoteViews.setTextViewText(R.id.tv_temp, String.format(Locale.ENGLISH, "%d°", (int)weatherModel.getCurrentTemp()));
        } else {
            remoteViews.setTextViewText(R.id.tv_temp, String.format(Locale.ENGLISH, "%d°", (int)weatherModel.getCurrentTempFah()));
        }

        remoteViews.setTextViewText(R.id.tv_temp_desc, weatherModel.getWeatherDesc());

        // bindActions pushes its own updates for the corner icon and background click right away,
        // and adds the refresh click to this RemoteViews.
        bindActions(context, remoteViews);

        WeatherDailyModel weatherDailyModel = weatherSetModel.getDailyModel();
        if (weatherDailyModel != null) {
            List<WeatherDailyModel.WeatherDailyInfo> dailyInfoList = weatherDailyModel.getWeathers();

            if (dailyInfoList != null && !dailyInfoList.isEmpty()) {
                // Only the first daily entry is shown, as max/min: 25.9 and 14.2 become "25°/14°".
                // With no daily data the partial update leaves the previous max/min text in place.
                WeatherDailyModel.WeatherDailyInfo weatherDailyInfo = dailyInfoList.get(0);
                if (weatherConfig.getTemperatureUnit() == 0) {
                    remoteViews.setTextViewText(R.id.tv_temp_max_min, String.format(Locale.ENGLISH, "%d°/%d°", (int)weatherDailyInfo.getTempMax(), (int)weatherDailyInfo.getTempMin()));
                } else {
                    remoteViews.setTextViewText(R.id.tv_temp_max_min, String.format(Locale.ENGLISH, "%d°/%d°", (int)weatherDailyInfo.getTempMaxFah(), (int)weatherDailyInfo.getTempMinFah()));
                }
            }
        }

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // Pushed last, after bindActions has already sent its separate icon and click updates.
        appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(theWidget), remoteViews);
    }

    public int getWeatherIconRes(int index) {
        // Default for 0, negatives and anything above 19.
        int iconRes = R.mipmap.clear;
        // Several ids share an image: 2 and 4 give fewclouds, 3 and 5 nt_fewclouds, 6 and 7
        // clouds, 8 and 9 fog, and 11, 13 and 19 moderaterain.
        switch (index) {
            case 1:
                iconRes = R.mipmap.nt_clear;
                break;
            case 2:
                iconRes = R.mipmap.fewclouds;
                break;
            case 3:
                iconRes = R.mipmap.nt_fewclouds;
                break;
            case 4:
                iconRes = R.mipmap.fewclouds;
                break;
            case 5:
                iconRes = R.mipmap.nt_fewclouds;
                break;
            case 6:
                iconRes = R.mipmap.clouds;
                break;
            case 7:
                iconRes = R.mipmap.clouds;
                break;
            case 8:
                iconRes = R.mipmap.fog;
                break;
            case 9:
                iconRes = R.mipmap.fog;
                break;
            case 10:
                iconRes = R.mipmap.hazy;
                break;
            case 11:
                iconRes = R.mipmap.moderaterain;
                break;
            case 12:
                iconRes = R.mipmap.lightrain;
                break;
            case 13:
                iconRes = R.mipmap.moderaterain;
                break;
            case 14:
                iconRes = R.mipmap.heavyrain;
                break;
            case 15:
                iconRes = R.mipmap.snow;
                break;
            case 16:
                iconRes = R.mipmap.tstorms;
                break;
            case 17:
                iconRes = R.mipmap.sleet;
                break;
            case 18:
                iconRes = R.mipmap.flurries;
                break;
            case 19:
                iconRes = R.mipmap.moderaterain;
                break;
            default:
                break;
        }
        return iconRes;
    }

    public void showLogoIcon(Context context) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.weather_widget);
        remoteViews.setImageViewResource(R.id.iv_setting, R.mipmap.weather_logo);
        try{
            // Every PendingIntent here uses request code 0. They stay distinct because their
            // actions differ (CLICK_WIDGET, CLICK_SETTING, CLICK_REFRESH), and FLAG_UPDATE_CURRENT
            // reuses the existing one for the same action.
            remoteViews.setOnClickPendingIntent(R.id.iv_setting, PendingIntent.getService(context, 0,
                    new Intent(context, WeatherClientService.class)
                            .setAction("com.brinedor.weather.widget.mosaic.CLICK_WIDGET"),
                    PendingIntent.FLAG_UPDATE_CURRENT));
        }catch (Exception e){
            e.printStackTrace();
        }

        ComponentName theWidget = new ComponentName(context, WidgetProvider.class);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(theWidget), remoteViews);
    }

    public void showSettingIcon(Context context) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.weather_widget);
        remoteViews.setImageViewResource(R.id.iv_setting, R.mipmap.icon_setting);
        // Settings clicks go to the service as CLICK_SETTING; unlike showLogoIcon, this binding
        // has no try/catch, so an exception reaches the caller.
        remoteViews.setOnClickPendingIntent(R.id.iv_setting, PendingIntent.getService(context, 0,
                new Intent(context, WeatherClientService.class)
                        .setAction("com.brinedor.weather.widget.mosaic.CLICK_SETTING"),
                PendingIntent.FLAG_UPDATE_CURRENT));

        ComponentName theWidget = new ComponentName(context, WidgetProvider.class);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(theWidget), remoteViews);
    }

    /**
     * Same binding as bindBackgroundClick, but a failure while building the PendingIntent is
     * printed instead of propagated; used when the main app is absent.
     */
    public void bindBackgroundClickSafe(Context context) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.weather_widget);
        try {
            remoteViews.setOnClickPendingIntent(R.id.re_backgroud, PendingIntent.getService(context, 0,
                    new Intent(context, WeatherClientService.class)
                            .setAction("com.brinedor.weather.widget.mosaic.CLICK_WIDGET"),
                    PendingIntent.FLAG_UPDATE_CURRENT));
        } catch (Exception e) {
            e.printStackTrace();
        }
        ComponentName theWidget = new ComponentName(context, WidgetProvider.class);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(theWidget), remoteViews);
    }

    public void bindBackgroundClick(Context context) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.weather_widget);
        remoteViews.setOnClickPendingIntent(R.id.re_backgroud, PendingIntent.getService(context, 0,
                new Intent(context, WeatherClientService.class)
                        .setAction("com.brinedor.weather.widget.mosaic.CLICK_WIDGET"),
                PendingIntent.FLAG_UPDATE_CURRENT));

        ComponentName theWidget = new ComponentName(context, WidgetProvider.class);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(theWidget), remoteViews);
    }

    private void bindActions(Context context, RemoteViews remoteViews) {
        // Icon and background are chosen from the install state read now, not from the broadcasts,
        // so each weather paint sets them to match.
        if (!AppUtils.isMainAppInstalled(context)) {
            showLogoIcon(context);
        } else {
            showSettingIcon(context);
        }

        if (!AppUtils.isMainAppInstalled(context)) {
            bindBackgroundClickSafe(context);
        } else {
            bindBackgroundClick(context);
        }

        // The refresh click goes to the service as CLICK_REFRESH; it is attached to the caller's
        // RemoteViews and takes effect when the caller sends it.
        Intent refreshIntent = new Intent(context, WeatherClientService.class);
        refreshIntent.setAction("com.brinedor.weather.widget.mosaic.CLICK_REFRESH");
        remoteViews.setOnClickPendingIntent(R.id.iv_refresh,
                PendingIntent.getService(context,
                        0,
                        refreshIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT));
    }
}
