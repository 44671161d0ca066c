package com.velnenor.styleportrait.engine;

/**
 * Describes the different visual effect modes that can be used by an effect engine.
 */
public enum EngineEffectMode {

    /**
     * Color filter default mode.
     */
    COLOR_FILTER("COLOR_FILTER", 0),

    /**
     * Face beauty mode.
     */
    FACEBEAUTY("FACEBEAUTY", 1),

    /**
     * Decorator mode.
     */
    DECO("DECO", 2),

    /**
     * Defocus blur mode.
     */
    DEFOCUS("DEFOCUS", 3);

    private final String mEffectString;
    private final int mEngineId;

    /**
     * Constructor without initializing elements.
     *
     * @param effectName  Effect enum object
     * @param effectIndex EffectEngine ID
     */
    EngineEffectMode(String effectName, int effectIndex) {
        // The id follows declaration order, 0 to 3, and the string here equals each constant's
        // name.
        mEffectString = effectName;
        mEngineId = effectIndex;
    }

    @Override
    public String toString() {
        // Returns the stored string, which matches name() for every declared mode.
        return mEffectString;
    }
}
