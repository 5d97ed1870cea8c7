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

import java.io.FileReader;
import java.nio.file.Paths;
import java.util.Properties;

import stubs.CatalogueServer;
import stubs.Host;
import stubs.WeatherApp;

/**
 * README's start: does the host's part under Robolectric (the weather app's stand-in installed
 * with the sample weather, the catalogue served, the launcher, a home screen, the services) and
 * prints what the landing screen and the widget show.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void run() throws Exception {
        Properties sample = new Properties();
        try (FileReader in = new FileReader("stubs/data/weather.properties")) {
            sample.load(in);
        }
        WeatherApp.install(WeatherApp.weather(sample.getProperty("city"),
                        Integer.parseInt(sample.getProperty("icon")), number(sample, "temp"),
                        sample.getProperty("desc"), number(sample, "max"), number(sample, "min")),
                new WeatherConfig(Integer.parseInt(sample.getProperty("unit"))));
        HttpServer catalogue = CatalogueServer.start(Paths.get("stubs/data/widgets.json"));

        Activity main = Robolectric.buildActivity(MainActivity.class, RuntimeEnvironment.getApplication()
                .getPackageManager().getLaunchIntentForPackage("com.brinedor.weather.widget.mosaic"))
                .setup().get();
        RecyclerView grid = main.findViewById(R.id.recyclerview);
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

    private static double number(Properties sample, String key) {
        return Double.parseDouble(sample.getProperty(key));
    }

    private static void show(View screen, int... ids) {
        for (int id : ids) {
            TextView view = screen.findViewById(id);
            System.out.println(view.getResources().getResourceEntryName(id) + ": "
                    + (view.getVisibility() == View.VISIBLE ? view.getText() : "(hidden)"));
        }
    }
}
