/*
 * Draws a geotag button that, when address display is enabled, paints a nine-patch background, the
 * resolved address text padded from the edges and centred vertically (right-aligned in
 * right-to-left layouts), then hover and focus frames on top; otherwise it falls back to the
 * parent button rendering. getResolveAddress reads the item's latitude and longitude and hands
 * them to DetailsHelper; the listener stores the returned address as the content description and
 * pushes it into the string texture through setAddress, which redraws the view. The height is
 * fixed from a dimension resource rather than taken from the bounds.
 */
package com.lge.gallery.ui;

import android.app.Activity;
import android.content.res.Resources;
import android.util.Log;

import com.lge.gallery.LGConfig;
import com.lge.gallery.R;
import com.lge.gallery.data.MediaItem;
import com.lge.gallery.sys.LanguageHelper;

public class GeoButtonView extends ButtonView {

    private static final String TAG = "GeoButtonView";
    /**
     * Fixed when the class loads; when false, setAddress and getResolveAddress return at once and
     * render uses the parent's drawing.
     */
    private static final boolean SHOW_ADDRESS = !LGConfig.Feature.PREVENT_SHOW_LOCATION;

    private NinePatchTexture mBackgroundTexture;
    private String mContentDescription;
    private int mHeight;
    private DynamicStringTexture mLocation;
    private boolean mR2L;
    private int mPadding;

    public GeoButtonView(Activity context, int releaseResId, int pressResId, boolean useFrame) {
        super(context, releaseResId, pressResId, useFrame);
        Resources res = context.getResources();
        mHeight = res.getDimensionPixelSize(R.dimen.geo_tag_info_height);
        mPadding = res.getDimensionPixelSize(R.dimen.geo_tag_offset);
        mBackgroundTexture = new NinePatchTexture(context, R.drawable.gallery_detail_bg);
        mFocusedFrame = new NinePatchTexture(context, R.drawable.gallery_photo_focus);
        mContentDescription = res.getString(R.string.sp_geotagging_button);
        // Direction value 2 means right-to-left
        mR2L = LanguageHelper.getLanguageDirection() == 2;
        mLocation = DynamicStringTexture.create(-1, false, false, 1, false);
    }

    public void clear() {
        if (mLocation != null) {
            mLocation.recycle();
        }
    }

    @Override
    public int getHeight() {
        return mHeight;
    }

    public void setAddress(String text, int fontSize, int maxWidth) {
        if (!SHOW_ADDRESS) {
            return;
        }
        // A non-positive width arises when the bounds are no wider than twice the padding, for
        // example before layout gives the view a width of 0.
        if (text == null || maxWidth <= 0 || mLocation == null) {
            return;
        }
        mLocation.update(text, fontSize, maxWidth);
        invalidate();
    }

    public void getResolveAddress(final Activity activity, MediaItem item) {
        if (activity == null || !SHOW_ADDRESS) {
            return;
        }
        double[] latlng = new double[2];
        item.getLatLong(latlng);
        DetailsHelper.resolveAddress(activity, latlng, new DetailsAddressResolver.AddressResolvingListener() {
            @Override
            public void onAddressAvailable(String address) {
                Log.d(TAG, "onAddressAvailable() " + address);
                // The address replaces the button label returned by getContentDescription, so
                // accessibility services read the location instead.
                mContentDescription = address;
                int fontSize = activity.getResources().getDimensionPixelSize(R.dimen.geo_tag_font_size);
                // Text width is the bound width less padding on both sides, for example 400 - 2 *
                // 20 = 360.
                setAddress(address, fontSize, mBounds.width() - (mPadding * 2));
            }
        }, true);
    }

    @Override
    protected void render(GLCanvas canvas) {
        if (SHOW_ADDRESS) {
            renderAddress(canvas);
            // Frames are drawn after the address so they sit over the text and background.
            if (mHoverFocus) {
                mHoverFrame.draw(canvas, 0, 0, mBounds.width(), getHeight());
            }
            if (mIsFocused) {
                mFocusedFrame.draw(canvas, 0, 0, mBounds.width(), getHeight());
            }
        } else {
            super.render(canvas);
        }
    }

    private void renderAddress(GLCanvas canvas) {
        mBackgroundTexture.draw(canvas, 0, 0, mBounds.width(), getHeight());
        if (mLocation != null) {
            int x = mPadding;
            if (mR2L) {
                // Right-aligns the text, for example 400 - 20 - 150 = 230; this uses the texture
                // width from the previous update, since the update runs on the next line.
                x = mBounds.width() - mPadding - mLocation.getWidth();
            }
            mLocation.update(mBounds.width() - (mPadding * 2));
            // Centres vertically, for example (60 - 24) / 2 = 18.
            mLocation.draw(canvas, x, (getHeight() - mLocation.getHeight()) / 2);
        }
    }

    @Override
    public String getContentDescription() {
        return mContentDescription;
    }
}
