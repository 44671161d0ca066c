/*
 * Base for rules that adjust vertex accelerations when applyConstraint is called.
 */
package com.velnenor.movablepanes.graphics.mesh;

public abstract class Constraint {
    public abstract void applyConstraint();
}
