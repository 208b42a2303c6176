/*
 * Makes a GLES20Canvas sized 480 x 800 and draws a drawable texture and a text texture under a
 * saved alpha and matrix state, then checks that both report loaded for that canvas. Recycling the
 * text texture unloads it. After the canvas deletes recycled resources, drawing the texture again
 * loads it once more.
 */
package com.lge.gallery.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import com.lge.gallery.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GLES20CanvasTest {

    @Test
    public void resourceAndStringTexturesUploadDrawAndRecycle() {
        GLES20Canvas canvas = new GLES20Canvas(null);
        canvas.setSize(480, 800);

        ResourceTexture icon = new ResourceTexture(RuntimeEnvironment.getApplication(),
                R.drawable.btn_check_off);
        StringTexture label = StringTexture.newInstance("Gallery", 24, Color.WHITE, 200, true);
        assertTrue(icon.getWidth() > 0 && icon.getHeight() > 0);
        assertTrue(label.getWidth() > 0 && label.getHeight() > 0);

        // restore pops both the alpha and the matrix saved here, so the translate and the half
        // alpha apply only to the two draws in between.
        canvas.save(GLCanvas.SAVE_FLAG_ALPHA | GLCanvas.SAVE_FLAG_MATRIX);
        canvas.translate(10, 20);
        canvas.setAlpha(0.5f);
        icon.draw(canvas, 0, 0);
        label.draw(canvas, 0, icon.getHeight());
        canvas.restore();

        assertTrue(icon.isLoaded(canvas));
        assertTrue(label.isLoaded(canvas));

        label.recycle();
        assertFalse(label.isLoaded());
        canvas.deleteRecycledResources();
        // A recycled texture is uploaded again when it is next drawn.
        label.draw(canvas, 0, 0);
        assertTrue(label.isLoaded(canvas));
    }
}
