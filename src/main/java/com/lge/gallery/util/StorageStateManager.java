/*
 * Finds the device's storage roots (primary storage, a removable SD card and USB/OTG volumes),
 * sorts file paths by which root they fall under, and reports mount state, free space and per-file
 * size limits, showing a storage-full dialog or toast when space runs low. Most platform access
 * goes through reflection on StorageManager, StorageVolume and VolumeInfo, and each reflective
 * lookup sits in a try block that logs failures and falls back to null, false or an empty result.
 * The roots are cached in the static fields internalPath, externalPath and usbPaths, each ending
 * in a slash. The private getStoragePath(Context) fills them on first use, and updateStoragePath
 * and OTG mount intents refresh them. The location checks match path prefixes against those cached
 * roots, so they depend on the cache being filled first. The full-space check picks the internal
 * or external root through isSupporteMMC, measures it with StatFs and shows one shared dialog or
 * toast held in static fields.
 */
package com.lge.gallery.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.Parcelable;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.util.Log;
import android.widget.Toast;

import com.lge.gallery.R;
import com.lge.gallery.sys.ReflectionHelper;
import com.lge.gallery.sys.SdkConstant;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class StorageStateManager {

    private static final String TAG = "StorageStateManager";
    /**
     * Location codes returned by getStorageLocation and read by the dialog and toast builders;
     * ALL_STORAGE and DEFAULT_STORAGE only pick dialog messages and are never returned by a
     * lookup.
     */
    private static final int ALL_STORAGE = 200;
    private static final int EXTERNAL_STORAGE = 1;
    private static final int INTERNAL_STORAGE = 0;
    private static final int DEFAULT_STORAGE = 100;
    private static final int USB_STORAGE = 2;
    /**
     * Name of the StorageVolume accessor that several methods look up reflectively.
     */
    private static final String METHOD_NAME_GET_PATH = "getPath";

    /**
     * Prefix that the diskid extra of an OTG mount or unmount intent must start with for
     * isOTGActionIntent to accept it.
     */
    private static final String DISK_ID = "disk:";
    public static final int PRIMARY_STORAGE_TYPE = 65537; // 65537 = 0x00010001
    public static final int EXTERNAL_STORAGE_TYPE = 131073; // 131073 = 0x00020001
    /**
     * Built from getStorageTypeBaseFilter during class initialisation; it starts with AND so it
     * can be appended to another selection clause.
     */
    public static final String WHERE_FOR_LOCAL_STORAGE = " AND " + getStorageTypeBaseFilter();

    /**
     * At most one memory-full dialog is tracked; each new dialog first dismisses the previous one
     * through closeMemFullDialog.
     */
    private static AlertDialog mMemFullDialog = null;
    /**
     * Last toast shown; the next showToast cancels it before replacing it, so messages do not pile
     * up.
     */
    private static Toast mToast = null;

    /**
     * Returned by the location lookups when no cached root matches the path.
     */
    private static final int INVALID_STORAGE = -1;
    /**
     * Three-state cache for isSupporteMMC: INVALID_EMMC means not yet probed, and NOTSUPPORT_EMMC
     * or SUPPORT_EMMC hold the probed answer.
     */
    private static final int INVALID_EMMC = -1;
    private static final int NOTSUPPORT_EMMC = 0;
    private static final int SUPPORT_EMMC = 1;
    /**
     * Compared against the reflected VolumeInfo getType and getState results in the OTG helpers.
     */
    private static final int VOLUMNINFO_TYPE_PUBLIC = 0;
    private static final int VOLUMNINFO_MOUNT_STATE = 2;

    /**
     * Set only by a successful probe in isSupporteMMC and never reset in this class.
     */
    private static int checkeMMC = INVALID_EMMC;
    /**
     * Cached roots, each with a trailing slash; null means unknown or absent. internalPath and
     * externalPath are written only by initStoragePath, and usbPaths only by updateStoragePath and
     * isOTGActionIntent.
     */
    private static String internalPath = null;
    private static String externalPath = null;
    private static String[] usbPaths = null;

    /**
     * Storage id used by getStorageTypeOtgFilter; isOTGActionIntent overwrites it with the id of
     * the volume in an OTG mount intent.
     */
    private static int sMountUsbStorageType = 196609; // 0x00030001

    /**
     * Returns the primary storage root without a trailing slash, or null. Below API 17 it reads
     * the EXTERNAL_STORAGE environment variable; from 17 on it uses
     * Environment.getExternalStorageDirectory and gives null if that directory does not exist.
     */
    public static String getPrimaryPath() {
        // system can manage for internal and external space by this primary
        String primarypath = null;
        if (Build.VERSION.SDK_INT < 17) {
            primarypath = System.getenv("EXTERNAL_STORAGE");
        } else {
            File path = Environment.getExternalStorageDirectory();
            if (path != null && path.exists()) {
                primarypath = path.getPath();
            }
        }
        return primarypath;
    }

    /**
     * Returns the internal root (checkExternal false) or the external root (true), with a trailing
     * slash. A cached value is returned at once. Otherwise it checks whether the first volume from
     * getVolumeList is removable. If it is, the primary path counts as external and there is no
     * internal root. If it is not, the primary path is internal and the external root comes from
     * getExternalSdPath. This method reads the cache but never writes it.
     */
    public static String getStoragePath(Context context, boolean checkExternal) {
        String primarypath;
        String getpath = null;
        if (context == null) {
            Log.i(TAG, "context is null.");
            return null;
        }
        // A cache hit returns whatever updateStoragePath stored, without checking whether that
        // volume is still present.
        if (checkExternal && externalPath != null) {
            return externalPath;
        } else if (!checkExternal && internalPath != null) {
            return internalPath;
        }
        StorageManager mStorageManager = null;
        primarypath = getPrimaryPath();
        // Without a primary path neither root can be derived.
        if (primarypath == null) {
            Log.i(TAG, "Fail to get storage path from system!");
            return null;
        }

        mStorageManager = (StorageManager)context.getApplicationContext().getSystemService(Context.STORAGE_SERVICE);
        try {
            Class<?> cStorageManager = Class.forName("android.os.storage.StorageManager");
            Class<?> cStorageVolume = Class.forName("android.os.storage.StorageVolume");
            Object[] params = (Object[]) Array.newInstance(cStorageVolume, 1);
            Method mGetVolumeList = cStorageManager.getMethod("getVolumeList");
            Method mRemovable = cStorageVolume.getMethod("isRemovable");
            params = (Object[])mGetVolumeList.invoke(mStorageManager);
            // isInternal holds the result of isRemovable on the first volume; true makes the code
            // treat the primary path as the external root.
            boolean isInternal = (Boolean) mRemovable.invoke(params[0]);
            if (checkExternal) {
                if (isInternal) {
                    return primarypath + "/";
                } else {
                    getpath = getExternalSdPath(context);
                    if (getpath != null) {
                        getpath += "/";
                    }
                }
            } else {
                // A removable first volume leaves no internal root, so this case falls through and
                // returns the still-null getpath.
                if (!isInternal) {
                    return primarypath + "/";
                }
            }
        } catch (Exception e) {
            Log.i(TAG, "Could not invoke! [getStoragePath] w/ flag");
        }
        return getpath;
    }

    /**
     * Sorts a path into EXTERNAL_STORAGE, INTERNAL_STORAGE or USB_STORAGE by prefix match against
     * the cached roots. It tries external first, then internal, then each USB root in order, and
     * returns INVALID_STORAGE when nothing matches or an argument is null. External and internal
     * roots are matched both with and without their trailing slash, so with externalPath
     * "/storage/sd/" both "/storage/sd/DCIM/a.jpg" and "/storage/sd" match. USB roots are matched
     * only with the slash.
     */
    public static int getStorageLocation(final Context context, final String path) {
        // get current storage
        if (context == null) {
            Log.i(TAG, "context is null.");
        } else if (path == null) {
              Log.i(TAG, "path is null.");
        } else {
            // Fills the cache on first use; it does nothing once either root is known.
            StorageStateManager.getStoragePath(context);
            if (externalPath != null && (path.startsWith(externalPath) ||
                                         path.startsWith(StorageStateManager.removeLastSlash(externalPath)))) {
                return EXTERNAL_STORAGE;
            } else if (internalPath != null && (path.startsWith(internalPath) ||
                       path.startsWith(StorageStateManager.removeLastSlash(internalPath)))) {
                return INTERNAL_STORAGE;
            } else if (usbPaths != null) {
                for (String usb : usbPaths) {
                    if (path.startsWith(usb)) {
                        return USB_STORAGE;
                    }
                }
            }
        }
        return INVALID_STORAGE;
    }

    /**
     * Lazy initialiser that refreshes only while both internalPath and externalPath are null. A
     * device with neither root therefore probes again on every call, and a null usbPaths alone
     * never triggers a refresh.
     */
    private static void getStoragePath(Context context) {
        if (externalPath == null && internalPath == null) {
            updateStoragePath(context);
        }
    }

    /**
     * Reads the volume list again and rebuilds the cached roots. The first volume's removable flag
     * goes to initStoragePath. If CommonDefine.OTG_INTENT_SEPERATED is set, USB roots come from
     * the VolumeInfo entries that report isVisible false; otherwise every StorageVolume path that
     * is not the internal or external root counts as USB. The context is dereferenced before the
     * try block, so it must not be null. A failure partway through is logged and can leave the
     * cache partly updated.
     */
    public static void updateStoragePath(Context context) {
        StorageManager mStorageManager = null;
        boolean isInternal = true;
        String primarypath = getPrimaryPath();
        mStorageManager = (StorageManager)context.getApplicationContext().getSystemService(Context.STORAGE_SERVICE);
        try {
            Class<?> cStorageManager = Class.forName("android.os.storage.StorageManager");
            Class<?> cStorageVolume = Class.forName("android.os.storage.StorageVolume");
            Object[] params = (Object[]) Array.newInstance(cStorageVolume, 1);
            Method mGetVolumeList = cStorageManager.getMethod("getVolumeList");
            Method mRemovable = cStorageVolume.getMethod("isRemovable");
            params = (Object[])mGetVolumeList.invoke(mStorageManager);
            // Same removable-flag probe of the first volume as in getStoragePath(Context,
            // boolean).
            isInternal = (Boolean) mRemovable.invoke(params[0]);
            initStoragePath(context, primarypath, isInternal);
            if(CommonDefine.OTG_INTENT_SEPERATED){
                usbPaths = getInvisibleOTGStoragePath(context);
            } else {
                Method mPath = cStorageVolume.getMethod(METHOD_NAME_GET_PATH);
                ArrayList<String> usbList = new ArrayList<String>();
                for (Object param : params) {
                    String path = (String)mPath.invoke(param);
                    if (path != null && path.length() > 0) {
                        // Paths get the same trailing slash as the cached roots so the equality
                        // test can drop them; for example "/storage/emulated/0" becomes
                        // "/storage/emulated/0/" and is skipped when it equals internalPath.
                        path = path + "/";
                        if (path.equals(internalPath) || path.equals(externalPath)) {
                            continue;
                        }
                        usbList.add(path);
                    } else {
                        Log.w(TAG, "fail to add usb storages : invalid path");
                    }
                }
                usbPaths = usbList.toArray(new String[0]);
            }
            // usbPaths is non-null at this point on both branches, because each one assigns an
            // array.
            for (String usb : usbPaths) {
                Log.i(TAG, "usb = " + usb);
            }
            // LocalBucketData updates its bucket ids after the roots change, but only when
            // SdkConstant.VERSION_2 is at least M.
            if (SdkConstant.VERSION_2 >= Build.VERSION_CODES.M) {
                LocalBucketData.getInstance(context).updateBucketIds(context);
            }
        } catch (Exception e) {
            Log.i(TAG, "Could not invoke! [getStoragePath]");
        }
    }

    /**
     * If the first volume is removable, the primary path becomes externalPath and internalPath is
     * left as it was. Otherwise the primary path becomes internalPath and the mounted SD card, if
     * there is one, becomes externalPath. In that second case a missing SD card only logs, so
     * externalPath keeps its previous value.
     */
    private static void initStoragePath(Context context, String primarypath, boolean isInternal) {
        if (isInternal) {
            if (primarypath != null) {
                externalPath = primarypath + "/";
            } else {
                externalPath = null;
            }
        } else {
            String getpath = getExternalSdPath(context);
            if (primarypath != null) {
                internalPath = primarypath + "/";
            } else {
                internalPath = null;
            }
            if (getpath != null) {
                externalPath = getpath + "/";
            } else {
                Log.i(TAG, "This is internal storage only!");
            }
        }
    }

    /**
     * Finds the root of a mounted secondary SD card, without a trailing slash. If
     * SdkConstant.VERSION_2 is below M it reads the EXTERNAL_ADD_STORAGE environment variable.
     * Otherwise it returns the path of the first volume that is removable, not primary and in the
     * MEDIA_MOUNTED state. It returns null when no volume qualifies, and throws
     * IllegalArgumentException for a null context only on the reflective branch.
     */
    public static String getExternalSdPath(Context context){
        String additionalPath = null;
        if (SdkConstant.VERSION_2 < Build.VERSION_CODES.M) {
            additionalPath = System.getenv("EXTERNAL_ADD_STORAGE");            
        } else {   
            if (context == null) {  
                throw new IllegalArgumentException("context is null.");  
            }  
            StorageManager sm = (StorageManager) context.getApplicationContext().getSystemService(Context.STORAGE_SERVICE);  
            try {  
                Class<?> storageManagerClass = Class.forName("android.os.storage.StorageManager");  
                Class<?> storageVolumeClass = Class.forName("android.os.storage.StorageVolume");  
                Method getVolumeListMethod = storageManagerClass.getMethod("getVolumeList");  
                Method isPrimaryMethod = storageVolumeClass.getMethod("isPrimary");  
                Method isRemovableMethod = storageVolumeClass.getMethod("isRemovable");  
                Method getPathMethod = storageVolumeClass.getMethod(METHOD_NAME_GET_PATH);  
                Method getStateMethod = storageVolumeClass.getMethod("getState");  
                Object[] storageVolumes = (Object[]) getVolumeListMethod.invoke(sm);  
                for (Object storageVolume : storageVolumes) {  
                    boolean isPrimary = ((Boolean) isPrimaryMethod.invoke(storageVolume)).booleanValue();  
                    boolean isRemovable = ((Boolean) isRemovableMethod.invoke(storageVolume)).booleanValue();  
                    if (!isPrimary && isRemovable) {  
                        String sdState = (String) getStateMethod.invoke(storageVolume);  
                        if (Environment.MEDIA_MOUNTED.equals(sdState)) {  
                            return (String) getPathMethod.invoke(storageVolume);  
                        }  
                    }  
                }  
            } catch (NoSuchMethodException e) {  
                e.printStackTrace();  
            } catch (InvocationTargetException e) {  
                e.printStackTrace();  
            } catch (ClassNotFoundException e) {  
                e.printStackTrace();  
            } catch (IllegalAccessException e) {  
                e.printStackTrace();  
            } 
        }
        return additionalPath;
    }

    /**
     * Collects the roots of USB volumes read reflectively from StorageManager.getVolumes. A volume
     * qualifies when it is not primary, its type equals VOLUMNINFO_TYPE_PUBLIC and isVisible is
     * false. Each root gets a trailing slash to match the other cached roots. It never returns
     * null; if reflection fails, it returns whatever it collected before the failure.
     */
    public static String[] getInvisibleOTGStoragePath(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context is null.");
        }
        ArrayList<String> storages = new ArrayList<String>();
        StorageManager sm = (StorageManager) context.getApplicationContext().getSystemService(Context.STORAGE_SERVICE);
        try {
            Class<?> storageManagerClass = Class.forName("android.os.storage.StorageManager");
            Class<?> storageVolumeClass = Class.forName("android.os.storage.VolumeInfo");
            Method getVolumesMethod = storageManagerClass.getMethod("getVolumes");
            Method isPrimaryMethod = storageVolumeClass.getMethod("isPrimary");
            Method getTypeMethod = storageVolumeClass.getMethod("getType");
            Method isVisibleMethod = storageVolumeClass.getMethod("isVisible");
            Method getInternalPathMethod = storageVolumeClass.getMethod("getInternalPath");

            List<Object> VolumeList = (List<Object>)getVolumesMethod.invoke(sm);
            boolean isPrimary, isUSB;
            File storage;
            for (Object volumeInfo : VolumeList) {
                isPrimary = ((Boolean) isPrimaryMethod.invoke(volumeInfo)).booleanValue();
                int type = ((Integer) getTypeMethod.invoke(volumeInfo)).intValue();
                boolean isVisiable = ((Boolean) isVisibleMethod.invoke(volumeInfo)).booleanValue();
                if (!isPrimary && (type == VOLUMNINFO_TYPE_PUBLIC && !isVisiable)) { 
                    isUSB = true;
                } else {
                    isUSB = false;
                }
                if (!isPrimary && isUSB) { 
                    // getInternalPath returns a File; entries without one are skipped.
                    storage = (File) getInternalPathMethod.invoke(volumeInfo);
                    if (storage != null) {
                        storages.add(storage.getPath() + "/");
                    }
                }
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return storages.toArray(new String[0]);
    }

    /**
     * Finds the OTG volume whose root, with a trailing slash, equals usb, and reports whether its
     * state equals VOLUMNINFO_MOUNT_STATE. usb must be non-null and end in a slash, as the entries
     * in usbPaths do. An unknown root or a reflection failure gives false. The volume list is read
     * again on every call.
     */
    public static boolean isInvisibleOTGStorageMounted(Context context, String usb) {
        if (context == null) {
            throw new IllegalArgumentException("context is null.");
        }
        StorageManager sm = (StorageManager) context.getApplicationContext().getSystemService(Context.STORAGE_SERVICE);
        try {
            Class<?> storageManagerClass = Class.forName("android.os.storage.StorageManager");
            Class<?> storageVolumeClass = Class.forName("android.os.storage.VolumeInfo");
            Method getVolumesMethod = storageManagerClass.getMethod("getVolumes");
            Method isPrimaryMethod = storageVolumeClass.getMethod("isPrimary");
            Method getTypeMethod = storageVolumeClass.getMethod("getType");
            Method isVisibleMethod = storageVolumeClass.getMethod("isVisible");
            Method getInternalPathMethod = storageVolumeClass.getMethod("getInternalPath");
            Method getStateMethod = storageVolumeClass.getMethod("getState");

            List<Object> VolumeList = (List<Object>)getVolumesMethod.invoke(sm);
            boolean isPrimary, isUSB;
            File storage;
            for (Object volumeInfo : VolumeList) {
                isPrimary = ((Boolean) isPrimaryMethod.invoke(volumeInfo)).booleanValue();
                int type = ((Integer) getTypeMethod.invoke(volumeInfo)).intValue();
                boolean isVisiable = ((Boolean) isVisibleMethod.invoke(volumeInfo)).booleanValue();
                if (type == VOLUMNINFO_TYPE_PUBLIC && !isVisiable) { 
                    isUSB = true;
                } else {
                    isUSB = false;
                }
                if (!isPrimary && isUSB) { 
                    storage = (File) getInternalPathMethod.invoke(volumeInfo);
                    // For example, the File "/mnt/media_rw/X" becomes "/mnt/media_rw/X/" before it
                    // is compared with usb.
                    if (storage != null && usb.equals(storage.getPath() + "/")) {
                        int state = ((Integer) getStateMethod.invoke(volumeInfo)).intValue();
                        return state == VOLUMNINFO_MOUNT_STATE;
                    }
                }
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns the index in usbPaths of the first USB root that prefixes path, or -1 when path is
     * null, there are no cached USB roots or none matches. The index lets callers tell two USB
     * volumes apart, which the location codes alone cannot do.
     */
    private static int getUsbStorageIndex(final Context context, final String path) {
        int result = -1;
        if (path == null) {
            return result;
        }
        StorageStateManager.getStoragePath(context);
        if (usbPaths != null) {
            for (int i = 0; i < usbPaths.length; ++i) {
                if (path.startsWith(usbPaths[i])) {
                    result = i;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * True when both paths resolve to the same location code and the same USB index. Each path
     * gets a trailing slash before it is matched against the internal and external roots, so
     * "/storage/sd" still matches externalPath "/storage/sd/". Unlike getStorageLocation, those
     * two roots are matched only in their slashed form. If either path cannot be placed, or an
     * argument is null, the result is false.
     */
    public static boolean hasSameStorageLocation(
            final Context context, final String path1, final String path2) {
        boolean result = false;

        if (context == null) {
            Log.i(TAG, "context is null.");
        } else if (path1 == null) {
            Log.i(TAG, "path1 is null.");
        } else if (path2 == null) {
            Log.i(TAG, "path2 is null.");
        } else {
            StorageStateManager.getStoragePath(context);
            int locationPath1 = INVALID_STORAGE;
            int locationPath2 = INVALID_STORAGE;
            String checkPath1 = path1 + "/";
            String checkPath2 = path2 + "/";
            int usbIndex1 = getUsbStorageIndex(context, path1);
            int usbIndex2 = getUsbStorageIndex(context, path2);
            // get current storage for path1
            if (externalPath != null && checkPath1.startsWith(externalPath)) {
                locationPath1 = EXTERNAL_STORAGE;
            } else if (internalPath != null && checkPath1.startsWith(internalPath)) {
                locationPath1 = INTERNAL_STORAGE;
            } else if (usbIndex1 >= 0) {
                locationPath1 = USB_STORAGE;
            }

            // get current storage for path2
            if (externalPath != null && checkPath2.startsWith(externalPath)) {
                locationPath2 = EXTERNAL_STORAGE;
            } else if (internalPath != null && checkPath2.startsWith(internalPath)) {
                locationPath2 = INTERNAL_STORAGE;
            } else if (usbIndex2 >= 0) {
                locationPath2 = USB_STORAGE;
            }

            if (locationPath1 != INVALID_STORAGE && locationPath2 != INVALID_STORAGE) {
                // Both paths on the external root have USB index -1 on each side and give true.
                // Paths under usbPaths[0] and usbPaths[1] both map to USB_STORAGE but have indices
                // 0 and 1, so they give false.
                if (locationPath1 == locationPath2 && usbIndex1 == usbIndex2) {
                    result = true;
                }
            } else {
                Log.i(TAG, "locationPath1 : " + locationPath1 + " locationPath2 : " + locationPath2);
            }
        }

        return result;
    }

    /**
     * Resolves the internal or external root through getStoragePath and asks
     * StorageManager.getVolumeState, reflectively, for that root without its trailing slash. Only
     * MEDIA_MOUNTED gives true; a missing root or a failed call gives false.
     */
    public static boolean isMountStorage(final Context context, final boolean checkExternal) {
        boolean result = false;
        if (context == null) {
            Log.i(TAG, "context is null.");
        } else {
            String storagePath = getStoragePath(context, checkExternal);
            if (storagePath == null) {
                Log.i(TAG, "storagePath is null. checkExternal : " + checkExternal);
            } else {
                StorageManager storageManager = null;
                String state = null;
                storageManager = (StorageManager)context.getApplicationContext().getSystemService(Context.STORAGE_SERVICE);
                try {
                    Class<?> cStorageManager = Class.forName("android.os.storage.StorageManager");
                    Method mGetVolumeState = cStorageManager.getMethod("getVolumeState", String.class);
                    // The substring removes the slash that getStoragePath always appends, so
                    // "/storage/sd/" is queried as "/storage/sd".
                    state = (String)mGetVolumeState.invoke(storageManager, storagePath.substring(0, storagePath.length() - 1));
                } catch (Exception e) {
                    Log.i(TAG, "Could not invoke! [isMountStorage] w/ flag");
                    return result;
                }
                if (Environment.MEDIA_MOUNTED.equals(state)) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * rootPath must end with a slash, because its last character is cut off before getVolumeState
     * is called. When OTG intents are separated, roots that getStorageLocation places on USB are
     * answered by isInvisibleOTGStorageMounted instead. An empty rootPath throws inside the try
     * block and ends as false. The context is dereferenced without a null check.
     */
    public static boolean isMountStorage(final Context context, final String rootPath) {
        boolean result = false;

        if (rootPath == null) {
            Log.i(TAG, "rootPath parameter is null");
        } else if(CommonDefine.OTG_INTENT_SEPERATED && isInOTGStorage(context, rootPath)) {
            return  isInvisibleOTGStorageMounted(context, rootPath);
        } else {
            StorageManager mStorageManager = null;
            String state = null;
            mStorageManager = (StorageManager)context.getApplicationContext().getSystemService(Context.STORAGE_SERVICE);
            try {
                Class<?> cStorageManager = Class.forName("android.os.storage.StorageManager");
                Method mGetVolumeState = cStorageManager.getMethod("getVolumeState", String.class);
                state = (String)mGetVolumeState.invoke(mStorageManager, rootPath.substring(0, rootPath.length() - 1));
            } catch (Exception e) {
                Log.i(TAG, "Could not invoke! [isMountStorage] w/ path");
                return result;
            }
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                result = true;
            }
        }
        return result;
    }

    /**
     * True when a checked root is in the MEDIA_SHARED state. The internal root is tested first,
     * and only when isSupporteMMC is true; the external root is always tested after it.
     */
    public static boolean isMassStorage(final Context context) {
        boolean result = false;

        if (context == null) {
            Log.i(TAG, "context is null.");
        } else {
            // internal storage is checked only when eMMC is supported
            String state = null;
            if (isSupporteMMC(context)) {
                state = getStorageState(context, false);
                if (state != null) {
                    if (Environment.MEDIA_SHARED.equals(state)) {
                        return true;
                    }
                }
            }

            state = getStorageState(context, true);
            if(state != null) {
                if (Environment.MEDIA_SHARED.equals(state)) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * True only when isSupporteMMC holds and the cache has an internal root but no external one,
     * meaning no SD card root was found.
     */
    public static boolean isInternalStorageOnly(final Context context) {
        boolean result = false;

        if (context == null) {
            Log.i(TAG, "context is null.");
        } else {
           if(StorageStateManager.isSupporteMMC(context) == true) {
                getStoragePath(context);
                if (externalPath == null && internalPath != null) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Decides whether a storage intent concerns USB storage. When OTG intents are separated, it
     * accepts only the CommonDefine OTG mount and unmount actions whose diskid extra starts with
     * DISK_ID, and it refreshes usbPaths as a side effect. Otherwise it reads the StorageVolume in
     * the intent and accepts it when the volume is removable and its path lies outside
     * externalPath. In that case it stores the volume's storage id for getStorageTypeOtgFilter.
     */
    public static boolean isOTGActionIntent(Context context, Intent intent) {
        boolean result = false;

        if (context == null) {
            Log.i(TAG, "context is null.");
        } else if (intent == null) {
            Log.i(TAG, "intent is null.");
        } else if(CommonDefine.OTG_INTENT_SEPERATED) {
            String action = intent.getAction();
            if(action.equals(CommonDefine.ACTION_OTG_MOUNT) || action.equals(CommonDefine.ACTION_OTG_UNMOUNT)) {
                String diskid = intent.getStringExtra("diskid");
                if(diskid != null && diskid.startsWith(DISK_ID)) {
                    usbPaths = getInvisibleOTGStoragePath(context);
                    return true;
                }
            }
        } else {
            StorageStateManager.getStoragePath(context);
            try {
                Class<?> cStorageVolume = Class.forName("android.os.storage.StorageVolume");
                Object[] params = (Object[]) Array.newInstance(cStorageVolume, 1);
                Method mPath = cStorageVolume.getMethod(METHOD_NAME_GET_PATH);
                Method mRemovable = cStorageVolume.getMethod("isRemovable");
                // The extra's key name is read from the static EXTRA_STORAGE_VOLUME field of
                // StorageVolume through reflection.
                Field extraStorageVolume = cStorageVolume.getDeclaredField("EXTRA_STORAGE_VOLUME");
                String extraVolume = (String) extraStorageVolume.get(null);
                Parcelable p = (Parcelable) intent.getParcelableExtra(extraVolume);
                boolean isInternal = (Boolean) mRemovable.invoke(p);
                if (!isInternal) {
                    return false;
                }
                String path = (String) mPath.invoke(p);
                if (path != null && !path.equals("")) {
                    path = path + "/";
                    // With a null externalPath no volume qualifies, so result stays false.
                    if (externalPath != null && !path.startsWith(externalPath)) {
                        Log.i(TAG, "This is intent action of OTG(USB Storage).");
                        Method mGetStorageId = cStorageVolume.getMethod("getStorageId");
                        sMountUsbStorageType = (Integer) mGetStorageId.invoke(p);
                        result = true;
                     }
                }
            } catch (Exception e) {
                // A missing extra or a reflection failure is logged, and the intent is treated as
                // not OTG.
                Log.i(TAG, "Fail to access storage!", e);
            }
        }
        return result;
    }

    /**
     * Checks size against the per-file limit that StorageVolume.getMaxFileSize reports for the
     * volume holding path. A size of zero or less, a missing reflective method, no matching
     * volume, or a limit of zero or less all count as fitting. An exception during the lookup
     * returns false. context must be non-null.
     */
    public static boolean isFileSizeAvailable(Context context, String path, long size) {

        if (size <= 0) {
            return true;
        }
        try {

            StorageManager sm = (StorageManager)
                    context.getApplicationContext().getSystemService(Context.STORAGE_SERVICE);
            Method mGetVolumeList = ReflectionHelper.getMethod(
                    StorageManager.class, "getVolumeList");

            Method mFileSize = ReflectionHelper.getMethod(
                    StorageVolume.class, "getMaxFileSize");
            Method mPath = ReflectionHelper.getMethod(
                    StorageVolume.class, METHOD_NAME_GET_PATH);
            if (mFileSize == null || mPath == null || mGetVolumeList == null) {
                return true;
            }
            StorageVolume[] params = (StorageVolume[]) mGetVolumeList.invoke(sm);
            long maxFileSize = 0L;
            for (StorageVolume dev : params) {
                String volumePath = (String) mPath.invoke(dev);
                String usbCheckPath1 = volumePath + "/";
                String usbCheckPath2 = path + "/";
                int usbIndex1 = getUsbStorageIndex(context, usbCheckPath1);
                int usbIndex2 = getUsbStorageIndex(context, usbCheckPath2);
                // Volumes are matched first by USB index, so two USB roots are not confused, and
                // then by hasSameStorageLocation for the internal and external roots. For example,
                // volume "/storage/usb1" and path "/storage/usb1/DCIM" both map to index 0 when
                // usbPaths[0] is "/storage/usb1/".
                if (usbIndex1 == usbIndex2 && usbIndex1 >= 0 ) {
                    maxFileSize = (Long) mFileSize.invoke(dev);
                    break;
                } else if (hasSameStorageLocation(context, volumePath, path)) {
                    maxFileSize = (Long) mFileSize.invoke(dev);
                    break;
                }
            }
            // The limit is inclusive: with maxFileSize 1000, a size of 1000 fits and 1001 does
            // not.
            return maxFileSize <= 0 ? true : size <= maxFileSize;

        } catch (IllegalAccessException e) {
            Log.w(TAG, "fail to get MaxFileSize : " + e);
        } catch (InvocationTargetException e) {
            Log.w(TAG, "fail to get MaxFileSize : " + e);
        } catch (Throwable t) {
            Log.e(TAG, "fail to get storage volume" + t);
        }
        return false;
    }

    /**
     * Runs the same reflective getVolumeState query as isMountStorage(Context, boolean) but
     * returns the raw state string, or null when the root is unknown or the call fails.
     */
    private static String getStorageState(Context context, boolean checkExternal) {
        String storagePath = getStoragePath(context, checkExternal);
        String state = null;
        if (storagePath == null) {
            Log.i(TAG, "storagePath is null. checkExternal : " + checkExternal);
            return null;
        } else {
            StorageManager storageManager = null;
            storageManager = (StorageManager)context.getApplicationContext().getSystemService(Context.STORAGE_SERVICE);
            try {
                Class<?> cStorageManager = Class.forName("android.os.storage.StorageManager");
                Method mGetVolumeState = cStorageManager.getMethod("getVolumeState", String.class);
                state = (String)mGetVolumeState.invoke(storageManager, storagePath.substring(0, storagePath.length() - 1));
            } catch (Exception e) {
                Log.i(TAG, "Could not invoke! [getStorageState] w/ flag");
                return null;
            }
            return state;
        }
    }

    /**
     * Free bytes are available blocks times block size, and the test is strictly greater than
     * required_size. For example, 10 blocks of 4096 bytes give 40960, so a request of 40960 fails
     * and one of 40959 passes. A missing root or a StatFs failure returns false.
     */
    public static boolean hasAvailableSpaceForSize(Context context, boolean checkExternal, long required_size) {
        boolean result = false;

        if (context == null) {
            Log.i(TAG, "context is null.");
        } else {
            String storagePath = getStoragePath(context, checkExternal);
            if (storagePath == null) {
                Log.i(TAG, "storagePath is null. checkExternal : " + checkExternal);
            } else {
                try{
                    StatFs stat = new StatFs(storagePath);
                    long blocks = stat.getAvailableBlocks();
                    long block_size = stat.getBlockSize();
                    Log.i(TAG, "storagePath=" + storagePath + " available_size="+ (blocks * block_size) + " request_size=" + required_size + " checkExternal=" + checkExternal);
                    if ((blocks * block_size) > required_size) {
                        result = true;
                    }
                } catch (Exception e) {
                    Log.i(TAG, "Fail to access storage", e);
                }
            }
        }
        return result;
    }

    /**
     * Same StatFs test on any path, without resolving a storage root first; context is only
     * checked for null.
     */
    public static boolean hasAvailableSpaceForSize(final Context context, final String path, final long required_size) {
        boolean result = false;

        if (context == null) {
            Log.i(TAG, "context is null.");
        } else if (path == null) {
            Log.i(TAG, "Path parameter is null");
        } else {
            try {
                StatFs stat = new StatFs(path);
                long blocks = stat.getAvailableBlocks();
                long block_size = stat.getBlockSize();
                Log.i(TAG, "path=" + path + " available_size="+ (blocks * block_size) + " request_size=" + required_size);
                if ((blocks * block_size) > required_size) {
                    result = true;
                }
            } catch (Exception e) {
                Log.i(TAG, "Fail to access storage", e);
            }
        }
        return result;
    }

    /**
     * Variant used by the memory-full checks; it needs no context, so it can take the cached roots
     * directly, and a null root gives false.
     */
    private static boolean hasAvailableRootSpaceForSize(final String rootPath, final long required_size) {
        boolean result = false;

        if (rootPath == null) {
            Log.i(TAG, "rootPath parameter is null");
        } else {
            try
            {
                StatFs stat = new StatFs(rootPath);
                long blocks = stat.getAvailableBlocks();
                long block_size = stat.getBlockSize();
                Log.i(TAG, "rootPath=" + rootPath + " available_size="+ (blocks * block_size) + " request_size=" + required_size);
                if ((blocks * block_size) > required_size) {
                    result = true;
                }
            } catch (Exception e) {
                Log.i(TAG, "Fail to access storage", e);
            }
        }
        return result;
    }

    /**
     * Reports whether the first volume from getVolumeList is not removable, which the class treats
     * as having an internal root separate from the SD card. The answer is cached in checkeMMC
     * after the first successful probe. A null context, a missing primary path or a failed probe
     * returns true without caching.
     */
    public static boolean isSupporteMMC(final Context context) {
        boolean result = true;

        if (context == null) {
            Log.i(TAG, "context is null.");
        } else {
            if (checkeMMC != INVALID_EMMC) {
                // checkeMMC != 0 maps SUPPORT_EMMC to true and NOTSUPPORT_EMMC to false.
                return checkeMMC != 0;
            }
            StorageManager storageManager = null;
            boolean isInternal = true;
            String primarypath = getPrimaryPath();
            if(primarypath != null) {
                storageManager = (StorageManager)context.getApplicationContext().getSystemService(Context.STORAGE_SERVICE);
                try {
                    Class<?> cStorageManager = Class.forName("android.os.storage.StorageManager");
                    Class<?> cStorageVolume = Class.forName("android.os.storage.StorageVolume");
                    Object[] params = (Object[]) Array.newInstance(cStorageVolume, 1);
                    Method mGetVolumeList = cStorageManager.getMethod("getVolumeList");
                    Method mRemovable = cStorageVolume.getMethod("isRemovable");
                    params = (Object[])mGetVolumeList.invoke(storageManager);
                    isInternal = (Boolean) mRemovable.invoke(params[0]);
                    if (isInternal) {
                        checkeMMC = NOTSUPPORT_EMMC;
                    } else {
                        checkeMMC = SUPPORT_EMMC;
                    }
                    result = !isInternal;
                } catch (Exception e) {
                    Log.i(TAG, "Could not invoke! [isSupporteMMC]");
                }
            } else {
                Log.i(TAG, "Fail to get storage path from system!");
            }
        }
        return result;
    }

    /**
     * Builds and shows the storage-full dialog, picking the message by which cached root prefixes
     * path; USB and unmatched paths get the generic message. path is expected to end in a slash,
     * as showMemFullDialog supplies it.
     */
    private static void showMemFullDialogWithoutFM(final Context context, final String path) {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        String sTitle = context.getString(R.string.sp_storage_full_NORMAL);
        int storageLocation = DEFAULT_STORAGE;

        String sContextMessage = null;
        String sPositive = null;

        StorageStateManager.getStoragePath(context);

        // get Current storage
        if (externalPath != null && path.startsWith(externalPath)) {
            storageLocation = EXTERNAL_STORAGE;
        } else if (internalPath != null && path.startsWith(internalPath)) {
            storageLocation = INTERNAL_STORAGE;
        } else {
            Log.i(TAG, "Invalid path : " + path);
        }

        if(storageLocation == EXTERNAL_STORAGE) {
              sContextMessage = context.getString(R.string.sp_sd_mem_full_NORMAL);
         } else if(storageLocation == INTERNAL_STORAGE) {
              sContextMessage = context.getString(R.string.sp_internal_mem_full_NORMAL);
         } else {
             sContextMessage = context.getString(R.string.sp_mem_full_NORMAL);
         }

        sPositive = context.getString(R.string.sp_ok_NORMAL);
        alertDialog.setIconAttribute(android.R.attr.alertDialogIcon);
        alertDialog.setTitle(sTitle);
        alertDialog.setMessage(sContextMessage);
        alertDialog.setPositiveButton(sPositive, null);
        // The old dialog is dismissed before the new one is stored, so this class keeps at most
        // one open.
        closeMemFullDialog();
        mMemFullDialog = alertDialog.create();
        mMemFullDialog.show();
    }

    /**
     * Same dialog, with the message chosen by location code: ALL_STORAGE gets the low-storage
     * notification text, and any code other than the four named ones gets the generic message.
     */
    private static void showMemFullDialogWithoutFM(final Context context, final int storageLocation) {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        String sTitle = context.getString(R.string.sp_storage_full_NORMAL);
        String sContextMessage = null;
        String sPositive = null;

        if(storageLocation == ALL_STORAGE) {
               sContextMessage = context.getString(R.string.sp_vo_rm_ui_low_storage_notification);
        } else if(storageLocation == EXTERNAL_STORAGE) {
               sContextMessage = context.getString(R.string.sp_sd_mem_full_NORMAL);
         } else if(storageLocation == INTERNAL_STORAGE) {
               sContextMessage = context.getString(R.string.sp_internal_mem_full_NORMAL);
         } else {
             sContextMessage = context.getString(R.string.sp_mem_full_NORMAL);
         }

        sPositive = context.getString(R.string.sp_ok_NORMAL);
        alertDialog.setIconAttribute(android.R.attr.alertDialogIcon);
        alertDialog.setTitle(sTitle);
        alertDialog.setMessage(sContextMessage);
        alertDialog.setPositiveButton(sPositive, null);
        closeMemFullDialog();
        mMemFullDialog = alertDialog.create();
        mMemFullDialog.show();
    }

    public static void showMemFullDialog(final Context context, final String path) {
        if (context == null) {
            Log.i(TAG, "context is null.");
        } else if (path == null) {
            Log.i(TAG, "Path parameter is null");
        } else {
            // The added slash lets a root passed without one, such as "/storage/sd", match
            // externalPath "/storage/sd/".
            String checkPath = path + "/"; 
            showMemFullDialogWithoutFM(context, checkPath);
        }
    }

    public static void showMemFullToast(final Context context, final String path) {
        if (context == null) {
            Log.i(TAG, "context is null.");
        } else if (path == null) {
            Log.i(TAG, "Path parameter is null");
        } else {
            // The path is resolved through getStorageLocation, so unlike the dialog the toast also
            // recognises USB roots and gets the USB message.
            showMemFullToast(context, getStorageLocation(context, path));
        }
    }

    private static void showMemFullToast(final Context context, final int storageLocation) {
        String sToast = null;
        if (context == null) {
            Log.i(TAG, "context is null.");
        } else {
            if (storageLocation == EXTERNAL_STORAGE) {
                sToast = context.getString(R.string.sp_sd_mem_full_NORMAL);
            } else if (storageLocation == INTERNAL_STORAGE) {
                sToast = context.getString(R.string.sp_internal_mem_full_NORMAL);
            } else if (storageLocation == USB_STORAGE) {
                sToast = context.getString(R.string.sp_usb_mem_full_NORMAL);
            } else {
                sToast = context.getString(R.string.sp_mem_full_NORMAL);
            }
            showToast(context, sToast);
        }
    }

    private static void showMemFullDialog(final Context context, final int storageLocation) {
        showMemFullDialogWithoutFM(context, storageLocation);
    }

    /**
     * Checks the root that isSupporteMMC selects: the external root when it is false, the internal
     * root otherwise. When that root is mounted and its free space is not above 1500000 bytes, it
     * shows a toast if isNonFM is true and a dialog otherwise. A root that is not mounted shows
     * nothing.
     */
    public static void checkMemFullState(final Context context, boolean isNonFM) {
        if (context == null) {
            Log.i(TAG, "context is null.");
        } else {
            // The cache must be filled here, because the helpers read internalPath and
            // externalPath directly.
            StorageStateManager.getStoragePath(context);
            if (!StorageStateManager.isSupporteMMC(context)) {
                eMMCNotSupportFullCheck(context, isNonFM);
            } else {
                internalFullCheck(context, isNonFM);
            }
        }
    }

    /**
     * Uses the same root choice and the same 1500000-byte threshold as checkMemFullState, but
     * returns the result instead of showing anything.
     */
    public static boolean isMemoryFull(final Context context) {
        boolean result = false;

        if (context == null) {
            Log.i(TAG, "context is null.");
        } else {
            StorageStateManager.getStoragePath(context);
            if (!StorageStateManager.isSupporteMMC(context)) {
                // A null root fails isMountStorage, so it never counts as full.
                if (isMountStorage(context, externalPath)) {
                    if (!hasAvailableRootSpaceForSize(externalPath, 1500000L)) {
                        result = true;
                    }
                }
            } else {
                if (isMountStorage(context, internalPath)) {
                    if (!hasAvailableRootSpaceForSize(internalPath, 1500000L)) {
                        result = true;
                    }
                }
            }
        }
        return result;
    }

    private static void eMMCNotSupportFullCheck(final Context context, boolean isNonFM) {
        if (StorageStateManager.isMountStorage(context, externalPath)) {
            if (!hasAvailableRootSpaceForSize(externalPath, 1500000L)) {
                if (isNonFM) {
                    showMemFullToast(context, EXTERNAL_STORAGE);
                } else {
                    showMemFullDialog(context, EXTERNAL_STORAGE);
                }
            }
        }
    }

    private static void internalFullCheck(final Context context, boolean isNonFM) {
        if (StorageStateManager.isMountStorage(context, internalPath)) {
            if (!hasAvailableRootSpaceForSize(internalPath, 1500000L)) {
                if (isNonFM) {
                    showMemFullToast(context, INTERNAL_STORAGE);
                } else {
                    showMemFullDialog(context, INTERNAL_STORAGE);
                }
            }
        }
    }

    /**
     * Safe to call repeatedly; after the first dismissal the field is null and later calls do
     * nothing.
     */
    public static void closeMemFullDialog() {
        if (mMemFullDialog != null) {
            mMemFullDialog.dismiss();
            mMemFullDialog = null;
        }
    }

    /**
     * Shows the toast on the UI thread, and only when context is an Activity; for any other
     * context nothing appears. The old toast is cancelled inside the posted runnable, so mToast is
     * touched only on the UI thread.
     */
    public static void showToast(final Context context, final String message) {
        if (context == null) {
            Log.i(TAG, "context is null.");
        } else {
            if (context instanceof Activity) {
                ((Activity)context).runOnUiThread(new Runnable() {
                    public void run() {
                        if (mToast != null) {
                            mToast.cancel();
                        }
                        mToast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
                        mToast.show();
                    }
                });
            }
        }
    }

    public static String getStorageTypeBaseFilter() {
        // Produces "storage_type IN(65537,131073)" from the two type constants.
        return "storage_type IN(" + PRIMARY_STORAGE_TYPE + "," + EXTERNAL_STORAGE_TYPE + ")";
    }

    /**
     * Uses the storage id that isOTGActionIntent last stored, or the initial value if it has
     * stored none.
     */
    public static String getStorageTypeOtgFilter() {
        return "(storage_type = " + sMountUsbStorageType + ")";
    }

    /**
     * Returns the first USB root, with its trailing slash, that isMountStorage reports as mounted,
     * or null. When usbPaths is null the lazy initialiser is tried, but it refreshes only while
     * both other roots are also null.
     */
    public static String getMountedOtgStoragePath(final Context context) {
        if (context == null) {
            Log.i(TAG, "context is null.");
            return null;
        }
        if (usbPaths == null) {
            StorageStateManager.getStoragePath(context);
        }
        if (usbPaths != null) {
            for (int i = 0; i < usbPaths.length; ++i) {
                if (isMountStorage(context, usbPaths[i])) {
                    return usbPaths[i];
                }
            }
        }
        return null;
    }

    /**
     * Same scan as getMountedOtgStoragePath, stopping at the first mounted USB root and logging
     * it.
     */
    public static boolean isOtgMounted(final Context context) {
        boolean result = false;

        if (context == null) {
            Log.i(TAG, "context is null.");
        } else {
            // make sure usbPaths are correct
            if (usbPaths == null) {
                StorageStateManager.getStoragePath(context);
            }
            // if minimum 1 of usb paths are mounted, return true
            if (usbPaths != null) {
                for (int i = 0; i < usbPaths.length; ++i) {
                    if (isMountStorage(context, usbPaths[i])) {
                        result = true;
                        Log.i(TAG, "Mounted USB path : " + usbPaths[i]);
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Removes one trailing separator: "/storage/sd/" becomes "/storage/sd", "/" becomes an empty
     * string, and null is returned as null.
     */
    public static String removeLastSlash(String src) {
        if (src != null && src.endsWith(File.separator)) {
            src = src.substring(0, src.length() - 1);
        }
        return src;
    }

    /**
     * Inherits getStorageLocation's rules, so a null context or path gives false.
     */
    public static boolean isInOTGStorage(Context context, String path) {
        return getStorageLocation(context, path) == USB_STORAGE;
    }

    /**
     * True when the external root from getStoragePath(context, true), with its slash removed,
     * equals the primary path. For example, primary "/storage/emulated/0" and external
     * "/storage/emulated/0/" match. A null external root gives false.
     */
    public static boolean isExternalPrimary(Context context) {
        String primary = getPrimaryPath();
        return primary != null && primary.equals(removeLastSlash(StorageStateManager.getStoragePath(context, true)));
    }
}
