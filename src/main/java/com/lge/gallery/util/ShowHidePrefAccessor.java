/*
 * Stores the set of hidden album paths as the keys of one SharedPreferences file, each mapped to
 * true. A second file records the last storage roots seen for internal and external storage. A
 * single process-wide instance is built on the first getInstance call, and a null context there
 * leaves both preference files unset. saveHideList replaces the whole stored set, while the read
 * methods rebuild fresh lists from the stored keys. updateStorage compares the current storage
 * roots with the recorded ones and, when either differs, moves each hidden path onto the new root
 * before saving both files.
 */
package com.lge.gallery.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

class ShowHidePrefAccessor {
    
    private static final boolean DEBUG = false;
    private static final String TAG = "ShowHidePrefAccessor";
        
    private static final String SHOW_HIDE_PREFERENCE_NAME = "HideAlbum";
    private static final String STORAGE_PREFERENCE_NAME = "storage";
    
    private static final String KEY_EXTERNAL_STORAGE = "external";
    private static final String KEY_INTERNAL_STORAGE = "internal";

    /**
     * These shared empty lists are returned whenever no preference file was opened, so callers get
     * the same instance every time.
     */
    private static final ArrayList<String> EMPTY_ARRAY = new ArrayList<String>(0);
    private static final ArrayList<Integer> EMPTY_BUCKET_ARRAY = new ArrayList<Integer>(0);
    
    private static ShowHidePrefAccessor mAccessor = null;
    
    private SharedPreferences mPreference = null;
    private SharedPreferences mStoragePreference = null;
    /**
     * A single editor is reused across saves, and saveHideList clears it before each write.
     */
    private Editor mEditor = null;
    
    private ShowHidePrefAccessor() {
        // do nothing
    }
    
    private ShowHidePrefAccessor(Context context) {
        if (context != null) {
            mPreference = context.getSharedPreferences(SHOW_HIDE_PREFERENCE_NAME, 0);
            mEditor = mPreference.edit();
            
            mStoragePreference = context.getSharedPreferences(STORAGE_PREFERENCE_NAME, 0);
        }
    }
    
    public synchronized static ShowHidePrefAccessor getInstance(Context context) {
        // Only the first caller's context is used, and later contexts are ignored even if that
        // first one was null.
        if (mAccessor == null) {
            mAccessor = new ShowHidePrefAccessor(context);
        }
        return mAccessor;
    }
    
    public synchronized void saveHideList(ArrayList<String> hideList) {
        if (mPreference != null && mEditor != null) {
            Editor editor = mEditor;
            // Clearing first makes each save a full replacement: paths absent from hideList are
            // dropped, so a null or empty list erases every hidden album.
            editor.clear();
            if (hideList != null && hideList.size() != 0) {
                for (String item : hideList) {
                    // Null and empty entries are logged and skipped, so they never become keys.
                    if (item != null && !"".equals(item)) {
                        editor.putBoolean(item, true);
                    } else {
                        Log.e(TAG, "fail to hide album : directory is " + item);
                    }
                }
            }
            try {
                // commit writes synchronously, and any throwable is logged and swallowed, so the
                // caller receives no failure signal.
                editor.commit();
                Log.i(TAG, "Successfuly saved.");
            } catch (Throwable t) {
                Log.i(TAG, "Exception while saving.");
            }
        }
    }
    
    public synchronized ArrayList<String> getHideList() {
        ArrayList<String> list;
        if (mPreference == null) {
            list = EMPTY_ARRAY;
        } else {
            SharedPreferences pref = mPreference;
            // Only the keys are read and the stored boolean values are ignored, so every key in
            // this file counts as hidden.
            Set<String> set = pref.getAll().keySet();
            Iterator<String> iter = set.iterator();
            list = new ArrayList<String>();
            while (iter.hasNext()) {
                String item = iter.next();
                list.add(item);
            }
        }
        return list;
    }
    
