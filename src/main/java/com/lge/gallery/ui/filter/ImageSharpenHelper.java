/*
 * Sharpens bitmaps on RenderScript with a 3x3 convolution intrinsic. create builds the context and
 * the script once, and getSharpenBitmap returns its input untouched before that or after release.
 * The first sharpen call builds an output allocation that later calls reuse, and the result is
 * written back into the caller's bitmap.
 */
package com.lge.gallery.ui.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicConvolve3x3;

public final class ImageSharpenHelper implements ImageProcessingManager {
    private static final boolean PERF_PROFILE = false;
    private static final int DEFAFULT_SHARPEN_VALUE = 15;
    private static final float[] DEFAULT_SHARPEN_FACTOR;
    private static final String TAG = ImageSharpenHelper.class.getSimpleName();
    private RenderScript mRenderScript;
    private ScriptIntrinsicConvolve3x3 mConvolution;
    private Allocation mOutAllocation;
    private Context mContext;
    private boolean mIsInitialized;

    static {
        // With the default value 15 the weight is 0.15, so the eight neighbours get -0.15 and the
        // centre gets 1 + 8 × 0.15 = 2.2; the coefficients sum to 1, which keeps flat areas
        // unchanged.
        DEFAULT_SHARPEN_FACTOR = computeSharpenKernel(DEFAFULT_SHARPEN_VALUE);
    }

    ImageSharpenHelper(Context context) {
        this.mContext = context;
    }

    public synchronized void create(Effect effect) {
        // The flag makes repeated create calls no-ops until release resets it.
        if (!this.mIsInitialized) {
            this.mIsInitialized = true;
            SystemClock.uptimeMillis();

            if (this.mRenderScript == null) {
                this.mRenderScript = RenderScript.create(this.mContext);
            }

            if (this.mConvolution == null) {
                this.mConvolution = ScriptIntrinsicConvolve3x3.create(this.mRenderScript, Element
                        .U8_4(this.mRenderScript));
            }
        }
    }

    public synchronized void release(Effect effect) {
        this.release();
    }

    /**
     * Destroying the context frees its native resources, and nulling it and the script makes the
     * next create rebuild both.
     */
    public synchronized void release() {
        if (this.mRenderScript != null) {
            this.mRenderScript.destroy();
            this.mRenderScript = null;
        }

        this.mConvolution = null;
        this.mIsInitialized = false;
    }

    /**
     * The value is divided by 100, so 50 gives neighbours -0.5 and a centre of 5.0; the nine
     * coefficients sum to 1 for any value.
     */
    public static float[] computeSharpenKernel(int value) {
        float weight = (float) value / 100.0F;
        float[] v1 = new float[] {-weight,  -weight,  -weight, -weight, 1.0F + weight * 8.0F,
                -weight, -weight,  -weight, -weight, };
        return v1;
    }

    public Bitmap getSharpenBitmap(Bitmap bitmap) {
        return this.mIsInitialized && this.mRenderScript != null && this.mConvolution != null
                ? this.getSharpenBitmap(bitmap, DEFAULT_SHARPEN_FACTOR)
                : bitmap;
    }

    private void prepareVaules(int size, Bitmap.Config config, float[] kernels) {
        SystemClock.uptimeMillis();

        Bitmap bitmap = Bitmap.createBitmap(size, size, config);
        this.mOutAllocation = Allocation.createFromBitmap(this.mRenderScript, bitmap);
        this.mConvolution.setCoefficients(kernels);
    }

    /**
     * The output allocation is built only on the first call, as a square bitmap whose side is that
     * input's width and whose config matches it, and it is reused for every later input.
     */
    private synchronized Bitmap getSharpenBitmap(Bitmap in, float[] kernels) {
        if (this.mOutAllocation == null) {
            this.prepareVaules(in.getWidth(), in.getConfig(), DEFAULT_SHARPEN_FACTOR);
        }

        SystemClock.uptimeMillis();

        RenderScript renderScript = this.mRenderScript;
        ScriptIntrinsicConvolve3x3 convolution = this.mConvolution;
        Allocation outAllocation = this.mOutAllocation;
        Allocation inAllocation = Allocation.createFromBitmap(renderScript, in);
        convolution.setInput(inAllocation);
        convolution.forEach(outAllocation);
        // Copying back overwrites the caller's bitmap, so the returned bitmap is the same object
        // as the input.
        outAllocation.copyTo(in);

        return in;
    }
}
