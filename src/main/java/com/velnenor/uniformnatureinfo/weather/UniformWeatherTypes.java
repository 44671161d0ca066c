package com.velnenor.uniformnatureinfo.weather;

/**
 * Weather codes, used for UniformCurrentCondition's weatherType, which starts at WEATHER_NONE.
 * Real types form the contiguous range 0 to 27, and WEATHER_NONE sits outside it at -1. A check of
 * 0 <= type <= 27 therefore separates real types from "none" and from unknown values. Codes 0 to
 * 27 share names and values with the deprecated UniformWeather constants.
 */
public class UniformWeatherTypes {

    /**
     * No weather type
     */
    public static final int WEATHER_NONE = -1;

    /**
     * Cloudy weather
     */
    public static final int WEATHER_CLOUDY = 0;

    /**
     * Foggy weather
     */
    public static final int WEATHER_FOG = 1;

    /**
     * Ice
     */
    public static final int WEATHER_ICE = 2;

    /**
     * Mostly cloudy
     */
    public static final int WEATHER_MOSTLY_CLOUDY = 3;

    /**
     * mostly cloudy with showers
     */
    public static final int WEATHER_MOSTLY_CLOUDY_WITH_SHOWERS = 4;

    /**
     * Night
     */
    public static final int WEATHER_NIGHT = 5;

    /**
     * Night haze
     */
    public static final int WEATHER_NIGHT_HAZE = 6;

    /**
     * Night mostly cloudy
     */
    public static final int WEATHER_NIGHT_MOSTLY_CLOUDY = 7;

    /**
     * Night mostly cloudy with showers
     */
    public static final int WEATHER_NIGHT_MOSTLY_CLOUDY_WITH_SHOWERS = 8;

    /**
     * Night partly cloudy
     */
    public static final int WEATHER_NIGHT_PARTLY_CLOUDY = 9;

    /**
     * Night partly cloudy with showers
     */
    public static final int WEATHER_NIGHT_PARTLY_CLOUDY_WITH_SHOWERS = 10;

    /**
     * Partly sunny with showers
     */
    public static final int WEATHER_PARTLY_SUNNY_WITH_SHOWERS = 11;

    /**
     * Light rain
     */
    public static final int WEATHER_RAIN_SMALL = 12;

    /**
     * Rain
     */
    public static final int WEATHER_RAIN_MEDIUM = 13;

    /**
     * Heavy rain
     */
    public static final int WEATHER_RAIN_LARGE = 14;

    /**
     * Showers
     */
    public static final int WEATHER_SHOWERS = 15;

    /**
     * Sleet
     */
    public static final int WEATHER_SLEET = 16;

    /**
     * Light snow
     */
    public static final int WEATHER_SNOW_SMALL = 17;

    /**
     * Snow
     */
    public static final int WEATHER_SNOW_MEDIUM = 18;

    /**
     * Heavy snow
     */
    public static final int WEATHER_SNOW_LARGE = 19;

    /**
     * Sunny haze
     */
    public static final int WEATHER_SUN_HAZE = 20;

    /**
     * Sunny and mostly cloudy
     */
    public static final int WEATHER_SUN_MOSTLY_CLOUDY = 21;

    /**
     * Sunny and partly cloudy
     */
    public static final int WEATHER_SUN_PARTLY_CLOUDY = 22;

    /**
     * sunny
     */
    public static final int WEATHER_SUNNY = 23;

    /**
     * Thunder
     */
    public static final int WEATHER_THUNDER = 24;

    /**
     * Wind
     */
    public static final int WEATHER_WINDY = 25;

    /**
     * Sandstorm
     */
    public static final int WEATHER_SANDSTORM = 26;

    /**
     * Hail
     */
    public static final int WEATHER_HAIL = 27;
}
