/*
 * Loads photo-sphere metadata for one media item in the background and hands it to every listener
 * that asked for it. load answers from the cached result when there is one. Otherwise it queues
 * the listener and submits a single extraction job to the app's thread pool. onFutureDone stores
 * the result, notifies the queued listeners and clears the queue. Both methods hold mLock, so a
 * listener is either answered directly or queued before the result is delivered.
 */
package com.lge.gallery.data;

import android.content.Context;

import com.lge.gallery.appinterface.GalleryApp;
import com.lge.gallery.data.core.vr.PhotoSphereMetadata;
import com.lge.gallery.data.core.vr.PhotoSphereMetadataExtractor;
import com.lge.gallery.util.Future;
import com.lge.gallery.util.FutureListener;
import com.lge.gallery.util.ThreadPool;

import java.util.ArrayList;

/**
 * VR Metadata loader.
 */
public class VRMetadataLoader implements FutureListener<PhotoSphereMetadata> {
    /**
     * Guards mMetadata, mListeners and mLoadingTask against load and onFutureDone running at the
     * same time.
     */
    private final Object mLock = new Object();
    private ArrayList<VRMetadataListener> mListeners;
    private Future<PhotoSphereMetadata> mLoadingTask;
    private PhotoSphereMetadata mMetadata;
    protected final MediaItem mMediaItem;

    public interface VRMetadataListener {
        public void onMetadataLoaded(MediaItem item, boolean supported, PhotoSphereMetadata metadata);
    }

    public VRMetadataLoader(MediaItem item) {
        mMediaItem = item;
    }

    public void load(GalleryApp app, VRMetadataListener listener) {
        synchronized (mLock) {
            if (mMetadata != null) {
                listener.onMetadataLoaded(mMediaItem, mMetadata.is360, mMetadata);
            } else {
                // Only the first caller before the result arrives submits the job; later callers
                // just join the listener list.
                if (mLoadingTask == null) {
                    mLoadingTask = app.getThreadPool().submit(createMetadatLoader(app.getAndroidContext()), this);
                }
                if (mListeners == null) {
                    mListeners = new ArrayList<VRMetadataListener>();
                }
                mListeners.add(listener);
            }
        }
    }

    protected ThreadPool.Job<PhotoSphereMetadata> createMetadatLoader(Context context) {
        return new PhotoSphereMetadataExtractor(context, mMediaItem.getContentUri());
    }

    @Override
    public void onFutureDone(Future<PhotoSphereMetadata> future) {
        synchronized (mLock) {
            PhotoSphereMetadata metadata = future.get();
            // A null result becomes the default metadata, so mMetadata is non-null afterwards and
            // later load calls are answered from the cache.
            mMetadata = metadata != null ? metadata : PhotoSphereMetadataExtractor.DEFAULT_METADATA;
            // Listeners are called while mLock is held.
            for (VRMetadataListener listener : mListeners) {
                listener.onMetadataLoaded(mMediaItem, mMetadata.is360, mMetadata);
            }
            mListeners.clear();
        }
    }
}
