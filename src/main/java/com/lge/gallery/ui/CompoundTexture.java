/*
 * Texture that holds one prerendered CompoundButton image per button state and draws the image
 * that matches the pressed and checked flags. Each image is made by resolving a theme attribute to
 * a drawable, laying out a throwaway button of the drawable's intrinsic size, and capturing its
 * draw into a CanvasTexture. Only a fast-scroll thumb set exists, with released and pressed
 * images.
 */
package com.lge.gallery.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.widget.CompoundButton;

public class CompoundTexture extends CanvasTexture {

    /**
     * Rows are {pressed, checked}; row order must match getIndex, so row 0 is index 0 and row 1 is
     * index 1.
     */
    private static final boolean PRESSABLE_STATE[][] = {
        {false, false},
        {true, false}
    };

    private CanvasTexture[] mTexture;

    static class ViewTexture extends CanvasTexture {
        private CompoundButton mCompoundButton;

        private ViewTexture(CompoundButton view) {
            super(view.getWidth(), view.getHeight());
            mCompoundButton = view;
        }

        @Override
        protected void onDraw(Canvas canvas, Bitmap backing) {
            mCompoundButton.draw(canvas);
        }
    }

    public static CompoundTexture createFastScroll(Context context) {
        return create(context, android.R.attr.fastScrollThumbDrawable, PRESSABLE_STATE);
    }

    private static CompoundTexture create(Context context,
            int attr, boolean flags[][]) {
        ViewTexture texture[] = new ViewTexture[flags.length];
        for (int i = 0; i < flags.length; ++i) {
            boolean pressed = flags[i][0];
            boolean checked = flags[i][1];
            texture[i] = create(context, attr, pressed, checked);
        }
        return new CompoundTexture(texture);
    }

    private static ViewTexture create(
            Context context, int themeAttribute, boolean pressed, boolean checked) {
        TypedValue out = new TypedValue();
        Resources.Theme theme = context.getTheme();
        theme.resolveAttribute(themeAttribute, out, true);
        Drawable d = context.getDrawable(out.resourceId);

        // CompoundButton is abstract, so an empty anonymous subclass is needed to create one.
        CompoundButton view = new CompoundButton(context) {
        };
        view.setButtonDrawable(d);

        int width = d.getIntrinsicWidth();
        int height = d.getIntrinsicHeight();
        // The button is laid out at the drawable's intrinsic size, so ViewTexture copies that size
        // from the view.
        view.measure(width, height);
        view.layout(0, 0, width, height);

        view.setPressed(pressed);
        view.setChecked(checked);
        return new ViewTexture(view);
    }

    /**
     * Pressed adds 1 and checked adds 2: unpressed and unchecked gives 0, pressed gives 1, checked
     * gives 2, both gives 3.
     */
    private static int getIndex(boolean pressed, boolean checked) {
        int index = 0;
        if (pressed)
            index += 1;
        if (checked)
            index += 2;
        return index;
    }

    public CompoundTexture(ViewTexture[] texture) {
        // The whole texture takes its size from the first state image, so the array must not be
        // empty.
        super(texture[0].getWidth(), texture[0].getHeight());
        mTexture = texture;
    }

    public void draw(GLCanvas canvas, int x, int y, boolean pressed) {
        draw(canvas, x, y, pressed, false);
    }

    public void draw(GLCanvas canvas, int x, int y, boolean pressed, boolean checked) {
        int index = getIndex(pressed, checked);
        // States without an image fall back to the first one: with the two fast-scroll images, a
        // checked call gives index 2 or 3 and so draws image 0.
        if (index >= mTexture.length)
            index = 0;
        mTexture[index].draw(canvas, x, y);
    }

    /**
     * Drawing goes through the per-state textures, so this texture's own backing bitmap stays
     * blank.
     */
    @Override
    protected void onDraw(Canvas canvas, Bitmap backing) {
    }
}
