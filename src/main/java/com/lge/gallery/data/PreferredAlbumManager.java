/*
 * Keeps the set of albums a user has marked as preferred, each stored as a storage-relative key
 * with the time it was set. The set is persisted to a private SharedPreferences entry for internal
 * storage and to a text file on external storage. changePrefix encodes directory paths into keys
 * that replace the storage root with "I:" or "E:", and getPathList and getFilePath decode them
 * back against the current roots. mManage maps each key to its data for lookups, while mAlbumOrder
 * holds the same objects ordered by set time for saving and listing. init and the main-thread
 * handler behind refresh reload both stores and keep only entries whose directories still exist;
 * savePreferredAlbum writes the current set back, and registered observers are told when the
 * selection mode flips or the preferences file changes.
 */
package com.lge.gallery.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.lge.gallery.common.Utils;
import com.lge.gallery.contentmanager.FileOperationUtil;
import com.lge.gallery.util.StorageStateManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide singleton; every public method works on the in-memory collections, and only
 * savePreferredAlbum writes them to disk.
 */
public class PreferredAlbumManager {

    private static final String TAG = "PreferredAlbumManager";
    private static final String PREFERENCE_NAME = "SET_PREFERRED_ALBUMS";
    private static PreferredAlbumManager sPreferredAlbumManager;

    /**
     * Name of the text file under the external app files directory that holds the external half of
     * the set as one line.
     */
    public static final String EXTERNAL_FILE_NAME = "PreferredAlbums.txt";
    private static final String KEY_PREPERRED_ALBUM = "preferred_album";
    /**
     * Both dividers are placed inside a regex character class when splitting, so they match
     * literally. A saved line looks like "I:DCIM/Pics?1000|I:Other?2000|", each entry being key,
     * "?", set time and "|".
     */
    private static final String DIVIDER_ALBUM = "|";
    private static final String DIVIDER_TITLE_TIME = "?";
    /**
     * Two-character prefixes that stand in for the internal or external storage root; decoding
     * always strips exactly two characters.
     */
    private static final String PREFIX_INTERNAL = "I:";
    private static final String PREFIX_EXTERNAL = "E:";

    /**
     * Encoded key ("I:..." or "E:...") to album data; used for membership tests and duplicate
     * checks before anything is added.
     */
    private ConcurrentHashMap<String, PreferredAlbumData> mManage = new ConcurrentHashMap<String, PreferredAlbumData>();
    /**
     * Observers keyed by an owner object; as a WeakHashMap it drops an entry once its owner object
     * is no longer strongly reachable.
     */
    private WeakHashMap<Object, PreferredAlbumChangeObserver> mMap = new WeakHashMap<Object, PreferredAlbumChangeObserver>();
    /**
     * Full path of the external text file, set by refreshExternal once the external root is known;
     * null until then.
     */
    private String mExternalPath;
    /**
     * UI flag only; it does not affect what is stored, but a change of it triggers notifyChanged.
     */
    private boolean mIsSelectionMode;
    private SharedPreferences mPreference;
    private OnSharedPreferenceChangeListener mPrefChangeListener;
    /**
     * Internal root with a trailing "/", as built in refreshInternal; its length is what
     * changePrefix strips from internal paths.
     */
    private String mInternalStorage;
    private String mExternalStorage;
    /**
     * Starts false and is updated only in the refresh handler, after both reloads, so the new
     * value affects later calls only.
     */
    private boolean mIsExternalPrimary;
    private Context mContext;
    private Handler mHandler;

    /**
     * Same objects as mManage, ordered by set time, oldest first, which gives the order of
     * getPathList and of the saved lines. The comparator looks only at the time, so two entries
     * with equal times count as one element of this set.
     */
    private TreeSet<PreferredAlbumData> mAlbumOrder
        = new TreeSet<PreferredAlbumData>(new Comparator<PreferredAlbumData>() {
            @Override
            public int compare(PreferredAlbumData lhs, PreferredAlbumData rhs) {
                return Long.compare(lhs.mSetDateTime, rhs.mSetDateTime);
            }

        });

