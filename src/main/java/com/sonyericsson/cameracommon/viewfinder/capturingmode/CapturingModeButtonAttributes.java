package com.sonyericsson.cameracommon.viewfinder.capturingmode;

/**
 * What the capturing mode button shows for a mode: its name, icon and label.
 */
public class CapturingModeButtonAttributes {
    public final String name;
    public final int iconId;
    public final int textId;

    public CapturingModeButtonAttributes(String name, int iconId, int textId) {
        this.name = name;
        this.iconId = iconId;
        this.textId = textId;
    }
}
