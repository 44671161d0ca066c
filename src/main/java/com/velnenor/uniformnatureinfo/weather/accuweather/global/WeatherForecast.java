package com.velnenor.uniformnatureinfo.weather.accuweather.global;

import android.content.Context;
import android.preference.PreferenceManager;

import com.velnenor.uniformnatureinfo.location.UniformLocation;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * Asks the weather web service for the current condition at a location, on a thread of its own,
 * and tells the listener the outcome. The service's base URL is the default shared preference
 * {@link #PREF_SERVICE_URL}; without one the request fails as a network error.
 * <p>
 * Request: {@code GET <base>/currentconditions?lat=<latitude>&lon=<longitude>&metric=<true|false>};
 * answer: a JSON object with {@code temperature}, {@code weatherCode} (an
 * {@link AccuWeatherConditions} code), {@code sunrise} and {@code sunset} (milliseconds since the
 * epoch).
 */
public class WeatherForecast {

    /** The default shared preference that holds the base URL of the weather service. */
    public static final String PREF_SERVICE_URL = "weather_service_url";

    private static final int TIMEOUT_MS = 2000;

    private final Context mContext;
    private final WeatherListener mListener;
    private final boolean mMetric;
    private final UniformLocation mLocation;

    /**
     * Starts the request at once.
     *
     * @param metric true for degrees Celsius, false for Fahrenheit.
     */
    public WeatherForecast(Context context, WeatherListener listener, boolean metric,
            UniformLocation location) {
        mContext = context;
        mListener = listener;
        mMetric = metric;
        mLocation = location;
        new Thread(new Runnable() {
            @Override
            public void run() {
                update();
            }
        }, "WeatherForecast").start();
    }

    private void update() {
        mListener.onWeatherUpdating();
        if (mLocation == null) {
            mListener.onWeatherUpdateFailed();
            return;
        }
        String base = mContext == null ? null : PreferenceManager
                .getDefaultSharedPreferences(mContext).getString(PREF_SERVICE_URL, null);
        if (base == null) {
            mListener.onWeatherNetworkError();
            return;
        }
        String body;
        try {
            body = get(String.format(Locale.US, "%s/currentconditions?lat=%f&lon=%f&metric=%b",
                    base, mLocation.latitude, mLocation.longitude, mMetric));
        } catch (IOException e) {
            mListener.onWeatherNetworkError();
            return;
        }
        WeatherSet set;
        try {
            JSONObject json = new JSONObject(body);
            set = new WeatherSet(new WeatherCurrentCondition(json.getInt("temperature"),
                    json.getInt("weatherCode")), json.getLong("sunrise"), json.getLong("sunset"));
        } catch (JSONException e) {
            mListener.onWeatherUpdateFailed();
            return;
        }
        mListener.onWeatherUpdateFinished(set);
    }

    private static String get(String url) throws IOException {
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        con.setConnectTimeout(TIMEOUT_MS);
        con.setReadTimeout(TIMEOUT_MS);
        try {
            if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + con.getResponseCode());
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = con.getInputStream()) {
                byte[] buf = new byte[1024];
                for (int n; (n = in.read(buf)) > 0;) {
                    out.write(buf, 0, n);
                }
            }
            return out.toString("UTF-8");
        } finally {
            con.disconnect();
        }
    }
}
