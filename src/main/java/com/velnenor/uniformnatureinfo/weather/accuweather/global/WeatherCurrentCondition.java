package com.velnenor.uniformnatureinfo.weather.accuweather.global;

/**
 * The current condition the weather service reports: the temperature and its condition code, one
 * of {@link AccuWeatherConditions}.
 */
public class WeatherCurrentCondition {

    private final int mTemperature;
    private final int mWeatherType;

    public WeatherCurrentCondition(int temperature, int weatherType) {
        mTemperature = temperature;
        mWeatherType = weatherType;
    }

    public int getTemperature() {
        return mTemperature;
    }

    /**
     * @return the {@link AccuWeatherConditions} code.
     */
    public int getWeatherType() {
        return mWeatherType;
    }
}
