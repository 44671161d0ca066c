/*
 * Holds one camera mode's settings, each in a typed holder that is also registered in a
 * key-indexed map, so generic get, set, options and selectability calls can reach it by key. apply
 * pushes every value not marked UNSUPPORTED to a ParameterApplyer and then commits, unless told to
 * skip that. restore and store move persistent, SELECTABLE values to and from shared preferences
 * under keys prefixed with the capturing mode, so each mode keeps its own stored values. After
 * loading, restore also resets flash LED_ON and any light intensity back to fixed defaults.
 */
package com.velnenor.android.addoncamera.styleportrait.setting;

import com.sonyericsson.cameracommon.utility.ParamSharedPrefWrapper;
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

import java.util.HashMap;
import java.util.Map;

/**
 * It has preference values of each parameters.
 *
 */
public class SettingPreference {

    public static final String TAG = SettingPreference.class.getSimpleName();

    private static final String DELIMITER = "-";

    /**
     * Field initializers run in textual order and each makeHolder call below puts into this map,
     * so this declaration must stay above the holder fields. A second holder with the same key
     * would replace the first in the map.
     */
    private final Map<ParameterKey, ParameterHolder<?>> mHolders = new HashMap<ParameterKey, ParameterHolder<?>>();

    /**
     * The argument to makeHolder is only the starting value; the factory then sets options and may
     * replace it, e.g. the main camera changes photoAutoReview from UNLIMITED to OFF.
     */
    public final ParameterHolder<PhotoAutoReview> photoAutoReview = makeHolder(PhotoAutoReview.UNLIMITED);
    public final ParameterHolder<VideoAutoReview> videoAutoReview = makeHolder(VideoAutoReview.OFF);
    public final ParameterHolder<Flash> flash = makeHolder(Flash.AUTO);
    public final ParameterHolder<SelfTimer> selfTimer = makeHolder(SelfTimer.OFF);
    public final ParameterHolder<Microphone> microPhone = makeHolder(Microphone.ON);
    public final ParameterHolder<LightIntensity> lightIntensity = makeHolder(LightIntensity.OFF);
    public final ParameterHolder<DoubleTap> doubleTap = makeHolder(DoubleTap.OFF);
    public final ParameterHolder<Beam> beam = makeHolder(Beam.NONE);
    public final ParameterHolder<ResolutionRatio> resolution = makeHolder(ResolutionRatio.ASPECT_RATIO_169);
    public final ParameterHolder<Facing> facing = makeHolder(Facing.ON);

    /**
     * Non-final: its string form prefixes every shared-preference key, so changing it redirects
     * later store and restore calls to another set of keys.
     */
    public CapturingMode capturingMode;

    public SettingPreference(CapturingMode capturingMode) {
        this.capturingMode = capturingMode;
    }

    @SuppressWarnings("unchecked")
    protected <T extends ParameterValue> ParameterHolder<T> makeHolder(T value) {
        ParameterHolder<T> holder = new ParameterHolder<T>(value);
        mHolders.put(holder.getKey(), holder);
        return holder;
    }

    /**
     * Applies the supported values to the given applyer.
     */
    public void apply(ParameterApplyer applyer, boolean isFast) {
        if (photoAutoReview.getSelectability() != SettingSelectability.UNSUPPORTED) {
            applyer.set(photoAutoReview.get());
        }
        if (videoAutoReview.getSelectability() != SettingSelectability.UNSUPPORTED) {
            applyer.set(videoAutoReview.get());
        }
        if (flash.getSelectability() != SettingSelectability.UNSUPPORTED) {
            applyer.set(flash.get());
        }
        if (selfTimer.getSelectability() != SettingSelectability.UNSUPPORTED) {
           applyer.set(selfTimer.get());
        }
        if (microPhone.getSelectability() != SettingSelectability.UNSUPPORTED) {
            applyer.set(microPhone.get());
        }
        if (lightIntensity.getSelectability() != SettingSelectability.UNSUPPORTED) {
            applyer.set(lightIntensity.get());
        }
        if (doubleTap.getSelectability() != SettingSelectability.UNSUPPORTED) {
            applyer.set(doubleTap.get());
        }
        if (beam.getSelectability() != SettingSelectability.UNSUPPORTED) {
            applyer.set(beam.get());
        }
        if (resolution.getSelectability() != SettingSelectability.UNSUPPORTED) {
            applyer.set(resolution.get());
        }
        if (facing.getSelectability() != SettingSelectability.UNSUPPORTED) {
            applyer.set(facing.get());
        }
        // With isFast true the values are only set and commit is not called on the applyer.
        if (!isFast) {
            applyer.commit();
        }
    }
    
    /**
     * Refresh the default setting should be main camera.
     */
    public void changeDefaultCameraMode() {
        // Only the mode field changes; the holders keep their values and options, but later
        // storage keys and the last-mode name written by the manager use MAIN.
        this.capturingMode = CapturingMode.MAIN;
    }

