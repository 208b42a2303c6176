package com.lge.gallery.data;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.lge.gallery.appinterface.GalleryApp;
import com.lge.gallery.data.MediaSet.ItemConsumer;
import com.lge.gallery.data.MediaSource.PathId;
import com.lge.gallery.util.NotEnoughSpaceException;
import com.lge.gallery.util.ThreadPool;
import com.lge.gallery.webalbum.common.CloudException;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Finds every media object by its path, creating it through the media source of the path's
 * prefix, and maps content URIs to paths. Objects are created and sets reloaded under LOCK.
 */
public class DataManager {
    private static final String TAG = "DataManager";

    /**
     * Held while media objects are created and while sets are reloaded and read.
     */
    public static final Object LOCK = new Object();

    // Bits of the type given to getTopSetPath.
    private static final int INCLUDE_IMAGE = 1;
    private static final int INCLUDE_VIDEO = 2;
    private static final int INCLUDE_LOCAL_ONLY = 4;
    private static final int INCLUDE_LGU_CLOUD = 0x40;
    private static final int INCLUDE_USB_STORAGE = 0x100;
    private static final int INCLUDE_GUEST_MODE = 0x200;

    private final GalleryApp mApplication;
    private final Handler mDefaultMainHandler;
    private final HashMap<String, MediaSource> mSourceMap =
            new LinkedHashMap<String, MediaSource>();
    private final HashMap<Uri, NotifyBroker> mNotifierMap = new HashMap<Uri, NotifyBroker>();
    private int mActiveCount = 0;

    public DataManager(GalleryApp application) {
        mApplication = application;
        mDefaultMainHandler = new Handler(application.getAndroidContext().getMainLooper());
    }

    /**
     * Adds a source for its prefix; an existing source of the prefix is kept unless needReplace.
     */
    public void addMediaSource(MediaSource source, boolean needReplace) {
        synchronized (mSourceMap) {
            if (!needReplace && mSourceMap.containsKey(source.getPrefix())) {
                return;
            }
            putSource(source);
        }
    }

    /**
     * Adds all the sources, replacing those of the same prefixes.
     */
    public void addAndReplaceMediaSources(HashMap<String, MediaSource> sources) {
        synchronized (mSourceMap) {
            for (MediaSource source : sources.values()) {
                putSource(source);
            }
        }
    }

    private void putSource(MediaSource source) {
        // A source added while the app is active starts at once.
        if (mActiveCount > 0) {
            source.resume();
        }
        mSourceMap.put(source.getPrefix(), source);
    }

    public int getSourceSize() {
        synchronized (mSourceMap) {
            return mSourceMap.size();
        }
    }

    private MediaSource getSource(String prefix) {
        synchronized (mSourceMap) {
            return mSourceMap.get(prefix);
        }
    }

    private ArrayList<MediaSource> getSources() {
        synchronized (mSourceMap) {
            return new ArrayList<MediaSource>(mSourceMap.values());
        }
    }

    /**
     * The path of the set a page of the given type opens with: bits 1 and 2 choose images,
     * videos or both, 4 keeps to the local media, 0x40 adds the U+ cloud, 0x100 shows the USB
     * storage and 0x200 the guest mode album.
     */
    public String getTopSetPath(int typeBits) {
        String media;
        switch (typeBits & (INCLUDE_IMAGE | INCLUDE_VIDEO)) {
            case INCLUDE_IMAGE:
                media = "image";
                break;
            case INCLUDE_VIDEO:
                media = "video";
                break;
            default:
                media = "all";
                break;
        }
        if ((typeBits & INCLUDE_GUEST_MODE) != 0) {
            return "all".equals(media) ? "/local/guestmode" : "/local/guestmode/" + media;
        }
        if ((typeBits & INCLUDE_USB_STORAGE) != 0) {
            return "/otg/" + media;
        }
        String local = "/local/" + media;
        if ((typeBits & INCLUDE_LGU_CLOUD) != 0 && (typeBits & INCLUDE_LOCAL_ONLY) == 0) {
            return "/combo/{" + local + ",/uplusbox/" + media + "}";
        }
        return local;
    }

    public MediaObject peekMediaObject(Path path) {
        return path.getObject();
    }

    /**
     * The object of the path, created by its source when there is none yet; null when no source
     * has the prefix. A path the source does not know throws.
     */
    public MediaObject getMediaObject(Path path) {
        synchronized (LOCK) {
            MediaObject obj = path.getObject();
            if (obj != null) {
                return obj;
            }

            MediaSource source = getSource(path.getPrefix());
            if (source == null) {
                Log.w(TAG, "cannot find media source for path: " + path);
                return null;
            }

            MediaObject object = source.createMediaObject(path);
            if (object == null) {
                Log.w(TAG, "cannot create media object: " + path);
            }
            return object;
        }
    }

