package com.velnenor.uniformnatureinfo.resource;

import com.velnenor.styleeditor.R;

public class WeatherMapper {
    /**
     * Maps weather type codes 0 to 24 to drawable ids. Any other code, including negatives, gets
     * the windy icon, which has no case of its own. The codes are positional, so renumbering a
     * case changes the icon every caller sees for that code.
     */
    public static int mapIcons(int wtype) {
        int iconId = R.drawable.ic_weather_windy;
        switch (wtype) {
        case 0:
            iconId = R.drawable.ic_weather_cloudy;
            break;
        case 1:
            iconId = R.drawable.ic_weather_fog;
            break;
        case 2:
            iconId = R.drawable.ic_weather_ice;
            break;
        case 3:
            iconId = R.drawable.ic_weather_mostly_cloudy;
            break;
        case 4:
            iconId = R.drawable.ic_weather_mostly_cloudy_with_showers;
            break;
        case 5:
            iconId = R.drawable.ic_weather_night;
            break;
        case 6:
            iconId = R.drawable.ic_weather_night_haze;
            break;
        case 7:
            iconId = R.drawable.ic_weather_night_mostly_cloudy;
            break;
        case 8:
            iconId = R.drawable.ic_weather_night_mostly_cloudy_with_showers;
            break;
        case 9:
            iconId = R.drawable.ic_weather_night_partly_cloudy;
            break;
        case 10:
            iconId = R.drawable.ic_weather_night_partly_cloudy_with_showers;
            break;
        case 11:
            iconId = R.drawable.ic_weather_partly_sunny_with_showers;
            break;
        case 12:
            iconId = R.drawable.ic_weather_rain_small;
            break;
        case 13:
            iconId = R.drawable.ic_weather_rain_medium;
            break;
        case 14:
            iconId = R.drawable.ic_weather_rain_large;
            break;
        case 15:
            iconId = R.drawable.ic_weather_showers;
            break;
        case 16:
            iconId = R.drawable.ic_weather_sleet;
            break;
        case 17:
            iconId = R.drawable.ic_weather_snow_small;
            break;
        case 18:
            iconId = R.drawable.ic_weather_snow_medium;
            break;
        case 19:
            iconId = R.drawable.ic_weather_snow_large;
            break;
        case 20:
            iconId = R.drawable.ic_weather_sun_haze;
            break;
        case 21:
            iconId = R.drawable.ic_weather_sun_mostly_cloudy;
            break;
        case 22:
            iconId = R.drawable.ic_weather_sun_partly_cloudy;
            break;
        case 23:
            iconId = R.drawable.ic_weather_sunny;
            break;
        case 24:
            iconId = R.drawable.ic_weather_thunder;
            break;
        default:
            break;
        }
        return iconId;
    }
}
