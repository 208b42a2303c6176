/*
 * A TextView whose onDraw paints its standard content a second time on the same canvas while
 * DRAW_TWICE is true, so semi-transparent pixels such as anti-aliased text edges come out more
 * opaque.
 */
package com.lge.gallery.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

public class SignatureTextView extends TextView {
    public static final boolean DRAW_TWICE = true;

    public SignatureTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public SignatureTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SignatureTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SignatureTextView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // DRAW_TWICE is a compile-time constant, so setting it to false removes the second pass.
        if (DRAW_TWICE) {
            super.onDraw(canvas);
        }
    }
}
