package com.lge.gallery.app;

import android.graphics.Bitmap;

import com.lge.gallery.appinterface.GalleryContext;
import com.lge.gallery.data.ContentListener;
import com.lge.gallery.data.MediaItem;
import com.lge.gallery.data.MediaObject;
import com.lge.gallery.data.MediaSet;
import com.lge.gallery.data.Path;
import com.lge.gallery.data.SlideshowModel;
import com.lge.gallery.data.SlideshowSlide;
import com.lge.gallery.util.Future;
import com.lge.gallery.util.FutureListener;
import com.lge.gallery.util.ThreadPool;
import com.lge.gallery.util.ThreadPool.Job;
import com.lge.gallery.util.ThreadPool.JobContext;

import java.util.LinkedList;

/**
 * Feeds a slideshow from a source. While resumed, a background job decodes the next items of the
 * source ahead of time, a few at a time; nextSlide hands them out in order. When the source's
 * content changes, the decoded slides are dropped and loading starts again from the next slide to
 * show, so a removed item is not shown.
 */
public class SlideshowDataAdapter implements SlideshowModel {
    private static final int IMAGE_QUEUE_CAPACITY = 3;

    // The thumbnail: 640 pixels on the longer side (MediaItem.getTargetSize).
    private static final int DEFAULT_IMAGE_TYPE = 1;

    // MediaItem.getProtectionType() of a DRM-protected item.
    private static final int PROTECTION_TYPE_DRM = 1;

    /**
     * The items a slideshow goes through, by position. A position past the end gives null (a
     * repeating source never ends).
     */
    public interface SlideshowSource {
        public void addContentListener(ContentListener listener);

        public void removeContentListener(ContentListener listener);

        public long reload();

        public MediaItem getMediaItem(int index);

        public int findItemIndex(Path path, int hint);
    }

    private final SlideshowSource mSource;
    private final ThreadPool mThreadPool;
    private final int mImageType;
    private final boolean mSkipProtected;

    private final LinkedList<SlideshowSlide> mImageQueue = new LinkedList<SlideshowSlide>();
    private final SourceListener mSourceListener = new SourceListener();

    // The following are guarded by this.
    private Path mInitialPath;
    private int mLoadIndex;
    private int mNextOutput;
    private boolean mIsActive;
    private boolean mDataReady;
    private boolean mNeedReload;
    private boolean mReloading;

    private long mDataVersion = MediaObject.INVALID_DATA_VERSION;
    private Future<Void> mReloadTask;

    /**
     * The slideshow starts at index, or at initialPath when it is given and found in the source
     * (index is then the hint where to look first).
     */
    public SlideshowDataAdapter(GalleryContext context, SlideshowSource source, int index,
            Path initialPath) {
        this(context, source, index, initialPath, DEFAULT_IMAGE_TYPE, false);
    }

    /**
     * @param imageType the MediaItem request type the slides are decoded with.
     * @param skipProtected whether DRM-protected items are left out (a slideshow recorded to a
     *            video must not carry them).
     */
    public SlideshowDataAdapter(GalleryContext context, SlideshowSource source, int index,
            Path initialPath, int imageType, boolean skipProtected) {
        mSource = source;
        mThreadPool = context.getThreadPool();
        mLoadIndex = index;
        mNextOutput = index;
        mInitialPath = initialPath;
        mImageType = imageType;
        mSkipProtected = skipProtected;
    }

    private class SourceListener implements ContentListener {
        @Override
        public void onContentDirty() {
            synchronized (SlideshowDataAdapter.this) {
                mNeedReload = true;
                mDataReady = true;
                SlideshowDataAdapter.this.notifyAll();
            }
        }
    }

