/*
 * Builds a list of selectable fonts once a font server service is bound. resume() creates a
 * GalleryFontServerConnection, which posts FONT_SERVER_CONNECTED to a main-looper handler. The
 * handler builds the list and passes it to reload(), which swaps the adapter contents and repairs
 * the selected path. The list holds an optional disabled header entry, a handwriting font read
 * from a system file or from another application's assets, and every font the server reports.
 * Typefaces come from a static cache keyed by path, and pause() drops the connection.
 */
package com.lge.gallery.ui.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.ArrayAdapter;

import com.lge.gallery.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GalleryFontAdapter extends ArrayAdapter<GalleryFontAdapter.GalleryFont> {
    private static final boolean DEBUG = false;
    private static final boolean USE_SIGNBOARD_FONT = true;
    /**
     * Shared by all instances and keyed only by path. A failed load is never stored, so it is
     * retried on the next call, and nothing here ever removes an entry.
     */
    private static final HashMap<String, Typeface> CACHE_OF_TYPEFACE =
        new HashMap<String, Typeface>();
    private static final String GALLERY_MEDIA_PATH = "/system/media/gallery/";
    private static final String GALLERY_FONT_FILE = GALLERY_MEDIA_PATH +
        "LGBaikzongyulPen_Regular.ttf";

    private static final String SIGNBOARD_PACKAGE_NAME = "com.lge.signboard.settings";
    private static final String HANDWRITING_FONT_NAME = "LGBaikzongyulPen_Regular.ttf";
    private static final String SIGNBOARD_FONT_FILE = "font/" + HANDWRITING_FONT_NAME;

    private static final String TAG = "GalleryFontAdapter";
    /**
     * Non-null only between resume() and pause(); the handler reads it to decide whether a connect
     * message is still wanted.
     */
    private GalleryFontServerConnection mConnection = null;
    /**
     * Compared against GalleryFont.getPath(). The handwriting entry's path is the bare
     * HANDWRITING_FONT_NAME, not a full path.
     */
    private String mSelectedFontPath = null;
    private Handler mFontServerHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case GalleryFontServerConnection.FONT_SERVER_CONNECTED: {
                GalleryFontServerConnection connection = mConnection;
                // pause() nulls mConnection before unbinding, so a message already queued at that
                // point is logged and dropped here.
                if (connection == null) {
                    Log.w(TAG, "fail to handle message(" + msg.what + ") : " +
                            "invalid connection");
                } else {
                    List<GalleryFont> list = getList(connection);
                    reload(list);
                }
                break;
            }
            }
        }

        // Entries go in a fixed order: the header (only when mShowHeader is set), then the
        // handwriting font, then the server fonts in server order. An exception stops the loop,
        // but the entries gathered so far are still returned, so reload() can get a partial list.
        private ArrayList<GalleryFont> getList(GalleryFontServerConnection connection) {
            ArrayList<GalleryFont> list = new ArrayList<GalleryFont>();
            try {
                if (mShowHeader) {
                    // add NORMAL font
                    GalleryFont defaultFont = new GalleryFont(
                            getContext().getString(R.string.sp_font_NORMAL));
                    list.add(defaultFont);
                }

                // add special font
                if (USE_SIGNBOARD_FONT) {
                    // add signature
                    GalleryFont signatureFont = getHandwritingFont();
                    if (signatureFont != null) {
                        list.add(signatureFont);
                    }
                }

                // add all assets fonts
                String[] fontNames = connection.getAllFontNames();
                if (fontNames != null) {
                    Log.d(TAG, "getAllFontNames : size = " + fontNames.length);
                    for (int i = 0, size = fontNames.length; i < size; i++) {
                        // get infos of each font
                        String fontName = fontNames[i];
                        // Index i pairs each name with its path. An entry is skipped when its
                        // name, path or typeface is null, for example when getFontFullPath returns
                        // null after the service has gone.
                        String fontPath = connection.getFontFullPath(i);
                        AssetManager assetManager = getContext().getAssets();
                        Typeface typeface = getTypefaceFromCache(assetManager, fontPath);

                        // add to list to reload
                        if (fontName != null && fontPath != null && typeface != null) {
                            list.add(new GalleryFont(fontName, fontPath, typeface));
                        } else {
                            Log.e(TAG, "loading failed : fontNames[" + i + "], " +
                                    fontPath);
                        }
                    }
                }
            } catch (Throwable e) {
                Log.w(TAG, "fail to get fonts : ", e);
            }
            Log.d(TAG, "get font : size = " + list.size());
            return list;
        }

        // GALLERY_FONT_FILE starts with "/system", so it is read as a file first. Only if that
        // fails is the relative SIGNBOARD_FONT_FILE read through the other package's assets. Every
        // failure ends in null, which leaves the entry out.
        private GalleryFont getHandwritingFont() {
            Typeface typeface = getTypefaceFromCache(getContext().getAssets(),
                    GALLERY_FONT_FILE);
            if (typeface == null) { // read signboard asset
                try {
                    Resources signboard = getContext().getPackageManager()
                            .getResourcesForApplication(SIGNBOARD_PACKAGE_NAME);
                    typeface = getTypefaceFromCache(signboard.getAssets(),
                            SIGNBOARD_FONT_FILE);
                    if (typeface != null) {
                        Log.d(TAG, "use HandwritingFont from signboard");
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    Log.d(TAG, "fail to get HandwritingFont : " + e);
                } catch (Throwable e) {
                    Log.w(TAG, "fail to get HandwritingFont : " + e);
                }
            }
            GalleryFont font = null;
            if (typeface != null) {
                // Selecting this entry through setSelectedFontPath needs HANDWRITING_FONT_NAME,
                // since that is the path getSelected() compares.
                font = new GalleryFont(
                        getContext().getString(R.string.signature_font_name),
                        HANDWRITING_FONT_NAME, typeface);
            } else {
                Log.w(TAG, "fail to get HandwritingFont");
            }
            return font;
        }
    };
    private final boolean mShowHeader;

    /**
     * Returns null for a null path or a failed load. Paths starting with "/system" or "/data/font"
     * are read from disk; any other path is taken as relative to the given AssetManager. The cache
     * key ignores which AssetManager was used, so the same relative path yields whichever typeface
     * was loaded first.
     */
    private static Typeface getTypefaceFromCache(AssetManager assets, String path) {
        if (path == null) {
            return null;
        }

        Typeface typeface = CACHE_OF_TYPEFACE.get(path);
        if (typeface == null) {
            try {
                Log.d(TAG, "getTypefaceFromCache cache miss create Typeface" + path);
                if (path.startsWith("/system") || path.startsWith("/data/font")) {
                    typeface = Typeface.createFromFile(path);
                } else {
                    typeface = Typeface.createFromAsset(assets, path);
                }
            } catch (Throwable e) {
                Log.w(TAG, "getTypefaceFromCache failed : ", e);
                return null;
            }
            CACHE_OF_TYPEFACE.put(path, typeface);
        }
        return typeface;
    }

    public GalleryFontAdapter(Context context, int textViewResourceId, boolean showHeader) {
        super(context, textViewResourceId);
        mShowHeader = showHeader;
    }

    /**
     * A connection is created only when none exists, so repeated calls don't bind twice. The list
     * keeps its old contents until FONT_SERVER_CONNECTED arrives.
     */
    public void resume() {
        if (mConnection == null) {
            mConnection = new GalleryFontServerConnection(getContext(), mFontServerHandler);
            mConnection.connect();
        }
    }

    @Override
    public boolean areAllItemsEnabled() {
        return !mShowHeader;
    }

    @Override
    public boolean isEnabled(int position) {
        GalleryFont font = getItem(position);
        return font != null && !font.isIndex();
    }

    public void pause() {
        GalleryFontServerConnection connection = mConnection;
        mConnection = null;
        if (connection != null) {
            connection.disconnect();
        }
    }

    /**
     * The stored path is kept when some non-header entry has it; otherwise the first non-header
     * path is chosen. Example: header, handwriting and "/system/fonts/A.ttf" with an unknown
     * stored path selects HANDWRITING_FONT_NAME. A list holding only the header gives null.
     */
    private synchronized void reload(List<GalleryFont> list) {
        if (!list.isEmpty()) {
            String selectedFontPath = null;
            String firstFontPath = null;
            for (GalleryFont font : list) {
                String path = font.getPath();
                if (font.isIndex()) {
                    continue;
                } else if (path.equals(mSelectedFontPath)) {
                    selectedFontPath = path;
                    break;
                } else {
                    if (firstFontPath == null) {
                        firstFontPath = path;
                    }
                }
            }
            if (selectedFontPath == null) {
                mSelectedFontPath = firstFontPath;
            }
            Log.w(TAG, "reload : selectedFontPath = " + mSelectedFontPath);

            // Clearing without a notification and then adding with one sends a single change, so
            // the view never draws an empty list in between.
            setNotifyOnChange(false);
            clear();

            setNotifyOnChange(true);
            addAll(list);
        } else {
            mSelectedFontPath = null;
            clear();
            Log.w(TAG, "reload : empty list");
        }
    }

    public synchronized void setSelectedFontPath(String fontPath) {
        mSelectedFontPath = fontPath;
    }

    /**
     * Scans from the last position down and returns the first non-header entry whose path matches;
     * otherwise returns null. An item that throws is logged and skipped.
     */
    public synchronized GalleryFont getSelected() {
        String selectedFontPath = mSelectedFontPath;
        if (selectedFontPath == null) {
            return null;
        }
        for (int i = getCount() - 1; i >= 0; --i) {
            try {
                GalleryFont font = getItem(i);
                if (font.isIndex() || !font.getPath().equals(selectedFontPath)) {
                    continue;
                }
                return font;
            } catch (Throwable t) {
                Log.w(TAG, "invalid item : " + i);
            }
        }
        return null;
    }

    /**
     * Immutable entry. A header entry (isIndex true) uses its text as both name and path, with
     * Typeface.DEFAULT.
     */
    public static class GalleryFont {
        private final String mName;
        private final String mPath;
        private final Typeface mTypeface;
        private final boolean mIsIndex;

        private GalleryFont(String index) {
            mName = index;
            mPath = index;
            mTypeface = Typeface.DEFAULT;
            mIsIndex = true;
        }

        private GalleryFont(String name, String path, Typeface typeface) {
            mName = name;
            mPath = path;
            mTypeface = typeface;
            mIsIndex = false;
        }

        public String getName() {
            return mName;
        }

        public String getPath() {
            return mPath;
        }

        public Typeface getTypeface() {
            return mTypeface;
        }

        public boolean isIndex() {
            return mIsIndex;
        }

        @Override
        public String toString() {
            StringBuffer buff = new StringBuffer();
            buff.append("GalleryFont : mName: " + mName);
            if (!mIsIndex) {
                buff.append(", mPath: " + mPath);
                buff.append(", mTypeface: " + mTypeface);
            }
            buff.append(", mIsIndex: " + mIsIndex);
            return buff.toString();
        }
    }
}
