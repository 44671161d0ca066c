/*
 * Factory variant used when Utils.isChinaProduct() returns true. It builds a LocationMasterAndroid
 * from the stored context and a WeatherMasterAccuChina that receives no context.
 */
package com.velnenor.uniformnatureinfo;

import android.content.Context;

import com.velnenor.uniformnatureinfo.location.LocationMaster;
import com.velnenor.uniformnatureinfo.location.LocationMasterAndroid;
import com.velnenor.uniformnatureinfo.weather.WeatherMaster;
import com.velnenor.uniformnatureinfo.weather.accuweather.china.WeatherMasterAccuChina;

class UniformNatureFactoryChina extends UniformNatureFactory {
    private Context mContext;

    public UniformNatureFactoryChina(Context context) {
        mContext = context;
    }

    @Override
    public LocationMaster getLocationMaster() {
        // Each call creates a new instance and nothing is cached, so two calls give two separate
        // providers.
        return new LocationMasterAndroid(mContext);
    }

    @Override
    public WeatherMaster getWeatherMaster() {
        return new WeatherMasterAccuChina();
    }

}
