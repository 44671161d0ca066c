package com.velnenor.styleportrait.engine.parameter.faces;

import com.velnenor.styleportrait.engine.parameter.AbstractAdjuster;

/**
 * Parameter setting for the face beauty engine.<br>
 */
public final class FaceBeautyAdjuster extends AbstractAdjuster {
    /**
     * Defines the value for each operation with the face of the subject.<br>
     */
    public enum FACE_PART {
        /** Sets the value for controlling soft skin level. */
        SKIN_SOFT_LEVEL(0),
        /** Sets the value for controlling skin brightness level. */
        SKIN_BRIGHT_LEVEL(1),
        /** Sets the value for controlling suntan level. */
        SUNTAN_LEVEL(2),
        /** Sets the value for setting the suntan color. */
        SUNTAN_COLOR(3),
        /** Sets the value for controlling the eye enlargement. */
        EYE_ENLARGEMENT_LEVEL(4),
        /** Sets the value for controlling eye's color. */
        EYE_COLOR_LEVEL(5),
        /** Sets the value for setting the eye's color. */
        EYE_COLOR_COLOR(6),
        /** Sets the value for controlling the eye's liner. */
        EYE_LINER_LEVEL(7),
        /** Sets the value for setting the eye's liner color. */
        EYE_LINER_COLOR(8),
        /** Sets the value for controlling the eye lash. */
        EYE_LASH_LEVEL(9),
        /** Sets the value for setting the eye lash color. */
        EYE_LASH_COLOR(10),
        /** Sets the value for controlling the eye's catch light. */
        CATCH_LIGHT_LEVEL(11),
        /** Sets the value for controlling the lip stick. */
        LIP_STICK_LEVEL(12),
        /** Sets the value for setting the lip's color. */
        LIP_STICK_COLOR(13),
        /** Sets the value for controlling the slender face. */
        SLENDER_FACE_LEVEL(14),
        /** Sets the value for controlling the nose highlight. */
        NOSE_HIGHLIGHT_LEVEL(15),
        /** Sets the value for controlling the blush. */
        BLUSH_LEVEL(16),
        /** Sets the value for setting the color of blush 1. */
        BLUSH_COLOR0(17),
        /** Sets the value for setting the color of blush 2. */
        BLUSH_COLOR1(18),
        /** Sets the value for controlling the shadow. */
        SHADOW_LEVEL(19),
        /** Sets one value for setting the color of shadow. */
        SHADOW_COLOR0(20),
        /** Sets one value for setting the color of shadow. */
        SHADOW_COLOR1(21),
        /** Sets one value for setting the color of shadow. */
        SHADOW_COLOR2(22),
        /** Sets one value for setting the color of shadow. */
        SHADOW_COLOR3(23);

        /**
         * Index of this part's slot in mFaceEffectParameters.
         */
        private final int mValue;

        /**
         * Initializes the value.<br>
         *
         * @param value
         *        Sets the appropriate value for the operation. <br>
         */
        private FACE_PART(final int value) {
            mValue = value;
        }

        /**
         * Returns the integer value.<br>
         *
         * @return Value to which the value of the variable stored.<br>
         */
        public int toInt() {
            return mValue;
        }
    }

    /**
     * Indexed by FACE_PART.toInt(), so the 24 slots match the 24 parts, numbered 0 to 23. Adding a
     * part means growing this array too.
     */
    public int[] mFaceEffectParameters = new int[24];

    /**
     * Constructs Face beauty adjuster and sets default face effects.
     */
    public FaceBeautyAdjuster() {
        // Every slot starts at -1 rather than Java's default of 0.
        setDefault();
    }

    @Override
    public void setDefault() {
        // Overwrites every slot with -1, including values set earlier through setFaceEffectValue.
        for (int i=0;i<mFaceEffectParameters.length;i++) {
            mFaceEffectParameters[i] = -1;
        }
    }

    @Override
    public void setParameter(final Object parameter) {
        // not used
    }

    @Override
    public void applyParameters() {
        // not used
    }

    @Override
    public int getEngineId() {
        return 0;
    }

    @Override
    public float toFloat() {
        return 0;
    }

    @Override
    public int toInt() {
        return 0;
    }

    /**
     * part is an array index, normally a FACE_PART.toInt() value. Anything outside 0 to 23 throws
     * ArrayIndexOutOfBoundsException. value is stored unchecked.
     */
    public void setFaceEffectValue(int part, int value) {
        mFaceEffectParameters[part] = value;
    }

    /**
     * Returns the live array, not a copy, so a caller's writes change this adjuster's state.
     */
    public int[] getFaceEffectPartsValue() {
        return mFaceEffectParameters;
    }
}
