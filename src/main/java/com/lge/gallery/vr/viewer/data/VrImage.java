/*
 * Describes one photo sphere for the renderer. It holds the angular extent of the cropped area,
 * computed from PhotoSphereMetadata, and a TileProvider that is built once on a ThreadPool.
 * loadTileProvider starts the background job on the first request and queues listeners;
 * onFutureDone stores the provider and drains the queue. Both run under mTileLoaderLock, so a
 * listener added while the job runs cannot miss the result. Later requests are answered at once
 * with the stored provider.
 */
package com.lge.gallery.vr.viewer.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.lge.gallery.common.BitmapUtils;
import com.lge.gallery.data.MediaItem;
import com.lge.gallery.data.core.vr.PhotoSphereMetadata;
import com.lge.gallery.decoder.GalleryRegionDecoder;
import com.lge.gallery.util.Future;
import com.lge.gallery.util.FutureListener;
import com.lge.gallery.util.ThreadPool;

import java.util.ArrayList;

public class VrImage implements FutureListener<TileProvider> {
    private static final String TAG = "VrImage";

    private final Context mContext;
    private final ThreadPool mThreadPool;
    private final MediaItem mMediaItem;
    private final PhotoSphereMetadata mMetaData;
    private TileProvider mTileProvider;
    private final int mMaxPixels;

    private float mHorizontalCircumference;
    private float mVerticalCircumference;
    private float mHorizontalStartPos;
    private float mVerticalStartPos;

    private Future<TileProvider> mLoader;

    private final Object mTileLoaderLock = new Object();
    private ArrayList<OnTileProviderLoadingListener> mListenerList
                                       = new ArrayList<OnTileProviderLoadingListener>();

    public VrImage(Context context, ThreadPool threadPool, MediaItem item,
                   PhotoSphereMetadata metadata, int maxSupportedPixels) {
        mContext = context;
        mMediaItem = item;
        mMetaData = metadata;
        mThreadPool = threadPool;
        mMaxPixels = maxSupportedPixels;

        // Fractions of the full panorama are scaled to radians, 2π across and π down. For example,
        // a full 8000x4000 panorama cropped to 8000x2000 from top 1000 gives 2π horizontally, π/2
        // vertically and a vertical start of π/4.
        mHorizontalCircumference = (float)
                ((double) metadata.croppedAreaImageWidthPixels / metadata.fullPanoWidthPixels * Math.PI * 2.0);
        mVerticalCircumference = (float)
                ((double) metadata.croppedAreaImageHeightPixels / metadata.fullPanoHeightPixels * Math.PI);
        mHorizontalStartPos = (float)
                ((double) metadata.croppedAreaLeft / metadata.fullPanoWidthPixels * Math.PI * 2.0);
        mVerticalStartPos = (float)
                ((double) metadata.croppedAreaTop / metadata.fullPanoHeightPixels * Math.PI);
    }

    /**
     * A null listener still triggers loading. The job is submitted only while mLoader is null, so
     * repeated callers share one job. Each non-null listener gets onStarted now and onLoaded
     * later.
     */
    public void loadTileProvider(OnTileProviderLoadingListener listener) {
        synchronized (mTileLoaderLock) {
            if (mTileProvider != null) {
                if (listener != null) listener.onLoaded(mTileProvider);
            } else {
                if (listener != null) listener.onStarted();
                if (mLoader == null) {
                    mLoader = mThreadPool.submit(new TileProviderLoader(), this);
                }
                if (listener != null) mListenerList.add(listener);
            }
        }
    }

    private class TileProviderLoader implements ThreadPool.Job<TileProvider> {
        @Override
        public TileProvider run(ThreadPool.JobContext jc) {
            Log.d(TAG, "generating TileProvider");
            TileProvider provider;
            // Formats the region decoder accepts are tiled from the large-image request. Other
            // formats are decoded whole, and a failed decode falls back to a 1x1 bitmap so this
            // branch still yields a provider.
            if (BitmapUtils.isSupportedByRegionDecoder(mMediaItem.getMimeType())) {
                provider = new RegionalTileProvider(
                        (GalleryRegionDecoder) mMediaItem.requestLargeImage().run(jc), mMaxPixels);
            } else {
                Log.d(TAG, "BitmapTileProvider used.");
                // Whole-bitmap decoding is capped at 4M pixels
                Bitmap bitmap = DecodingHelper.decodeBitmap(mContext, mMediaItem,
                        Math.min(mMaxPixels, 4194304));
                if (bitmap == null) {
                    bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
                }
                provider = new BitmapTileProvider(bitmap);
            }
            return provider;
        }
    }

    /**
     * Listeners are called while the lock is held, and the list is then cleared, so each queued
     * listener is notified once.
     */
    @Override
    public void onFutureDone(Future<TileProvider> future) {
        synchronized (mTileLoaderLock) {
            TileProvider provider = future.get();
            mTileProvider = provider;
            for (OnTileProviderLoadingListener listener : mListenerList) {
                listener.onLoaded(provider);
            }
            mListenerList.clear();
        }
    }

    public PhotoSphereMetadata getPhotoSphereMetaData() {
        return mMetaData;
    }

    public float getHorizontalCircumference() {
        return mHorizontalCircumference;
    }

    public float getVerticalCircumference() {
        return mVerticalCircumference;
    }

    public float getHorizontalStartPos() {
        return mHorizontalStartPos;
    }

    public float getVerticalStartPos() {
        return mVerticalStartPos;
    }

    /**
     * True only when the crop matches the full panorama in both width and height.
     */
    public boolean isFull360() {
        return mMetaData.fullPanoWidthPixels == mMetaData.croppedAreaImageWidthPixels &&
                mMetaData.fullPanoHeightPixels == mMetaData.croppedAreaImageHeightPixels;
    }

    public interface OnTileProviderLoadingListener {
        void onStarted();
        void onLoaded(TileProvider provider);
    }

}
