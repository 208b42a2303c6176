/*
 * Builds a drag shadow that shows a media item's image, loaded on a thread pool while the drag
 * starts. The constructor submits this object as both the job and its completion listener. run
 * loads the image on a pool thread, and onFutureDone stores it and signals a lock. onDrawShadow
 * waits on that lock, then draws a black rectangle with the image inset by one pixel. If no usable
 * bitmap arrived, it draws the item's broken image instead.
 */
package com.lge.gallery.dragdrop;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;

import com.lge.gallery.common.BitmapUtils;
import com.lge.gallery.data.MediaItem;
import com.lge.gallery.util.Future;
import com.lge.gallery.util.FutureListener;
import com.lge.gallery.util.ThreadPool;

public final class GalleryShadowBuilder extends View.DragShadowBuilder
    implements FutureListener<Bitmap>, ThreadPool.Job<Bitmap> {
    
    private static final String TAG = "GalleryShadowBuilder";
    
    /**
     * Guards mDone and mBitmap, which the pool's completion callback writes and the shadow-drawing
     * thread reads.
     */
    private final Object LOCK = new Object();
    
    private static final int BORDER = 2;
    private static final float ZOOM_FACTOR = 1.10f;
    
    private Drawable mShadow;
    private MediaItem mItem;
    private Bitmap mBitmap;
    private boolean mDone;
    private Activity mActivity;
    
    private int mWidth;
    private int mHeight;
    
    public GalleryShadowBuilder(Activity activity, View v, MediaItem item, int width, int height, ThreadPool pool) {
        super(v);
        
        mShadow = new ColorDrawable(Color.BLACK);
        
        mActivity = activity;
        mItem = item;
        
        // Scaled, truncated, then padded: a width of 100 gives 110 + 2 = 112.
        int paddedWidth = (int) (width * ZOOM_FACTOR) + BORDER;
        int paddedHeight = (int) (height * ZOOM_FACTOR) + BORDER;
        
        mWidth = paddedWidth;
        mHeight = paddedHeight;
        
        // Submitting here starts loading before the framework asks for metrics or a drawing.
        pool.submit(this, this);
    }
    
    @Override
    public void onProvideShadowMetrics(Point shadowSize, Point shadowTouchPoint) {
        final int width = mWidth;
        final int height = mHeight;

        mShadow.setBounds(0, 0, width, height);
        
        shadowSize.set(width,  height);
        // The touch point is the centre, e.g. 56,56 for a 112 by 112 shadow.
        shadowTouchPoint.set(width / 2, height / 2);
    }

    @Override
    public void onDrawShadow(Canvas canvas) {
        if (mItem != null) {
            Bitmap bitmap = null;
            
            synchronized (LOCK) {
                // wait loading
                if (!mDone) {
                    // A single wait: an interrupt ends it early, and drawing goes on with whatever
                    // bitmap is set, possibly null.
                    try {
                        LOCK.wait();
                    } catch (InterruptedException e) {
                        Log.w(TAG, "Failed to wait.", e);
                    }
                }
                bitmap = mBitmap;
            }
            
            // Uses the bounds set in onProvideShadowMetrics, which the framework calls before
            // drawing the shadow.
            mShadow.draw(canvas);
            
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap = BitmapUtils.rotateBitmap(
                        bitmap, mItem.getRotation(), true);
            } else {
                bitmap =  mItem.getBrokenImage(mActivity);
            }
        
            Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            
            int border = 1;
            // For a 112 by 112 shadow the image is stretched into 1..111 on both axes whatever its
            // aspect ratio, leaving a one-pixel black frame.
            Rect dest = new Rect(border, border, mWidth - border, mHeight - border);
            
            canvas.drawBitmap(bitmap, rect, dest, null);
        }
    }

    @Override
    public Bitmap run(ThreadPool.JobContext jc) {
        ThreadPool.Job<Bitmap> request = mItem.requestImage(2);
        
        return request.run(jc);
    }

    @Override
    public void onFutureDone(Future<Bitmap> future) {
        synchronized (LOCK) {
            mDone = true;
            mBitmap = future.get();
            LOCK.notifyAll();
        }
    }
    
}
