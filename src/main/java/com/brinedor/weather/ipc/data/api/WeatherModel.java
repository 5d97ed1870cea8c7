/*
 * Holds one city's current conditions in Celsius and converts to Fahrenheit on request.
 * toFahrenheit is package-private so that the daily forecast uses the same formula.
 */
package com.brinedor.weather.ipc.data.api;

import android.os.Parcel;
import android.os.Parcelable;

/** The current weather of one city, in Celsius. */
public class WeatherModel implements Parcelable {

    private final String city;
    private final int weatherIconID;
    private final double currentTemp;
    private final String weatherDesc;

    public WeatherModel(String city, int weatherIconID, double currentTemp, String weatherDesc) {
        this.city = city;
        this.weatherIconID = weatherIconID;
        this.currentTemp = currentTemp;
        this.weatherDesc = weatherDesc;
    }

    static double toFahrenheit(double celsius) {
        // Runs in double arithmetic: 21.7 gives 21.7 × 9 / 5 + 32, about 71.06, and 0 gives 32.
        return celsius * 9 / 5 + 32;
    }

    public String getCity() {
        return city;
    }

    public int getWeatherIconID() {
        return weatherIconID;
    }

    public double getCurrentTemp() {
        return currentTemp;
    }

    public double getCurrentTempFah() {
        return toFahrenheit(currentTemp);
    }

    public String getWeatherDesc() {
        return weatherDesc;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order, string, int, double, string, is the parcel format.
        dest.writeString(city);
        dest.writeInt(weatherIconID);
        dest.writeDouble(currentTemp);
        dest.writeString(weatherDesc);
    }

    public static final Creator<WeatherModel> CREATOR = new Creator<WeatherModel>() {
        @Override
        public WeatherModel createFromParcel(Parcel in) {
            // Reads the four fields in that same order; swapping two writes would make the reads
            // return the wrong fields.
            return new WeatherModel(in.readString(), in.readInt(), in.readDouble(), in.readString());
        }

        @Override
        public WeatherModel[] newArray(int size) {
            return new WeatherModel[size];
        }
    };
}
