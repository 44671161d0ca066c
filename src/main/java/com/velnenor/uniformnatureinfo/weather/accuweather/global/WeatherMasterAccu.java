/*
 * Turns the callback-driven WeatherForecast fetch into blocking calls. Each current-weather getter
 * takes mLock, clears the shared mWeatherSet, starts a fetch with the inner listener, then waits
 * up to TIMEOUT for a callback to fill the slot and notify. A filled slot is mapped to a uniform
 * object with temperature and condition type; otherwise the getter returns null. Forecast queries
 * return null.
 */
package com.velnenor.uniformnatureinfo.weather.accuweather.global;

import android.content.Context;

import com.velnenor.uniformnatureinfo.location.UniformLocation;
import com.velnenor.uniformnatureinfo.weather.UniformCurrentCondition;
import com.velnenor.uniformnatureinfo.weather.UniformForecast;
import com.velnenor.uniformnatureinfo.weather.UniformWeather;
import com.velnenor.uniformnatureinfo.weather.WeatherMaster;
import com.velnenor.uniformnatureinfo.weather.accuweather.AccuWeatherUtils;

public class WeatherMasterAccu implements WeatherMaster {

    /**
     * Milliseconds a getter waits for a listener callback before giving up.
     */
    private final static long TIMEOUT = 3000;

    private Context mContext;
    /**
     * Monitor that serializes getter calls; listener callbacks notify on it to wake the waiting
     * getter.
     */
    private Object mLock = new Object();
    /**
     * Result slot written by the listener and read by the getters, cleared at the start of each
     * fetch.
     */
    private WeatherSet mWeatherSet;

    public WeatherMasterAccu(Context context) {
        mContext = context;
    }

    /**
     * Success stores the set, while failure and network error clear it; each of these three wakes
     * the getter waiting on mLock. The starting notice is ignored.
     */
    private WeatherListener mWeatherListener = new WeatherListener() {
        @Override
        public void onWeatherUpdating() {
        }

        @Override
        public void onWeatherUpdateFinished(WeatherSet weatherSet) {
            mWeatherSet = weatherSet;
            synchronized (mLock) {
                mLock.notify();
            }
        }

        @Override
        public void onWeatherUpdateFailed() {
            mWeatherSet = null;
            synchronized (mLock) {
                mLock.notify();
            }
        }

        @Override
        public void onWeatherNetworkError() {
            mWeatherSet = null;
            synchronized (mLock) {
                mLock.notify();
            }
        }
    };

    @Override
    @Deprecated
    public UniformWeather getWeather(UniformLocation location) {
        synchronized (mLock) {
            mWeatherSet = null;
            // The fetch starts while mLock is held; wait releases the monitor so a callback's
            // synchronized notify can get in.
            new WeatherForecast(mContext, mWeatherListener, true, location);
            try {
                // Returns on notify or after TIMEOUT; a null slot afterwards covers timeout,
                // failure and network error alike.
                mLock.wait(TIMEOUT);
            } catch (InterruptedException e) {
                // Restores the interrupt flag for the caller before returning null.
                Thread.currentThread().interrupt();
                return null;
            }
            if (mWeatherSet == null) {
                return null;
            }
            UniformWeather uw = new UniformWeather();
            uw.temperature = mWeatherSet.getWeatherCurrentCondition().getTemperature();
            uw.weatherType = convert(mWeatherSet);
            return uw;
        }
    }

    @Override
    @Deprecated
    public UniformWeather[] getForecastWeather(UniformLocation location) {
        // Not supported.
        return null;
    }

    @Override
    public UniformCurrentCondition getCurrentCondition(UniformLocation location) {
        // Same fetch-and-wait sequence as getWeather, filling the current-condition result type
        // instead.
        synchronized (mLock) {
            mWeatherSet = null;
            new WeatherForecast(mContext, mWeatherListener, true, location);
            try {
                mLock.wait(TIMEOUT);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return null;
            }
            if (mWeatherSet == null) {
                return null;
            }
            UniformCurrentCondition ucc = new UniformCurrentCondition();
            ucc.temperature = mWeatherSet.getWeatherCurrentCondition().getTemperature();
            ucc.weatherType = convert(mWeatherSet);
            return ucc;
        }
    }

    @Override
    public UniformForecast[] getForecast(UniformLocation location) {
        // Not supported.
        return null;
    }

    /**
     * Maps the raw condition code to the uniform type, passing whether the set reports the current
     * wall-clock time as night so day and night variants can differ.
     */
    private int convert(WeatherSet weatherSet) {
        int weather = weatherSet.getWeatherCurrentCondition().getWeatherType();
        boolean isNight = weatherSet.isNightTime(System.currentTimeMillis());
        return AccuWeatherUtils.convert(weather, isNight);
    }

}
