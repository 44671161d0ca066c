/*
 * Drives the weather and location service end to end on Robolectric, calling it through the AIDL
 * interface returned by its binder. Each test first plants host location fixes and matching
 * geocoder addresses with fix, then binds and checks the location, weather and photo-info JSON the
 * service reports. A shadow geocoder answers address lookups from a static map, and a local
 * weather server is started before and stopped after every test. Some tests change the setup
 * before binding: one points the weather URL preference at a closed port, and one sets a system
 * property.
 */
package com.velnenor.uniformnatureinfo.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;

import com.velnenor.styleeditor.util.PhotoInfo;
import com.velnenor.uniformnatureinfo.location.UniformLocation;
import com.velnenor.uniformnatureinfo.standin.WeatherServiceStandIn;
import com.velnenor.uniformnatureinfo.weather.UniformCurrentCondition;
import com.velnenor.uniformnatureinfo.weather.UniformWeather;
import com.velnenor.uniformnatureinfo.weather.UniformWeatherTypes;
import com.velnenor.uniformnatureinfo.weather.accuweather.global.WeatherForecast;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSystemProperties;

import java.net.ServerSocket;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** The weather and location service, called through its binder as a bound client calls it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UniformNatureServiceTest.HostGeocoder.class)
public class UniformNatureServiceTest {

    /** The host's geocoder: it knows the addresses the test gives, by their coordinates. */
    @Implements(Geocoder.class)
    public static class HostGeocoder {
        /**
         * Keyed by latitude and longitude joined as lat + "," + lon, exactly as fix builds them,
         * so 48.85 and 2.35 give "48.85,2.35"; the doubles must match to the digit for a lookup to
         * hit.
         */
        static final Map<String, Address> PLACES = new HashMap<>();

