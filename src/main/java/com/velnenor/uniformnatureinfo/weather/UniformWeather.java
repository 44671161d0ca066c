/*
 * Holds one deprecated weather reading or forecast day as plain ints plus a date, and carries it
 * across Android process boundaries as a Parcelable. writeToParcel writes six ints and then a
 * long, readFromParcel reads them back in that same order, and CREATOR rebuilds an instance
 * through the Parcel constructor. Every field starts at -1, which none of the weather constants
 * uses, so -1 marks a value never set.
 */
package com.velnenor.uniformnatureinfo.weather;

import android.os.Parcel;
import android.os.Parcelable;

/**
 *
 * @deprecated
 * Use {@link UniformCurrentCondition} and {@link UniformForecast} instead.
 */
@Deprecated
public class UniformWeather implements Parcelable {
    /**
     * Weather codes run from 0 to 28. Codes 0 to 27 match UniformWeatherTypes, but WEATHER_NONE is
     * 28 here while UniformWeatherTypes uses -1, so a "none" check must use the constant from the
     * matching class.
     */
    public static final int WEATHER_CLOUDY = 0;
    public static final int WEATHER_FOG = 1;
    public static final int WEATHER_ICE = 2;
    public static final int WEATHER_MOSTLY_CLOUDY = 3;
    public static final int WEATHER_MOSTLY_CLOUDY_WITH_SHOWERS = 4;
    public static final int WEATHER_NIGHT = 5;
    public static final int WEATHER_NIGHT_HAZE = 6;
    public static final int WEATHER_NIGHT_MOSTLY_CLOUDY = 7;
    public static final int WEATHER_NIGHT_MOSTLY_CLOUDY_WITH_SHOWERS = 8;
    public static final int WEATHER_NIGHT_PARTLY_CLOUDY = 9;
    public static final int WEATHER_NIGHT_PARTLY_CLOUDY_WITH_SHOWERS = 10;
    public static final int WEATHER_PARTLY_SUNNY_WITH_SHOWERS = 11;
    public static final int WEATHER_RAIN_SMALL = 12;
    public static final int WEATHER_RAIN_MEDIUM = 13;
    public static final int WEATHER_RAIN_LARGE = 14;
    public static final int WEATHER_SHOWERS = 15;
    public static final int WEATHER_SLEET = 16;
    public static final int WEATHER_SNOW_SMALL = 17;
    public static final int WEATHER_SNOW_MEDIUM = 18;
    public static final int WEATHER_SNOW_LARGE = 19;
    public static final int WEATHER_SUN_HAZE = 20;
    public static final int WEATHER_SUN_MOSTLY_CLOUDY = 21;
    public static final int WEATHER_SUN_PARTLY_CLOUDY = 22;
    public static final int WEATHER_SUNNY = 23;
    public static final int WEATHER_THUNDER = 24;
    public static final int WEATHER_WINDY = 25;
    public static final int WEATHER_SANDSTORM = 26;
    public static final int WEATHER_HAIL = 27;
    public static final int WEATHER_NONE = 28;

    /**
     * The current or today's weather type
     */
    public int weatherType = -1;

    /**
     * The current temperature
     */
    public int temperature = -1;

    /**
     * The weather type at day
     */
    public int weatherTypeDay = -1;

    /**
     * The daytime temperature
     */
    public int temperatureDay = -1;

    /**
     * The weather type at night
     */
    public int weatherTypeNight = -1;

    /**
     * The nighttime temperature
     */
    public int temperatureNight = -1;

    /**
     * The forecasted date
     */
    public long date = -1;

    /**
     * Constructor
     */
    public UniformWeather() {
    }

    /**
     * Constructor used in Parcelable's createFromParcel method.
     *
     * @param parcel the UniformWeather as Parcel
     */
    public UniformWeather(Parcel parcel) {
        // Every field is overwritten from the parcel, so the -1 defaults never survive this path.
        readFromParcel(parcel);
    }

    /**
     * The read order must mirror writeToParcel exactly, because a Parcel stores only values and no
     * names. Reading temperature before weatherType, for example, would swap the two values
     * without any error.
     */
    private void readFromParcel(Parcel parcel) {
        weatherType = parcel.readInt();
        temperature = parcel.readInt();
        weatherTypeDay = parcel.readInt();
        temperatureDay = parcel.readInt();
        weatherTypeNight = parcel.readInt();
        temperatureNight = parcel.readInt();
        date = parcel.readLong();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int describeContents() {
        // Returns 0 because nothing written to the parcel is a file descriptor.
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flags are ignored, so every field is written the same way in every context.
        dest.writeInt(weatherType);
        dest.writeInt(temperature);
        dest.writeInt(weatherTypeDay);
        dest.writeInt(temperatureDay);
        dest.writeInt(weatherTypeNight);
        dest.writeInt(temperatureNight);
        dest.writeLong(date);
    }

    /**
     * Used to convert a parcel to a UniformWeather object
     */
    public static final Parcelable.Creator<UniformWeather> CREATOR
             = new Parcelable.Creator<UniformWeather>() {
        public UniformWeather createFromParcel(Parcel in) {
            return new UniformWeather(in);
        }

        // Returns an array of the given size with every slot null, for the Parcelable framework to
        // fill.
        public UniformWeather[] newArray(int size) {
            return new UniformWeather[size];
        }
    };
}
