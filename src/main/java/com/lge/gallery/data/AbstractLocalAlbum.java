package com.lge.gallery.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.lge.gallery.LGConfig;
import com.lge.gallery.appinterface.GalleryApp;
import com.lge.gallery.util.AllFolderManager;
import com.lge.gallery.util.GalleryUtils;
import com.lge.gallery.util.NotEnoughSpaceException;
import com.lge.gallery.util.SortingOrderManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * An album of the local images or videos that a where statement picks, newest or oldest first as
 * the user sorts. Frames of a burst shot can be grouped into one BurstImage. Subclasses give the
 * statement and its arguments; the lock, hidden album and grouping clauses are added here.
 */
public abstract class AbstractLocalAlbum extends MediaSet {
    private static final String TAG = "AbstractLocalAlbum";

    private static final String[] COUNT_PROJECTION = {"count(*)"};
    /**
     * Counts a burst shot once: frames share bucket_id and burst_id, other rows count by _id.
     */
    private static final String[] BURST_COUNT_PROJECTION = {
            "count(distinct CASE WHEN burst_id IS null THEN _id ELSE bucket_id || burst_id END)"
    };
    private static final String[] SIZE_PROJECTION = {"sum(_size)"};
    private static final String[] DATA_PROJECTION = {"_data"};

    /**
     * Closes the provider's parenthesis around the selection early to group the frames of a burst
     * shot; the provider's own ")" closes "(burst_id".
     */
    private static final String BURST_GROUP_BY = ") GROUP BY bucket_id, (burst_id";

    private static final String ORDER_ASC = "datetaken ASC, _id ASC";
    private static final String ORDER_DESC = "datetaken DESC, _id DESC";

    private static final int INVALID_COUNT = -1;

    protected final GalleryApp mApplication;
    protected final ContentResolver mResolver;
    protected final boolean mIsImage;
    protected final ChangeNotifier mNotifier;
    protected String mAlbumName;
    /**
     * Whether the last reload that found a change got a valid name.
     */
    protected boolean mIsAlbumNameUpdated;

    private final boolean mUseBurstGrouping;
    private String mDirectory;
    private int mCachedCount;

    public AbstractLocalAlbum(Path path, GalleryApp application, boolean isImage, String name,
            String directory, int count) {
        this(path, application, isImage, name, directory, count, true);
    }

    /**
     * A count of -1 is queried when asked for.
     */
    public AbstractLocalAlbum(Path path, GalleryApp application, boolean isImage, String name,
            String directory, int count, boolean useBurstGrouping) {
        super(path, nextVersionNumber());
        mApplication = application;
        mResolver = application.getContentResolver();
        mIsImage = isImage;
        mAlbumName = name;
        mDirectory = directory;
        mCachedCount = count;
        mUseBurstGrouping = useBurstGrouping;
        mBaseUri = LocalImage.getBaseUri(path, isImage);
        mNotifier = new ChangeNotifier(this, mBaseUri, application);
    }

    /**
     * Whether the items of the albums the user hid are left out.
     */
    protected abstract boolean isHiddenAlbumFilteredOut();

    protected abstract String getWhereStatement(boolean isImage);

    protected abstract String[] getWhereArgurments(boolean isImage);

    /**
     * Reads the album name again; returns whether it is valid. The name given at construction
     * stays by default.
     */
    protected boolean updateAlbumName() {
        return true;
    }

    private boolean isBurstGrouping() {
        return mIsImage && mUseBurstGrouping && LGConfig.Feature.USE_BURSTSHOT;
    }

    /**
     * The statement without locked items (the locked source reads only those) and, where asked,
     * without the items of hidden albums.
     */
    private String getFilteredWhere() {
        StringBuilder where = new StringBuilder("(").append(getWhereStatement(mIsImage))
                .append(")");
        if (LocalUnifiedAlbum.IS_LOCK_FIELD_EXIST && getSourceType() != 5) {
            where.append(" AND is_lock = 0");
        }
        if (isHiddenAlbumFilteredOut()) {
            String hiddenFilter = AllFolderManager.getAllfolderQueryString();
            if (hiddenFilter != null) {
                where.append(" AND ").append(hiddenFilter);
            }
        }
        return where.toString();
    }

    /**
     * The selection of the items, grouping the frames of burst shots into one row each.
     */
    protected String getWhereWithGrouping() {
        String where = getFilteredWhere();
        return isBurstGrouping() ? where + BURST_GROUP_BY : where;
    }

