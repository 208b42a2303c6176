/*
 * Turns one line of text into a canvas texture that is sized exactly to the measured text. The
 * public factories build a paint (size, color, black shadow, and optionally bold, no shadow and an
 * ellipsized length), then pass it to the private factory. That factory measures the text and
 * fixes the texture size. onDraw later draws the kept text with the kept paint at the baseline
 * given by the kept metrics.
 */
package com.lge.gallery.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint.FontMetricsInt;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;

/**
 * A one-line text, drawn with an outer shadow unless asked not to. A text longer than the length
 * limit ends with an ellipsis.
 */
public class StringTexture extends CanvasTexture {
    private static final float SHADOW_RADIUS = 2f;

    private final String mText;
    private final TextPaint mPaint;
    private final FontMetricsInt mMetrics;

    private StringTexture(String text, TextPaint paint, FontMetricsInt metrics,
            int width, int height) {
        super(width, height);
        mText = text;
        mPaint = paint;
        mMetrics = metrics;
    }

    public static TextPaint getDefaultPaint(float textSize, int color) {
        TextPaint paint = new TextPaint();
        paint.setTextSize(textSize);
        paint.setAntiAlias(true);
        paint.setColor(color);
        // With zero offsets the black shadow spreads evenly around every glyph instead of falling
        // to one side.
        paint.setShadowLayer(SHADOW_RADIUS, 0f, 0f, Color.BLACK);
        return paint;
    }

    public static StringTexture newInstance(String text, float textSize, int color) {
        return newInstance(text, getDefaultPaint(textSize, color));
    }

    public static StringTexture newInstance(String text, float textSize, int color,
            float lengthLimit, boolean isBold) {
        // Delegates with noShadow false, so this form always keeps the shadow.
        return newInstance(text, textSize, color, lengthLimit, isBold, false);
    }

    public static StringTexture newInstance(String text, float textSize, int color,
            float lengthLimit, boolean isBold, boolean noShadow) {
        TextPaint paint = getDefaultPaint(textSize, color);
        if (isBold) {
            paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }
        // Removes the shadow that getDefaultPaint has just added.
        if (noShadow) {
            paint.clearShadowLayer();
        }
        // This runs after the bold and shadow settings, so the text is measured with the final
        // paint. A limit of 0 or less keeps the whole text. With a limit of 100 px, a text
        // measuring 140 px is cut at the end and given an ellipsis so that it fits within 100 px.
        if (lengthLimit > 0) {
            text = TextUtils.ellipsize(text, paint, lengthLimit, TextUtils.TruncateAt.END)
                    .toString();
        }
        return newInstance(text, paint);
    }

    /**
     * The text as it is, with no length limit.
     */
    public static StringTexture newInstanceForNoFile(String text, float textSize, int color,
            boolean isBold) {
        TextPaint paint = getDefaultPaint(textSize, color);
        // Sets the typeface in both cases, NORMAL when not bold.
        paint.setTypeface(Typeface.defaultFromStyle(isBold ? Typeface.BOLD : Typeface.NORMAL));
        return newInstance(text, paint);
    }

    private static StringTexture newInstance(String text, TextPaint paint) {
        FontMetricsInt metrics = paint.getFontMetricsInt();
        // Rounds the measured width up, so a width of 37.2 px gives a 38-pixel texture.
        int width = (int) Math.ceil(paint.measureText(text));
        // top is negative (above the baseline), so top -20 and bottom 5 give a height of 25.
        int height = metrics.bottom - metrics.top;
        // A texture is at least one pixel each way, even for an empty text.
        if (width <= 0) {
            width = 1;
        }
        if (height <= 0) {
            height = 1;
        }
        return new StringTexture(text, paint, metrics, width, height);
    }

    public FontMetricsInt getFontMetricsInt() {
        return mMetrics;
    }

    @Override
    protected void onDraw(Canvas canvas, Bitmap backing) {
        // Moves the baseline down by -top, so with top -20 the text is drawn on row 20 and its
        // tallest glyphs start at row 0.
        canvas.translate(0, -mMetrics.top);
        canvas.drawText(mText, 0, 0, mPaint);
    }
}
