/*
 * Builds a square bitmap icon for a cloud account or for the home cloud, sized to the intrinsic
 * width of the SD card drawable. A home cloud icon comes as a drawable and is painted into a fresh
 * ARGB_8888 bitmap. An account icon comes as a bitmap and is scaled down to that side length. Any
 * failure gives null.
 */
package com.lge.gallery.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.lge.gallery.R;
import com.lge.gallery.common.BitmapUtils;
import com.lge.gallery.webalbum.common.CloudHubHelper;
import com.lge.smartshare.iface.client.SmartShareManagerClient;

public class CloudIconTexture extends ResourceTexture {
    @SuppressWarnings("unused")
    private static final String TAG = "CloudIconTexture";
    /**
     * Read only on the account path; the home cloud constructor leaves it at 0.
     */
    protected int mAccountId;
    protected boolean mIsHomeCloud = false;

    public CloudIconTexture(Context context, int accountId) {
        super(context, 0);
        mAccountId = accountId;
    }

    public CloudIconTexture(Context context, boolean isHomeCloud) {
        super(context, 0);
        mIsHomeCloud = isHomeCloud;
    }

    @Override
    protected Bitmap onGetBitmap() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bm = null;
        try {
            // Measuring the SD card drawable gives cloud icons the same side length as that
            // storage icon.
            int size = mContext.getResources().getDrawable(R.drawable.ic_sdcard)
                    .getIntrinsicWidth();
            if (mIsHomeCloud) {
                Drawable drawable = SmartShareManagerClient.getHomeCloudIcon(mContext);
                bm = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bm);
                drawable.setBounds(0, 0, size, size);
                drawable.draw(canvas);
            } else {
                bm = CloudHubHelper.getCloudIcon(mContext, mAccountId);
                bm = BitmapUtils.resizeDownBySideLength(bm, size, true);
            }
            return bm;
        } catch (OutOfMemoryError e) {
            System.gc();
        } catch (Exception e) {
            Log.w("CloudIconTexture", "getCloudIcon failed :" + e.getMessage());
        }
        // A bitmap built before the failure is recycled so its memory is released before null is
        // returned.
        if (bm != null) {
            bm.recycle();
        }

        return null;
    }
}
