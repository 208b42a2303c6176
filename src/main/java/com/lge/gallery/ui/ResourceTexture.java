/*
 * Decodes the resource into a full-colour ARGB_8888 bitmap each time the base texture asks for
 * one, and recycles that bitmap when it is handed back, so no decoded copy is held between
 * uploads.
 */
package com.lge.gallery.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * A texture of a drawable resource, decoded whenever it has to be uploaded.
 */
public class ResourceTexture extends UploadedTexture {

    protected final Context mContext;
    protected final int mResId;

    public ResourceTexture(Context context, int resId) {
        mContext = context;
        mResId = resId;
        setOpaque(false);
    }

    @Override
    protected Bitmap onGetBitmap() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return BitmapFactory.decodeResource(mContext.getResources(), mResId, options);
    }

    @Override
    protected void onFreeBitmap(Bitmap bitmap) {
        // Each request decodes a fresh bitmap, so the one passed back here is not used again.
        bitmap.recycle();
    }
}
