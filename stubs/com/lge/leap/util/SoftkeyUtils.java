package com.lge.leap.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * Stand-in for the LG UI library's SoftkeyUtils (com.lge.leap.util): the soft key bar of an
 * activity, three keys laid along the bottom of its window, for devices with a 12-key keypad
 * (on other devices the keys are kept but the bar is not shown). A key shows its ActionItem's
 * label and a press runs the item's listener; a key without a listener only shows its label, and
 * a slot with no item or an empty label is blank.
 */
public class SoftkeyUtils {
    private static final Object BAR_TAG = new Object();

    public static void setSoftkey(Activity activity, int position, ActionItem item) {
        getBar(activity).setKey(position, item);
    }

    public static void setSoftkey(Activity activity, SoftkeyAction action) {
        SoftkeyBar bar = getBar(activity);
        for (int i = 0; i < SoftkeyAction.SLOT_COUNT; i++) {
            bar.setKey(i, action.get(i));
        }
    }

    public static void show(Activity activity) {
        getBar(activity).setVisibility(hasKeypad(activity) ? View.VISIBLE : View.GONE);
    }

    public static void hide(Activity activity) {
        getBar(activity).setVisibility(View.GONE);
    }

    /**
     * A transparent bar lets the content under it show through.
     */
    public static void setTransparentEnabled(Activity activity, boolean enabled) {
        getBar(activity).setBackgroundColor(enabled ? Color.TRANSPARENT : Color.BLACK);
    }

    /**
     * Presses the key in the given slot, as a tap on it would.
     */
    public static void performSoftkeyClick(Activity activity, int position) {
        getBar(activity).mKeys[position].performClick();
    }

    private static SoftkeyBar getBar(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        SoftkeyBar bar = (SoftkeyBar) decor.findViewWithTag(BAR_TAG);
        if (bar == null) {
            bar = new SoftkeyBar(activity);
            bar.setTag(BAR_TAG);
            bar.setVisibility(hasKeypad(activity) ? View.VISIBLE : View.GONE);
            decor.addView(bar, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM));
        }
        return bar;
    }

    private static boolean hasKeypad(Activity activity) {
        return activity.getResources().getConfiguration().keyboard
                == Configuration.KEYBOARD_12KEY;
    }

    private static final class SoftkeyBar extends LinearLayout {
        final Button[] mKeys = new Button[SoftkeyAction.SLOT_COUNT];
        private final ActionItem[] mItems = new ActionItem[SoftkeyAction.SLOT_COUNT];

        SoftkeyBar(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            setBackgroundColor(Color.BLACK);
            for (int i = 0; i < mKeys.length; i++) {
                final int position = i;
                Button key = new Button(context, null, android.R.attr.borderlessButtonStyle);
                key.setTextColor(Color.WHITE);
                key.setVisibility(INVISIBLE);
                key.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActionItem item = mItems[position];
                        ActionItem.OnActionListener listener =
                                item == null ? null : item.getOnActionListener();
                        if (listener != null) {
                            listener.onAction(item);
                        }
                    }
                });
                mKeys[i] = key;
                addView(key, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            }
        }

        void setKey(int position, ActionItem item) {
            mItems[position] = item;
            Button key = mKeys[position];
            String title = item == null ? null : item.getTitle();
            key.setText(title);
            key.setVisibility(TextUtils.isEmpty(title) ? INVISIBLE : VISIBLE);
        }
    }
}