    public synchronized ArrayList<Integer> getHideBucketList() {
        ArrayList<Integer> result;
        if (mPreference == null) {
            result = EMPTY_BUCKET_ARRAY;
        } else {
            result = new ArrayList<Integer>();
            // This is a reentrant call on the lock already held, and each path is mapped to its
            // bucket id in the order the keys come back.
            ArrayList<String> list = getHideList();
            Iterator<String> iter = list.iterator();
            while (iter.hasNext()) {
                result.add(GalleryUtils.getBucketId(iter.next()));
            }
        }
        return result;
    }
    
    public synchronized boolean isHiddenPath(String path) {
        boolean found = false;
        if (path != null) {
            ArrayList<String> list = getHideList();
            if (list.size() != 0) {
                for (String item : list) {
                    // The match ignores case, so with "/storage/DCIM" hidden, "/storage/dcim" is
                    // also reported hidden.
                    if (item != null && item.equalsIgnoreCase(path)) {
                        found = true;
                        break;
                    }
                }
            }
        }
        return found;
    }
    
    /**
     * This method is not synchronized; the getHideList and saveHideList calls inside it each take
     * the lock on their own. It reads mStoragePreference directly, so the instance must have been
     * built with a non-null context.
     */
    public void updateStorage(Context context) {
        SharedPreferences storagePreference = mStoragePreference;
        String externalPath = StorageStateManager.getStoragePath(context, true);
        String internalPath = StorageStateManager.getStoragePath(context, false);
        String external = storagePreference.getString(KEY_EXTERNAL_STORAGE, null);
        String internal = storagePreference.getString(KEY_INTERNAL_STORAGE, null);
        
        boolean refresh = false;
        // A null current root never triggers a refresh, while a root with nothing recorded for it
        // yet always does.
        if (externalPath != null) {
            if ((external == null) || !externalPath.equals(external)) {
                refresh = true;
            }
        }
        if (internalPath != null) {
            if ((internal == null) || !internalPath.equals(internal)) {
                refresh = true;
            }
        }
        
        if (refresh) {
            final long start = System.currentTimeMillis();
            Log.w(TAG, "need to update show/hide album list");
            ArrayList<String> list = getHideList();
            ArrayList<String> newlist = new ArrayList<String>(list.size());
            for (String path : list) {
                // Each path is re-rooted against the external pair first and then against the
                // internal pair, and a path that neither call maps is logged and left out of the
                // new list.
                String newpath = GalleryUtils.replaceRoot(path, external, externalPath);
                if (newpath != null) {
                    newlist.add(newpath);
                } else {
                    newpath = GalleryUtils.replaceRoot(path, internal, internalPath);
                    if (newpath != null) {
                        newlist.add(newpath);
                    } else {
                        Log.w(TAG, "fail to replace root (invalid path=" + path + ")");
                    }
                }
            }
            
            {
                // save storage path
                boolean success = saveStorage(internalPath, externalPath);
                
                // The new hide list is written only after the roots are recorded, so if that save
                // fails both files stay as they were and the next call tries again.
                if (success) {
                    saveHideList(newlist);
                }
            }
            
            Log.w(TAG, "update show/hide album list done (elapsed = "
                    + (System.currentTimeMillis()-start) + " ms)");
        }
    }
    
    /**
     * A null argument is not written, which keeps any root previously recorded under that key.
     */
    private boolean saveStorage(String internal, String external) {
        boolean success;
        try {
            Editor editor = mStoragePreference.edit();
            if (internal != null) editor.putString(KEY_INTERNAL_STORAGE, internal);
            if (external != null) editor.putString(KEY_EXTERNAL_STORAGE, external);
            editor.commit();
            Log.i(TAG, "save storage path");
            success = true;
        } catch (Throwable t) {
            Log.w(TAG, "fail to save storage path : ", t);
            success = false;
        }
        return success;
    }
}
