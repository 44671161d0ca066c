package com.velnenor.uniformnatureinfo.weather;

import com.velnenor.uniformnatureinfo.location.UniformLocation;

/**
 * Uniform weather service interface
 */
public interface WeatherMaster {

    /**
     * Get the current condition in a specific {@link UniformLocation}.
     *
     * @param location specific location [optional].
     * @return UniformCurrentCondition object.
     */
    public UniformCurrentCondition getCurrentCondition(final UniformLocation location);

    /**
     * Get the weather forecast in a specific {@link UniformLocation}
     *
     * @param location specific location [optional].
     * @return an array of UniformForecasts [the actual length of the array is
     *         vendor dependent].
     */
    public UniformForecast[] getForecast(final UniformLocation location);

    /**
     * Get the weather in a specific {@link UniformLocation}
     *
     * @param location specific location [optional].
     * @deprecated
     * Use {@link #getCurrentCondition(UniformLocation)} instead.
     * @return UniformWeather object.
     */
    @Deprecated
    public UniformWeather getWeather(final UniformLocation location);

    /**
     * Get the weather forecast at a specific {@link UniformLocation}
     *
     * @param location specific location [optional].
     * @deprecated
     * Use {@link #getForecast(UniformLocation)} instead.
     * @return an array of UniformWeathers [the actual length of the array is
     *         vendor dependent].
     */
    @Deprecated
    public UniformWeather[] getForecastWeather(final UniformLocation location);
}
