/*
 * Reads and writes the private preferences file that holds the app's longs and parcelled objects.
 * A Parcelable is turned into its raw parcel bytes and stored as one Base64 string, then read back
 * through the creator the caller passes.
 */
package com.brinedor.weather.widget.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

public final class PreferenceUtils {

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("mosaic", Context.MODE_PRIVATE);
    }

    public static long getLong(Context context, String key, long defaultValue) {
        return preferences(context).getLong(key, defaultValue);
    }

    public static void putLong(Context context, String key, long value) {
        preferences(context).edit().putLong(key, value).apply();
    }

    /** Keeps the value as its parcel, in Base64. */
    public static void putParcelable(Context context, String key, Parcelable value) {
        Parcel parcel = Parcel.obtain();
        // Only the fields are written, with no class name, so the reader must pass the matching
        // creator.
        value.writeToParcel(parcel, 0);
        String data = Base64.encodeToString(parcel.marshall(), Base64.NO_WRAP);
        parcel.recycle();
        preferences(context).edit().putString(key, data).apply();
    }

    /** Null when nothing is kept under the key. */
    public static <T> T getParcelable(Context context, String key, Parcelable.Creator<T> creator) {
        String data = preferences(context).getString(key, null);
        if (data == null) {
            return null;
        }
        byte[] bytes = Base64.decode(data, Base64.NO_WRAP);
        Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(bytes, 0, bytes.length);
            // unmarshall leaves the position at the end of the data; rewinding lets the creator
            // read from the first field.
            parcel.setDataPosition(0);
            return creator.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }
}
