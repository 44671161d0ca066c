/*
 * Stand-in for the weather web service that WeatherForecast asks (the real one can't be had): a
 * small HTTP server on this machine that the tests and the launcher start and point the setting
 * at. It answers GET /currentconditions?lat=&lon=&metric= from the coordinates: the temperature
 * falls with the latitude, the condition goes from clear to cloud, rain and snow towards the poles,
 * and day and night follow the sun's time at the longitude (12 hours of day, 6:00 to 18:00).
 */
package com.velnenor.uniformnatureinfo.standin;

import android.content.Context;
import android.preference.PreferenceManager;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.velnenor.uniformnatureinfo.weather.accuweather.global.AccuWeatherConditions;
import com.velnenor.uniformnatureinfo.weather.accuweather.global.WeatherForecast;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class WeatherServiceStandIn {

    private static final long HOUR = 3600000L;
    private static final long DAY = 24 * HOUR;

    private final HttpServer mServer;

    private WeatherServiceStandIn(HttpServer server) {
        mServer = server;
    }

    /** Starts the service on a free local port and points the app's setting at it. */
    public static WeatherServiceStandIn start(Context context) throws IOException {
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/currentconditions", WeatherServiceStandIn::answer);
        server.start();
        WeatherServiceStandIn service = new WeatherServiceStandIn(server);
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(WeatherForecast.PREF_SERVICE_URL, service.url()).commit();
        return service;
    }

    public String url() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    private static void answer(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        String body;
        int status = 200;
        try {
            double lat = Double.parseDouble(query.get("lat"));
            double lon = Double.parseDouble(query.get("lon"));
            boolean metric = !"false".equals(query.get("metric"));
            int celsius = 30 - (int) Math.round(Math.abs(lat) / 2);
            long now = System.currentTimeMillis();
            long solar = Math.floorMod(now + Math.round(lon * 240000), DAY);
            long sunrise = now - solar + 6 * HOUR;
            long sunset = sunrise + 12 * HOUR;
            boolean night = now < sunrise || now >= sunset;
            int code;
            if (Math.abs(lat) >= 60) {
                code = AccuWeatherConditions.SNOW;
            } else if (Math.abs(lat) >= 40) {
                code = AccuWeatherConditions.RAIN;
            } else if (Math.abs(lat) >= 20) {
                code = night ? AccuWeatherConditions.MOSTLY_CLOUDY_NIGHT
                        : AccuWeatherConditions.MOSTLY_CLOUDY;
            } else {
                code = night ? AccuWeatherConditions.CLEAR_NIGHT : AccuWeatherConditions.SUNNY;
            }
            body = "{\"temperature\":" + (metric ? celsius : celsius * 9 / 5 + 32)
                    + ",\"weatherCode\":" + code + ",\"sunrise\":" + sunrise
                    + ",\"sunset\":" + sunset + "}";
        } catch (RuntimeException e) {
            status = 400;
            body = "{\"error\":\"lat and lon needed\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
