package com.velnenor.uniformnatureinfo.weather;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Forecast object
 */
public class UniformForecast implements Parcelable {

    /**
     * Date for forecast in Millis
     */
    public long dateMillis;

    /**
     * Forecasted low temperature
     */
    public float temperatureLow;

    /**
     * Forecasted high temperature
     */
    public float temperatureHigh;

    /**
     * Forecasted weather condition for day
     */
    public int weatherTypeDay;

    /**
     * Forecasted weather condition for night
     */
    public int weatherTypeNight;

    /**
     * Extra info [Vendor specific]
     */
    public String extraInfo;

    /**
     * Constructor
     */
    public UniformForecast() {
    }

    /**
     * Constructor used in Parcelable's createFromParcel method.
     * 
     * @param parcel the UniformForecast as Parcel
     */
    public UniformForecast(Parcel parcel) {
        readFromParcel(parcel);
    }

    /**
     * Must mirror writeToParcel field for field: long, two floats, two ints, string. Changing the
     * order on one side corrupts every field after it.
     */
    private void readFromParcel(Parcel parcel) {
        dateMillis = parcel.readLong();
        temperatureLow = parcel.readFloat();
        temperatureHigh = parcel.readFloat();
        weatherTypeDay = parcel.readInt();
        weatherTypeNight = parcel.readInt();
        extraInfo = parcel.readString();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A forecast built with the no-argument constructor writes dateMillis 0, both temperatures
        // 0 and both weather types 0. Zero is the value of WEATHER_CLOUDY in UniformWeatherTypes,
        // not of WEATHER_NONE.
        dest.writeLong(dateMillis);
        dest.writeFloat(temperatureLow);
        dest.writeFloat(temperatureHigh);
        dest.writeInt(weatherTypeDay);
        dest.writeInt(weatherTypeNight);
        dest.writeString(extraInfo);
    }

    /**
     * Used to convert a parcel to a UniformForecast object
     */
    public static final Parcelable.Creator<UniformForecast> CREATOR
             = new Parcelable.Creator<UniformForecast>() {
        public UniformForecast createFromParcel(Parcel in) {
            return new UniformForecast(in);
        }

        public UniformForecast[] newArray(int size) {
            return new UniformForecast[size];
        }
    };
}
