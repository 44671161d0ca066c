/*
 * Bound Android service that gives other processes location and weather data through the
 * IUniformNatureService binder. onBind hands every client the same Stub, whose methods forward to
 * private Impl methods. The location and weather Impls return null when Utils.hasInternetAccess is
 * false. Otherwise they get UniformNatureFactory.create(this), take its location and weather
 * masters, and return null at the first missing link. The location-source check and
 * getPropertyImpl do no network check.
 */
package com.velnenor.uniformnatureinfo.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.velnenor.styleeditor.util.PhotoInfo;
import com.velnenor.styleeditor.util.Utils;
import com.velnenor.uniformnatureinfo.UniformNatureFactory;
import com.velnenor.uniformnatureinfo.location.LocationMaster;
import com.velnenor.uniformnatureinfo.location.UniformLocation;
import com.velnenor.uniformnatureinfo.weather.UniformCurrentCondition;
import com.velnenor.uniformnatureinfo.weather.UniformForecast;
import com.velnenor.uniformnatureinfo.weather.UniformWeather;
import com.velnenor.uniformnatureinfo.weather.WeatherMaster;

/**
 * A Java class of UniformNatureService.
 *
 */
public class UniformNatureService extends Service {

    /**
     * The single binder that onBind returns. Calls from other processes run on Binder pool
     * threads, so more than one Impl can be running at the same time.
     */
    private IUniformNatureService.Stub mStub = new IUniformNatureService.Stub() {

        @Override
        public String buildLocationAndWeather() throws RemoteException {
            return UniformNatureService.this.buildLocationAndWeatherImpl();
        }

        @Override
        public UniformLocation getCurrentLocation() throws RemoteException {
            return UniformNatureService.this.getCurrentLocationImpl();
        }

        @Override
        public UniformWeather getCurrentWeather() throws RemoteException {
            return UniformNatureService.this.getCurrentWeatherImpl();
        }

        @Override
        public boolean isUsingAndroidLocation() throws RemoteException {
            return UniformNatureService.this.isUsingAndroidLocationImpl();
        }

        @Override
        public UniformWeather[] getWeatherForecast(
                UniformLocation location) throws RemoteException {
            return UniformNatureService.this.getWeatherForecastImpl(location);
        }

        @Override
        public UniformCurrentCondition getCurrentCondition() throws RemoteException {
            return UniformNatureService.this.getCurrentConditionImpl();
        }

        @Override
        public UniformForecast[] getForecast(UniformLocation location) throws RemoteException {
            return UniformNatureService.this.getForecastImpl(location);
        }

        @Override
        public String getProperty(String key) {
            return UniformNatureService.this.getPropertyImpl(key);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Calls the factory before any client call is served and ignores the return value; each
        // Impl calls create again to get it.
        UniformNatureFactory.create(this);
    }

    /**
     * Returns the forecast weather of specified location.
     * @param location Location.
     * @return Forecast weather for the specified location.
     */
    protected UniformWeather[] getWeatherForecastImpl(
            UniformLocation location) {
        UniformWeather[] weathers = null;
        // When offline the result is null, and the Stub sends that through writeTypedArray as a -1
        // length, so remote callers also receive null.
        if (Utils.hasInternetAccess(this)) {
            UniformNatureFactory fac = UniformNatureFactory.create(this);
            if (fac != null) {
                WeatherMaster weaMaster = fac.getWeatherMaster();
                if (weaMaster != null) {
                    // The location comes straight from the caller and is passed on without a
                    // check, so it may be null when the client sent none.
                    weathers = weaMaster.getForecastWeather(location);
                }
            }
        }
        return weathers;
    }

    /**
     * Judges whether to use Android location service.
     * @return true if Android location service is used.
     */
    private boolean isUsingAndroidLocationImpl() {
        // Returns the negation of UniformNatureInfo's own Utils.isChinaProduct, not of the
        // imported styleeditor Utils. It needs no network check.
        return !com.velnenor.uniformnatureinfo.Utils.isChinaProduct();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mStub;
    }

    /**
     * Builds a PhotoInfo from the current location and weather and
     * converts it to a JSON String.
     */
    private String buildLocationAndWeatherImpl() {
        // Returns null when offline, when the factory, location master or weather master is missing,
        // or when no current location is found. A missing weather result
        // is replaced by a default UniformCurrentCondition, so a location alone still produces
        // JSON.
        String json = null;
        if (Utils.hasInternetAccess(this)) {
            UniformNatureFactory fac = UniformNatureFactory.create(this);
            LocationMaster locMaster = fac != null ? fac.getLocationMaster() : null;
            WeatherMaster weaMaster = fac != null ? fac.getWeatherMaster() : null;
            UniformLocation loc = locMaster != null ? locMaster.getCurrentLocation() : null;
            if (loc != null && weaMaster != null) {
                UniformCurrentCondition wea = weaMaster.getCurrentCondition(loc);
                if (wea == null) {
                    wea = new UniformCurrentCondition();
                }
                // Fields not taken from the location or the weather are null or -1. Math.round
                // gives the nearest whole temperature, rounding halves up: 21.5 becomes 22 and
                // -0.5 becomes 0.
                PhotoInfo photoInfo = new PhotoInfo(null,
                        wea.weatherType, Math.round(wea.temperature),
                        loc.addrStr, loc.province, loc.city,
                        loc.district, loc.streetName, loc.streetNumber,
                        -1L, -1,-1,-1,-1,-1);
                 json = PhotoInfo.toJson(photoInfo);
            }
        }
        return json;
    }

    /**
     * Returns location information.
     * @return Location object.
     */
    private UniformLocation getCurrentLocationImpl() {
        UniformLocation location = null;
        // Offline, a null factory, or a null location master each leave the result null.
        if (Utils.hasInternetAccess(this)) {
            UniformNatureFactory fac = UniformNatureFactory.create(this);
            if (fac != null) {
                LocationMaster locMaster = fac.getLocationMaster();
                if (locMaster != null) {
                    location =  locMaster.getCurrentLocation();
                }
            }
        }
        return location;
    }

    /**
     * Returns weather information.
     * @return Weather object.
     */
    private UniformWeather getCurrentWeatherImpl() {
        UniformWeather wea = null;
        if (Utils.hasInternetAccess(this)) {
            UniformNatureFactory fac = UniformNatureFactory.create(this);
            if (fac != null) {
                LocationMaster locMaster = fac.getLocationMaster();
                if (locMaster != null) {
                    UniformLocation loc = locMaster.getCurrentLocation();
                    if (loc != null) {
                        WeatherMaster weaMaster = fac.getWeatherMaster();
                        if (weaMaster != null) {
                            wea = weaMaster.getWeather(loc);
                            // A null weather result becomes an empty UniformWeather. Null
                            // therefore comes back only when the call never reached the weather
                            // master: offline, no factory, no location master, no location or no
                            // weather master.
                            if (wea == null) {
                                wea = new UniformWeather();
                            }
                        }
                    }
                }
            }
        }
        return wea;
    }

    /**
     * Returns the current condition.
     * @return The current condition.
     */
    private UniformCurrentCondition getCurrentConditionImpl() {
        UniformCurrentCondition condition = null;
        if (Utils.hasInternetAccess(this)) {
            UniformNatureFactory fac = UniformNatureFactory.create(this);
            if (fac != null) {
                LocationMaster locMaster = fac.getLocationMaster();
                if (locMaster != null) {
                    UniformLocation loc = locMaster.getCurrentLocation();
                    if (loc != null) {
                        WeatherMaster weaMaster = fac.getWeatherMaster();
                        if (weaMaster != null) {
                            // There is no default here, unlike getCurrentWeatherImpl. A null
                            // condition from the master is returned as null, and the Stub sends a
                            // 0 presence marker.
                            condition = weaMaster.getCurrentCondition(loc);
                        }
                    }
                }
            }
        }
        return condition;
    }

    /**
     * Returns the forecast conditions of specified location.
     * @param location Location.
     * @return Forecast condition for the specified location.
     */
    private UniformForecast[] getForecastImpl(UniformLocation location) {
        UniformForecast[] forecasts = null;
        if (Utils.hasInternetAccess(this)) {
            UniformNatureFactory fac = UniformNatureFactory.create(this);
            if (fac != null) {
                WeatherMaster weaMaster = fac.getWeatherMaster();
                if (weaMaster != null) {
                    // Like getWeatherForecastImpl, this passes the caller's location on as it is,
                    // which may be null.
                    forecasts = weaMaster.getForecast(location);
                }
            }
        }
        return forecasts;
    }

    /**
     * Returns the property value of the keyword.
     * @param key Keyword.
     * @return Property value String.
     */
    private String getPropertyImpl(final String key) {
        String value = null;
        // Only one key is recognised; any other key, null included, yields null. The value is a
        // fixed literal and is returned without any network check.
        if ("weather_provider_info".equals(key)) {
            value = "{site: \"www.accuweather.com.cn\"," + "name: \"AccuWeather\"}";
        }
        return value;
    }
}
