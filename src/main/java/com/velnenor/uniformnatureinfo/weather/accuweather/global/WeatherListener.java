/*
 * Callbacks for a weather fetch: a start notice, then success with its result, failure, or network
 * error.
 */
package com.velnenor.uniformnatureinfo.weather.accuweather.global;

public interface WeatherListener {
    
    public void onWeatherUpdating();
    
    public void onWeatherUpdateFinished(WeatherSet weatherSet);
    
    public void onWeatherUpdateFailed();
    
    public void onWeatherNetworkError();
    
}
