package com.velnenor.android.addoncamera.styleportrait.glview;

import android.content.Context;
import android.view.View;

import com.sonyericsson.android.addoncamera.artfilter.effect.EffectParameterDefinition;
import com.velnenor.cameracommon.opengl.YuvFrame;

/**
 * A YUV frame that accepts effect parameters.
 */

public class ExtendedYuvFrame extends YuvFrame {

    /**
     * Instantiates a new extended yuv frame.
     *
     * @param context
     *            the context
     * @param rootView
     *            the root view
     */
    public ExtendedYuvFrame(final Context context, final View rootView) {
        super(context, rootView);
    }

    /**
     * Sets the parameters.
     *
     * @param parametres
     *            the new parameters
     */
    public void setParameters(final EffectParameterDefinition.EffectParameterMap parametres) {
    }
}
