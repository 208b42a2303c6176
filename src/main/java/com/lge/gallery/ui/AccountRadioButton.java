/*
 * A checkable row that finds a text view and a checked text view among its children and, when
 * clicked, asks its parent group to check it. setText, isChecked, setChecked and toggle bind the
 * child views lazily the first time one of them runs, so the children must already be inflated by
 * then.
 */
package com.lge.gallery.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lge.gallery.R;

public class AccountRadioButton extends LinearLayout implements Checkable {
    private TextView mRadioText;
    private CheckedTextView mRadioCheck;

    public AccountRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AccountRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AccountRadioButton(Context context) {
        super(context);
    }

    /**
     * Binds both child views and installs the click listener. The listener casts getParent() to
     * AccountRadioGroup, so the button must be a direct child of such a group. It passes getId(),
     * which the group compares with child positions rather than view ids.
     */
    private void initViews() {
        mRadioText = (TextView) findViewById(R.id.radioText);
        mRadioCheck = (CheckedTextView) findViewById(R.id.radioCheck);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountRadioGroup radioGroup = (AccountRadioGroup) getParent();
                radioGroup.check(getId());
            }
        });
    }

    public void setText(String text) {
        if (mRadioText == null) {
            initViews();
        }
        // A null text is shown as an empty label rather than passed on.
        mRadioText.setText(text != null ? text : "");
    }

    /**
     * The argument is never read. This returns an empty string until setText or one of the check
     * methods has bound the views.
     */
    public String getText(String text) {
        return mRadioText == null ? "" : mRadioText.getText().toString();
    }

    @Override
    public boolean isChecked() {
        if (mRadioCheck == null) {
            initViews();
        }
        return mRadioCheck.isChecked();
    }

    @Override
    public void setChecked(boolean checked) {
        if (mRadioCheck == null) {
            initViews();
        }
        mRadioCheck.setChecked(checked);
    }

    @Override
    public void toggle() {
        if (mRadioCheck == null) {
            initViews();
        }
        mRadioCheck.toggle();
    }
}
