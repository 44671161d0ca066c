/*
 * Maps a UniformWeatherTypes code to a drawable resource id from the styleeditor R class, for
 * showing a weather icon. mapIcons is a pure lookup in which each listed type has its own icon and
 * any value matching no case falls back to the windy icon. There is no explicit windy case, so the
 * windy icon doubles as the default.
 */
package com.velnenor.uniformnatureinfo.resource;

import com.velnenor.styleeditor.R;
import com.velnenor.uniformnatureinfo.weather.UniformWeatherTypes;

public class WeatherMapper {
    /**
     * For example, mapIcons(UniformWeatherTypes.WEATHER_FOG) returns R.drawable.ic_weather_fog,
     * while a code matching no case returns R.drawable.ic_weather_windy.
     */
    public static int mapIcons(int wtype) {
        // Preset to the fallback, so the default branch needs no assignment.
        int iconId = R.drawable.ic_weather_windy;
        switch (wtype) {
        // Case labels must be compile-time constants with distinct values, so two
        // UniformWeatherTypes codes sharing a value would fail to compile here.
        case UniformWeatherTypes.WEATHER_CLOUDY:
            iconId = R.drawable.ic_weather_cloudy;
            break;
        case UniformWeatherTypes.WEATHER_FOG:
            iconId = R.drawable.ic_weather_fog;
            break;
        case UniformWeatherTypes.WEATHER_ICE:
            iconId = R.drawable.ic_weather_ice;
            break;
        case UniformWeatherTypes.WEATHER_MOSTLY_CLOUDY:
            iconId = R.drawable.ic_weather_mostly_cloudy;
            break;
        case UniformWeatherTypes.WEATHER_MOSTLY_CLOUDY_WITH_SHOWERS:
            iconId = R.drawable.ic_weather_mostly_cloudy_with_showers;
            break;
        // Each night variant maps to its own night icon. There is no night-specific fallback, so
        // an unmapped night code shows windy like any other.
        case UniformWeatherTypes.WEATHER_NIGHT:
            iconId = R.drawable.ic_weather_night;
            break;
        case UniformWeatherTypes.WEATHER_NIGHT_HAZE:
            iconId = R.drawable.ic_weather_night_haze;
            break;
        case UniformWeatherTypes.WEATHER_NIGHT_MOSTLY_CLOUDY:
            iconId = R.drawable.ic_weather_night_mostly_cloudy;
            break;
        case UniformWeatherTypes.WEATHER_NIGHT_MOSTLY_CLOUDY_WITH_SHOWERS:
            iconId = R.drawable.ic_weather_night_mostly_cloudy_with_showers;
            break;
        case UniformWeatherTypes.WEATHER_NIGHT_PARTLY_CLOUDY:
            iconId = R.drawable.ic_weather_night_partly_cloudy;
            break;
        case UniformWeatherTypes.WEATHER_NIGHT_PARTLY_CLOUDY_WITH_SHOWERS:
            iconId = R.drawable.ic_weather_night_partly_cloudy_with_showers;
            break;
        case UniformWeatherTypes.WEATHER_PARTLY_SUNNY_WITH_SHOWERS:
            iconId = R.drawable.ic_weather_partly_sunny_with_showers;
            break;
        // Rain and snow each come in small, medium and large intensities, with one icon per
        // intensity.
        case UniformWeatherTypes.WEATHER_RAIN_SMALL:
            iconId = R.drawable.ic_weather_rain_small;
            break;
        case UniformWeatherTypes.WEATHER_RAIN_MEDIUM:
            iconId = R.drawable.ic_weather_rain_medium;
            break;
        case UniformWeatherTypes.WEATHER_RAIN_LARGE:
            iconId = R.drawable.ic_weather_rain_large;
            break;
        case UniformWeatherTypes.WEATHER_SHOWERS:
            iconId = R.drawable.ic_weather_showers;
            break;
        case UniformWeatherTypes.WEATHER_SLEET:
            iconId = R.drawable.ic_weather_sleet;
            break;
        case UniformWeatherTypes.WEATHER_SNOW_SMALL:
            iconId = R.drawable.ic_weather_snow_small;
            break;
        case UniformWeatherTypes.WEATHER_SNOW_MEDIUM:
            iconId = R.drawable.ic_weather_snow_medium;
            break;
        case UniformWeatherTypes.WEATHER_SNOW_LARGE:
            iconId = R.drawable.ic_weather_snow_large;
            break;
        case UniformWeatherTypes.WEATHER_SUN_HAZE:
            iconId = R.drawable.ic_weather_sun_haze;
            break;
        case UniformWeatherTypes.WEATHER_SUN_MOSTLY_CLOUDY:
            iconId = R.drawable.ic_weather_sun_mostly_cloudy;
            break;
        case UniformWeatherTypes.WEATHER_SUN_PARTLY_CLOUDY:
            iconId = R.drawable.ic_weather_sun_partly_cloudy;
            break;
        case UniformWeatherTypes.WEATHER_SUNNY:
            iconId = R.drawable.ic_weather_sunny;
            break;
        case UniformWeatherTypes.WEATHER_THUNDER:
            iconId = R.drawable.ic_weather_thunder;
            break;
        // Unknown codes keep the windy preset.
        default:
            break;
        }
        // Returns a resource id rather than a Drawable, so callers resolve it through their own
        // Resources.
        return iconId;
    }
}
