package com.lge.gallery.data;

import android.net.Uri;

import com.lge.gallery.appinterface.GalleryApp;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Watches a content URI for a media set: a change marks it dirty and tells the set's listeners,
 * and the set asks isDirty() in reload() to know whether to query again. It starts dirty, so the
 * first reload always loads.
 */
public class ChangeNotifier {
    private final MediaSet mMediaSet;
    private final AtomicBoolean mContentDirty = new AtomicBoolean(true);

    public ChangeNotifier(MediaSet set, Uri uri, GalleryApp application) {
        mMediaSet = set;
        application.getDataManager().registerChangeNotifier(uri, this);
    }

    /**
     * Returns whether a change came since the last call, and clears the mark.
     */
    public boolean isDirty() {
        return mContentDirty.compareAndSet(true, false);
    }

    /**
     * Acts as if the watched URI had changed.
     */
    public void fakeChange() {
        onChange(false);
    }

    /**
     * Listeners hear only the first change after a reload took the mark; a notifier without a set
     * only keeps the mark.
     */
    protected void onChange(boolean selfChange) {
        if (mContentDirty.compareAndSet(false, true) && mMediaSet != null) {
            mMediaSet.notifyContentChanged();
        }
    }
}