    /**
     * Update the options of the Resolution and optionally reset it to the default
     *
     * @param needUpdate True to reset the value to the default
     */
    public void updateResolution(boolean needUpdate) {
        // Update common Resolution options
        this.resolution.setOptions(ResolutionRatio.getOptions());

        // When needUpdate is false the value is not reset to the default and stays as setOptions
        // leaves it.
        if (needUpdate) {
            this.resolution.set(ResolutionRatio.getDefaultValue());
        }
    }
    
    /**
     * Sets a preference value.
     *
     * @param value Parameters
     */
    public void set(ParameterValue value) {
        // The value's own key picks the holder; if no holder is registered for that key, get
        // returns null and this call throws NullPointerException. The same precondition holds for
        // get, options and getSelectability below.
        mHolders.get(value.key()).setWithAutoCast(value);
    }

    /**
     * Gets the preference value.
     *
     * @param key ParameterKey
     * @return Preference value
     */
    public ParameterValue get(ParameterKey key) {
        return mHolders.get(key).get();
    }

    /**
     * The available values for the preference.
     *
     * @param key ParameterKey
     * @return Available values
     */
    public ParameterValue[] options(ParameterKey key) {
        return mHolders.get(key).getOptions();
    }

    public SettingSelectability getSelectability(Parameters key) {
        return mHolders.get(key).getSelectability();
    }

    /**
     * Restores SharedPreferences specified capturingMode.
     *
     * @param prefWrapper SharedPrefWrapper
     */
    public void restore(ParamSharedPrefWrapper prefWrapper) {
        Map<String, String> param = new HashMap<String, String>();
        // Stored values are gathered here under their bare key names, without the mode prefix,
        // which is the form readStringMapToLoad looks them up by.
        for (Parameters key : Parameters.values()) {
            if (key.isPersistent()) {
                // The null default makes a missing entry come back as null, so absent keys are
                // left out of the map and their holders keep their current values.
                String value = prefWrapper.getParamFromSP(getSharedPreferenceKey(key), null);
                if (value != null) {
                    param.put(key.name(), value);
                }
            }
        }
        // Only persistent holders that are SELECTABLE take a loaded value; the rest keep what the
        // factory gave them.
        readStringMapToLoad(param);

        // Overwrite temporary Settings
        if (flash.get() == Flash.LED_ON) {
            flash.set(Flash.AUTO);
        }
        if (lightIntensity.get() != LightIntensity.OFF) {
            lightIntensity.set(LightIntensity.OFF);
        }
        // Facing is read from one unprefixed FACING boolean, defaulting to true, and overrides
        // whatever was loaded for this mode; every mode reads the same entry.
        boolean facingOn = prefWrapper.getParamFromSP("FACING", true);
        if (facingOn) {
            facing.set(Facing.ON);
        } else {
            facing.set(Facing.OFF);
        }
    }

    /**
     * Stores SharedPreferences specified capturingMode.
     *
     * @param prefWrapper SharedPrefWrapper
     */
    public void store(ParamSharedPrefWrapper prefWrapper) {
        // Only entries present in the map are written and nothing is removed, so a skipped value
        // keeps whatever was stored before.
        for (Map.Entry<String, String> entry : getStringMapToWriteInSP().entrySet()) {
            prefWrapper.setParamToSP(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Gets the key for SharedPreferences.
     * @param key ParameterKey
     * @return Key
     */
    private String getSharedPreferenceKey(ParameterKey key) {
        // Example: if the mode prints as FRONT and the key's name is X, this gives FRONT-X.
        return capturingMode + DELIMITER + key.name();
    }

    /**
     * Returns the map for writing in SharedPreferences.
     * Map<{@link #getSharedPreferenceKey(ParameterKey)}, String value>
     *
     * @return Map
     */
    private Map<String, String> getStringMapToWriteInSP() {
        Map<String, String> paramsMap = new HashMap<String, String>();

        for (ParameterHolder<?> holder : mHolders.values()) {
            ParameterKey key = holder.getKey();
            // Skips keys that are not persistent and holders that are UNSUPPORTED or FIX, so only
            // SELECTABLE values are saved.
            if (!key.isPersistent() || !isSelectable(holder)) {
                continue;
            }

            String value = holder.serialize();
            // A null serialized value leaves this key unwritten.
            if (value != null) {
                String preferenceKey = getSharedPreferenceKey(key);
                paramsMap.put(preferenceKey, value);
            }
        }

        return paramsMap;
    }

    /**
     * Loading from SharedPreferences.
     *
     * @param paramsMap Map read from SharePreferences
     */
    private void readStringMapToLoad(Map<String, String> paramsMap) {
        for (ParameterHolder<?> holder : mHolders.values()) {
            ParameterKey key = holder.getKey();
            if (!key.isPersistent() || !isSelectable(holder)) {
                continue;
            }

            String value = paramsMap.get(key.name());
            if (value != null) {
                holder.deserialize(value);
            }
        }
    }

    /**
     * Checks ParameterHolder is selectability.
     *
     * @param parameter ParameterHolder
     * @return true, if parameter is SELECTABLE
     */
    private boolean isSelectable(ParameterHolder<?> parameter) {
        return parameter.getSelectability() == SettingSelectability.SELECTABLE;
    }
}
