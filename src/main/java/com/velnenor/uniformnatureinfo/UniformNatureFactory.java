/*
 * Picks one of two factory implementations using a system-property check and hands it the
 * application context. Callers then ask the factory for a location provider and a weather
 * provider.
 */
package com.velnenor.uniformnatureinfo;

import android.content.Context;

import com.velnenor.uniformnatureinfo.location.LocationMaster;
import com.velnenor.uniformnatureinfo.weather.WeatherMaster;

public abstract class UniformNatureFactory {
    public static UniformNatureFactory create(Context context) {
        if (context == null) return null;
        Context ac = context.getApplicationContext();
        // Falls back to the given context when getApplicationContext returns null, so the factory
        // built here never holds a null context.
        ac = ac == null ? context : ac;
        return !Utils.isChinaProduct() ? new UniformNatureFactoryGlobal(ac) :
            new UniformNatureFactoryChina(ac);
    }

    public abstract LocationMaster getLocationMaster();
    public abstract WeatherMaster getWeatherMaster();
}
