/*
 * ImageButton subclass built only from a Context; its onDraw adds nothing beyond the platform's
 * own ImageButton drawing.
 */
package com.velnenor.styleeditor.filtershow.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.ImageButton;

public class StyleImageButton extends ImageButton {

    private static Paint gPaint = new Paint();

    public StyleImageButton(Context context) {
        super(context);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
