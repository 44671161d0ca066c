/*
 * Parameter manager for the no-effect mode, which holds no parameters. getEffectParameters returns
 * a new empty map, while setDefault and setParameter do nothing, so applyParameters is never
 * reached from here.
 */
package com.velnenor.android.addoncamera.styleportrait.effect.adjuster.supported;

import android.content.Context;

import com.sonyericsson.android.addoncamera.artfilter.effect.EffectMode;
import com.sonyericsson.android.addoncamera.artfilter.effect.EffectParameterDefinition.EffectParameterMap;
import com.velnenor.android.addoncamera.styleportrait.effect.adjuster.EffectAdjuster;
import com.velnenor.android.addoncamera.styleportrait.setting.SettingPreferenceManager;

/**
 * Parameter manager class for the "NO EFFECT", parameter adjust and inquire.
 */
public class NoEffectAdjuster extends EffectAdjuster {
    /**
     * @param pref SharedPreference to store parameters.
     * @param context Context
     */
    public NoEffectAdjuster(final SettingPreferenceManager pref, final Context context) {
        super(EffectMode.NOEFFECT, pref, context);
    }

    @Override
    public EffectParameterMap getEffectParameters() {
        // Each call builds a new empty map, so callers can fill it without affecting one another.
        return new EffectParameterMap();
    }

    @Override
    public void setDefault() {
    }

    @Override
    public void setParameter(final EffectParameterMap parameter) {
    }

}
