package com.android.gallery3d.app;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;

import com.lge.gallery.LGConfig;
import com.lge.gallery.data.DataManager;
import com.lge.gallery.data.FilterHighlightSet;
import com.lge.gallery.data.MediaObject;
import com.lge.gallery.data.MediaSet;
import com.lge.gallery.sys.MltHelper;
import com.lge.gallery.util.TimestampConstants;

import java.util.ArrayList;

/**
 * Paths of the sets a page shows: the set of a storage type, filtered by media type or grouped
 * into clusters, and the storage type a path belongs to.
 */
public class FilterUtils {
    public static final int FILTER_IMAGE_ONLY = 1;
    private static final int FILTER_VIDEO_ONLY = 2;

    private static final int CLUSTER_BY_ALBUM = 1;

    /** Key of the highlight item paths handed to a highlight set through addSelectedList. */
    private static final String KEY_HIGHLIGHT_PATHS = FilterHighlightSet.KEY_HIGHLIGHT_PATHS;

    /** The storage type of each source prefix that is a storage of its own. */
    private static final SparseArray<String> sStoragePrefixes = new SparseArray<String>();

    static {
        sStoragePrefixes.put(67108864, "memories");
        sStoragePrefixes.put(8388608, "otg");
        sStoragePrefixes.put(1024, "smartshare");
        sStoragePrefixes.put(32768, "homecloud");
        sStoragePrefixes.put(16384, "dropbox");
        sStoragePrefixes.put(65536, "boxnet");
        sStoragePrefixes.put(16777216, "onedrive");
        sStoragePrefixes.put(33554432, "gdrive");
        sStoragePrefixes.put(134217728, "sugarsync");
        sStoragePrefixes.put(268435456, "ndrive");
        sStoragePrefixes.put(536870912, "daumcloud");
        sStoragePrefixes.put(131072, "lgcloud");
    }

    private FilterUtils() {
    }

    /**
     * The set of the base set's items of one media type, or the base itself for other filters.
     */
    public static String newFilterPath(String base, int filterType) {
        int mediaType;
        switch (filterType) {
            case FILTER_IMAGE_ONLY:
                mediaType = MediaObject.MEDIA_TYPE_IMAGE;
                break;
            case FILTER_VIDEO_ONLY:
                mediaType = MediaObject.MEDIA_TYPE_VIDEO;
                break;
            default:
                return base;
        }
        return "/filter/mediatype/" + mediaType + "/{" + base + "}";
    }

    /**
     * The clusters of the base set's items by time (2), location (4), tag (8), size (16), face
     * (32) or geotag (64); by album (1) the base set itself.
     */
    public static String newClusterPath(String base, int clusterType) {
        String kind;
        switch (clusterType) {
            case 2:
                kind = "time";
                break;
            case 4:
                kind = "location";
                break;
            case 8:
                kind = "tag";
                break;
            case 16:
                kind = "size";
                break;
            case 32:
                kind = "face";
                break;
            case 64:
                kind = "geotag";
                break;
            default:
                return base;
        }
        return "/cluster/{" + base + "}/" + kind;
    }

    /**
     * The path of the set a storage type shows, clustered by clusterType.
     */
    public static String switchClusterPath(Activity activity, int clusterType, int storageType) {
        String base;
        switch (storageType) {
            case 262144:
                base = "/local/allfiles";
                break;
            case 524288:
                base = TimestampConstants.getTimestampPath(
                        TimestampConstants.getTimestampFormat(activity));
                break;
            case 2097152:
                base = "/local/video";
                break;
            case Integer.MIN_VALUE:
                base = "/local/collections";
                break;
            case 1048576:
                base = "/local/favorite";
                break;
            case 4096:
                base = "/" + getCarrierCloudPrefix() + "/all";
                break;
            default:
                String prefix = sStoragePrefixes.get(storageType);
                base = (prefix != null) ? "/" + prefix + "/all" : "/local/all";
                break;
        }
        // Memories are grouped by their own events, not by a cluster of the base set.
        if (clusterType == CLUSTER_BY_ALBUM || clusterType == storageType) {
            return base;
        }
        return newClusterPath(base, clusterType);
    }

    private static String getCarrierCloudPrefix() {
        switch (LGConfig.Operator.CURRENT) {
            case 13:
                return "tcloud";
            case 8:
                return "aucloud";
            case 3:
                return "locker";
            case 14:
                return "ucloud";
            case 15:
                return "vivosync";
            default:
                return "uplusbox";
        }
    }

    /**
     * The storage type of the sets of a source prefix, or null for a prefix that is no storage.
     */
    public static Integer getStorageTypefromPrefix(String prefix) {
        if ("local".equals(prefix)) {
            return 512;
        }
        if (getCarrierCloudPrefix().equals(prefix)) {
            return 4096;
        }
        for (int i = 0; i < sStoragePrefixes.size(); i++) {
            if (sStoragePrefixes.valueAt(i).equals(prefix)) {
                return sStoragePrefixes.keyAt(i);
            }
        }
        return null;
    }

    /**
     * The highlight items of a memories album: the items of the given paths among the album's.
     */
    public static MediaSet createFilterHighlightSet(DataManager manager, String basePath,
            ArrayList<String> highlightPaths) {
        MediaSet set = manager.getMediaSet("/filter/highlight/{" + basePath + "}");
        if (set != null) {
            Bundle data = new Bundle();
            data.putStringArrayList(KEY_HIGHLIGHT_PATHS, highlightPaths);
            set.addSelectedList(data);
        }
        return set;
    }

    /**
     * The usage-log name of a storage type, and the prefix of its menu logs: "" for the storages
     * of the device, "Ext" for the others.
     */
    public static MltHelper.MltStorageEntry getMltNameEntryByAction(Context context,
            int storageType) {
        String name;
        switch (storageType) {
            case 512:
                name = "Albums";
                break;
            case 262144:
                name = "All files";
                break;
            case 524288:
                name = "Timeline";
                break;
            case 2097152:
                name = "Videos";
                break;
            case 67108864:
                name = "Memories";
                break;
            case Integer.MIN_VALUE:
                name = "Camera mode";
                break;
            case 1048576:
                name = "Favorites";
                break;
            case 4096:
                name = getCarrierCloudPrefix();
                break;
            default:
                name = sStoragePrefixes.get(storageType);
                break;
        }
        if (name == null) {
            return null;
        }
        boolean isDeviceStorage = storageType == 512 || storageType == 262144
                || storageType == 524288 || storageType == 2097152 || storageType == 67108864
                || storageType == Integer.MIN_VALUE || storageType == 1048576;
        return new MltHelper.MltStorageEntry(name, isDeviceStorage ? "" : "Ext");
    }
}
