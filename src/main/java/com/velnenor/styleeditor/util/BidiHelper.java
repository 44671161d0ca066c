/*
 * Static helper that reports true when the context's resource configuration sets a right-to-left
 * layout direction.
 */
package com.velnenor.styleeditor.util;

import android.content.Context;
import android.view.View;

public final class BidiHelper {

    private BidiHelper() {
    }

    public static boolean isRtlAlphabet(Context context) {
        return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }
}