    /**
     * Callback fired from notifyChanged for each registered observer.
     */
    public interface PreferredAlbumChangeObserver {
        public void onPreferredAlbumChanged();
    }

    /**
     * Mutable pair of encoded key and set time; updatePreferredAlbum rewrites mPath in place,
     * which leaves its place in mAlbumOrder unchanged because that order uses only the time.
     */
    class PreferredAlbumData {
        String mPath;
        long mSetDateTime;

        PreferredAlbumData(String id, long setDateTime) {
            mPath = id;
            mSetDateTime = setDateTime;
        }

        public String toString() {
            return mPath;
        }
    }

    /**
     * Holds the application context so the singleton does not keep the first caller's activity
     * alive.
     */
    private PreferredAlbumManager(Context context) {
        mContext = context.getApplicationContext();
        init();
    }

    /**
     * Class-level lock makes creation happen once even when several threads call this first; later
     * context arguments are ignored.
     */
    public static PreferredAlbumManager getInstance(Context context) {
        synchronized (PreferredAlbumManager.class) {
            if (sPreferredAlbumManager == null) {
                sPreferredAlbumManager = new PreferredAlbumManager(context);
            }
            return sPreferredAlbumManager;
        }
    }

    /**
     * The listener is registered before the first load, then both stores are read synchronously;
     * the handler is created last and is what refresh posts to.
     */
    private void init() {
        mPreference = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        registerPreferencesChangeListener();
        refreshInternal();
        refreshExternal();
        // Reloads run on the main looper whatever thread calls refresh. Both reloads skip keys
        // already present, so repeating them does not duplicate entries.
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Log.d(TAG, "handleMessage : refresh()");
                refreshInternal();
                refreshExternal();
                // Updated after refreshExternal, so that reload still ran with the previous value.
                mIsExternalPrimary = StorageStateManager
                        .isExternalPrimary(mContext);
            }
        };
        Log.d(TAG, "mExternalPath : " + mExternalPath + " " + mExternalStorage);
    }

    /**
     * Returns the app files directory on the external root, creating it if absent, or null when no
     * external root is known.
     */
    private String makeExternalDir() {
        Log.d(TAG, "makeExternalDir : " + mExternalPath + " " + mExternalStorage);
        String externalPath = null;
        if (mExternalStorage == null) {
            externalPath = null;
        } else {
            File dir = new File(mExternalStorage + "Android/data/" + mContext.getPackageName()
                    + File.separator + "files");
            if (!dir.exists()) {
                dir.mkdir();
            }
            externalPath = dir.getAbsolutePath();
        }
        return externalPath;
    }

    /**
     * Returns "" when nothing has been saved yet, which callers treat as no entries.
     */
    private String getPreferredAlbumInInternal() {
        return mPreference.getString(KEY_PREPERRED_ALBUM, "");
    }

    /**
     * Reads only the first line, since the whole external set is saved as one line; returns null
     * for a null path, a missing file or any read failure.
     */
    private String getPreferredAlbumInExternal(String externalRootPath) {
        String lineFromExternal = null;
        if (externalRootPath != null) {
            BufferedReader readBuffer = null;
            try {
                readBuffer = new BufferedReader(new FileReader(externalRootPath));
                lineFromExternal = readBuffer.readLine();
            } catch (FileNotFoundException e) {
                Log.d(TAG, "file doesn't exists.");
            } catch (Throwable t) {
                Log.w(TAG, "fail reading preferred album file : ", t);
            } finally {
                Utils.closeSilently(readBuffer);
            }
        }
        return lineFromExternal;
    }

    public String getExternalPath() {
        return mExternalPath;
    }

    /**
     * Each entry's prefix chooses the root: a key that does not start with "I:" is resolved
     * against the external root. An entry is added only if that directory exists now and its key
     * is new. A time that is not a number makes Long.parseLong throw, and the exception is passed
     * to the caller.
     */
    private void addPreferredAlbumFromFile(String lineFromFile) throws Exception {
        File tempfile;
        if (lineFromFile != null && !lineFromFile.isEmpty()) {
            // split drops trailing empty strings, so the final "|" after the last entry produces
            // no extra element.
            String[] array = lineFromFile.split("[" + DIVIDER_ALBUM + "]");
            if (array != null && array.length > 0) {
                for (int i = 0; i < array.length; i++) {
                    String[] pair = array[i].split("[" + DIVIDER_TITLE_TIME + "]");
                    // Entries without a "?" and time give a one-element pair and are skipped.
                    if (pair != null && pair.length > 1) {
                        String path = getFilePath(!pair[0].startsWith(PREFIX_INTERNAL), pair[0]);
                        if (path != null) {
                            tempfile = new File(path);
                            if (tempfile.exists() && !mManage.containsKey(pair[0])) {
                                PreferredAlbumData data = new PreferredAlbumData(pair[0],
                                        Long.parseLong(pair[1]));
                                mAlbumOrder.add(data);
                                mManage.put(pair[0], data);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Removes the entry from both collections; an unknown key is ignored. Nothing is saved here.
     */
    private void removePreferredAlbum(String set) {
        if (mManage.containsKey(set)) {
            PreferredAlbumData oldDate = mManage.remove(set);
            mAlbumOrder.remove(oldDate);
            mManage.remove(set);
        }
    }

    /**
     * Returns false and adds nothing when getStorageLocation gives -1; otherwise returns true even
     * when the key was already present, in which case the stored time is left as it was.
     */
    public boolean addPreferredAlbum(String path, long setDateTime) {
        boolean result = false;
        int storageType = StorageStateManager.getStorageLocation(mContext, path);
        Log.d(TAG, "addPreferredAlbum " + storageType + ", externalPrimary : "
                + StorageStateManager.isExternalPrimary(mContext));
        if (storageType != -1) {
            // Type 1 is handled as external storage; any other accepted type is encoded with the
            // internal root.
            path = changePrefix(path, storageType == 1);
            if (!mManage.containsKey((path))) {
                PreferredAlbumData data = new PreferredAlbumData(path, setDateTime);
                mManage.put(path, data);
                mAlbumOrder.add(data);
            }
            result = true;
        }
        return result;
    }

    /**
     * Strips as many leading characters as the root string is long, without checking that the path
     * starts with that root. Example: internal root "/r/" and path "/r/Pics" gives "I:Pics". While
     * external storage is primary, every path gets "I:".
     */
    private String changePrefix(String path, boolean external) {
        final StringBuilder sb = new StringBuilder(path);
        if (external && !mIsExternalPrimary) {
            sb.delete(0, mExternalStorage == null ? 0 : mExternalStorage.length());
            sb.insert(0, PREFIX_EXTERNAL);
        } else {
            sb.delete(0, mInternalStorage == null ? 0 : mInternalStorage.length());
            sb.insert(0, PREFIX_INTERNAL);
        }
        return sb.toString();
    }

    /**
     * Splits the ordered set by prefix and writes one line per store; keys not starting with "I:"
     * all go to the external file.
     */
    public void savePreferredAlbum() {
        StringBuilder inbuilder = new StringBuilder();
        StringBuilder exbuilder = new StringBuilder();
        Iterator<PreferredAlbumData> orderIter = mAlbumOrder.iterator();
        while (orderIter.hasNext()) {
            PreferredAlbumData data = orderIter.next();
            if (data.mPath.startsWith(PREFIX_INTERNAL)) {
                inbuilder.append(data.mPath).append(DIVIDER_TITLE_TIME).append(data.mSetDateTime)
                        .append(DIVIDER_ALBUM);
            } else {
                exbuilder.append(data.mPath).append(DIVIDER_TITLE_TIME).append(data.mSetDateTime)
                        .append(DIVIDER_ALBUM);
            }
        }

        // Internal is written first and on its own, so a failed external write still leaves the
        // internal half saved.
        saveToInternal(inbuilder.toString());

        // forceSyncStorage runs only when the external file was actually written.
        boolean result = saveToExternal(exbuilder.toString());
        if (result) {
            FileOperationUtil.forceSyncStorage(true);
        }
    }

    /**
     * commit writes synchronously; any failure is logged and otherwise ignored.
     */
    private void saveToInternal(String in) {
        try {
            SharedPreferences.Editor editor = mPreference.edit();
            editor.putString(KEY_PREPERRED_ALBUM, in.toString());
            editor.commit();
            Log.d(TAG, "savePreferredAlbum internal= " + in.toString());
        } catch (Throwable th) {
            Log.w(TAG, "failed saving PreferredAlbum");
        }
    }

    /**
     * Returns true only after writing. When the conditions are not met nothing is written, the
     * existing file is kept and false is returned.
     */
    private boolean saveToExternal(String ex) {
        BufferedWriter writeBuffer = null;
        try {
            if (mExternalPath != null && !mIsExternalPrimary
                    && StorageStateManager.isMountStorage(mContext, true)) {
                makeExternalDir();
                // FileWriter truncates the file, so an empty external set leaves an empty file.
                writeBuffer = new BufferedWriter(new FileWriter(mExternalPath));
                writeBuffer.write(ex);
                Log.d(TAG, "savePreferredAlbum saveToExternal= " + ex);
                return true;
            }

        } catch (Throwable th) {
            Log.w(TAG, "failed saving PreferredAlbum : ", th);
        } finally {
            Utils.closeSilently(writeBuffer);
        }
        return false;
    }

    public boolean isSelectionMode() {
        return mIsSelectionMode;
    }

    /**
     * Decodes every key back to an absolute path in set-time order; an entry whose matching root
     * is null is returned with its prefix still on it.
     */
    public ArrayList<String> getPathList() {
        ArrayList<String> ret = new ArrayList<String>();
        Iterator<PreferredAlbumData> iter = mAlbumOrder.iterator();
        StringBuilder path = new StringBuilder();
        while (iter.hasNext()) {
            path.setLength(0);
            path.append(iter.next().mPath);
            // Keys that start with neither "E:" nor "I:" still fall to the internal branch and
            // lose their first two characters.
            if (mExternalStorage != null
                    && (path.toString()).startsWith(PREFIX_EXTERNAL)) {
                path.delete(0, 2);
                path.insert(0, mExternalStorage);
            } else if (mInternalStorage != null) {
                path.delete(0, 2);
                path.insert(0, mInternalStorage);
            }
            // Trailing slash removed so the results compare equal to trimmed directory paths, as
            // in checkExistsPreferredAlbums.
            ret.add(StorageStateManager.removeLastSlash(path.toString()));
        }
        return ret;
    }

    /**
     * Accepts either an encoded key or a raw directory path; a raw path is trimmed and encoded the
     * same way addPreferredAlbum encodes it before the lookup.
     */
    public boolean isPreferredAlbum(String path) {
        boolean bret = false;
        if (path == null || path.isEmpty()) {
            bret = false;
        } else {
            if (!(path.startsWith(PREFIX_INTERNAL) || path.startsWith(PREFIX_EXTERNAL))) {
                path = StorageStateManager.removeLastSlash(path);
                int storageType = StorageStateManager.getStorageLocation(mContext, path);
                path = changePrefix(path, storageType == 1);
            }
            bret = mManage.containsKey(path);
        }

        return bret;
    }

    /**
     * Observers are called only when the mode actually changes, not on every call.
     */
    public void notifySelectionMode(boolean toSelectionMode) {
        boolean originMode = mIsSelectionMode;
        mIsSelectionMode = toSelectionMode;
        if (originMode != mIsSelectionMode) {
            notifyChanged();
        }
    }

    /**
     * A second registration with the same owner object replaces its earlier observer.
     */
    public void registerObserver(Object userObject,
            PreferredAlbumManager.PreferredAlbumChangeObserver observer) {
        mMap.put(userObject, observer);
    }

    public void unregisterObserver(Object userObject) {
        mMap.remove(userObject);
    }

    public void clearObservers() {
        mMap.clear();
    }

    /**
     * Runs on the caller's thread; this is the main thread when triggered by the preference
     * listener.
     */
    private void notifyChanged() {
        Collection<PreferredAlbumChangeObserver> collection = mMap.values();
        for (PreferredAlbumChangeObserver elem : collection) {
            elem.onPreferredAlbumChanged();
        }
    }

    /**
     * Empties memory only; the stored lines stay until the next save.
     */
    public void clear() {
        mAlbumOrder.clear();
        mManage.clear();
    }

    /**
     * Drops external entries from memory only. The ConcurrentHashMap iterator keeps working while
     * removePreferredAlbum removes from the same map.
     */
    public void removeExternal() {
        Iterator<PreferredAlbumData> iter = mManage.values().iterator();
        StringBuilder path = new StringBuilder();
        while (iter.hasNext()) {
            path.setLength(0);
            path.append(iter.next().mPath);
            String pathStr = path.toString();
            if (pathStr.startsWith("E:")) {
                removePreferredAlbum(pathStr);
            }
        }
    }

    /**
     * Asynchronous: the reload happens later on the main thread, so the set is not yet updated
     * when this returns.
     */
    public void refresh() {
        mHandler.sendEmptyMessage(0);
    }

    /**
     * Reloads the internal line only when the primary path differs from the current root, so
     * repeated calls for the same storage do not reread preferences.
     */
    private void refreshInternal() {
        String setPath = StorageStateManager.getPrimaryPath();
        // A missing primary path clears the internal root, which makes later internal decoding
        // return null.
        if (setPath == null) {
            mInternalStorage = setPath;
        }
        // The stored root has a trailing "/" while the new path is compared without one, hence the
        // removeLastSlash.
        if (setPath != null
                && !setPath.equals(StorageStateManager.removeLastSlash(mInternalStorage))) {
            mInternalStorage = setPath + "/";
            String lineFromInternal = getPreferredAlbumInInternal();
            if (lineFromInternal != null && !lineFromInternal.isEmpty()) {
                try {
                    addPreferredAlbumFromFile(lineFromInternal);
                } catch (Exception e) {
                    Log.e(TAG, "fail to add preferred album : ", e);
                    // A line that cannot be parsed is replaced by an empty one, so the same
                    // failure does not recur at the next load.
                    saveToInternal("");
                }
            }
        }
    }

    /**
     * Does nothing while external storage is unmounted or is the primary storage. The file path is
     * rebuilt only when the external root changes, but the file is reread on every call.
     */
    private void refreshExternal() {
        if (StorageStateManager.isMountStorage(mContext, true) && !mIsExternalPrimary) {
            String path = StorageStateManager.getStoragePath(mContext, true);
            // A null storage path also clears the root; makeExternalDir then returns null and
            // mExternalPath keeps its previous value.
            if (path == null || !path.equals(mExternalStorage)) {
                mExternalStorage = path;
                path = makeExternalDir();
                if (path != null) {
                    mExternalPath = path + File.separator + EXTERNAL_FILE_NAME;
                }
            }
            String lineFromExternal = getPreferredAlbumInExternal(mExternalPath);
            if (lineFromExternal != null && !lineFromExternal.isEmpty()) {
                Log.d(TAG, "refreshExternal called");
                try {
                    addPreferredAlbumFromFile(lineFromExternal);
                } catch (Exception e) {
                    Log.e(TAG, "fail to add preferred album : ", e);
                    // A file that cannot be parsed is deleted, and its entries are lost.
                    deleteFile(mExternalPath);
                }
            }
        }
    }

    /**
     * Returns true when the file existed, whatever delete itself returned.
     */
    private boolean deleteFile(String filepath) {
        File tempfile;
        if (filepath != null) {
            tempfile = new File(filepath);
            if (tempfile.exists()) {
                tempfile.delete();
                return true;
            }
        }

        return false;
    }

    /**
     * Returns 0 for a path that is not preferred. The path is encoded without trimming, so a
     * trailing slash makes the lookup miss.
     */
    public long getSelectedTime(String filePath) {
        long setTime = 0;
        int storageType = StorageStateManager.getStorageLocation(mContext, filePath);
        String realPath = changePrefix(filePath, storageType == 1);
        if (isPreferredAlbum(realPath)) {
            PreferredAlbumData data = mManage.get(realPath);
            setTime = data.mSetDateTime;
        }
        return setTime;
    }

    /**
     * Moves the entry of a renamed directory to its new encoded key, keeping its set time; nothing
     * happens if the source is not preferred or either argument is null or empty.
     */
    public void updatePreferredAlbum(String src, String tar) {
        if (src != null && tar != null && !src.isEmpty() && !tar.isEmpty()) {
            src = StorageStateManager.removeLastSlash(src);
            int storageTypeSrc = StorageStateManager.getStorageLocation(mContext, src);
            src = changePrefix(src, storageTypeSrc == 1);
            if (isPreferredAlbum(src)) {
                tar = StorageStateManager.removeLastSlash(tar);
                int storageTypeTar = StorageStateManager.getStorageLocation(mContext, tar);
                tar = changePrefix(tar, storageTypeTar == 1);
                // The same data object is put under the target key with its path rewritten, so
                // later saves write the new path.
                PreferredAlbumData data = mManage.get(src);
                data.mPath = tar;
                mManage.put(tar, data);
                Log.d(TAG, "updatePreferredAlbum : before=" + src + " , after=" + tar);
            }
        }
    }

    /**
     * Drops preferred albums whose directories are no longer among parentSet's sub-sets; matching
     * uses trimmed directory paths on both sides.
     */
    public void checkExistsPreferredAlbums(MediaSet parentSet) {
        if (parentSet != null) {
            final ArrayList<String> presetlist = getPathList();
            final int size = parentSet.getSubMediaSetCount();

            // Keys are trimmed directories; the value is not read, only the key set.
            HashMap<String, String> checkmap = new HashMap<String, String>();
            String tempString = null;
            for (int i = 0; i < size; i++) {
                tempString = parentSet.getSubMediaSet(i).getDirectory();
                checkmap.put(StorageStateManager.removeLastSlash(tempString), tempString);
            }
            int storageType = 0;
            // presetlist is a fresh list from getPathList, so removing entries inside this loop
            // does not disturb it.
            for (String elem : presetlist) {
                if (!checkmap.containsKey(elem)) {
                    storageType = StorageStateManager.getStorageLocation(mContext, elem);
                    elem = changePrefix(elem, storageType == 1);
                    removePreferredAlbum(elem);
                }
            }
        }
    }

    /**
     * The listener is kept in a field because SharedPreferences holds registered listeners only
     * weakly. It reacts to any key in this manager's own preferences file, including writes made
     * by saveToInternal.
     */
    private void registerPreferencesChangeListener() {
        mPrefChangeListener = new OnSharedPreferenceChangeListener() {
            public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
                if (preferences != null && preferences.equals(mPreference)) {
                    notifyChanged();
                }
            }
        };
        if (mPreference != null) {
            mPreference.registerOnSharedPreferenceChangeListener(mPrefChangeListener);
        }
    }

    /**
     * Restores from the "_backup" preferences copy. Entries are first resolved by their own
     * prefixes; then, if external storage is mounted, every entry is tried again against the
     * external root.
     */
    public void doRestoreInternal() {
        String prefErredAlbumAfterRestore = "";
        String prefName = PREFERENCE_NAME + "_backup";
        SharedPreferences prefs = mContext.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        prefErredAlbumAfterRestore = prefs.getString(KEY_PREPERRED_ALBUM, "");
        if (prefErredAlbumAfterRestore != null && !prefErredAlbumAfterRestore.isEmpty()) {
            try {
                addPreferredAlbumFromFile(prefErredAlbumAfterRestore);
            } catch (Exception e) {
                Log.i(TAG, "exception in doRestoreInternal " + e.getMessage());
            }
        }

        // Existence and duplicate checks in restoreExternal keep this second pass from adding
        // missing directories or repeats.
        if (StorageStateManager.isMountStorage(mContext, true)) {
            restoreExternal(prefErredAlbumAfterRestore, true);
        }
    }

    /**
     * Reads the first line of a given backup file and tries every entry against the internal root,
     * then against the external root when it is mounted.
     */
    public void doRestoreExternal(String path) {
        String prefErredAlbumAfterRestore = getPreferredAlbumInExternal(path);
        restoreExternal(prefErredAlbumAfterRestore, false);
        if (StorageStateManager.isMountStorage(mContext, true)) {
            restoreExternal(prefErredAlbumAfterRestore, true);
        }
    }

    /**
     * Decodes a key by replacing its first two characters with the chosen root, whatever prefix it
     * has. Example: external root "/e/" and "E:Pics" gives "/e/Pics". Returns null when that root
     * is unknown or the key is null or empty.
     */
    private String getFilePath(boolean external, String src) {
        String path = null;
        // && binds tighter than ||, so this reads as: external without a root, or internal without
        // a root, or no key.
        if (external && mExternalStorage == null || !external && mInternalStorage == null
                || src == null || src.isEmpty()) {
            path = null;
        } else {
            StringBuilder sb = new StringBuilder(src);
            int replace_start = 0;
            int replace_end = 2;
            CharSequence replace_str = external ? mExternalStorage : mInternalStorage;
            sb.replace(replace_start, replace_end, (String) replace_str);
            path = sb.toString();
        }
        return path;
    }

    /**
     * Unlike addPreferredAlbumFromFile, the root comes from the external argument and not from
     * each entry's prefix, and the key is re-encoded from the resolved path. A bad time number
     * throws NumberFormatException to the caller.
     */
    private void restoreExternal(String preferred, boolean external) {
        File tempfile;
        if (preferred != null) {
            String[] array = preferred.split("[" + DIVIDER_ALBUM + "]");
            if (array != null && array.length > 0) {
                for (int i = 0; i < array.length; i++) {
                    String[] pair = array[i].split("[" + DIVIDER_TITLE_TIME + "]");
                    if (pair != null && pair.length > 1) {
                        // Entries that cannot be resolved because the chosen root is unknown are
                        // skipped, not treated as errors.
                        String srcpath = getFilePath(external, pair[0]);
                        if (srcpath == null) {
                            continue;
                        }
                        tempfile = new File(srcpath);
                        // Re-encoding uses the current roots and primary flag, so a backup's keys
                        // are rewritten for this device's storage layout.
                        srcpath = changePrefix(srcpath, external);
                        Log.d(TAG, "doRestoreExternal changedPath: " + srcpath);
                        if (tempfile.exists() && !mManage.containsKey(srcpath)) {
                            PreferredAlbumData data = new PreferredAlbumData(srcpath,
                                    Long.parseLong(pair[1]));
                            mManage.put(srcpath, data);
                            mAlbumOrder.add(data);
                        }
                    }
                }
            }
        }
    }
}
