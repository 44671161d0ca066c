/*
 * Checks the mapping from service condition codes to weather types, where the night flag turns sky
 * conditions into their night forms, and the mapping from every weather type to a drawable icon. A
 * WeatherSet built with two bounds shows where night begins and ends.
 */
package com.velnenor.uniformnatureinfo.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.velnenor.uniformnatureinfo.resource.WeatherMapper;
import com.velnenor.uniformnatureinfo.weather.accuweather.AccuWeatherUtils;
import com.velnenor.uniformnatureinfo.weather.accuweather.global.AccuWeatherConditions;
import com.velnenor.uniformnatureinfo.weather.accuweather.global.WeatherCurrentCondition;
import com.velnenor.uniformnatureinfo.weather.accuweather.global.WeatherSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Service condition codes to weather types by day and night, and types to icons. */
@RunWith(RobolectricTestRunner.class)
public class WeatherConversionTest {

    @Test
    public void codesTakeTheirNightFormAtNight() {
        assertEquals(UniformWeatherTypes.WEATHER_SUNNY,
                AccuWeatherUtils.convert(AccuWeatherConditions.SUNNY, false));
        assertEquals(UniformWeatherTypes.WEATHER_NIGHT,
                AccuWeatherUtils.convert(AccuWeatherConditions.SUNNY, true));
        assertEquals(UniformWeatherTypes.WEATHER_NIGHT_PARTLY_CLOUDY_WITH_SHOWERS,
                AccuWeatherUtils.convert(AccuWeatherConditions.PARTLY_SUNNY_WITH_SHOWERS, true));
        // night codes stay night, weather without sky in it is the same by day and night
        assertEquals(UniformWeatherTypes.WEATHER_NIGHT_MOSTLY_CLOUDY,
                AccuWeatherUtils.convert(AccuWeatherConditions.MOSTLY_CLOUDY_NIGHT, false));
        // Rain carries no sky, so the night flag leaves it as WEATHER_RAIN_MEDIUM.
        assertEquals(UniformWeatherTypes.WEATHER_RAIN_MEDIUM,
                AccuWeatherUtils.convert(AccuWeatherConditions.RAIN, true));
        // A code with no mapping, here 9, yields WEATHER_NONE.
        assertEquals(UniformWeatherTypes.WEATHER_NONE, AccuWeatherUtils.convert(9, false));

        // Day is the half-open range from 6000 up to but not including 18000: 5999 is night, 6000
        // is day, and 18000 is night again.
        WeatherSet set = new WeatherSet(new WeatherCurrentCondition(20, 1), 6000, 18000);
        assertTrue(set.isNightTime(5999));
        assertFalse(set.isNightTime(6000));
        assertTrue(set.isNightTime(18000));
    }

    @Test
    public void everyWeatherTypeHasAnIcon() {
        Context context = RuntimeEnvironment.getApplication();
        // The loop assumes the weather types are consecutive ints from WEATHER_NONE to
        // WEATHER_HAIL.
        for (int type = UniformWeatherTypes.WEATHER_NONE;
                type <= UniformWeatherTypes.WEATHER_HAIL; type++) {
            assertNotNull(context.getDrawable(WeatherMapper.mapIcons(type)));
        }
        // Pins the sunny type to a drawable by its resource entry name, not just to any drawable.
        assertEquals("ic_weather_sunny", context.getResources()
                .getResourceEntryName(WeatherMapper.mapIcons(UniformWeatherTypes.WEATHER_SUNNY)));
    }
}
