package com.lge.gallery.data.cache;

import android.content.Context;

import com.lge.gallery.data.LocalMediaItem;
import com.lge.gallery.data.MediaItemInfo;
import com.lge.gallery.data.MediaObject;
import com.lge.gallery.data.Path;
import com.lge.gallery.util.GalleryUtils;

/**
 * The caches of local media: one for thumbnails (types 2 and 4) and one for screennails and the
 * other types, and the keys their entries are stored under.
 */
public class LocalCacheProvider {
    private static final String THUMBNAIL_CACHE_FILE = "imgcache";
    private static final int THUMBNAIL_CACHE_MAX_ENTRIES = 20000;
    private static final int THUMBNAIL_CACHE_MAX_BYTES = 200 * 1024 * 1024;
    private static final int THUMBNAIL_CACHE_VERSION = 1;

    private static final String SCREENNAIL_CACHE_FILE = "screennailcache";
    private static final int SCREENNAIL_CACHE_MAX_ENTRIES = 2000;
    private static final int SCREENNAIL_CACHE_MAX_BYTES = 100 * 1024 * 1024;
    private static final int SCREENNAIL_CACHE_VERSION = 1;

    private static LocalCacheService sThumbnailCache;
    private static LocalCacheService sScreennailCache;

    private static class LocalCacheService extends AbstractImageCacheService {
        private final String mName;

        LocalCacheService(Context context, String fileName, int maxEntries, int maxBytes,
                int version) {
            super(context, fileName, maxEntries, maxBytes, version);
            mName = fileName;
        }

        @Override
        public String getName() {
            return mName;
        }
    }

    /**
     * One instance per cache file, shared by every user, so the foreground views and the
     * background caching read and write the same entries.
     */
    public static synchronized AbstractImageCacheService getLocalCacheService(Context context,
            int type) {
        switch (type) {
            case 2:
            case 4:
                if (sThumbnailCache == null) {
                    sThumbnailCache = new LocalCacheService(context, THUMBNAIL_CACHE_FILE,
                            THUMBNAIL_CACHE_MAX_ENTRIES, THUMBNAIL_CACHE_MAX_BYTES,
                            THUMBNAIL_CACHE_VERSION);
                }
                return sThumbnailCache;
            default:
                if (sScreennailCache == null) {
                    sScreennailCache = new LocalCacheService(context, SCREENNAIL_CACHE_FILE,
                            SCREENNAIL_CACHE_MAX_ENTRIES, SCREENNAIL_CACHE_MAX_BYTES,
                            SCREENNAIL_CACHE_VERSION);
                }
                return sScreennailCache;
        }
    }

    public static AbstractImageCacheService getThumbnailCache(Context context) {
        return getLocalCacheService(context, 2);
    }

    /**
     * For a local item the key holds its file path and modification time, the same key the
     * background caching builds from the media row; any other object is keyed by path and type.
     */
    public static byte[] makeKey(Path path, int type) {
        MediaObject object = path.getObject();
        if (object instanceof LocalMediaItem) {
            LocalMediaItem item = (LocalMediaItem) object;
            return makeKey(path, type, item.getFilePath(), item.getDateModifiedInSec(), false);
        }
        return GalleryUtils.getBytes(path + "+" + type);
    }

    /**
     * path + "+" + type + "+" + filePath + "+" + modification time, and "+drm" for an item decoded
     * with DRM rights, so a moved or edited file misses its old entry.
     */
    public static byte[] makeKey(Path path, int type, String filePath, long dateModifiedInSec,
            boolean isDrm) {
        StringBuilder key = new StringBuilder();
        key.append(path).append('+').append(type).append('+').append(filePath).append('+')
                .append(dateModifiedInSec);
        if (isDrm) {
            key.append("+drm");
        }
        return GalleryUtils.getBytes(key.toString());
    }

    public static byte[] makeKeyByMediaInfo(Path path, MediaItemInfo info, int type) {
        return makeKey(path, type, info.mFilePath, info.mDateModifiedInSec, false);
    }

    /**
     * Key of a timestamp group thumbnail; any change of the four values misses the old entry.
     */
    public static byte[] makeGroupThumbKey(Path path, int mediaType, int bucketId,
            long groupTakenTime) {
        return GalleryUtils.getBytes(path + "+" + mediaType + "+" + bucketId + "+"
                + groupTakenTime);
    }

    /**
     * The key followed by "+" and the extra key, e.g. for the "kar" entry beside a thumbnail. A
     * null key (a cloud item that is gone) stays null.
     */
    public static byte[] appendExtraKey(byte[] key, String extKey) {
        if (key == null) {
            return null;
        }
        byte[] extra = GalleryUtils.getBytes("+" + extKey);
        byte[] result = new byte[key.length + extra.length];
        System.arraycopy(key, 0, result, 0, key.length);
        System.arraycopy(extra, 0, result, key.length, extra.length);
        return result;
    }
}
