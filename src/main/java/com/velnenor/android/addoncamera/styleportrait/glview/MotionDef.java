package com.velnenor.android.addoncamera.styleportrait.glview;

/**
 * The class defines animation parameters.
 */
public class MotionDef {

    /**
     * The LargeFrame definition.
     */
    public static class LargeFrame {

        /**
             * the parameter of I-term for PID controller to set the TiltRot value
             * of LargeFrame.
             */
        public static final float TILT_ROT_GAIN_I = 0.0f;

        /**
             * the parameter of P-term for PID controller to set the TiltRot value
             * of LargeFrame.
             */
        public static final float TILT_ROT_GAIN_P = 0.6f;

        /**
             * the parameter of D-term for PID controller to set the TiltRot value
             * of LargeFrame.
             */
        public static final float TILT_ROT_GAIN_D = 0.0f;

    }

    /**
     * The SelectorFrame definition.
     */
    public static class SelectorFrameScroller {

        /**
             * Constructor.
             */
        public SelectorFrameScroller() {
        }

        /**
             * the parameter of I-term for PID controller to set the Toggle value of
             * LargeFrame.
             */
        public static final float TOGGLE_GAIN_I = 0.0f;

        /**
             * the parameter of P-term for PID controller to set the Toggle value of
             * LargeFrame.
             */
        public static final float TOGGLE_GAIN_P = 0.6f;

        /**
             * the parameter of D-term for PID controller to set the Toggle value of
             * LargeFrame.
             */

        public static final float TOGGLE_GAIN_D = 0.0f;
    }

    /**
     * The ConfirmFrame definition.
     */
    public static class EffectConfirmIcon {

        /**
         * the speed of fadein/fadeout.
         */
        public static final float ALPHA_GAIN_P = 0.4f;
    }

    /**
     * The SelectorScrollBar.
     */
    public static class SelectorScrollBar {

        /**
         * the speed of fadein/fadeout.
         */
        public static final float ALPHA_GAIN_P = 0.1f;
    }
}
