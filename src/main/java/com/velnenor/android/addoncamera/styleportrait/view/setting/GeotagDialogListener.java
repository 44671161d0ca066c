/*
 * Answers the geotag dialog's two outcomes. It either opens the system location settings, or, on
 * cancel, turns geotagging off in the stored setting and the location manager and refreshes this
 * mode's menu.
 */
package com.velnenor.android.addoncamera.styleportrait.view.setting;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.provider.Settings;

import com.sonyericsson.cameracommon.commonsetting.values.Geotag;
import com.sonyericsson.cameracommon.mediasaving.location.GeotagManager;
import com.sonyericsson.cameracommon.viewfinder.setting.SettingUi;
import com.velnenor.android.addoncamera.styleportrait.StylePortraitCameraActivity;

/**
 * Answers the geotag dialog: opens the location settings, or leaves geotag off.
 */
public class GeotagDialogListener implements GeotagManager.GeotagDialogCallback {
    private final StylePortraitCameraActivity mActivity;

    public GeotagDialogListener(StylePortraitCameraActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onRequestLocationSettings() {
        // Without a location settings screen, the request is dropped and geotag stays as it is.
        try {
            mActivity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        } catch (ActivityNotFoundException e) {
            // No settings screen: geotag waits for a location source.
        }
    }

    @Override
    public void onGeotagCanceled(SettingUi settingUi) {
        // Both the stored setting and the location manager get OFF before the menu refresh. A
        // setting UI of another type is not refreshed.
        mActivity.getCommonSettings().set(Geotag.OFF);
        mActivity.getGeoTagManager().updateLocation(Geotag.OFF);
        if (settingUi instanceof StylePortraitSettingUi) {
            ((StylePortraitSettingUi) settingUi).updateMenuItems(false);
        }
    }
}
