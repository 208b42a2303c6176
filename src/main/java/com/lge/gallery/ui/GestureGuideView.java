/*
 * Draws a gesture icon that switches between a normal and a highlighted texture, with an optional
 * guide icon and guide text drawn beside it as one row. The constructor computes the row's offsets
 * once: horizontally it centres the guide row against the normal icon's width, and vertically it
 * starts the row at the icon's bottom edge or moves it above the origin by the taller guide
 * element. show and hide change visibility only when it differs from the target, and hide can fade
 * out first. The reported size is always the normal icon's size, so the guide row is not counted
 * in it.
 */
package com.lge.gallery.ui;

import android.content.Context;

import com.lge.gallery.R;
import com.lge.gallery.anim.AlphaAnimation;
import com.lge.gallery.sys.LanguageHelper;

/**
 * Shows a gesture icon with an optional guide icon and guide text.
 */
public class GestureGuideView extends GLView {

    private static final String TAG = "GestureGuideView";
    private static final int HIDE_ANIMATION_DURATION = 300;

    private ResourceTexture mNormal;
    private ResourceTexture mHighlight;
    private ResourceTexture mGuideIcon;
    private StringTexture mGuideText;
    private int mGuideOffsetX;
    private int mGuideOffsetY;

    private boolean mHighlightState;

    public static class Config {
        public int normalIconId;
        public int highlightIconId;
        public int guideIconId;
        public int guideTextId;
        public boolean top;
    }

    public GestureGuideView(Context context, Config config) {
        mNormal = new ResourceTexture(context, config.normalIconId);
        mHighlight = new ResourceTexture(context, config.highlightIconId);
        int w = mNormal.getWidth();
        if (config.guideIconId > 0) {
            mGuideIcon = new ResourceTexture(context, config.guideIconId);
            w -= mGuideIcon.getWidth();
        }
        if (config.guideTextId > 0) {
            String guideMsg = context.getString(config.guideTextId);
            int textSize = context.getResources()
                    .getDimensionPixelSize(R.dimen.lgphoto_loading_font_size);
            mGuideText = StringTexture.newInstance(guideMsg, textSize, -1, 1000f, true);
            w -= mGuideText.getWidth();
        }
        // Centres the guide row under the icon, for example (200 - 40 - 100) / 2 = 30; a row wider
        // than the icon gives a negative offset.
        mGuideOffsetX = w / 2;
        if (config.top) {
            mGuideOffsetY = mNormal.getHeight();
        } else {
            // w is reused here to hold a height: the taller of the guide icon and guide text, or 0
            // when neither exists.
            w = (mGuideIcon == null) ? 0 : mGuideIcon.getHeight();
            w = Math.max(w, (mGuideText == null) ? 0 : mGuideText.getHeight());
            // A negative offset places the row above the icon, for example an icon 32 high and
            // text 24 high give -32.
            mGuideOffsetY = -w;
        }
    }

    public void setHighlightState(boolean state) {
        // Invalidates only on an actual change, so repeated calls with the same state cause no
        // redraw.
        if (mHighlightState != state) {
            mHighlightState = state;
            invalidate();
        }
    }

    @Override
    public int getWidth() {
        return mNormal.getWidth();
    }

    @Override
    public int getHeight() {
        return mNormal.getHeight();
    }

    public void show() {
        setHighlightState(false);
        if (getVisibility() != 0) {
            try {
                // Passing null stops any running fade before the view is shown; an
                // IllegalStateException is ignored so the visibility change still happens.
                startAnimation(null);
            } catch (IllegalStateException e) {
            }
            setVisibility(0);
        }
    }

    public void hide() {
        hide(HIDE_ANIMATION_DURATION);
    }

    public void hide(int duration) {
        if (getVisibility() != 1) {
            // A duration of 0 or less hides the view immediately without a fade.
            if (duration > 0) {
                try {
                    AlphaAnimation fade = new AlphaAnimation(1f, 0f);
                    fade.setDuration(duration);
                    startAnimation(fade);
                } catch (IllegalStateException e) {
                }
            }
            setVisibility(1);
        }
    }

    @Override
    protected void render(GLCanvas canvas) {
        super.render(canvas);
        ResourceTexture resToRender = mHighlightState ? mHighlight : mNormal;
        int w = resToRender.getWidth();
        int h = resToRender.getHeight();
        resToRender.draw(canvas, 0, 0, w, h);
        int x = mGuideOffsetX;
        int y = mGuideOffsetY;
        // Direction value 2 means right-to-left
        if (LanguageHelper.getLanguageDirection() == 2) {
            if (mGuideText != null) {
                mGuideText.draw(canvas, x, y);
                x += mGuideText.getWidth();
            }
            if (mGuideIcon != null) {
                mGuideIcon.draw(canvas, x, y);
            }
        } else {
            if (mGuideIcon != null) {
                mGuideIcon.draw(canvas, x, y);
                x += mGuideIcon.getWidth();
            }
            if (mGuideText != null) {
                mGuideText.draw(canvas, x, y);
            }
        }
    }
}
