/*
 * Describes a setting key: its display text id, name and persistence flag.
 */
package com.velnenor.android.addoncamera.styleportrait.setting;

public interface ParameterKey {
    public int textId();
    public String name();
    public boolean isPersistent();
}
