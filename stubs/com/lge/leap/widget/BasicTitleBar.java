package com.lge.leap.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.widget.FrameLayout;

/**
 * Stand-in for the LG UI library's BasicTitleBar (com.lge.leap.widget): the title bar view that
 * BasicTitleManager puts in the action bar. Callers may repaint it; initBackground gives back
 * the background it was created with.
 */
public class BasicTitleBar extends FrameLayout {
    private final Drawable mDefaultBackground;
    private final ColorStateList mDefaultBackgroundTint;

    public BasicTitleBar(Context context) {
        super(context);
        mDefaultBackground = getBackground();
        mDefaultBackgroundTint = getBackgroundTintList();
    }

    public void initBackground() {
        setBackground(mDefaultBackground);
        setBackgroundTintList(mDefaultBackgroundTint);
    }
}