    protected String getOrderBy() {
        return SortingOrderManager.getInstance(mApplication.getAndroidContext())
                .getSortingOrder() == 0 ? ORDER_ASC : ORDER_DESC;
    }

    /**
     * The columns read; the frame count of a burst shot only in a grouped query.
     */
    protected String[] getProjection(boolean isImage) {
        if (!isImage) {
            return LocalVideo.PROJECTION;
        }
        return isBurstGrouping() ? LocalImage.PROJECTION : BurstImage.BURST_PROJECTION;
    }

    protected Path getItemPath(boolean isImage) {
        return Path.fromString("/" + mPath.getPrefix() + (isImage ? "/image/item" : "/video/item"));
    }

    @Override
    public ArrayList<MediaItem> getMediaItem(int start, int count) {
        return queryItems(start, count, getOrderBy());
    }

    /**
     * The first item, or the newest when the cover is to show the latest shot.
     */
    @Override
    public MediaItem getCoverMediaItem() {
        ArrayList<MediaItem> items = LGConfig.Feature.FOCUS_LATEST_IMAGE
                ? queryItems(0, 1, ORDER_DESC) : getMediaItem(0, 1);
        return items.isEmpty() ? null : items.get(0);
    }

    private ArrayList<MediaItem> queryItems(int start, int count, String orderBy) {
        GalleryUtils.assertNotInRenderThread();
        DataManager dataManager = mApplication.getDataManager();
        ArrayList<MediaItem> list = new ArrayList<MediaItem>();
        Uri uri = mBaseUri.buildUpon().appendQueryParameter("limit", start + "," + count).build();
        Cursor cursor;
        try {
            cursor = mResolver.query(uri, getProjection(mIsImage), getWhereWithGrouping(),
                    getWhereArgurments(mIsImage), orderBy);
        } catch (Exception e) {
            Log.w(TAG, "query fail: " + uri, e);
            return list;
        }
        if (cursor == null) {
            Log.w(TAG, "query fail: " + uri);
            return list;
        }

        HashMap<String, Integer> indexMap = mIsImage ? LocalImage.CURSOR_INDEX_MAP
                : LocalVideo.CURSOR_INDEX_MAP;
        Path itemPath = getItemPath(mIsImage);
        try {
            while (cursor.moveToNext()) {
                MediaItem item = null;
                if (isBurstGrouping()) {
                    item = getBurstMediaItem(mApplication, cursor, indexMap, 0, itemPath);
                }
                if (item == null) {
                    // _id is the first column
                    Path childPath = itemPath.getChild(cursor.getInt(0));
                    item = loadOrUpdateItem(childPath, cursor, indexMap, dataManager,
                            mApplication, mIsImage);
                }
                list.add(item);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * The burst shot of the row, or null when the row is a single shot.
     */
    public static MediaItem getBurstMediaItem(GalleryApp application, Cursor cursor,
            HashMap<String, Integer> indexMap, int idIndex, Path parentPath) {
        Integer burstIdIndex = indexMap.get(LocalMediaProjection.KEY_BURST_ID);
        Integer burstCountIndex = indexMap.get(LocalMediaProjection.KEY_BURST_COUNT);
        if (burstIdIndex == null || burstCountIndex == null) {
            return null;
        }
        String burstId = cursor.getString(burstIdIndex);
        int burstCount = cursor.getInt(burstCountIndex);
        if (burstId == null || burstId.isEmpty() || burstCount <= 1) {
            return null;
        }
        Path path = parentPath.getChild(cursor.getInt(idIndex));
        return BurstImage.loadOrUpdateItem(path, cursor, indexMap,
                application.getDataManager(), application, burstId, burstCount);
    }

    /**
     * The item of the path updated from the row, or a new one made from it.
     */
    public static MediaItem loadOrUpdateItem(Path path, Cursor cursor,
            HashMap<String, Integer> indexMap, DataManager dataManager,
            GalleryApp application, boolean isImage) {
        synchronized (Path.class) {
            LocalMediaItem item = (LocalMediaItem) dataManager.peekMediaObject(path);
            if (item == null) {
                if (isImage) {
                    item = new LocalImage(path, application, cursor, indexMap);
                } else {
                    item = new LocalVideo(path, application, cursor, indexMap);
                }
            } else {
                item.updateContent(cursor, indexMap);
            }
            return item;
        }
    }

    @Override
    public int getMediaItemCount() {
        if (mCachedCount == INVALID_COUNT) {
            mCachedCount = isBurstGrouping() ? queryItemCountIfBurstshotEnabled()
                    : queryInt(COUNT_PROJECTION);
        }
        return mCachedCount;
    }

    /**
     * The number of items when the frames of each burst shot count as one.
     */
    protected int queryItemCountIfBurstshotEnabled() {
        return queryInt(BURST_COUNT_PROJECTION);
    }

    private int queryInt(String[] projection) {
        Cursor cursor = null;
        try {
            cursor = mResolver.query(mBaseUri, projection, getFilteredWhere(),
                    getWhereArgurments(mIsImage), null);
            if (cursor == null) {
                Log.w(TAG, "query fail: " + mBaseUri);
                return 0;
            }
            return cursor.moveToNext() ? cursor.getInt(0) : 0;
        } catch (Exception e) {
            Log.w(TAG, "query fail: " + mBaseUri, e);
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public long getMediaItemSize() {
        Cursor cursor = null;
        try {
            cursor = mResolver.query(mBaseUri, SIZE_PROJECTION, getFilteredWhere(),
                    getWhereArgurments(mIsImage), null);
            return (cursor != null && cursor.moveToNext()) ? cursor.getLong(0) : 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public long reload() {
        if (mNotifier.isDirty()) {
            mDataVersion = nextVersionNumber();
            mCachedCount = INVALID_COUNT;
            setCoverItem(null);
            mIsAlbumNameUpdated = updateAlbumName();
        }
        return mDataVersion;
    }

    @Override
    public String getName() {
        return mAlbumName;
    }

    @Override
    public boolean isLeafAlbum() {
        return true;
    }

    @Override
    public int getSourceType() {
        return GalleryUtils.getLocalSourceTypeFromPrefix(mPath.getPrefix());
    }

    @Override
    public int getSupportedOperations() {
        return SUPPORT_DELETE | SUPPORT_SHARE | SUPPORT_INFO | SUPPORT_SLIDESHOW
                | SUPPORT_FAVORITE;
    }

    /**
     * The files of the items.
     */
    @Override
    public ArrayList<String> getEntryFilePaths() {
        ArrayList<String> paths = new ArrayList<String>();
        Cursor cursor = null;
        try {
            cursor = mResolver.query(mBaseUri, DATA_PROJECTION, getFilteredWhere(),
                    getWhereArgurments(mIsImage), null);
            while (cursor != null && cursor.moveToNext()) {
                paths.add(cursor.getString(0));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return paths;
    }

    /**
     * The folder of the album's files, from the first of them when not given.
     */
    @Override
    public String getDirectory() {
        if (mDirectory == null || mDirectory.isEmpty()) {
            ArrayList<String> paths = getEntryFilePaths();
            if (!paths.isEmpty() && paths.get(0) != null) {
                mDirectory = new File(paths.get(0)).getParent();
            }
        }
        return (mDirectory == null) ? "" : mDirectory;
    }

    /**
     * Deletes the rows of all the items, and with them the files.
     */
    @Override
    public void delete() throws NotEnoughSpaceException, FileNotFoundException {
        GalleryUtils.assertNotInRenderThread();
        LocalMediaItem.deleteRows(mApplication.getAndroidContext(), mBaseUri, getFilteredWhere(),
                getWhereArgurments(mIsImage));
    }

    /**
     * Marks or unmarks all the items as favourites.
     */
    @Override
    public void updateFavorite(boolean favorite) {
        GalleryUtils.assertNotInRenderThread();
        ContentValues values = new ContentValues();
        values.put(LocalMediaProjection.KEY_FAVORITE, favorite ? 1 : 0);
        mResolver.update(mBaseUri, values, getFilteredWhere(), getWhereArgurments(mIsImage));
    }

    /**
     * Adds the album's folder to the preferred albums.
     */
    @Override
    public void setPreferredAlbum(boolean isPreferred) {
        PreferredAlbumManager manager =
                PreferredAlbumManager.getInstance(mApplication.getAndroidContext());
        if (isPreferred && manager.addPreferredAlbum(getDirectory(),
                System.currentTimeMillis())) {
            manager.savePreferredAlbum();
        }
        mIsPreferredAlbum = null;
    }
}
