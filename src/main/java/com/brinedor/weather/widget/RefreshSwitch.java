/*
 * Reads the refresh flag from resources on every call, so App.onCreate must already have run.
 */
package com.brinedor.weather.widget;

/**
 * The on/off switch of background refreshes: the setting refresh_enabled, shipped on.
 */
public final class RefreshSwitch {

    public static boolean isEnabled() {
        return App.getInstance().getResources().getBoolean(R.bool.refresh_enabled);
    }
}
