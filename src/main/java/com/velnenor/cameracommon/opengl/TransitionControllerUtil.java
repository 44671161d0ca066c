package com.velnenor.cameracommon.opengl;

/**
 * Controllers that move a value towards a target frame by frame: alpha, position, angle, and a
 * flick slowed by friction.
 */
public class TransitionControllerUtil {

    /** Moves a value a fixed share of the way to its target on each update. */
    private static class Servo {
        private static final float GAIN = 0.3f;
        protected float mCurrent;
        protected float mTarget;

        Servo(float initial) {
            mCurrent = initial;
            mTarget = initial;
        }

        public float update() {
            mCurrent += (mTarget - mCurrent) * GAIN;
            if (Math.abs(mTarget - mCurrent) < 0.001f) {
                mCurrent = mTarget;
            }
            return mCurrent;
        }
    }

    public static class ServoControlAlphaBlendor extends Servo {
        public ServoControlAlphaBlendor(float alpha) {
            super(alpha);
        }

        public void updateTargetAlpha(float alpha) {
            mTarget = alpha;
        }
    }

    public static class ServoControlTranslator extends Servo {
        public ServoControlTranslator(float position) {
            super(position);
        }
    }

    public static class ServoControlRotator extends Servo {
        public ServoControlRotator(float angle) {
            super(angle);
        }
    }

    /** A flick's distance over time, its speed falling by a constant deceleration. */
    public static class FrictionModel {
        private final float mVelocity;
        private final float mDeceleration;
        private final long mStartTime;

        public FrictionModel(float velocity, float deceleration) {
            mVelocity = velocity;
            mDeceleration = Math.abs(deceleration);
            mStartTime = System.currentTimeMillis();
        }

        private float elapsedSec() {
            float t = (System.currentTimeMillis() - mStartTime) / 1000f;
            float stop = mDeceleration == 0f ? t : Math.abs(mVelocity) / mDeceleration;
            return Math.min(t, stop);
        }

        public float getCurrentDistance() {
            float t = elapsedSec();
            return Math.signum(mVelocity) * (Math.abs(mVelocity) * t - mDeceleration * t * t / 2f);
        }

        public boolean isStopped() {
            return mDeceleration == 0f
                    || (System.currentTimeMillis() - mStartTime) / 1000f
                    >= Math.abs(mVelocity) / mDeceleration;
        }
    }
}
