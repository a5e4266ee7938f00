package com.velnenor.camera.addon.common.capturingmode.view;

import android.view.animation.Interpolator;

/**
 * Utilities class related to animation implementation.
 */
public class AnimationUtils {

    /**
     * Interpolator parameters with various helper to calculate its progress.
     */
    public static class Interpolation {
        /**
         * Duration in milliseconds. It is the divisor in getInterpolation, so it must be set above
         * zero before progress is read.
         */
        private long mDuration = 0;
        private long mStartDelay;
        private long mStartTime = 0;
        private Interpolator mInterpolator;

        /**
         * Constructor.
         */
        public Interpolation() {
            mStartDelay = 0;
        }

        /**
         * Determine interpolated progress value with current parameters.
         *
         * @return Interpolated progress value
         */
        public float getInterpolation() {
            long diff = getTimeDiff();
            // Progress is elapsed time over duration, capped at 1. For example, 150 ms elapsed of
            // 300 gives 0.5, and 450 ms gives 1.0. It is never negative because getTimeDiff floors
            // at 0.
            float progress = Math.min((float) diff / (float) mDuration, 1.0f);
            return mInterpolator.getInterpolation(progress);
        }

        /**
         * Get elapsed time (note: excludes start delay).
         *
         * @return time difference
         */
        public long getTimeDiff() {
            // Counts from start time plus delay and floors at 0, so progress holds at 0 during the
            // delay. For example, with a 100 ms delay, 50 ms after start() gives 0 and 250 ms
            // gives 150. After stop() the start time is 0, so the result is the whole clock value.
            return Math.max(System.currentTimeMillis() - (mStartTime + mStartDelay), 0);
        }

        /**
         * Determine if interpolator period is finished.
         *
         * @return true if period has finished
         */
        public boolean hasFinished() {
            // Strict comparison, so the period is not finished at exactly diff == duration.
            return getTimeDiff() > mDuration;
        }

        /**
         * Set duration.
         *
         * @param duration duration
         * @return This object for further customization.
         */
        public Interpolation setDuration(long duration) {
            mDuration = duration;
            return this;
        }

        /**
         * Set interpolator to be used.
         *
         * @param interpolator interpolator
         * @return This object for further customization.
         */
        public Interpolation setInterpolator(Interpolator interpolator) {
            mInterpolator = interpolator;
            return this;
        }

        /**
         * Set interpolator start time.
         */
        public void start() {
            mStartTime = System.currentTimeMillis();
        }

        /**
         * Set start delay.
         *
         * @param startDelay start delay
         * @return This object for further customization.
         */
        public Interpolation startDelay(long startDelay) {
            mStartDelay = startDelay;
            return this;
        }

        /**
         * Stop (clear) interpolator.
         */
        public void stop() {
            // With a zero start time the elapsed time is huge, so hasFinished() reports true and
            // progress caps at 1.
            mStartTime = 0;
        }

    }

    /**
     * Transition value for one variable.
     */
    public static class TransitionValue {
        private final Interpolation mInterpolation = new Interpolation();
        private float mStart;
        private float mTarget;

        void finishForcibly() {
            // Collapsing start onto target makes get() return the target whatever the interpolated
            // fraction is.
            mStart = mTarget;
            mInterpolation.stop();
        }

        float get() {
            // Linear blend from start to target. For example, start 10, target 30 and fraction
            // 0.25 give 15.
            return (mTarget - mStart) * mInterpolation.getInterpolation() + mStart;
        }

        float getTarget() {
            return mTarget;
        }

        Interpolation interpolation() {
            return mInterpolation;
        }

        TransitionValue set(float value) {
            // Start equal to target makes get() return the value at any progress.
            mStart = value;
            mTarget = value;
            return this;
        }

        TransitionValue setStart(float start) {
            mStart = start;
            return this;
        }

        TransitionValue setTarget(float target) {
            mTarget = target;
            return this;
        }

        void start() {
            mInterpolation.start();
        }

        @Override
        public String toString() {
            return "[value=" + mStart
                    + "-" + get()
                    + "-" + mTarget
                    + ", dt=" + mInterpolation.getTimeDiff()
                    + "]";
        }
    }

    /**
     * Transition values.
     */
    public static class TransitionValues {
        /**
         * setValues must be called before any other method here, because every loop dereferences
         * this array.
         */
        private TransitionValue[] mValues;

        void finishForcibly() {
            for (TransitionValue value : mValues) {
                value.finishForcibly();
            }
        }

        /**
         * True only when every value has finished. An empty array counts as finished.
         */
        boolean hasFinished() {
            for (TransitionValue value : mValues) {
                if (!value.interpolation().hasFinished()) {
                    return false;
                }
            }
            return true;
        }

        TransitionValues setDuration(long duration) {
            for (TransitionValue value : mValues) {
                value.interpolation().setDuration(duration);
            }
            return this;
        }

        TransitionValues setInterpolator(Interpolator interpolator) {
            for (TransitionValue value : mValues) {
                value.interpolation().setInterpolator(interpolator);
            }
            return this;
        }

        TransitionValues setStartDelay(long startDelay) {
            for (TransitionValue value : mValues) {
                value.interpolation().startDelay(startDelay);
            }
            return this;
        }

        protected TransitionValues setValues(TransitionValue... values) {
            mValues = values;
            return this;
        }
    }

}
