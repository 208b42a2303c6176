/*
 * Keeps a process-wide singleton of camera album bucket IDs and rename rules for the internal and
 * SD card storage roots. These are used to order albums, give camera buckets localized names and
 * refuse renaming of standard folders. updateBucketIds rebuilds everything from the current
 * storage paths and camera album names; the constructor calls it once, and callers may call it
 * again when storage changes. The bucket lists and map are built in local variables and then
 * assigned to the fields, while the rename sets are assigned first and then filled. Both rename
 * checks normalize the path to end with "/" before comparing.
 */
package com.lge.gallery.util;

import android.annotation.SuppressLint;
import android.content.Context;

import com.lge.gallery.LGConfig;
import com.lge.gallery.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class LocalBucketData {
    /**
     * Created lazily by getInstance; the Context given on the first call builds the data, and
     * later Contexts are ignored.
     */
    private static LocalBucketData sInstance;
    
    /**
     * Bucket IDs of the current and old camera album names on every available storage root; read
     * by isCameraAlbum.
     */
    private ArrayList<Integer> mCameraBucketId = new ArrayList<Integer>();
    private ArrayList<Integer> mFrontBucketIdForInternal = new ArrayList<Integer>();
    /**
     * Holds the same IDs as mFrontBucketIdForInternal, but with the SD card's current camera
     * bucket moved to index 0.
     */
    private ArrayList<Integer> mFrontBucketIdForSdcard = new ArrayList<Integer>();
    
    /**
     * Maps a camera bucket ID to the string resource shown as its name.
     */
    @SuppressLint("UseSparseArrays")
    private HashMap<Integer, Integer> mLocalizedBucketMap = new HashMap<Integer, Integer>();
    
    /**
     * Exact folder paths, each ending in "/", that cannot be renamed; compared case-insensitively.
     */
    private HashSet<String> mRenameDeniedList = null;
    /**
     * Path prefixes that block renaming of everything under them; filled only when the
     * ACCESSARY_CAMERA feature is on.
     */
    private HashSet<String> mRenameDeniedSubList = null;
    private static final String RENAME_DENIED_FOLDER_SCREENSHOTS = "Pictures/Screenshots/";
    private static final String RENAME_DENIED_FOLDER_PICTURES = "Pictures/";
    private static final String RENAME_DENIED_FOLDER_DOWNLOAD = "Download/";
    private static final String RENAME_DENIED_FOLDER_DCIM = "DCIM/";
    private static final String RENAME_DENIED_ACCESSORY_CAMERA = "DCIM/AccessoryCamera/";
    /**
     * Public copy of the same folder as RENAME_DENIED_ACCESSORY_CAMERA, for use outside this
     * class.
     */
    public static final String ACCESSORY_CAMERA_PATH = "DCIM/AccessoryCamera/";

    private LocalBucketData(Context context) {
        updateBucketIds(context);
    }
    
    /**
     * synchronized so that concurrent first calls create only one instance.
     */
    public synchronized static LocalBucketData getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new LocalBucketData(context);
        }

        return sInstance;
    }
    
    public void updateBucketIds(Context context) {
        ArrayList<Integer> frontBucketIdForSdcard = new ArrayList<Integer>();
        ArrayList<Integer> cameraBucketId = new ArrayList<Integer>();
        ArrayList<Integer> frontBucketIdForInternal = new ArrayList<Integer>();
        HashMap<Integer, Integer> localizedBucketMap = new HashMap<Integer, Integer>();
        
        // Either path may be null, and every loop below skips null entries; paths are joined to
        // folder names with no separator added.
        String path = StorageStateManager.getStoragePath(context, false);
        String sdPath = StorageStateManager.getStoragePath(context, true);
        String[] paths = new String[] { path, sdPath };
        
        String bucketName = getCameraAlbumName(context, false);
        
        int bucket;
        for (String p : paths) {
            if (p != null) {
                // Example: root "/storage/emulated/0/" and album "Camera" give the bucket ID of
                // "/storage/emulated/0/DCIM/Camera".
                bucket = GalleryUtils.getBucketId(p + RENAME_DENIED_FOLDER_DCIM + bucketName);
                frontBucketIdForSdcard.add(bucket);
                localizedBucketMap.put(bucket, R.string.sp_camera_NORMAL);
            }
        }
        
        // The old name is null unless the operator branch allows it, and then no old-name buckets
        // are added.
        String oldBucketName = getCameraAlbumName(context, true);
        if (oldBucketName != null) {
            for (String p : paths) {
                if (p != null) {
                    bucket = GalleryUtils.getBucketId(p + RENAME_DENIED_FOLDER_DCIM + oldBucketName);
                    frontBucketIdForSdcard.add(bucket);
                    localizedBucketMap.put(bucket, R.string.sp_camera_old_NORMAL);
                }
            }
        }
        
        // Here all three lists hold the same IDs in the same order: current-name buckets
        // (internal, then SD), then old-name buckets.
        frontBucketIdForInternal.addAll(frontBucketIdForSdcard);
        cameraBucketId.addAll(frontBucketIdForSdcard);
        
        // Only the SD card list is reordered: Integer.valueOf makes remove drop by value rather
        // than by index, then add(0) puts that bucket first. Example: [internal, sd, oldInternal,
        // oldSd] becomes [sd, internal, oldInternal, oldSd].
        if (sdPath != null) {
            bucket = GalleryUtils.getBucketId(sdPath + RENAME_DENIED_FOLDER_DCIM + bucketName);
            frontBucketIdForSdcard.remove(Integer.valueOf(bucket));
            frontBucketIdForSdcard.add(0, bucket);
        }
        
        mCameraBucketId = cameraBucketId;
        mFrontBucketIdForInternal = frontBucketIdForInternal;
        mFrontBucketIdForSdcard = frontBucketIdForSdcard;
        
        mLocalizedBucketMap = localizedBucketMap;
        
        // The rename sets are rebuilt from the same paths, so they stay in step with the bucket
        // IDs.
        createDeniedRenamingAlbumList(context, paths);
    }
    
    /**
     * Returns the field list itself, not a copy; a later updateBucketIds replaces the field but
     * leaves a list already handed out unchanged.
     */
    public ArrayList<Integer> getFrontBucketId(boolean inSdcard) {
        return inSdcard ? mFrontBucketIdForSdcard : mFrontBucketIdForInternal;
    }
    
    /**
     * Falls back to defaultName when the bucket has no mapped string resource.
     */
    public String getLocalizedBucketName(Context context, int bucketId, String defaultName) {
        String localizedName = defaultName;
        
        Integer resourceId = mLocalizedBucketMap.get(bucketId);
        if (resourceId != null) {
            String name = context.getResources().getString(resourceId);
            if (name != null) {
                localizedName = name;
            }
        }
        
        return localizedName;
    }
    
    public boolean isCameraAlbum(int bucketId) {
        return mCameraBucketId.contains(bucketId);
    }
    
    /**
     * For operator values 2 and 5 the current name is the literal "Camera" and there is no old
     * name; otherwise both come from LGConfig properties, and the old name is returned only when
     * SHOW_OLD_CAMERA_ALBUM_NAME is set.
     */
    public static String getCameraAlbumName(Context context, boolean oldVersion) {
        String albumName = null;
        switch (LGConfig.Operator.CURRENT) {
            case 2:
            case 5:
                if (!oldVersion) {
                    albumName = "Camera";
                }
                break;
            default:
                if (oldVersion) {
                    if (LGConfig.BooleanProperty.SHOW_OLD_CAMERA_ALBUM_NAME.get(context)) {
                        albumName = LGConfig.StringProperty.OLD_CAMERA_ALBUM_NAME.get(context);
                    }
                } else {
                    albumName = LGConfig.StringProperty.CAMERA_ALBUM_NAME.get(context);
                }
                break;
        }
        return albumName;
    }
    
    /**
     * Each non-null root denies renaming of itself, Download/, Pictures/, Pictures/Screenshots/,
     * DCIM/ and the camera album folder; the accessory camera folder goes into the prefix set
     * instead, so folders under it are matched too.
     */
    private void createDeniedRenamingAlbumList(Context context,
            String[] storagePaths) {
        String cameraAlbum = getCameraAlbumName(context, false);
        mRenameDeniedList = new HashSet<String>();
        mRenameDeniedSubList = new HashSet<String>();
        for (String path : storagePaths) {
            if (path != null) {
                mRenameDeniedList.add(path);
                mRenameDeniedList.add(path + RENAME_DENIED_FOLDER_DOWNLOAD);
                mRenameDeniedList.add(path + RENAME_DENIED_FOLDER_PICTURES);
                mRenameDeniedList.add(path + RENAME_DENIED_FOLDER_SCREENSHOTS);
                mRenameDeniedList.add(path + RENAME_DENIED_FOLDER_DCIM);
                if (cameraAlbum != null) {
                    mRenameDeniedList.add(path + RENAME_DENIED_FOLDER_DCIM
                            + cameraAlbum + "/");
                }
                if (LGConfig.Feature.ACCESSARY_CAMERA) {
                    mRenameDeniedSubList.add(path + RENAME_DENIED_ACCESSORY_CAMERA);
                }
            }
        }
    }

    public boolean isAlbumRenamePossible(Context context, String path) {
        if (path == null || path.isEmpty()) {
            return false;
        }
        // Adds the trailing slash so that "…/DCIM" and "…/DCIM/" match the same entry.
        if (!path.endsWith("/")) {
            path += "/";
        }
        for (String tmpPath : mRenameDeniedList) {
            // Exact match only, so a folder inside a denied folder, such as DCIM/Trips/, can still
            // be renamed.
            if (path.equalsIgnoreCase(tmpPath)) {
                return false;
            }
        }
        if (LGConfig.Feature.ACCESSARY_CAMERA) {
            for (String tmpPath : mRenameDeniedSubList) {
                // The prefix match is case-sensitive and also matches the accessory folder itself,
                // not only its subfolders.
                if (path.startsWith(tmpPath)) {
                    return false;
                }
            }
        }
        
        return true;
    }
    
    /**
     * True only for folders strictly below the accessory camera folder, since the folder itself
     * fails the length check; for example ".../DCIM/AccessoryCamera/A" becomes ".../A/", which is
     * longer than the prefix. No feature check is made here, but the set is empty when the feature
     * is off.
     */
    public boolean isAccessaryAlbumExceptRoot(Context context, String path) {
        if (path == null || path.isEmpty()) {
            return false;
        }
        if (!path.endsWith("/")) {
            path += "/";
        }
        
        for (String tmpPath : mRenameDeniedSubList) {
            if (path.startsWith(tmpPath) && path.length() > tmpPath.length()) {
                return true;
            }
        }
        
        return false;
    }
}
