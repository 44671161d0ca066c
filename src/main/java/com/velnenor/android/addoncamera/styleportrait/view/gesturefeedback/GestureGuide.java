package com.velnenor.android.addoncamera.styleportrait.view.gesturefeedback;

import android.content.Context;
import android.widget.Toast;

import com.sonyericsson.cameracommon.activity.BaseActivity;
import com.sonyericsson.cameracommon.messagepopup.MessagePopup;
import com.sonyericsson.cameracommon.rotatableview.RotatableToast;
import com.sonyericsson.cameracommon.utility.ParamSharedPrefWrapper;

/**
 * GestureGuide class.
 * <pre>
 * Shows a guide message telling the user that the effect value
 * can be changed by gestures.
 *
 * The context passed to the constructor has to be a {@link BaseActivity}.
 * </pre>
 */
public class GestureGuide {
    /**
     * Shared preference key suffix of guide count.
     */
    private static final String DISPLAY_GUIDE_COUNT_KEY = "_DISPLAY_GUIDE_COUNT";
    /**
     * Shared preference name of gesture guide.
     */
    private static final String GESTURE_GUIDE_SHARED_PREFERENCE_NAME =
            "com.sonyericsson.android.camera.artfilter_gesture_guide";
    /**
     * Shared preference string of version.
     */
    private static final String GESTURE_GUIDE_SHARED_PREFERENCE_VERSION = "0.0.1";
    /**
     * Maximum times.
     * If DISPLAY_GUIDE_THRESHOLD <= the count of displaying,
     * Guide is never shown.
     */
    private static final int DISPLAY_GUIDE_THRESHOLD = 3;
    /**
     * If true, the user has already gestured since the last resume.
     */
    private boolean mIsGestured = false;

    /**
     * The instance of {@link ParamSharedPrefWrapper}.
     */
    private ParamSharedPrefWrapper mSharedPrefForGestureGuide;

    /**
     * Message resource ID.
     */
    private int mMessageResId;
    /**
     * the count of displaying Guide messages.
     */
    private int mDisplayGuideCount;
    /**
     * The key of SharedPreference.
     * This key is formatted { filter name }_DISPLAY_GUIDE_COUNT.
     */
    private String mSharedPrefKey;

    /**
     * The instance of {@link BaseActivity}.
     */
    private BaseActivity mActivity;

    /**
     * Constructor.
     * @param context The reference object.
     * @param resId Resource ID.
     * @param filterName Current filter name String.
     */
    public GestureGuide(Context context, int resId, String filterName) {
        // Throws ClassCastException if the context is not a BaseActivity.
        mActivity = (BaseActivity) context;
        mSharedPrefForGestureGuide = new ParamSharedPrefWrapper(context,
                GESTURE_GUIDE_SHARED_PREFERENCE_NAME,
                GESTURE_GUIDE_SHARED_PREFERENCE_VERSION);
        mMessageResId = resId;
        // The key is built from the filter name, so each filter keeps its own count.
        mSharedPrefKey = filterName + DISPLAY_GUIDE_COUNT_KEY;
        // A filter with no stored count starts at 0.
        mDisplayGuideCount = mSharedPrefForGestureGuide.getParamFromSP(mSharedPrefKey, 0);
    }

    /**
     * Shows the guide message if condition met on calling this method.
     */
    public void showIfNeeded() {
        // Showing the guide does not raise the count. Only a gesture does, in
        // setStateToGestured().
        if (needToShowMore()) {
            BaseActivity activity = mActivity;
            MessagePopup messagePopup = activity.getMessagePopup();
            messagePopup.showRotatableToastMessage(mMessageResId, Toast.LENGTH_LONG,
                    RotatableToast.ToastPosition.BOTTOM);
        }
    }


    /**
     * Set state that the user has gestured.
     */
    public void setStateToGestured() {
        // The count rises at most once between resume() calls, however many gestures happen. After
        // gestures in three resumed sessions, the count reaches 3 and the guide stops showing.
        if (!mIsGestured) {
            mIsGestured = true;
            if (needToShowMore()) {
                mDisplayGuideCount++;
                // The count is persisted at once, so it survives process restarts.
                mSharedPrefForGestureGuide.setParamToSP(mSharedPrefKey, mDisplayGuideCount);
            }
        }
    }

    /**
     * Resume method.
     */
    public void resume() {
        mIsGestured = false;
    }

    /**
     * Release all Objects.
     */
    public void release() {
        // The instance must not be used after this call.
        mSharedPrefForGestureGuide = null;
        mActivity = null;
    }

    private boolean needToShowMore() {
        return (mDisplayGuideCount < DISPLAY_GUIDE_THRESHOLD);
    }
}
