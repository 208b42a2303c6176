/*
 * Static helpers that open the gallery page for a storage-type code picked in the drawer.
 * startDefaultPage first replaces unsupported codes with 512, then picks the page class, and
 * passes codes it does not handle to startServicePage. Each page it opens clears the state stack
 * and gets a bundle from setPathAndData, which builds the media path and records the code as the
 * activity's storage type. Some codes request a permission or start an account flow instead of
 * opening a page.
 */
package com.android.gallery3d.app;

import android.os.Bundle;
import android.util.Log;

import com.lge.gallery.LGConfig;
import com.lge.gallery.appbase.ActivityStateConstants;
import com.lge.gallery.appinterface.GalleryActivity;
import com.lge.gallery.data.MemoriesOperations;
import com.lge.gallery.util.StorageStateManager;
import com.lge.gallery.util.TimestampConstants;
import com.lge.gallery.webalbum.common.CloudApi;

public class GalleryDrawerUtils {
    private static final String TAG = "GalleryDrawerUtils";
    public static final String KEY_SELECTED_STORAGE_TYPE = "selected-storage";
    private static final Class<? extends ActivityState> ALBUM_SET_PAGE_CLASS = ActivityStateConstants.AlbumSetPage.STATE_CLASS;
    private static final Class<? extends ActivityState> ALBUM_PAGE_CLASS = ActivityStateConstants.AlbumPage.STATE_CLASS;

    /**
     * Switches some storage types back to the album filter for VZW.
     *
     * @param activity the gallery activity whose storage type is checked
     */
    public static void setLocalAlbumForVZW(GalleryActivity activity) {
        // Applies only when the operator setting is 2; the four listed codes become 512 and all
        // others are kept.
        if (LGConfig.Operator.CURRENT == 2) {
            int storageType = activity.getStorageType();
            if (storageType == 67108864 || storageType == Integer.MIN_VALUE
                    || storageType == 1024 || storageType == 1048576) {
                activity.setStorageType(512);
            }
        }
    }

    /**
     * type selects the cluster for switchClusterPath, and most callers pass 1. The storage type is
     * written only when it differs, and this happens before the caller starts the state.
     */
    private static Bundle setPathAndData(GalleryActivity activity, int type, int storageType) {
        Bundle data = new Bundle();
        String clusterPath = FilterUtils.switchClusterPath(activity.getActivity(), type, storageType);
        data.putString("media-path", clusterPath);
        if (activity.getStorageType() != storageType) {
            activity.setStorageType(storageType);
        }
        return data;
    }

    public static void startDefaultPage(GalleryActivity activity, int type) {
        // Example: 524288 with the timestamp feature off becomes 512 and opens the album set page.
        type = getValidStorageType(type);
        Log.i(TAG, "startDefaultPage storageType : " + type);
        switch (type) {
            case Integer.MIN_VALUE:
                activity.getStateManager().startStateWithClearAllState(ALBUM_SET_PAGE_CLASS,
                        setPathAndData(activity, 1, Integer.MIN_VALUE));
                break;
            case 2097152:
                activity.getStateManager().startStateWithClearAllState(ALBUM_SET_PAGE_CLASS,
                        setPathAndData(activity, 1, 2097152));
                break;
            case 262144:
                activity.getStateManager().startStateWithClearAllState(ALBUM_PAGE_CLASS,
                        setPathAndData(activity, 1, 262144));
                break;
            case 512:
                activity.getStateManager().startStateWithClearAllState(ALBUM_SET_PAGE_CLASS,
                        setPathAndData(activity, 1, 512));
                break;
            case 1048576: {
                Bundle data = setPathAndData(activity, 1, 1048576);
                activity.getStateManager().startStateWithClearAllState(ALBUM_PAGE_CLASS, data);
                break;
            }
            case 524288: {
                // The page class depends on the user's timestamp date format, so the same code can
                // open different pages.
                TimestampConstants.DateFormat format = TimestampConstants.getTimestampFormat(activity.getActivity());
                activity.getStateManager().startStateWithClearAllState(TimestampConstants.getStateClass(format),
                        setPathAndData(activity, 1, 524288));
                break;
            }
            case 67108864: {
                // Opens when memories is already the current type or the permission is held.
                // Otherwise only a permission request is made, and the storage type stays
                // unchanged because setPathAndData is not called.
                if (activity.getStorageType() == 67108864
                        || MemoriesOperations.hasMemoriesPermission(activity.getAndroidContext())) {
                    Bundle data = setPathAndData(activity, 67108864, 67108864);
                    data.putBoolean("drawer_selected", true);
                    activity.getStateManager().startStateWithClearAllState(ALBUM_SET_PAGE_CLASS, data);
                } else {
                    MemoriesOperations.requestMemoriesPermission(activity.getAndroidContext());
                }
                break;
            }
            default:
                startServicePage(activity, type);
                break;
        }
    }

    private static int getValidStorageType(int storageType) {
        int validStorageType = storageType;
        // 1048576 is always replaced; the other three only when their feature flag is off. Any
        // other code passes through unchanged.
        if ((storageType == 524288 && !LGConfig.Feature.FEATURE_TIMESTAMP)
                || (storageType == 67108864 && !LGConfig.Feature.MEMORIES_ALBUM)
                || (storageType == 1048576)
                || (storageType == Integer.MIN_VALUE && !LGConfig.Feature.FEATURE_COLLECTIONS)) {
            validStorageType = 512;
        }
        return validStorageType;
    }

    public static void startServicePage(GalleryActivity activity, int type) {
        switch (type) {
            case 4096: {
                Bundle data = setPathAndData(activity, 1, 4096);
                // Both 4096 and 1024 also tell the opened page that the cluster changed.
                data.putBoolean("changed-cluster", true);
                activity.getStateManager().startStateWithClearAllState(ALBUM_SET_PAGE_CLASS, data);
                break;
            }

            case 1024: {
                Bundle data = setPathAndData(activity, 1, 1024);
                data.putBoolean("changed-cluster", true);
                activity.getStateManager().startStateWithClearAllState(ALBUM_SET_PAGE_CLASS, data);
                break;
            }

            case 8192:
                // Starts an account-adding flow instead of a page; no state is started and the
                // storage type stays as it was.
                CloudApi.runCloudHubAddAccount(activity.getActivity(), 300001);
                break;

            case 8388608:
            case 2048:
            case 16384:
            case 32768:
            case 65536:
            case 131072:
            case 16777216:
            case 33554432:
            case 134217728:
            case 268435456:
            case 536870912: {
                // USB storage falls back to the album list when no OTG device is mounted
                if ((type == 8388608)
                        && !StorageStateManager.isOtgMounted(activity.getAndroidContext())) {
                    // The fallback also records 512 as the activity's storage type, not 8388608.
                    activity.getStateManager().startStateWithClearAllState(ALBUM_SET_PAGE_CLASS,
                            setPathAndData(activity, 1, 512));
                } else {
                    activity.getStateManager().startStateWithClearAllState(ALBUM_SET_PAGE_CLASS,
                            setPathAndData(activity, 1, type));
                }
                break;
            }

            default:
                // Codes not listed do nothing: no page opens and the storage type is unchanged.
                break;
        }
    }
}
