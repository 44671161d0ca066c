/*
 * Turns the newest last-known fix from the GPS and network providers into a UniformLocation,
 * adding a reverse-geocoded address when a Geocoder is present. getCurrentLocation picks the fix,
 * getGeocoderInfo looks up one address for it, and convertToUniformLocation copies the address
 * fields across. No new fix is requested, so results are only as recent as what the providers
 * already hold.
 */
package com.velnenor.uniformnatureinfo.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class LocationMasterAndroid implements LocationMaster {
    private static final String TAG = "LocationMasterAndroid";
    private static final boolean DEBUG = false;

    private Context mContext;

    public LocationMasterAndroid(Context context) {
        mContext = context;
    }

    @Override
    public UniformLocation getCurrentLocation() {
        if (mContext == null) {
            return null;
        }
        Location loc = getCurrentLocationImpl();
        return getGeocoderInfo(loc);
    }

    @Override
    public UniformLocation getLocation(double longitude, double latitude) {
        return null;
    }

    private UniformLocation getGeocoderInfo(Location loc) {
        if (null == loc) {
            return null;
        }

        UniformLocation uni = null;
        // Without a geocoder backend, the result carries only coordinates and every address field
        // stays null.
        if (!Geocoder.isPresent()) {
            uni = new UniformLocation();
            uni.latitude = loc.getLatitude();
            uni.longitude = loc.getLongitude();
            return uni;
        }
        Geocoder geocoder = new Geocoder(mContext, Locale.getDefault());
        Address ad = null;
        try {
            List<Address> addresses = null;
            addresses = geocoder
                    .getFromLocation(loc.getLatitude(), loc.getLongitude(), 1);

            if (null != addresses && addresses.size() > 0) {
                ad = addresses.get(0);
            }

        } catch (IOException e) {
            // A failed lookup also degrades to a coordinates-only result instead of returning
            // null.
            uni = new UniformLocation();
            uni.latitude = loc.getLatitude();
            uni.longitude = loc.getLongitude();
            return uni;
        }
        // After an empty result, uni stays null, so the caller gets null even
        // though coordinates were known.
        if (null != ad) {
            uni = convertToUniformLocation(ad);
        }
        return uni;
    }

    private UniformLocation convertToUniformLocation(Address ad) {
        UniformLocation loc = new UniformLocation();
        StringBuffer buf = new StringBuffer();
        // Reads address lines until getAddressLine returns null. For example, the lines "1 Main
        // St" and "Springfield" give "1 Main St Springfield" once trim drops the trailing space.
        for (int index = 0; (ad.getAddressLine(index)) != null; index++) {
            buf.append(ad.getAddressLine(index)).append(" ");
        }
        String addrStr = buf.toString().trim();

        loc.addrStr = addrStr;
        loc.province = ad.getAdminArea();
        loc.city = ad.getSubAdminArea();
        loc.district = ad.getLocality();
        loc.streetName = ad.getThoroughfare();
        loc.streetNumber = ad.getFeatureName();
        // Coordinates are taken from the geocoded Address rather than from the original Location.
        loc.latitude = ad.getLatitude();
        loc.longitude = ad.getLongitude();

        return loc;
    }

    private Location getCurrentLocationImpl() {
        LocationManager locationManager = (LocationManager) mContext
                .getSystemService(Context.LOCATION_SERVICE);
        Location bestLocation = null;
        // Starting at 0 lets any fix with a positive timestamp win. Otherwise the later getTime()
        // wins, and a tie keeps GPS because it is checked first. For example, GPS at 1000 and
        // network at 2000 picks network.
        long latestTime = 0;

        String[] providers = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };
        for (String provider : providers) {
            // Returns null for a provider with no cached fix, and that provider is then skipped.
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null) {
                if (location.getTime() > latestTime) {
                    latestTime = location.getTime();
                    bestLocation = location;
                }
            }
        }
        return bestLocation;
    }
}
