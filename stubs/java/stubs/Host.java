package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import com.brinedor.weather.widget.service.WeatherClientService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/**
 * Stand-in for the parts of Android that Robolectric leaves out: running the services that the app
 * starts, and delivering package broadcasts to the manifest receivers that match their data.
 */
public final class Host {

    /** Runs each recorded start of WeatherClientService, in order, on one instance. */
    public static void runServices() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        WeatherClientService service = null;
        int startId = 0;
        for (Intent intent; (intent = app.getNextStartedService()) != null; ) {
            if (service == null) {
                service = Robolectric.setupService(WeatherClientService.class);
            }
            // Unlike Android, which posts each start to the main thread, this calls onStartCommand
            // right away, always with flags 0.
            service.onStartCommand(intent, 0, ++startId);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Announces a package added or removed to the receivers that the package manager resolves. */
    public static void packageChanged(String action, String packageName, boolean replacing) {
        Application app = RuntimeEnvironment.getApplication();
        // Unlike Android, the intent has no EXTRA_UID, and the app, not the system, sends it to
        // each matched receiver as an explicit broadcast.
        Intent intent = new Intent(action, Uri.parse("package:" + packageName))
                .putExtra(Intent.EXTRA_REPLACING, replacing);
        for (ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            app.sendBroadcast(new Intent(intent)
                    .setClassName(receiver.activityInfo.packageName, receiver.activityInfo.name));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
