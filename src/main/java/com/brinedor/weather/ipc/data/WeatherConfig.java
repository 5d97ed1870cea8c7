/*
 * Carries the weather app's temperature unit across processes and into preferences as a Parcelable
 * of a single int.
 */
package com.brinedor.weather.ipc.data;

import android.os.Parcel;
import android.os.Parcelable;

/** The weather app's display settings. */
public class WeatherConfig implements Parcelable {

    /** 0 is Celsius, any other value Fahrenheit. */
    private final int temperatureUnit;

    public WeatherConfig(int temperatureUnit) {
        this.temperatureUnit = temperatureUnit;
    }

    public int getTemperatureUnit() {
        return temperatureUnit;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel holds just this int, and createFromParcel reads it from the same place, so
        // any field added later must be written and read in the same order.
        dest.writeInt(temperatureUnit);
    }

    public static final Creator<WeatherConfig> CREATOR = new Creator<WeatherConfig>() {
        @Override
        public WeatherConfig createFromParcel(Parcel in) {
            return new WeatherConfig(in.readInt());
        }

        @Override
        public WeatherConfig[] newArray(int size) {
            return new WeatherConfig[size];
        }
    };
}
