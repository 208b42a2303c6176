package com.lge.gallery.ui;

import android.app.Activity;

/**
 * Button view that switches between two pairs of released and pressed textures. The pair depends
 * on a two-value state that changeState sets and getButtonState reports.
 */
public class CheckButtonView extends ButtonView {

    public static final int STATE_INIT = 0;
    public static final int STATE_SECOND = 1;
    private int mButtonState = STATE_INIT;
    protected ResourceTexture mSecondReleased;
    protected ResourceTexture mSecondPressed;

    public CheckButtonView(Activity activity, int releasefirstId, int pressFirstId,
            int releaseSecondId, int pressSecondId) {
        super(activity, releasefirstId, pressFirstId);

        mSecondReleased = new ResourceTexture(activity, releaseSecondId);
        mSecondPressed = new ResourceTexture(activity, pressSecondId);
    }

    @Override
    protected ResourceTexture getCurrentTexture() {
        // In either state, the pressed texture is chosen while the down/up detector reports a
        // press.
        if (mButtonState == STATE_SECOND) {
            return mDownUpDetector.isDown() ? mSecondPressed : mSecondReleased;
        } else {
            return mDownUpDetector.isDown() ? mPressed : mReleased;
        }
    }

    public void changeState(boolean isChecked) {
        if (isChecked)
            mButtonState = STATE_SECOND;
        else
            mButtonState = STATE_INIT;
        // Changing the state only swaps textures, so a redraw is requested here to show the new
        // pair.
        invalidate();
    }

    public int getButtonState() {
        return mButtonState;
    }
}
