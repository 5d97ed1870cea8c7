/*
 * Watches package add and remove broadcasts for the main weather app package and ignores every
 * other package. A fresh install broadcasts INSTALLED_MAINAPP, which WidgetProvider and an open
 * MainActivity react to, then launches the main app and schedules periodic refresh. A removal
 * broadcasts REMOVE_MAINAPP.
 */
package com.brinedor.weather.widget.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.brinedor.weather.widget.util.AppUtils;
import com.brinedor.weather.widget.util.EventLogger;

public class InstallationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Package broadcasts carry "package:<name>" as data, and getSchemeSpecificPart returns the
        // name. Without data there is nothing to match. An update (replacing) changes nothing.
        if (intent == null || intent.getData() == null
                || intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
            return;
        }

        String action = intent.getAction();
        String packageName = intent.getData().getSchemeSpecificPart();

        switch (action) {
            case Intent.ACTION_PACKAGE_ADDED:
                // Only the main weather package counts; adds of other packages fall through to the
                // break.
                if ("com.brinedor.temperature.weather".equals(packageName)) {
                    EventLogger.logEvent("激活天气主app");
                    WidgetProvider.sendAction(context, "com.brinedor.weather.widget.mosaic.INSTALLED_MAINAPP");

                    // Install state is checked again through AppUtils before launching or
                    // scheduling anything.
                    if (AppUtils.isMainAppInstalled(context)) {
                        PackageManager packageManager = context.getPackageManager();
                        try {
                            // getLaunchIntentForPackage returns null when the package has no
                            // launcher activity; addFlags then throws, and the catch skips the
                            // launch while the scheduling below still runs.
                            Intent launchIntent = packageManager.getLaunchIntentForPackage("com.brinedor.temperature.weather");
                            // NEW_TASK is required to start an activity from a receiver's context;
                            // CLEAR_TOP and SINGLE_TOP reuse an existing instance at the top of
                            // the task instead of stacking another.
                            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            context.startActivity(launchIntent);
                        } catch (Exception e) {
                        }

                        PeriodicRefreshReceiver.schedulePeriodicRefresh(context);
                    }
                }

                break;
            case Intent.ACTION_PACKAGE_REMOVED:
                if ("com.brinedor.temperature.weather".equals(packageName)) {
                    EventLogger.logEvent("移除主天气app");
                    WidgetProvider.sendAction(context, "com.brinedor.weather.widget.mosaic.REMOVE_MAINAPP");
                }
                break;
        }
    }
}
