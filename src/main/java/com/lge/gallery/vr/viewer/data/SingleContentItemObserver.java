/*
 * Watches the content Uri tree behind one MediaItem and tells registered SingleMediaItemObservers
 * when that item is gone. Callbacks arrive on the main thread because the Handler uses the main
 * looper. startListening and stopListening register and release the observer with the
 * ContentResolver, so each start must be paired with a stop.
 */
package com.lge.gallery.vr.viewer.data;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.lge.gallery.data.MediaItem;
import com.lge.gallery.data.MediaObject;

import java.util.ArrayList;

public class SingleContentItemObserver extends ContentObserver {
    private static final String TAG = SingleContentItemObserver.class.getSimpleName();

    private Context mContext;
    private Uri mBaseUri;
    private MediaItem mMediaItem;
    private ArrayList<SingleMediaItemObserver> mItemObservers = new ArrayList<SingleMediaItemObserver>();

    public SingleContentItemObserver(Context context, MediaItem item) {
        super(new Handler(context.getMainLooper()));
        mContext = context;
        mBaseUri = item.getBaseUri();
        mMediaItem = item;
    }

    public void startListening() {
        // Passing true also matches changes on descendant Uris of the base Uri.
        mContext.getContentResolver().registerContentObserver(mBaseUri, true, this);
    }

    public void stopListening() {
        mContext.getContentResolver().unregisterContentObserver(this);
    }

    public synchronized void registerObserver(SingleMediaItemObserver observer) {
        mItemObservers.add(observer);
    }

    public synchronized void unregisterObserver(SingleMediaItemObserver observer) {
        mItemObservers.remove(observer);
    }

    /**
     * A change notice only names the parent Uri, so the item is re-read with update(). A null
     * result is treated as deletion and sent to every registered observer as onRemoved. This
     * method holds the same lock as register and unregister.
     */
    @Override
    public synchronized void onChange(boolean selfChange) {

        // Change happens on parent uri. We have to query the item once again.
        // If the item is deleted, onRemoved would be called.
        Log.d(TAG, "Parent Uri got changes.");
        MediaObject item = mMediaItem.update();
        if (item == null) {
            for (SingleMediaItemObserver observer : mItemObservers) {
                observer.onRemoved(mMediaItem);
            }
        }
    }

    public interface SingleMediaItemObserver {
        public void onRemoved(MediaItem item);

        public void onChanged(MediaItem item);
    }

}
