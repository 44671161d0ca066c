/*
 * Maps condition codes of the weather service onto the app's uniform weather types in one static
 * method, with no state of its own. The caller says whether it is night. Only the codes that have
 * both a day and a night uniform form use that flag; every other code gives the same type at any
 * time of day.
 */
package com.velnenor.uniformnatureinfo.weather.accuweather;

import static com.velnenor.uniformnatureinfo.weather.UniformWeatherTypes.*;

import com.velnenor.uniformnatureinfo.weather.accuweather.global.AccuWeatherConditions;

public class AccuWeatherUtils {

    /**
     * Maps a weather service condition code to a {@link
     * com.velnenor.uniformnatureinfo.weather.UniformWeatherTypes} value. A day code with sun or
     * clear sky in it gets its night form at night; the night codes (33 to 44) are night forms
     * whatever the time. An unknown code gives WEATHER_NONE.
     *
     * @param accuCode an {@link AccuWeatherConditions} code.
     * @param isNight true when it is night at the location.
     */
    public static int convert(int accuCode, boolean isNight) {
        // The case labels compile only because each AccuWeatherConditions member used here is a
        // compile-time int constant, and two members with the same value would be a
        // duplicate-label compile error.
        switch (accuCode) {
        // HOT and COLD share SUNNY's day and night pair, so convert(HOT, true) gives plain
        // WEATHER_NIGHT and convert(HOT, false) gives WEATHER_SUNNY.
        case AccuWeatherConditions.SUNNY:
        case AccuWeatherConditions.HOT:
        case AccuWeatherConditions.COLD:
            return isNight ? WEATHER_NIGHT : WEATHER_SUNNY;
        case AccuWeatherConditions.MOSTLY_SUNNY:
        case AccuWeatherConditions.PARTLY_SUNNY:
            return isNight ? WEATHER_NIGHT_PARTLY_CLOUDY : WEATHER_SUN_PARTLY_CLOUDY;
        // Intermittent clouds fall in with the mostly-cloudy pair, not the partly-cloudy one.
        case AccuWeatherConditions.INTERMITTENT_CLOUDS:
            return isNight ? WEATHER_NIGHT_MOSTLY_CLOUDY : WEATHER_SUN_MOSTLY_CLOUDY;
        case AccuWeatherConditions.HAZY_SUNSHINE:
            return isNight ? WEATHER_NIGHT_HAZE : WEATHER_SUN_HAZE;
        case AccuWeatherConditions.MOSTLY_CLOUDY:
            return isNight ? WEATHER_NIGHT_MOSTLY_CLOUDY : WEATHER_MOSTLY_CLOUDY;
        // Overcast codes ignore isNight and give WEATHER_CLOUDY at any hour.
        case AccuWeatherConditions.CLOUDY:
        case AccuWeatherConditions.DREARY:
            return WEATHER_CLOUDY;
        case AccuWeatherConditions.FOG:
            return WEATHER_FOG;
        // Plain showers ignore isNight, unlike the two showers-with-sky codes that follow.
        case AccuWeatherConditions.SHOWERS:
            return WEATHER_SHOWERS;
        case AccuWeatherConditions.MOSTLY_CLOUDY_WITH_SHOWERS:
            return isNight ? WEATHER_NIGHT_MOSTLY_CLOUDY_WITH_SHOWERS
                    : WEATHER_MOSTLY_CLOUDY_WITH_SHOWERS;
        case AccuWeatherConditions.PARTLY_SUNNY_WITH_SHOWERS:
            return isNight ? WEATHER_NIGHT_PARTLY_CLOUDY_WITH_SHOWERS
                    : WEATHER_PARTLY_SUNNY_WITH_SHOWERS;
        // All five thunder codes, the night forms among them, collapse into one type, so a thunder
        // result says nothing about the time of day.
        case AccuWeatherConditions.THUNDERSTORMS:
        case AccuWeatherConditions.MOSTLY_CLOUDY_WITH_THUNDER_SHOWERS:
        case AccuWeatherConditions.PARTLY_SUNNY_WITH_THUNDER_SHOWERS:
        case AccuWeatherConditions.PARTLY_CLOUDY_WITH_THUNDER_SHOWERS_NIGHT:
        case AccuWeatherConditions.MOSTLY_CLOUDY_WITH_THUNDER_SHOWERS_NIGHT:
            return WEATHER_THUNDER;
        case AccuWeatherConditions.RAIN:
            return WEATHER_RAIN_MEDIUM;
        // Flurries count as small snow and the snow codes below as medium snow, whatever the sky
        // or hour.
        case AccuWeatherConditions.FLURRIES:
        case AccuWeatherConditions.MOSTLY_CLOUDY_WITH_FLURRIES:
        case AccuWeatherConditions.PARTLY_SUNNY_WITH_FLURRIES:
        case AccuWeatherConditions.MOSTLY_CLOUDY_WITH_FLURRIES_NIGHT:
            return WEATHER_SNOW_SMALL;
        case AccuWeatherConditions.SNOW:
        case AccuWeatherConditions.MOSTLY_CLOUDY_WITH_SNOW:
        case AccuWeatherConditions.MOSTLY_CLOUDY_WITH_SNOW_NIGHT:
            return WEATHER_SNOW_MEDIUM;
        case AccuWeatherConditions.ICE:
            return WEATHER_ICE;
        // Sleet, freezing rain and mixed rain and snow all become WEATHER_SLEET.
        case AccuWeatherConditions.SLEET:
        case AccuWeatherConditions.FREEZING_RAIN:
        case AccuWeatherConditions.RAIN_AND_SNOW_MIXED:
            return WEATHER_SLEET;
        case AccuWeatherConditions.WINDY:
            return WEATHER_WINDY;
        // Night codes stay night forms even when isNight is false, so convert(CLEAR_NIGHT, false)
        // still gives WEATHER_NIGHT.
        case AccuWeatherConditions.CLEAR_NIGHT:
        case AccuWeatherConditions.MOSTLY_CLEAR_NIGHT:
            return WEATHER_NIGHT;
        case AccuWeatherConditions.PARTLY_CLOUDY_NIGHT:
            return WEATHER_NIGHT_PARTLY_CLOUDY;
        // Intermittent clouds at night merge with mostly cloudy at night, matching the day mapping
        // above.
        case AccuWeatherConditions.INTERMITTENT_CLOUDS_NIGHT:
        case AccuWeatherConditions.MOSTLY_CLOUDY_NIGHT:
            return WEATHER_NIGHT_MOSTLY_CLOUDY;
        case AccuWeatherConditions.HAZY_NIGHT:
            return WEATHER_NIGHT_HAZE;
        case AccuWeatherConditions.PARTLY_CLOUDY_WITH_SHOWERS_NIGHT:
            return WEATHER_NIGHT_PARTLY_CLOUDY_WITH_SHOWERS;
        case AccuWeatherConditions.MOSTLY_CLOUDY_WITH_SHOWERS_NIGHT:
            return WEATHER_NIGHT_MOSTLY_CLOUDY_WITH_SHOWERS;
        // Any code without a case, whether unknown or an AccuWeatherConditions member not listed,
        // ends here.
        default:
            return WEATHER_NONE;
        }
    }
}