    public MediaObject getMediaObject(String s) {
        return getMediaObject(Path.fromString(s));
    }

    /**
     * Like getMediaObject, but a path that cannot be made into an object (a deleted item...)
     * gives null.
     */
    public MediaObject getMediaObjectWrapper(Path path) {
        try {
            return getMediaObject(path);
        } catch (RuntimeException e) {
            Log.w(TAG, "exception in creating media object: " + path, e);
            return null;
        }
    }

    public MediaSet getMediaSet(Path path) {
        return (MediaSet) getMediaObject(path);
    }

    public MediaSet getMediaSet(String s) {
        return (MediaSet) getMediaObject(s);
    }

    /**
     * Gives the consumer the items of the paths, the i-th path with index startIndex + i. The
     * paths of each source are mapped together.
     */
    public void mapMediaItems(ArrayList<Path> list, ItemConsumer consumer, int startIndex) {
        HashMap<String, ArrayList<PathId>> map = new LinkedHashMap<String, ArrayList<PathId>>();
        for (int i = 0, n = list.size(); i < n; i++) {
            Path path = list.get(i);
            String prefix = path.getPrefix();
            ArrayList<PathId> group = map.get(prefix);
            if (group == null) {
                group = new ArrayList<PathId>();
                map.put(prefix, group);
            }
            group.add(new PathId(path, i + startIndex));
        }

        for (Map.Entry<String, ArrayList<PathId>> entry : map.entrySet()) {
            MediaSource source = getSource(entry.getKey());
            if (source == null) {
                Log.w(TAG, "cannot find media source for prefix: " + entry.getKey());
                continue;
            }
            source.mapMediaItems(entry.getValue(), consumer);
        }
    }

    public void delete(Path path) throws NotEnoughSpaceException, FileNotFoundException,
            CloudException {
        getMediaObject(path).delete();
    }

    public void rotate(Path path, int degrees) {
        getMediaObject(path).rotate(degrees);
    }

    public void updateFavorite(Path path, boolean favorite) {
        getMediaObject(path).updateFavorite(favorite);
    }

    public void setLocation(Path path, double latitude, double longitude) {
        getMediaObject(path).setLocation(latitude, longitude);
    }

    /**
     * Takes the object out of the set it is shown in (a memories album), leaving its file.
     */
    public void remove(Path path) {
        getMediaObject(path).remove();
    }

    public ThreadPool.Job<Uri> requestDownload(Path path, MediaObject.ProgressListener listener) {
        return getMediaObject(path).requestDownload(listener);
    }

    public Uri getContentUri(Path path) {
        return getMediaObject(path).getContentUri();
    }

    /**
     * The path of the first source, in the order they were added, that knows the URI.
     */
    public Path findPathByUri(Uri uri) {
        if (uri == null) {
            return null;
        }
        for (MediaSource source : getSources()) {
            Path path = source.findPathByUri(uri);
            if (path != null) {
                return path;
            }
        }
        return null;
    }

    public Path getDefaultSetOf(Path item) {
        MediaSource source = getSource(item.getPrefix());
        return (source == null) ? null : source.getDefaultSetOf(item);
    }

    /**
     * Tells the notifier of every change under the URI (and its descendants).
     */
    public void registerChangeNotifier(Uri uri, ChangeNotifier notifier) {
        NotifyBroker broker;
        synchronized (mNotifierMap) {
            broker = mNotifierMap.get(uri);
            if (broker == null) {
                broker = new NotifyBroker(mDefaultMainHandler);
                mApplication.getContentResolver().registerContentObserver(uri, true, broker);
                mNotifierMap.put(uri, broker);
            }
        }
        broker.registerNotifier(notifier);
    }

    /**
     * Counts the active users; the sources are resumed by the first and paused after the last.
     */
    public void resume() {
        synchronized (mSourceMap) {
            if (++mActiveCount == 1) {
                for (MediaSource source : mSourceMap.values()) {
                    source.resume();
                }
            }
        }
    }

    public void pause() {
        synchronized (mSourceMap) {
            if (--mActiveCount == 0) {
                for (MediaSource source : mSourceMap.values()) {
                    source.pause();
                }
            }
        }
    }

    /**
     * Observes one URI for any number of notifiers, held weakly so that a dropped set stops
     * listening.
     */
    private static class NotifyBroker extends ContentObserver {
        private final WeakHashMap<ChangeNotifier, Object> mNotifiers =
                new WeakHashMap<ChangeNotifier, Object>();

        public NotifyBroker(Handler handler) {
            super(handler);
        }

        public synchronized void registerNotifier(ChangeNotifier notifier) {
            mNotifiers.put(notifier, null);
        }

        @Override
        public synchronized void onChange(boolean selfChange) {
            for (ChangeNotifier notifier : new ArrayList<ChangeNotifier>(mNotifiers.keySet())) {
                notifier.onChange(selfChange);
            }
        }
    }
}
