/*
 * Holds the daily forecast as a list of max and min pairs in Celsius, gives each pair Fahrenheit
 * getters, and parcels the whole list so it can travel inside WeatherSetModel.
 */
package com.brinedor.weather.ipc.data.api;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/** The daily forecast, today first, in Celsius. */
public class WeatherDailyModel implements Parcelable {

    private final List<WeatherDailyInfo> weathers;

    public WeatherDailyModel(List<WeatherDailyInfo> weathers) {
        this.weathers = weathers;
    }

    public List<WeatherDailyInfo> getWeathers() {
        return weathers;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeTypedList writes the item count and then each item's fields without class names,
        // which is why the reader passes WeatherDailyInfo.CREATOR instead of a class loader.
        dest.writeTypedList(weathers);
    }

    public static final Creator<WeatherDailyModel> CREATOR = new Creator<WeatherDailyModel>() {
        @Override
        public WeatherDailyModel createFromParcel(Parcel in) {
            return new WeatherDailyModel(in.createTypedArrayList(WeatherDailyInfo.CREATOR));
        }

        @Override
        public WeatherDailyModel[] newArray(int size) {
            return new WeatherDailyModel[size];
        }
    };

    public static class WeatherDailyInfo implements Parcelable {

        private final double tempMax;
        private final double tempMin;

        public WeatherDailyInfo(double tempMax, double tempMin) {
            this.tempMax = tempMax;
            this.tempMin = tempMin;
        }

        public double getTempMax() {
            return tempMax;
        }

        public double getTempMin() {
            return tempMin;
        }

        public double getTempMaxFah() {
            // Converts on every call through WeatherModel.toFahrenheit; a max of 24.3 gives about
            // 75.74.
            return WeatherModel.toFahrenheit(tempMax);
        }

        public double getTempMinFah() {
            // A min of -3.8 gives about 25.16.
            return WeatherModel.toFahrenheit(tempMin);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeDouble(tempMax);
            dest.writeDouble(tempMin);
        }

        public static final Creator<WeatherDailyInfo> CREATOR = new Creator<WeatherDailyInfo>() {
            @Override
            public WeatherDailyInfo createFromParcel(Parcel in) {
                // The first readDouble becomes tempMax because arguments evaluate left to right,
                // matching the write order of max, then min.
                return new WeatherDailyInfo(in.readDouble(), in.readDouble());
            }

            @Override
            public WeatherDailyInfo[] newArray(int size) {
                return new WeatherDailyInfo[size];
            }
        };
    }
}
