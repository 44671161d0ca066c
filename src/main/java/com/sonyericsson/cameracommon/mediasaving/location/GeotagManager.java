package com.sonyericsson.cameracommon.mediasaving.location;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.sonyericsson.cameracommon.R;
import com.sonyericsson.cameracommon.commonsetting.CommonSettingValue;
import com.sonyericsson.cameracommon.commonsetting.values.Geotag;
import com.sonyericsson.cameracommon.viewfinder.setting.SettingUi;

/**
 * Follows the device location while the geotag setting is on, so pictures can carry it.
 */
public class GeotagManager {

    /** Answers the dialog shown when geotag is turned on while no location source is on. */
    public interface GeotagDialogCallback {
        /** The user wants to turn a location source on. */
        void onRequestLocationSettings();

        /** The user left geotag off. */
        void onGeotagCanceled(SettingUi settingUi);
    }

    private static final long MIN_TIME_MS = 5000;
    private final LocationManager mLocationManager;
    private Location mCurrentLocation;
    private boolean mListening;

    private final LocationListener mListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            mCurrentLocation = location;
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public GeotagManager(Activity activity) {
        mLocationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
    }

    /** Starts following the location when the value is Geotag.ON, else stops. */
    public void updateLocation(CommonSettingValue value) {
        if (value == Geotag.ON) {
            start();
        } else {
            releaseResource();
        }
    }

    private void start() {
        if (mListening || mLocationManager == null) {
            return;
        }
        for (String provider : new String[] {
                LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
            try {
                if (mLocationManager.isProviderEnabled(provider)) {
                    mLocationManager.requestLocationUpdates(provider, MIN_TIME_MS, 0f, mListener,
                            Looper.getMainLooper());
                    Location last = mLocationManager.getLastKnownLocation(provider);
                    if (last != null && mCurrentLocation == null) {
                        mCurrentLocation = last;
                    }
                    mListening = true;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                // No permission or no such provider: no location from it.
            }
        }
    }

    public boolean isLocationSourceEnabled() {
        if (mLocationManager == null) {
            return false;
        }
        return mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                || mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /** The latest location while geotag is on, else null. */
    public Location getCurrentLocation() {
        return mListening ? mCurrentLocation : null;
    }

    /**
     * Applies a geotag value chosen in the settings. Turning it on while no location source is on
     * asks the user first, through the dialog callback.
     */
    public void setGeotag(Geotag value, Activity activity, final SettingUi settingUi,
            final GeotagDialogCallback callback) {
        if (value == Geotag.ON && !isLocationSourceEnabled()) {
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.cam_strings_geotagging_title_txt)
                    .setMessage(R.string.cam_strings_advanced_setting_geo_tag_both_off_txt)
                    .setPositiveButton(R.string.cam_strings_ok_txt,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    callback.onRequestLocationSettings();
                                }
                            })
                    .setNegativeButton(R.string.cam_strings_cancel_txt,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    callback.onGeotagCanceled(settingUi);
                                }
                            })
                    .show();
        }
        updateLocation(value);
    }

    /** Stops following the location. */
    public void releaseResource() {
        if (mListening && mLocationManager != null) {
            mLocationManager.removeUpdates(mListener);
        }
        mListening = false;
    }

    public void release() {
        releaseResource();
        mCurrentLocation = null;
    }
}
