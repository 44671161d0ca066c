/*
 * Builds the SettingPreference for a capturing mode, giving each holder its list of options and
 * then its starting value. MAIN and FRONT get the same values except for flash: the front path
 * never touches it, so its flash holder keeps the AUTO it was constructed with and gets no options
 * here, while the main path sets all flash options and OFF. Both paths replace the constructor's
 * photoAutoReview start of UNLIMITED with OFF. Resolution options come from
 * ResolutionRatio.getOptions() rather than every enum constant.
 */
package com.velnenor.android.addoncamera.styleportrait.setting;

import com.velnenor.android.addoncamera.styleportrait.setting.parameters.Beam;
import com.velnenor.android.addoncamera.styleportrait.setting.parameters.DoubleTap;
import com.velnenor.android.addoncamera.styleportrait.setting.parameters.Facing;
import com.velnenor.android.addoncamera.styleportrait.setting.parameters.Flash;
import com.velnenor.android.addoncamera.styleportrait.setting.parameters.LightIntensity;
import com.velnenor.android.addoncamera.styleportrait.setting.parameters.Microphone;
import com.velnenor.android.addoncamera.styleportrait.setting.parameters.PhotoAutoReview;
import com.velnenor.android.addoncamera.styleportrait.setting.parameters.ResolutionRatio;
import com.velnenor.android.addoncamera.styleportrait.setting.parameters.SelfTimer;
import com.velnenor.android.addoncamera.styleportrait.setting.parameters.VideoAutoReview;

public class SettingPreferenceFactory {

    /**
     * Creates preferences.
     *
     * @param mode capturingMode
     * @return SettingPreference
     *
     * @throws IllegalArgumentException
     *             A mode is unknown.
     */
    public static SettingPreference create(CapturingMode mode) {
        SettingPreference settingPreferences;
        // A null mode makes this switch throw NullPointerException; any mode other than MAIN or
        // FRONT reaches the default branch and throws IllegalArgumentException.
        switch (mode) {
        case MAIN:
            settingPreferences = createMainCamera();
            break;
        case FRONT:
            settingPreferences = createFrontCamera();
            break;
        default:
            throw new IllegalArgumentException();
        }
        return settingPreferences;
    }

    private static SettingPreference createMainCamera() {
        SettingPreference settings = new SettingPreference(CapturingMode.MAIN);

        // Each holder gets its options before its value, so the value is chosen from the list just
        // set.
        settings.photoAutoReview.setOptions(PhotoAutoReview.values());
        settings.photoAutoReview.set(PhotoAutoReview.OFF);

        settings.videoAutoReview.setOptions(VideoAutoReview.values());
        settings.videoAutoReview.set(VideoAutoReview.OFF);

        settings.microPhone.setOptions(Microphone.values());
        settings.microPhone.set(Microphone.ON);

        settings.flash.setOptions(Flash.values());
        // The main camera starts with flash OFF, not the AUTO passed to makeHolder.
        settings.flash.set(Flash.OFF);
        settings.doubleTap.setOptions(DoubleTap.values());
        settings.doubleTap.set(DoubleTap.OFF);
        settings.selfTimer.setOptions(SelfTimer.values());
        settings.selfTimer.set(SelfTimer.OFF);
        settings.beam.setOptions(Beam.values());
        settings.beam.set(Beam.NONE);
        settings.lightIntensity.setOptions(LightIntensity.values());
        settings.lightIntensity.set(LightIntensity.OFF);

        settings.resolution.setOptions(ResolutionRatio.getOptions());
        settings.resolution.set(ResolutionRatio.ASPECT_RATIO_169);

        settings.facing.setOptions(Facing.values());
        settings.facing.set(Facing.ON);

        return settings;
    }

    private static SettingPreference createFrontCamera() {
        // No flash lines follow: the front preference leaves the flash holder exactly as
        // SettingPreference constructed it.
        SettingPreference settings = new SettingPreference(CapturingMode.FRONT);

        settings.photoAutoReview.setOptions(PhotoAutoReview.values());
        settings.photoAutoReview.set(PhotoAutoReview.OFF);

        settings.videoAutoReview.setOptions(VideoAutoReview.values());
        settings.videoAutoReview.set(VideoAutoReview.OFF);

        settings.microPhone.setOptions(Microphone.values());
        settings.microPhone.set(Microphone.ON);

        settings.doubleTap.setOptions(DoubleTap.values());
        settings.doubleTap.set(DoubleTap.OFF);
        settings.selfTimer.setOptions(SelfTimer.values());
        settings.selfTimer.set(SelfTimer.OFF);
        settings.beam.setOptions(Beam.values());
        settings.beam.set(Beam.NONE);
        settings.lightIntensity.setOptions(LightIntensity.values());
        settings.lightIntensity.set(LightIntensity.OFF);

        settings.resolution.setOptions(ResolutionRatio.getOptions());
        settings.resolution.set(ResolutionRatio.ASPECT_RATIO_169);

        settings.facing.setOptions(Facing.values());
        settings.facing.set(Facing.ON);

        return settings;
    }

}
