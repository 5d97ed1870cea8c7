/*
 * Writes analytics events to the Android log at info level under one tag.
 */
package com.brinedor.weather.widget.util;

import android.util.Log;

/**
 * The plug-in's analytics: each event is written to the Android log.
 */
public final class EventLogger {

    private static final String TAG = "EventLogger";

    public static void logEvent(String event) {
        Log.i(TAG, event);
    }

    public static void logEvent(String category, String action, String label) {
        // For example, widget, click, refresh logs widget / click / refresh.
        Log.i(TAG, category + " / " + action + " / " + label);
    }
}
