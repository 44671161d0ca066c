/*
 * Factory variant used when the China property is false or unset. Unlike the China variant, both
 * providers it creates receive the stored context.
 */
package com.velnenor.uniformnatureinfo;

import android.content.Context;

import com.velnenor.uniformnatureinfo.location.LocationMaster;
import com.velnenor.uniformnatureinfo.location.LocationMasterAndroid;
import com.velnenor.uniformnatureinfo.weather.WeatherMaster;
import com.velnenor.uniformnatureinfo.weather.accuweather.global.WeatherMasterAccu;

class UniformNatureFactoryGlobal extends UniformNatureFactory {
    public UniformNatureFactoryGlobal(Context context) {
        mContext = context;
    }

    @Override
    public LocationMaster getLocationMaster() {
        return new LocationMasterAndroid(mContext);
    }

    @Override
    public WeatherMaster getWeatherMaster() {
        // A fresh provider is created on every call, and no instance is kept between calls.
        return new WeatherMasterAccu(mContext);
    }

    /**
     * Set once in the constructor, which stores the application context chosen by
     * UniformNatureFactory.create.
     */
    private Context mContext;
}
