/*
 * A linear layout that keeps exactly one of its Checkable children checked, choosing the child by
 * its position, and reports each selection to a single listener.
 */
package com.lge.gallery.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.LinearLayout;

public class AccountRadioGroup extends LinearLayout {
    private OnCheckedChangeListener mOnCheckedChangeListener;

    public AccountRadioGroup(Context context) {
        super(context);
    }

    public AccountRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AccountRadioGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Treats id as a child index. With three children, check(1) unchecks children 0 and 2 and
     * checks child 1. A negative id changes nothing and notifies no one. An id past the last child
     * unchecks every child but still notifies the listener. Every child must implement Checkable
     * or the cast throws.
     */
    public void check(int id) {
        if (id >= 0) {
            int childCount = getChildCount();
            for (int i = 0; i < childCount; i++) {
                Checkable radio = (Checkable) getChildAt(i);
                radio.setChecked(i == id);
            }
            if (mOnCheckedChangeListener != null) {
                mOnCheckedChangeListener.onCheckedChanged(id);
            }
        }
    }

    /**
     * Replaces any earlier listener; passing null stops notifications.
     */
    public void setOnCheckedChangeListener(OnCheckedChangeListener onCheckedChangeListener) {
        mOnCheckedChangeListener = onCheckedChangeListener;
    }

    public interface OnCheckedChangeListener {
        public void onCheckedChanged(int checkedId);
    }
}
