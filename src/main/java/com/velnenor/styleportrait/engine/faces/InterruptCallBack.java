/*
 * Callback interface with one method that takes a long and returns an int.
 */
package com.velnenor.styleportrait.engine.faces;

public interface InterruptCallBack {
    public int interrupt(long para);
}
