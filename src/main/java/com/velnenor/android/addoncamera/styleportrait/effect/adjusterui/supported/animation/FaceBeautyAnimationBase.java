/*
 * Sets out the shared state and call order for face beauty animations: a caller gives a view map
 * to init, builds animators with prepare, runs them with excute and undoes them with clear.
 * Subclasses report the end of a run to the listener, passing the stored type.
 */
package com.velnenor.android.addoncamera.styleportrait.effect.adjusterui.supported.animation;

import android.content.Context;

import java.util.HashMap;

public abstract class FaceBeautyAnimationBase {
    protected int mType;

    protected Context mContext;

    /**
     * Stays false until a subclass sets it at the end of a successful prepare.
     */
    protected boolean mIsPrepared = false;

    protected OnAnimationEndListener mEndListener;

    public FaceBeautyAnimationBase(Context context) {
        mContext = context;
    }

    public void setType(int type) {
        mType = type;
    }

    public int getType() {
        return mType;
    }

    public void setOnAnimationEndListener(OnAnimationEndListener listener) {
        mEndListener = listener;
    }

    public boolean isPrepared() {
        return mIsPrepared;
    }

    public abstract boolean init(HashMap<String, Object> vm);

    public abstract void prepare();

    public abstract void excute(boolean show);

    public abstract void clear();

    public interface OnAnimationEndListener {
        public void onFaceBeautyAnimationEnd(int type);
    }
}
