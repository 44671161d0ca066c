package com.velnenor.styleportrait.engine.parameter;

/**
 * The AbstractAdjuster will set a parameter to the engine.
 */
public abstract class AbstractAdjuster {

    /**
     * Sets the default value to the engine.<br>
     */
    public abstract void setDefault();

    /**
     * Sets the parameter to the engine.
     * @param parameter the parameter corresponding to an engine.
     */
    public abstract void setParameter(Object parameter);

    /**
     * Applies all the parameters to the engine.<br>
     */
    public abstract void applyParameters();

    /**
     * Returns the current value as a float.<br>
     * @return the float value of the current progress.
     */
    public abstract float toFloat();

    /**
     * Returns the current value as an integer.<br>
     * @return the integer value of the current progress.
     */
    public abstract int toInt();

    /**
     * Gets engine id.
     * @return Engine id.
     */
    public abstract int getEngineId();
}
