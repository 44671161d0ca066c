package com.velnenor.uniformnatureinfo.weather.accuweather.global;

/**
 * One answer of the weather service: the current condition and the day's sunrise and sunset at
 * the location, which tell day from night.
 */
public class WeatherSet {

    private final WeatherCurrentCondition mCurrentCondition;
    private final long mSunrise;
    private final long mSunset;

    public WeatherSet(WeatherCurrentCondition currentCondition, long sunrise, long sunset) {
        mCurrentCondition = currentCondition;
        mSunrise = sunrise;
        mSunset = sunset;
    }

    public WeatherCurrentCondition getWeatherCurrentCondition() {
        return mCurrentCondition;
    }

    /**
     * @param timeMillis a time of that day, in milliseconds since the epoch.
     * @return true when it is before sunrise or from sunset on.
     */
    public boolean isNightTime(long timeMillis) {
        return timeMillis < mSunrise || timeMillis >= mSunset;
    }
}