        /**
         * Reports the geocoder as present to any code that checks Geocoder.isPresent.
         */
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double lat, double lon, int max) {
            // The max argument is ignored; an unknown point gives an empty list rather than null,
            // so callers see no address instead of a failure.
            Address address = PLACES.get(lat + "," + lon);
            return address == null ? Collections.emptyList() : Collections.singletonList(address);
        }
    }

    private Application mApp;
    private WeatherServiceStandIn mWeather;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        // Both location permissions are granted before any service is built, so location reads
        // through the binder run with permission.
        shadowOf(mApp).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // PLACES is static and outlives a test, so it is emptied here; otherwise an earlier test's
        // addresses would still answer lookups.
        HostGeocoder.PLACES.clear();
        // The weather server is started fresh for each test and stopped in tearDown.
        mWeather = WeatherServiceStandIn.start(mApp);
    }

    @After
    public void tearDown() {
        mWeather.stop();
    }

    private IUniformNatureService bind() {
        // The service goes through its create step before onBind is called directly, with no real
        // connection.
        UniformNatureService service = Robolectric.buildService(UniformNatureService.class)
                .create().get();
        // For a binder in the same process, asInterface returns the local Stub itself, so calls
        // reach the implementation without parcelling.
        return IUniformNatureService.Stub.asInterface(
                service.onBind(new Intent(mApp, UniformNatureService.class)));
    }

    /** The host's last fix of a provider at a place, and the place's address. */
    private void fix(String provider, long time, double lat, double lon, String province,
            String city, String street) {
        // Sets the provider's last known location and registers an address at the same
        // coordinates; the address line is street + ", " + city, for example "Rue de Rivoli,
        // Paris".
        Location location = new Location(provider);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setTime(time);
        LocationManager lm = (LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLastKnownLocation(provider, location);
        Address address = new Address(Locale.getDefault());
        address.setLatitude(lat);
        address.setLongitude(lon);
        address.setAdminArea(province);
        address.setSubAdminArea(city);
        address.setThoroughfare(street);
        address.setAddressLine(0, street + ", " + city);
        HostGeocoder.PLACES.put(lat + "," + lon, address);
    }

    @Test
    public void currentLocationIsTheNewestFixGeocoded() throws Exception {
        fix(LocationManager.GPS_PROVIDER, 1000, 59.33, 18.06, "Stockholm", "Stockholm",
                "Drottninggatan");
        // The network fix (time 2000) is newer than the GPS fix (time 1000), so Paris, not
        // Stockholm, is expected.
        fix(LocationManager.NETWORK_PROVIDER, 2000, 48.85, 2.35, "Ile-de-France", "Paris",
                "Rue de Rivoli");
        IUniformNatureService service = bind();

        UniformLocation loc = service.getCurrentLocation();
        assertEquals("Paris", loc.city);
        assertEquals("Ile-de-France", loc.province);
        assertEquals("Rue de Rivoli", loc.streetName);
        assertEquals("Rue de Rivoli, Paris", loc.addrStr);
        assertEquals(48.85, loc.latitude, 1e-9);
        // No system property is overridden here, in contrast with the last test, which expects
        // false.
        assertTrue(service.isUsingAndroidLocation());
    }

    @Test
    public void weatherComesFromTheServiceForEachPlace() throws Exception {
        // Binding before any fix shows that the location is read at each call, not fixed when the
        // service is bound.
        IUniformNatureService service = bind();

        fix(LocationManager.GPS_PROVIDER, 1000, 65.0, 25.0, "Lapland", "Oulu", "Kirkkokatu");
        UniformCurrentCondition north = service.getCurrentCondition();
        assertEquals(-3, north.temperature, 0);
        assertEquals(UniformWeatherTypes.WEATHER_SNOW_MEDIUM, north.weatherType);
        UniformWeather northWeather = service.getCurrentWeather();
        assertEquals(-3, northWeather.temperature, 0);
        assertEquals(UniformWeatherTypes.WEATHER_SNOW_MEDIUM, northWeather.weatherType);

        // A newer GPS fix replaces the first, so the next query reaches a different place and gets
        // its own weather from the server.
        fix(LocationManager.GPS_PROVIDER, 2000, 45.0, 10.0, "Lombardy", "Cremona", "Via Roma");
        UniformCurrentCondition south = service.getCurrentCondition();
        assertEquals(7, south.temperature, 0);
        assertEquals(UniformWeatherTypes.WEATHER_RAIN_MEDIUM, south.weatherType);
    }

    @Test
    public void photoInfoJsonHoldsLocationAndWeather() throws Exception {
        fix(LocationManager.GPS_PROVIDER, 1000, 65.0, 25.0, "Lapland", "Oulu", "Kirkkokatu");

        // buildLocationAndWeather returns a JSON string that PhotoInfo.fromJson parses back.
        PhotoInfo info = PhotoInfo.fromJson(bind().buildLocationAndWeather());
        assertEquals("Oulu", info.getCity());
        assertEquals("Lapland", info.getProvince());
        assertEquals("Kirkkokatu", info.getStreetName());
        assertEquals(UniformWeatherTypes.WEATHER_SNOW_MEDIUM, info.getWeather());
        assertEquals(-3, info.getTemperature());
        assertFalse(info.hasDeco());
    }

    @Test
    public void unreachableServiceGivesNoWeather() throws Exception {
        int port;
        // Opening a socket on port 0 gets a free port, and closing it leaves nothing listening
        // there, so connections to it fail.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // commit writes the preference before bind, so the service already sees the unreachable
        // URL.
        PreferenceManager.getDefaultSharedPreferences(mApp).edit()
                .putString(WeatherForecast.PREF_SERVICE_URL, "http://127.0.0.1:" + port).commit();
        fix(LocationManager.GPS_PROVIDER, 1000, 65.0, 25.0, "Lapland", "Oulu", "Kirkkokatu");
        IUniformNatureService service = bind();

        // With no weather, the condition is null, UniformWeather carries -1 in both fields, and
        // the JSON still holds the location with WEATHER_NONE.
        assertNull(service.getCurrentCondition());
        UniformWeather weather = service.getCurrentWeather();
        assertEquals(-1, weather.weatherType);
        assertEquals(-1, weather.temperature);
        PhotoInfo info = PhotoInfo.fromJson(service.buildLocationAndWeather());
        assertEquals("Oulu", info.getCity());
        assertEquals(UniformWeatherTypes.WEATHER_NONE, info.getWeather());
    }

    @Test
    public void chinaProductAsksThroughTheChinaWeatherMaster() throws Exception {
        // The property must be overridden before bind; the service then reports it does not use
        // Android location yet still gives 7 for Cremona.
        ShadowSystemProperties.override("ro.semc.enable.china_miit", "true");
        fix(LocationManager.GPS_PROVIDER, 1000, 45.0, 10.0, "Lombardy", "Cremona", "Via Roma");
        IUniformNatureService service = bind();

        assertFalse(service.isUsingAndroidLocation());
        UniformCurrentCondition condition = service.getCurrentCondition();
        assertNotNull(condition);
        assertEquals(7, condition.temperature, 0);
    }
}
