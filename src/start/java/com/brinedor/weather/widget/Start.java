/*
 * Runs the app end to end under Robolectric and prints what the landing screen and the widget
 * show. It installs a weather answer and a local catalogue server, launches MainActivity through
 * the package's launch intent, and waits for the grid to fill. It then places a widget and calls
 * Host.runServices before reading the widget's views. The catalogue server is stopped once the
 * grid has loaded, because only the landing screen uses it.
 */
package com.brinedor.weather.widget;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.brinedor.weather.ipc.data.WeatherConfig;
import com.brinedor.weather.widget.activity.MainActivity;
import com.brinedor.weather.widget.receiver.WidgetProvider;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Paths;

import stubs.CatalogueServer;
import stubs.Host;
import stubs.WeatherApp;

/**
 * README's start: does the host's part under Robolectric, with the stand-ins, and prints what the
 * landing screen and the widget show.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void run() throws Exception {
        // Unit 0 asks for Celsius.
        WeatherApp.install(WeatherApp.weather("Lisbon", 2, 21.7, "Few clouds", 24.3, 15.5),
                new WeatherConfig(0));
        HttpServer catalogue = CatalogueServer.start(Paths.get("stubs/data/widgets.json"));

        Activity main = Robolectric.buildActivity(MainActivity.class, RuntimeEnvironment.getApplication()
                .getPackageManager().getLaunchIntentForPackage("com.brinedor.weather.widget.mosaic"))
                .setup().get();
        RecyclerView grid = main.findViewById(R.id.recyclerview);
        // Polls up to 100 times with 50 ms sleeps, about five seconds in all, idling the main
        // looper each round so posted results reach the grid.
        for (int i = 0; i < 100 && grid.getChildCount() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        catalogue.stop(0);
        System.out.println("== Landing screen ==");
        show(main.getWindow().getDecorView(), R.id.tv_sucess, R.id.tv_down, R.id.bt, R.id.tv_add);
        for (int i = 0; i < grid.getChildCount(); i++) {
            System.out.println("grid: " + ((TextView) grid.getChildAt(i)).getText());
        }

        AppWidgetManager home = AppWidgetManager.getInstance(main);
        int widgetId = shadowOf(home).createWidget(WidgetProvider.class, R.layout.weather_widget);
        Host.runServices();
        System.out.println("== Widget ==");
        show(shadowOf(home).getViewFor(widgetId),
                R.id.tv_location, R.id.tv_temp, R.id.tv_temp_desc, R.id.tv_temp_max_min);
    }

    private static void show(View screen, int... ids) {
        for (int id : ids) {
            TextView view = screen.findViewById(id);
            // Views that are not VISIBLE print (hidden) instead of their text.
            System.out.println(view.getResources().getResourceEntryName(id) + ": "
                    + (view.getVisibility() == View.VISIBLE ? view.getText() : "(hidden)"));
        }
    }
}
