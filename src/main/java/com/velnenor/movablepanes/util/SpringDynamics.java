package com.velnenor.movablepanes.util;

/**
 * One-dimensional motion of a unit mass. Inside the range min..max it only slows down by friction;
 * outside it a damped spring pulls it back to the nearest bound. With min equal to max the spring
 * pulls toward that single point. Positions are in pixels, velocities in pixels per second.
 */
public class SpringDynamics {

    /** Longest integration step, in seconds, small enough for stiff springs to stay stable. */
    private static final float MAX_STEP = 0.008f;
    /** Longest time simulated in one update, in seconds. */
    private static final float MAX_UPDATE = 1.0f;

    private float mPosition;
    private float mVelocity;
    private float mMinPosition = -Float.MAX_VALUE;
    private float mMaxPosition = Float.MAX_VALUE;
    private long mLastTime;

    private float mFriction;
    private float mStiffness;
    private float mDampingRatio;

    /**
     * Sets the friction: the velocity inside the range decays as exp(-friction * t).
     */
    public void setFriction(float friction) {
        mFriction = friction;
    }

    /**
     * Sets the spring used outside the range.
     *
     * @param stiffness The spring constant.
     * @param damping The damping ratio, 1 being critical damping.
     */
    public void setSpring(float stiffness, float damping) {
        mStiffness = stiffness;
        mDampingRatio = damping;
    }

    public void setMinPosition(float minPosition) {
        mMinPosition = minPosition;
    }

    public void setMaxPosition(float maxPosition) {
        mMaxPosition = maxPosition;
    }

    /**
     * Sets position and velocity at a time, in milliseconds.
     */
    public void setState(float position, float velocity, long time) {
        mPosition = position;
        mVelocity = velocity;
        mLastTime = time;
    }

    public float getPosition() {
        return mPosition;
    }

    public float getVelocity() {
        return mVelocity;
    }

    /**
     * Advances the motion to the given time, in milliseconds.
     */
    public void update(long now) {
        float dt = (now - mLastTime) / 1000f;
        mLastTime = now;
        if (dt <= 0) {
            return;
        }
        dt = Math.min(dt, MAX_UPDATE);
        final float dampingCoefficient = 2 * mDampingRatio * (float) Math.sqrt(mStiffness);
        while (dt > 0) {
            final float step = Math.min(dt, MAX_STEP);
            dt -= step;
            float acceleration;
            if (mPosition > mMaxPosition) {
                acceleration = -mStiffness * (mPosition - mMaxPosition)
                        - dampingCoefficient * mVelocity;
            } else if (mPosition < mMinPosition) {
                acceleration = -mStiffness * (mPosition - mMinPosition)
                        - dampingCoefficient * mVelocity;
            } else {
                acceleration = -mFriction * mVelocity;
            }
            mVelocity += acceleration * step;
            mPosition += mVelocity * step;
        }
    }

    /**
     * Tells if the motion has settled: slower than the velocity tolerance and within the range,
     * give or take the position tolerance.
     */
    public boolean isAtRest(float velocityTolerance, float positionTolerance) {
        return Math.abs(mVelocity) < velocityTolerance
                && mPosition >= mMinPosition - positionTolerance
                && mPosition <= mMaxPosition + positionTolerance;
    }
}