    private class ReloadTask implements Job<Void> {
        @Override
        public Void run(JobContext jc) {
            // The loader mostly waits: it holds a CPU slot of the pool only while it decodes.
            jc.setMode(ThreadPool.MODE_NONE);
            while (true) {
                boolean reload;
                Path initialPath;
                int index;
                synchronized (SlideshowDataAdapter.this) {
                    while (mIsActive && !mNeedReload
                            && (!mDataReady || mImageQueue.size() >= IMAGE_QUEUE_CAPACITY)) {
                        try {
                            SlideshowDataAdapter.this.wait();
                        } catch (InterruptedException e) {
                            // Check the state again.
                        }
                    }
                    if (!mIsActive || jc.isCancelled()) {
                        return null;
                    }
                    reload = mNeedReload;
                    if (reload) {
                        mNeedReload = false;
                        mReloading = true;
                    }
                    initialPath = mInitialPath;
                    index = mLoadIndex;
                }

                if (reload) {
                    long version = mSource.reload();
                    synchronized (SlideshowDataAdapter.this) {
                        if (version != mDataVersion) {
                            mDataVersion = version;
                            mImageQueue.clear();
                            mLoadIndex = mNextOutput;
                        }
                        mReloading = false;
                        SlideshowDataAdapter.this.notifyAll();
                    }
                    continue;
                }

                if (initialPath != null) {
                    int found = mSource.findItemIndex(initialPath, index);
                    synchronized (SlideshowDataAdapter.this) {
                        mInitialPath = null;
                        if (found != MediaSet.INDEX_NOT_FOUND && mImageQueue.isEmpty()) {
                            mLoadIndex = found;
                            mNextOutput = found;
                        }
                    }
                    continue;
                }

                MediaItem item = mSource.getMediaItem(index);
                if (item == null) {
                    // The end of the source: nothing more until its content changes.
                    synchronized (SlideshowDataAdapter.this) {
                        if (!mNeedReload) {
                            mDataReady = false;
                        }
                        SlideshowDataAdapter.this.notifyAll();
                    }
                    continue;
                }

                Bitmap bitmap = null;
                if ((!mSkipProtected || item.getProtectionType() != PROTECTION_TYPE_DRM)
                        && jc.setMode(ThreadPool.MODE_CPU)) {
                    bitmap = item.requestImage(mImageType).run(jc);
                    jc.setMode(ThreadPool.MODE_NONE);
                }
                synchronized (SlideshowDataAdapter.this) {
                    // A reload may have restarted the loading meanwhile: then this slide is stale.
                    if (mLoadIndex != index || mNeedReload) {
                        continue;
                    }
                    // An item that can't be decoded (its file is gone, say) is skipped.
                    if (bitmap != null) {
                        mImageQueue.addLast(new SlideshowSlide(item, index, bitmap));
                        SlideshowDataAdapter.this.notifyAll();
                    }
                    mLoadIndex = index + 1;
                }
            }
        }
    }

    private synchronized SlideshowSlide innerNextSlide() {
        while (mIsActive && mDataReady
                && (mImageQueue.isEmpty() || mNeedReload || mReloading)) {
            try {
                wait();
            } catch (InterruptedException e) {
                // Check the state again.
            }
        }
        if (mImageQueue.isEmpty()) {
            return null;
        }
        SlideshowSlide slide = mImageQueue.removeFirst();
        mNextOutput = slide.index + 1;
        notifyAll();
        return slide;
    }

    /**
     * The future gives null when the source has no more slides.
     */
    @Override
    public Future<SlideshowSlide> nextSlide(FutureListener<SlideshowSlide> listener) {
        return mThreadPool.submit(new Job<SlideshowSlide>() {
            @Override
            public SlideshowSlide run(JobContext jc) {
                // Waiting for the loader must not hold a CPU slot of the pool.
                jc.setMode(ThreadPool.MODE_NONE);
                return innerNextSlide();
            }
        }, listener);
    }

    @Override
    public void pause() {
        synchronized (this) {
            mIsActive = false;
            notifyAll();
        }
        mSource.removeContentListener(mSourceListener);
        Future<Void> task = mReloadTask;
        mReloadTask = null;
        if (task != null) {
            task.cancel();
            task.waitDone();
        }
    }

    @Override
    public void resume() {
        synchronized (this) {
            mIsActive = true;
            mNeedReload = true;
            mDataReady = true;
        }
        mSource.addContentListener(mSourceListener);
        mReloadTask = mThreadPool.submit(new ReloadTask());
    }
}
