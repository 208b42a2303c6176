/*
 * Builds a texture from text wrapped to a maximum width and number of lines. The static breakText
 * inserts explicit newlines one line at a time, then ellipsizes whatever remains on the last
 * allowed line. Alignment is flipped when the UI direction and the first character's direction
 * disagree, and a StaticLayout of the broken text is what onDraw paints. The texture takes its
 * size from that layout.
 */
package com.lge.gallery.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import com.lge.gallery.sys.LanguageHelper;

public class MultiLineTexture extends CanvasTexture {
    private static final char ELLIPSIZE = '\u2026';
    private final Layout mLayout;

    /**
     * The texture's size is fixed from the layout's width and height.
     */
    private MultiLineTexture(Layout layout) {
        super(layout.getWidth(), layout.getHeight());
        mLayout = layout;
    }

    public static MultiLineTexture newInstance(
            String text, int maxWidth, float textSize, int color, Layout.Alignment alignment) {
        return newInstance(text, maxWidth, textSize, color, alignment, false, 0);
    }

    public static MultiLineTexture newInstance(
            String text, int maxWidth, float textSize, int color, Layout.Alignment alignment, boolean isBold, int maxLines) {
        TextPaint paint = StringTexture.getDefaultPaint(textSize, color);
        // Removes any shadow set by the default paint.
        paint.setShadowLayer(0f, 0f, 0f, 0);
        if (isBold) {
            paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }
        return newInstance(text, maxWidth, maxLines, alignment, paint, false);
    }

    public static MultiLineTexture newInstance(String text, int maxWidth, int maxLines, Layout.Alignment alignment, TextPaint paint, boolean middletruncated) {
        String newText = breakText(paint, text, maxWidth, maxLines, middletruncated);
        // Empty text keeps the requested alignment.
        if (!newText.isEmpty()) {
            alignment = convertAlignment(alignment, newText.charAt(0));
        }
        // The layout is given the same maxWidth, with a line spacing multiplier of 1, no extra
        // spacing, and padding included.
        StaticLayout layout = new StaticLayout(
                newText, 0, newText.length(),
                paint, maxWidth, alignment, 1f, 0f, true, null, 0);
        return new MultiLineTexture(layout);
    }

    static Layout.Alignment convertAlignment(Layout.Alignment alignment, char firstChar) {
        // Centred text looks the same in either direction.
        if (alignment == Layout.Alignment.ALIGN_CENTER) return alignment;
        int dir = Character.getDirectionality(firstChar);
        boolean isR2LChar = dir == Character.DIRECTIONALITY_RIGHT_TO_LEFT
                || dir == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC
                || dir == Character.DIRECTIONALITY_RIGHT_TO_LEFT_EMBEDDING
                || dir == Character.DIRECTIONALITY_RIGHT_TO_LEFT_OVERRIDE;
        // direction 2 is right-to-left
        boolean isR2L = LanguageHelper.getLanguageDirection() == 2;
        // Flips only when exactly one of the UI and the first character is right to left. For
        // example, a right-to-left UI with a Latin first letter turns ALIGN_NORMAL into
        // ALIGN_OPPOSITE.
        return (isR2L ^ isR2LChar) ? (alignment == Layout.Alignment.ALIGN_NORMAL
                ? Layout.Alignment.ALIGN_OPPOSITE
                : Layout.Alignment.ALIGN_NORMAL) : alignment;
    }

    /**
     * Splits text into lines that fit maxWidth, ellipsizing the last allowed line.
     * @return the new string with EOL characters for line break
     */
    static String breakText(TextPaint paint, String text, int maxWidth, int maxLines, boolean middleTruncate) {
        if (text == null) text = "";
        // Half an ellipsis width is reserved and the width is floored at 1. For example, maxWidth
        // 200 with a 12-pixel ellipsis gives 194.
        maxWidth = Math.max(1, maxWidth - (int) (paint.measureText(String.valueOf(ELLIPSIZE)) / 2));
        StringBuffer str = new StringBuffer();
        int line = 1;
        // consider using Paint.setSubpixelText to true
        paint.setSubpixelText(true);
        // maxLines of 0 or less means no limit. Otherwise up to maxLines - 1 lines are broken
        // here, and the last line is filled by the ellipsize step below. For example, with
        // maxLines 2 there is one full line, then the ellipsized remainder.
        while (maxLines <= 0 || line < maxLines) {
            int count = breakText(paint, text, maxWidth);
            if (count > 0) {
                str.append(text.substring(0, count));
                text = text.substring(count);
                // No trailing newline is added when the text runs out exactly.
                if (text.isEmpty()) break;
                else str.append('\n');
            } else {
                break;
            }
            line++;
        }
        // Text left after the loop is truncated to fit, at the middle or the end as requested.
        if (!text.isEmpty()) {
            CharSequence ellipsize = TextUtils.ellipsize(text, paint, maxWidth, middleTruncate ? TextUtils.TruncateAt.MIDDLE : TextUtils.TruncateAt.END);
            str.append(ellipsize.toString());
        }
        return str.toString();
    }

    static int breakText(TextPaint paint, String text, float maxWidth) {
        int count = text.length();
        // Strings of zero or one character are returned whole without measuring.
        if (count < 2) return count;
        // If ellipsizing leaves the length unchanged, the whole text fits and count stays at its
        // full length.
        CharSequence ellipsize = TextUtils.ellipsize(text, paint, maxWidth, TextUtils.TruncateAt.END);
        int lengthLoose = ellipsize.length();
        if (count > lengthLoose) {
            // reconsider width to include ellipsize width
            maxWidth = maxWidth + paint.measureText(String.valueOf(ELLIPSIZE)) / 2;
            ellipsize = TextUtils.ellipsize(text, paint, maxWidth, TextUtils.TruncateAt.END);
            int lengthTight = ellipsize.length();
            // If the wider try does not end in an ellipsis, the loose length is used. Otherwise
            // the ellipsis is dropped, keeping at least one character so each loop step advances.
            if (lengthTight > 1 && ellipsize.charAt(lengthTight - 1) != ELLIPSIZE) {
                // the last character in ellipsize is not removed
                count = lengthLoose;
            } else {
                count = Math.max(1, lengthTight - 1);
            }
        }
        return count;
    }

    @Override
    protected void onDraw(Canvas canvas, Bitmap backing) {
        // Paints the prepared layout onto the texture's backing canvas.
        mLayout.draw(canvas);
    }
}
