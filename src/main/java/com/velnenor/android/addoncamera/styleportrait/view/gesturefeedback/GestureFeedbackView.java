package com.velnenor.android.addoncamera.styleportrait.view.gesturefeedback;

import android.content.Context;
import android.widget.FrameLayout;

import com.sonyericsson.android.addoncamera.artfilter.effect.EffectParameterDefinition;
import com.sonyericsson.cameracommon.utility.CameraLogger;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * Base class of GestureFeedbackView.
 */
public abstract class GestureFeedbackView extends FrameLayout {
    static final String TAG = GestureFeedbackView.class.getSimpleName();

    protected GestureFeedbackView(Context context) {
        super(context);
    }

    /**
     * Show view.
     */
    public abstract void show();

    /**
     * Hide view.
     */
    public abstract void hide();

    /**
     * Release variables.
     */
    public abstract void release();

    /**
     * Set gesture feedback view listener.
     * @param listener gesture feedback view listener.
     */
    public abstract void setGestureFeedbackViewListener(GestureFeedbackViewListener listener);

    /**
     * Set param.
     * @param key parameter key
     * @param object parameter value
     */
    public abstract void setParameter(EffectParameterDefinition.EffectParameterKey key, Object object);

    /**
     * Create GestureFeedbackView from GestureFeedbackView class.
     * This method uses Reflection,
     * because GestureFeedbackView has subclasses.
     *
     * @param implClass target implementation class
     * @param context the context of target view
     * @return gesture feedback view, or null if it could not be created.
     */
    public static GestureFeedbackView create(Class<? extends GestureFeedbackView> implClass,
            Context context) {
        // Stays null when reflection fails. Callers must check the result.
        GestureFeedbackView view = null;
        Exception ex = null;
        try {
            // getConstructor finds only a public constructor taking exactly a Context. A subclass
            // without one ends in NoSuchMethodException.
            Constructor<? extends GestureFeedbackView> structure = implClass
                    .getConstructor(Context.class);
            view = structure.newInstance(context);
        } catch (NoSuchMethodException e) {
            ex = e;
        } catch (IllegalArgumentException e) {
            ex = e;
        } catch (InstantiationException e) {
            ex = e;
        } catch (IllegalAccessException e) {
            ex = e;
        } catch (InvocationTargetException e) {
            // An exception thrown inside the subclass constructor arrives wrapped here.
            ex = e;
        }
        // Failures are logged and not rethrown.
        if (ex != null) {
            CameraLogger.e(TAG, "create : Could not create.", ex);
        }
        return view;
    }
}
