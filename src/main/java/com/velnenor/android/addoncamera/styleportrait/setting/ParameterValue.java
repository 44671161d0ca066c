/*
 * One selectable setting value with its text, icon and owning key.
 */
package com.velnenor.android.addoncamera.styleportrait.setting;

public interface ParameterValue {
    public String name();
    public int textId();
    public int iconId();
    public Parameters key();
}
