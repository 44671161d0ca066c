package com.velnenor.uniformnatureinfo.weather.accuweather.global;

/**
 * Integer weather condition codes, one constant per code. The values are not contiguous: nothing
 * is defined for 9, 10, 27 or 28, so do not assume every value from 1 to 44 has a constant. Codes
 * 1 to 32 carry no night marker, while 33 to 44 are night variants. Several night codes share
 * their day counterpart's label, such as 4 and 36 (Intermittent Clouds) or 6 and 38 (Mostly
 * Cloudy), so only the number tells them apart. HOT, COLD and WINDY (30 to 32) have no night
 * counterpart here.
 */
public class AccuWeatherConditions {
    
    /**
     * Sunny
     */
    public final static int SUNNY = 1;
    
    /**
     * Mostly Sunny
     */
    public final static int MOSTLY_SUNNY = 2;
    
    /**
     * Partly Sunny
     */
    public final static int PARTLY_SUNNY = 3;
    
    /**
     * Intermittent Clouds
     */
    public final static int INTERMITTENT_CLOUDS = 4;
    
    /**
     * Hazy Sunshine
     */
    public final static int HAZY_SUNSHINE = 5;
    
    /**
     * Mostly Cloudy
     */
    public final static int MOSTLY_CLOUDY = 6;
    
    /**
     * Cloudy
     */
    public final static int CLOUDY = 7;
    
    /**
     * Dreary (Overcast)
     */
    public final static int DREARY = 8;
    
    /**
     * Fog
     */
    public final static int FOG = 11;
    
    /**
     * Showers
     */
    public final static int SHOWERS = 12;
    
    /**
     * Mostly Cloudy w/ Showers
     */
    public final static int MOSTLY_CLOUDY_WITH_SHOWERS = 13;
    
    /**
     * Partly Sunny w/ Showers
     */
    public final static int PARTLY_SUNNY_WITH_SHOWERS = 14;
    
    /**
     * T-Storms
     */
    public final static int THUNDERSTORMS = 15;
    
    /**
     * Mostly Cloudy w/ T-Storms
     */
    public final static int MOSTLY_CLOUDY_WITH_THUNDER_SHOWERS = 16;
    
    /**
     * Partly Sunny w/ T-Storms
     */
    public final static int PARTLY_SUNNY_WITH_THUNDER_SHOWERS = 17;
    
    /**
     * Rain
     */
    public final static int RAIN = 18;
    
    /**
     * Flurries
     */
    public final static int FLURRIES = 19;
    
    /**
     * Mostly Cloudy w/ Flurries
     */
    public final static int MOSTLY_CLOUDY_WITH_FLURRIES = 20;
    
    /**
     * Partly Sunny w/ Flurries
     */
    public final static int PARTLY_SUNNY_WITH_FLURRIES = 21;
    
    /**
     * Snow
     */
    public final static int SNOW = 22;
    
    /**
     * Mostly Cloudy w/ Snow
     */
    public final static int MOSTLY_CLOUDY_WITH_SNOW = 23;
    
    /**
     * Ice
     */
    public final static int ICE = 24;
    
    /**
     * Sleet
     */
    public final static int SLEET = 25;
    
    /**
     * Freezing Rain
     */
    public final static int FREEZING_RAIN = 26;
    
    /**
     * Rain and Snow Mixed
     */
    public final static int RAIN_AND_SNOW_MIXED = 29;
    
    /**
     * Hot
     */
    public final static int HOT = 30;
    
    /**
     * Cold
     */
    public final static int COLD = 31;
    
    /**
     * Windy
     */
    public final static int WINDY = 32;
    
    /**
     * Clear (Night)
     */
    public final static int CLEAR_NIGHT = 33;
    
    /**
     * Mostly Clear
     */
    public final static int MOSTLY_CLEAR_NIGHT = 34;
    
    /**
     * Partly Cloudy
     */
    public final static int PARTLY_CLOUDY_NIGHT = 35;
    
    /**
     * Intermittent Clouds
     */
    public final static int INTERMITTENT_CLOUDS_NIGHT = 36;
    
    /**
     * Hazy Moonlight
     */
    public final static int HAZY_NIGHT = 37;
    
    /**
     * Mostly Cloudy
     */
    public final static int MOSTLY_CLOUDY_NIGHT = 38;
    
    /**
     * Partly Cloudy w/ Showers
     */
    public final static int PARTLY_CLOUDY_WITH_SHOWERS_NIGHT = 39;
    
    /**
     * Mostly Cloudy w/ Showers
     */
    public final static int MOSTLY_CLOUDY_WITH_SHOWERS_NIGHT = 40;
    
    /**
     * Partly Cloudy w/ T-Storms
     */
    public final static int PARTLY_CLOUDY_WITH_THUNDER_SHOWERS_NIGHT = 41;
    
    /**
     * Mostly Cloudy w/ T-Storms
     */
    public final static int MOSTLY_CLOUDY_WITH_THUNDER_SHOWERS_NIGHT = 42;
    
    /**
     * Mostly Cloudy w/ Flurries
     */
    public final static int MOSTLY_CLOUDY_WITH_FLURRIES_NIGHT = 43;
    
    /**
     * Mostly Cloudy w/ Snow
     */
    public final static int MOSTLY_CLOUDY_WITH_SNOW_NIGHT = 44;
    
}
