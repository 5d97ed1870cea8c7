/*
 * Pairs the current weather with the daily forecast in one Parcelable that arrives from the
 * weather app in a Bundle, is stored through PreferenceUtils, and is broadcast to the widget.
 */
package com.brinedor.weather.ipc.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.brinedor.weather.ipc.data.api.WeatherDailyModel;
import com.brinedor.weather.ipc.data.api.WeatherModel;

/** The weather that the weather app hands the plug-in. */
public class WeatherSetModel implements Parcelable {

    private final WeatherModel weatherModel;
    private final WeatherDailyModel dailyModel;

    public WeatherSetModel(WeatherModel weatherModel, WeatherDailyModel dailyModel) {
        this.weatherModel = weatherModel;
        this.dailyModel = dailyModel;
    }

    public WeatherModel getWeatherModel() {
        return weatherModel;
    }

    public WeatherDailyModel getDailyModel() {
        return dailyModel;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable puts each model's class name ahead of its fields, so readParcelable
        // needs a class loader that can find that class.
        dest.writeParcelable(weatherModel, flags);
        dest.writeParcelable(dailyModel, flags);
    }

    public static final Creator<WeatherSetModel> CREATOR = new Creator<WeatherSetModel>() {
        @Override
        public WeatherSetModel createFromParcel(Parcel in) {
            // Reads in write order, current weather first; Java evaluates arguments left to right,
            // which keeps the two reads in that order.
            return new WeatherSetModel(
                    in.<WeatherModel>readParcelable(WeatherModel.class.getClassLoader()),
                    in.<WeatherDailyModel>readParcelable(WeatherDailyModel.class.getClassLoader()));
        }

        @Override
        public WeatherSetModel[] newArray(int size) {
            return new WeatherSetModel[size];
        }
    };
}
