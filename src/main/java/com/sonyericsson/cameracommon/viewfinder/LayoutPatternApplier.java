/*
 * Maps a layout pattern to three flags and applies them to a BaseLayout. icons governs the left
 * container and the mode button, buttons the on-screen button group, and contents the contents
 * area; the right container shows when either icons or buttons is set. Null views, as before the
 * head-up display is set up, are skipped.
 */
package com.sonyericsson.cameracommon.viewfinder;

import android.view.View;

/**
 * Shows the controls of the view finder that a layout pattern asks for and hides the others.
 */
public class LayoutPatternApplier {

    public void apply(DefaultLayoutPattern pattern, BaseLayout layout) {
        boolean icons;
        boolean buttons;
        boolean contents;
        switch (pattern) {
            case PREVIEW:
                icons = true;
                buttons = true;
                contents = true;
                break;
            case FOCUS_SEARCHING:
            case FOCUS_DONE:
            case CAPTURE:
            case SELFTIMER:
            case RECORDING:
                icons = false;
                buttons = true;
                contents = false;
                break;
            // Settings keep the icons and the right container but hide the capture buttons.
            case SETTING:
                icons = true;
                buttons = false;
                contents = false;
                break;
            case MODE_SELECTOR:
            case ZOOMING:
            case CLEAR:
            // Any pattern not listed above hides every control.
            default:
                icons = false;
                buttons = false;
                contents = false;
                break;
        }
        setVisible(layout.getRightIconContainer(), icons || buttons);
        setVisible(layout.getOnScreenButtonGroupView(), buttons);
        if (contents) {
            layout.showContentsViewController();
        } else {
            layout.hideContentsViewController();
        }
        if (layout.getOnScreenButtonGroup() != null) {
            // This is set on each apply, so leaving RECORDING for any other pattern turns the
            // recording state off.
            layout.getOnScreenButtonGroup().setRecording(pattern == DefaultLayoutPattern.RECORDING);
        }
        setVisible(layout.getCapturingModeButton(), icons);
        if (icons) {
            layout.showLeftIconContainer();
        } else {
            layout.hideLeftIconContainer();
        }
    }

    protected static void setVisible(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
