package com.velnenor.uniformnatureinfo.weather.accuweather.china;

import com.velnenor.styleeditor.PhotoEditorApplication;
import com.velnenor.uniformnatureinfo.weather.accuweather.global.WeatherMasterAccu;

/**
 * The weather master of a China product. It asks the same weather service as the global one; the
 * factory gives it no context, so it takes the application's.
 */
public class WeatherMasterAccuChina extends WeatherMasterAccu {

    public WeatherMasterAccuChina() {
        super(PhotoEditorApplication.getAppContext());
    }
}
