package com.lge.gallery.data;

import android.net.Uri;
import android.util.Log;

import com.lge.gallery.data.MediaSet.ItemConsumer;

import java.util.ArrayList;

/**
 * Creates the media objects of one path prefix ("/local/...", "/memories/..."), and maps content
 * URIs back to paths.
 */
public abstract class MediaSource {
    private static final String TAG = "MediaSource";

    private final String mPrefix;

    protected MediaSource(String prefix) {
        mPrefix = prefix;
    }

    public String getPrefix() {
        return mPrefix;
    }

    /**
     * Builds the object of a path of this source; throws for a path it does not know.
     */
    public abstract MediaObject createMediaObject(Path path);

    public Path findPathByUri(Uri uri) {
        return null;
    }

    /**
     * The set an item is shown in when it is opened alone, or null.
     */
    public Path getDefaultSetOf(Path item) {
        return null;
    }

    public void resume() {
    }

    public void pause() {
    }

    public int getSourceType() {
        return 0;
    }

    /**
     * Gives the consumer the item of each path with the index paired with it. Items that cannot
     * be created are skipped.
     */
    public void mapMediaItems(ArrayList<PathId> list, ItemConsumer consumer) {
        for (int i = 0, n = list.size(); i < n; i++) {
            PathId pid = list.get(i);
            MediaObject obj;
            synchronized (DataManager.LOCK) {
                obj = pid.path.getObject();
                if (obj == null) {
                    try {
                        obj = createMediaObject(pid.path);
                    } catch (Throwable th) {
                        Log.w(TAG, "cannot create media object: " + pid.path, th);
                    }
                }
            }
            if (obj != null) {
                consumer.consume(pid.id, (MediaItem) obj);
            }
        }
    }

    public static class PathId {
        public final Path path;
        public final int id;

        public PathId(Path path, int id) {
            this.path = path;
            this.id = id;
        }
    }
}
