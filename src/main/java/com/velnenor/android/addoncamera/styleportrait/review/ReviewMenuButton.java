/*
 * Supplies the review window's menu buttons. Each button reports its own click to the one listener
 * set on it, which tells the buttons apart by identity.
 */
package com.velnenor.android.addoncamera.styleportrait.review;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

/**
 * A button of the review window's menu; a click tells its listener.
 */
public class ReviewMenuButton extends Button {
    private OnSelectedReviewMenuButtonListener mListener;

    public ReviewMenuButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks made before a listener is set are dropped.
                if (mListener != null) {
                    mListener.onSelected(ReviewMenuButton.this);
                }
            }
        });
    }

    public void setOnSelectedListener(OnSelectedReviewMenuButtonListener listener) {
        mListener = listener;
    }
}
