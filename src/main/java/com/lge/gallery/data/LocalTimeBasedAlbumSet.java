/*
 * Groups the device's local images and videos into time-bucket albums, one per day, month or year
 * of their date taken, and serves them as sub media sets. reload checks three content notifiers
 * plus the default locale and time-zone offset. When any of these has changed, it runs one grouped
 * MediaStore query in loadSubMediaSets, folds the rows into per-key image and video counts in
 * loadBucketEntries, and turns each key into an album via getLocalAlbum, reusing objects the
 * DataManager already holds. Item-level calls are delegated to the "/local/allfiles" set, which
 * getAllAlbumSet fetches lazily. A change of sorting order signals the notifiers, so the next
 * reload queries again in the new order.
 */
package com.lge.gallery.data;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore.Files;
import android.provider.MediaStore.Files.FileColumns;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Video;
import android.util.Log;

import com.lge.gallery.LGConfig;
import com.lge.gallery.R;
import com.lge.gallery.appinterface.GalleryApp;
import com.lge.gallery.common.Utils;
import com.lge.gallery.performance.TestManager;
import com.lge.gallery.util.AllFolderManager;
import com.lge.gallery.util.GalleryUtils;
import com.lge.gallery.util.SortingOrderManager;
import com.lge.gallery.util.StorageStateManager;
import com.lge.gallery.util.TimestampConstants.DateFormat;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Locale;

public class LocalTimeBasedAlbumSet extends MediaSet {

    private static final String TAG = "LocalTimeBasedAlbumSet";
    /**
     * Only mBaseUri is queried; the image and video URIs are just watched for changes.
     */
    private static final Uri mBaseUri = Files.getContentUri("external");
    private static final Uri mWatchUriImage = Images.Media.EXTERNAL_CONTENT_URI;
    private static final Uri mWatchUriVideo = Video.Media.EXTERNAL_CONTENT_URI;
    /**
     * Column positions within each PROJECTION_* array: media type, then time key, then count.
     */
    private static final int INDEX_MEDIA_TYPE = 0;
    private static final int INDEX_TIMESTAMP_ID = 1;
    private static final int INDEX_MEDIA_COUNT = 2;

    /**
     * datetaken is in milliseconds, so it is divided by 1000 before SQLite reads it as unix
     * seconds, then formatted in local time; the key strings therefore depend on the time zone,
     * which is why reload also watches the offset.
     */
    private static final String TIME_COND_DAY = "strftime('%Y-%m-%d', datetaken / 1000, 'unixepoch', 'localtime')";
    private static final String TIME_COND_MONTH = "strftime('%Y-%m', datetaken / 1000, 'unixepoch', 'localtime')";
    private static final String TIME_COND_YEAR = "strftime('%Y', datetaken / 1000, 'unixepoch', 'localtime')";
    /**
     * The parentheses do not balance on their own: the provider wraps the selection in a pair of
     * parentheses, so "))" closes that wrapper early and the trailing "(media_type" in each
     * BUCKET_GROUP_BY_* is closed by it, letting a GROUP BY ride inside the selection string.
     */
    private static final String FILTER_IMAGE_VIDEO_ONLY = "(" + FileColumns.MEDIA_TYPE + "=?"
    + " OR " + FileColumns.MEDIA_TYPE + "=?" + "))";
    /**
     * One result row per time key and media type, so a key holding both images and videos yields
     * two rows.
     */
    private static final String BUCKET_GROUP_BY_DAY =
            FILTER_IMAGE_VIDEO_ONLY + " GROUP BY " + TIME_COND_DAY + ", (media_type";

    private static final String BUCKET_GROUP_BY_MONTH =
            FILTER_IMAGE_VIDEO_ONLY + " GROUP BY " + TIME_COND_MONTH + ", (media_type";

    private static final String BUCKET_GROUP_BY_YEAR =
            FILTER_IMAGE_VIDEO_ONLY + " GROUP BY " + TIME_COND_YEAR + ", (media_type";

    private static final String MEDIA_COUNT = "count(*)";
    /**
     * Counts a burst as one item: rows without burst_id count by their own _id, and burst rows
     * collapse to one value per bucket_id and burst_id pair. Example: three single photos and a
     * five-shot burst in one bucket give 4, where count(*) gives 8.
     */
    private static final String MEDIA_BURST_COUNT = "count(distinct CASE WHEN burst_id IS null THEN _id ELSE bucket_id || burst_id END)";

    private static final String[] PROJECTION_BUCKET_SHOW_HIDE_DAY = {
            FileColumns.MEDIA_TYPE,
            TIME_COND_DAY,
            MEDIA_COUNT
    };

    private static final String[] PROJECTION_BUCKET_SHOW_HIDE_MONTH = {
            FileColumns.MEDIA_TYPE,
            TIME_COND_MONTH,
            MEDIA_COUNT
    };

    private static final String[] PROJECTION_BUCKET_SHOW_HIDE_YEAR = {
            FileColumns.MEDIA_TYPE,
            TIME_COND_YEAR,
            MEDIA_COUNT
    };
    private static final String ORDER_BY_ASC = " COLLATE NOCASE ASC";
    private static final String ORDER_BY_DESC = " COLLATE NOCASE DESC";
    /**
     * Bind values for the two placeholders in FILTER_IMAGE_VIDEO_ONLY, image first, then video.
     */
    private static final String[] ARGS = {String.valueOf(FileColumns.MEDIA_TYPE_IMAGE), String.valueOf(FileColumns.MEDIA_TYPE_VIDEO)};

    private final GalleryApp mApplication;
    private final int mType;
    private final Path mPath;
    /**
     * Holds the full selection despite the name: lock and local-storage conditions, the media type
     * filter and the GROUP BY tail.
     */
    private final String mGroupBy;
    private final String[] mProjection;
    private final ChangeNotifier mNotifierVideo;
    private final ChangeNotifier mNotifierImage;
    private final ChangeNotifier mNotifierBase;
    /**
     * Replaced as a whole on each reload that detects a change, never edited in place.
     */
    private ArrayList<MediaSet> mAlbums = new ArrayList<MediaSet>();
    private final String mTimePrefix;
    private final String mName;
    private final DateFormat mDateFormat;
    /**
     * Snapshots compared in reload; the check helpers overwrite them whenever they differ.
     */
    private Locale mLocale;
    private int mTimeZoneOffset;
    /**
     * Null until getAllAlbumSet finds "/local/allfiles"; once set, it is reloaded together with
     * this set.
     */
    private MediaSet mAllAlbumSet;

    public LocalTimeBasedAlbumSet(Path path, GalleryApp application, DateFormat dateFormat) {
        super(path, nextVersionNumber());
        mPath = path;
        mApplication = application;
        String groupBy;
        // Any format other than DAY or MONTH falls through to the year grouping.
        if (dateFormat == DateFormat.DAY) {
            mProjection = PROJECTION_BUCKET_SHOW_HIDE_DAY;
            groupBy = BUCKET_GROUP_BY_DAY;
            mTimePrefix = "/time/day";
        } else if (dateFormat == DateFormat.MONTH) {
            mProjection = PROJECTION_BUCKET_SHOW_HIDE_MONTH;
            groupBy = BUCKET_GROUP_BY_MONTH;
            mTimePrefix = "/time/month";
        } else {
            mProjection = PROJECTION_BUCKET_SHOW_HIDE_YEAR;
            groupBy = BUCKET_GROUP_BY_YEAR;
            mTimePrefix = "/time/year";
        }
        // Writes into the static projection array, so the burst-aware count applies to every
        // instance using that array, not just this one.
        if(LGConfig.Feature.USE_BURSTSHOT){
            mProjection[INDEX_MEDIA_COUNT] = MEDIA_BURST_COUNT;
        }
        // The GROUP BY part has to come last in the selection, so the lock and storage conditions
        // are placed in front of it.
        mGroupBy = "is_lock = 0" + StorageStateManager.WHERE_FOR_LOCAL_STORAGE + " AND " + groupBy;
        mDateFormat = dateFormat;
        // Throws IllegalArgumentException when the media type segment of the path is missing or
        // unknown.
        mType = getTypeFromPath(path);
        mNotifierImage = new ChangeNotifier(this, mWatchUriImage, application);
        mNotifierVideo = new ChangeNotifier(this, mWatchUriVideo, application);
        mNotifierBase = new ChangeNotifier(this, mBaseUri, application);
        mName = application.getResources().getString(R.string.sp_timeline_SHORT);
        // Only an actual change of order signals the notifiers; re-selecting the same order leaves
        // them alone.
        mSortObserver = new SortingOrderManager.SortingOrderObserver() {
            @Override
            public void sortChanged(SortingOrderManager.SortEvent event, int prevOrder, int currentOrder) {
                if (prevOrder != currentOrder) {
                    mNotifierImage.fakeChange();
                    mNotifierVideo.fakeChange();
                    mNotifierBase.fakeChange();
                }
            }
        };
        SortingOrderManager.getInstance(application.getAndroidContext())
                .registerObserver(mSortObserver);
        // Initial snapshots, so reload reacts only to locale or time-zone changes made after
        // construction.
        mLocale = Locale.getDefault();
        mTimeZoneOffset = GalleryUtils.getCurrentTimeZoneOffset();
    }

    private static int getTypeFromPath(Path path) {
        // The segment at index 3 names the media type ("all", "image" or "video"); fewer than four
        // segments is rejected.
        String[] parts = path.split();
        if (parts.length < 4)
            throw new IllegalArgumentException(path.toString());
        if ("all".equals(parts[3]))
            return LocalAlbum.MEDIA_TYPE_ALL;
        if ("image".equals(parts[3]))
            return LocalAlbum.MEDIA_TYPE_IMAGE;
        if ("video".equals(parts[3]))
            return LocalAlbum.MEDIA_TYPE_VIDEO;
        throw new IllegalArgumentException(path.toString());
    }

    /**
     * Accumulates one time key's image and video counts; equality and hash use only the key, so
     * image and video rows for the same key compare equal.
     */
    private static class BucketEntry {
        public String timestampId;
        public int imageCount;
        public int videoCount;

        public BucketEntry(String name) {
            timestampId = Utils.ensureNotNull(name);
        }

        @Override
        public int hashCode() {
            return timestampId.hashCode();
        }

        @Override
        public boolean equals(Object object) {
            if (!(object instanceof BucketEntry))
                return false;
            BucketEntry entry = (BucketEntry)object;
            return timestampId.equals(entry.timestampId);
        }

        /**
         * type is a LocalAlbum media type, not a MediaStore one; any other value is ignored.
         */
        public void addCount(int type, int count) {
            if (type == LocalAlbum.MEDIA_TYPE_IMAGE)
                imageCount += count;
            else if (type == LocalAlbum.MEDIA_TYPE_VIDEO)
                videoCount += count;
        }
    }

    @Override
    public MediaSet getSubMediaSet(int index) {
        return mAlbums.get(index);
    }

    @Override
    public int getSubMediaSetCount() {
        return mAlbums.size();
    }

    @Override
    public String getName() {
        return mName;
    }

    /**
     * A null cursor gives an empty array; rows whose key is null or empty, as strftime gives for a
     * null datetaken, are skipped.
     */
    private BucketEntry[] loadBucketEntries(Cursor cursor) {
        if (cursor == null)
            return new BucketEntry[0];
        ArrayList<BucketEntry> buffer = new ArrayList<BucketEntry>();
        // Bitmask indexed by MediaStore media type: with MEDIA_TYPE_IMAGE 1 and MEDIA_TYPE_VIDEO
        // 3, an all-media set gets 2 | 8 = 10 and an image set gets 2.
        int typesFilter = 0;
        if ((mType & LocalAlbum.MEDIA_TYPE_IMAGE) != 0) {
            typesFilter |= 1 << FileColumns.MEDIA_TYPE_IMAGE;
        }
        if ((mType & LocalAlbum.MEDIA_TYPE_VIDEO) != 0) {
            typesFilter |= 1 << FileColumns.MEDIA_TYPE_VIDEO;
        }
        while (cursor.moveToNext()) {
            int mediaType = cursor.getInt(INDEX_MEDIA_TYPE);
            // Drops rows whose media type this set does not show, for example video rows in an
            // image-only set.
            if ((typesFilter & (1 << mediaType)) == 0)
                continue;
            String timestampId = cursor.getString(INDEX_TIMESTAMP_ID);
            if (timestampId==null || timestampId.isEmpty())
                continue;
            BucketEntry entry = new BucketEntry(timestampId);
            // Only the previous entry is compared, which works because the query orders by the
            // same time key, so a key's rows arrive next to each other; rows (A, image, 4) then
            // (A, video, 2) become one entry with 4 images and 2 videos.
            BucketEntry lastEntry = null;
            int size = buffer.size();
            if (size != 0)
                lastEntry = buffer.get(size - 1);
            BucketEntry existEntry = entry.equals(lastEntry) ? lastEntry : null;
            if (existEntry == null) {
                buffer.add(entry);
                existEntry = entry;
            }
            // Converts the MediaStore type into the LocalAlbum type that addCount expects.
            if (mediaType == FileColumns.MEDIA_TYPE_IMAGE) {
                existEntry.addCount(LocalAlbum.MEDIA_TYPE_IMAGE, cursor.getInt(INDEX_MEDIA_COUNT));
            } else if (mediaType == FileColumns.MEDIA_TYPE_VIDEO) {
                existEntry.addCount(LocalAlbum.MEDIA_TYPE_VIDEO, cursor.getInt(INDEX_MEDIA_COUNT));
            }
        }
        return buffer.toArray(new BucketEntry[buffer.size()]);
    }

    /**
     * Must run off the render thread. Any exception during the query, or a null cursor, yields an
     * empty list, and the cursor is closed in every case.
     */
    protected ArrayList<MediaSet> loadSubMediaSets() {
        TestManager.getTestBot().addCurrent("data-load-started");
        GalleryUtils.assertNotInRenderThread();
        BucketEntry[] entries = null;
        Uri uri = mBaseUri;
        Cursor cursor = null;
        try {
            // Refreshed before it is read, so the extra folder condition reflects current
            // settings; when present, it is ANDed in front, which keeps the GROUP BY tail last.
            AllFolderManager.updateAllfolderQueryString(mApplication.getAndroidContext());
            String tempGroupBy = AllFolderManager.getAllfolderQueryString();
            String whereClause = mGroupBy;
            if (tempGroupBy != null) {
                whereClause = tempGroupBy + " AND " + whereClause;
            }
            TestManager.getTestBot().startIteration("[Query] Query albums");
            cursor = mApplication.getContentResolver().query(uri, mProjection, whereClause, ARGS , getOrderBy());
            TestManager.getTestBot().endIteration("[Query] Query albums");
            if (cursor == null) {
                Log.w(TAG, "cannot open local database: " + uri);
                return new ArrayList<MediaSet>();
            }
            entries = loadBucketEntries(cursor);
        } catch (Exception e) {
            return new ArrayList<MediaSet>();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        ArrayList<MediaSet> albums = new ArrayList<MediaSet>();
        DataManager dataManager = mApplication.getDataManager();
        // One album per key in query order, so the chosen sort order becomes the order of sub
        // media set indexes.
        for (BucketEntry entry : entries) {
            albums.add(getLocalAlbum(dataManager, mType, mPath, entry.timestampId,
                    entry.imageCount, entry.videoCount));
        }

        TestManager.getTestBot().startIteration("[Data] Creating albums");
        // Each album is reloaded before the list is returned, so callers receive populated albums.
        for (int i = 0, n = albums.size(); i < n; i++) {
            albums.get(i).reload();
        }
        TestManager.getTestBot().endIteration("[Data] Creating albums");

        TestManager.getTestBot().addCurrent("data-load-finished");
        return albums;
    }

    /**
     * Sort order 0 means ascending, and anything else descending. The ORDER BY uses the same
     * strftime expression as the GROUP BY, which loadBucketEntries relies on to find a key's rows
     * adjacent.
     */
    private String getOrderBy() {
        String orderBy = null;
        if (SortingOrderManager.getInstance(mApplication.getAndroidContext())
                .getSortingOrder() == 0) {
            orderBy = ORDER_BY_ASC;
        } else {
            orderBy = ORDER_BY_DESC;
        }
        if (mDateFormat == DateFormat.DAY) {
            orderBy = TIME_COND_DAY + orderBy;
        } else if (mDateFormat == DateFormat.MONTH) {
            orderBy = TIME_COND_MONTH + orderBy;
        } else {
            orderBy = TIME_COND_YEAR + orderBy;
        }

        return orderBy;
    }
    /**
     * Looks the path up in the DataManager first, so an album seen before is reused with only its
     * counts refreshed. A new album is created by type; for all-media, image and video child
     * albums are created or reused recursively and then merged.
     */
    private MediaSet getLocalAlbum(DataManager manager, int type, Path parent, String name,
            int imageCount, int videoCount) {

        // The time key becomes the last path segment.
        Path path = parent.getChild(name);
        MediaObject obj = manager.peekMediaObject(path);
        MediaSet baseAlbum;
        // A reused single-type album keeps its old counts here; only merge albums take the new
        // ones, and their setMediaItemCount passes them on to their sources.
        if (obj != null) {
            if (obj instanceof LocalTimeBasedMergeAlbum) {
                LocalTimeBasedMergeAlbum album = (LocalTimeBasedMergeAlbum) obj;
                album.setMediaItemCount(imageCount, videoCount);
            }
            baseAlbum = (MediaSet) obj;
        } else {
            switch (type) {
                case LocalAlbum.MEDIA_TYPE_IMAGE:
                    baseAlbum = new LocalTimeBasedAlbum(path, mApplication, true, name,
                            mDateFormat,
                            imageCount);
                    break;
                case LocalAlbum.MEDIA_TYPE_VIDEO:
                    baseAlbum = new LocalTimeBasedAlbum(path, mApplication, false, name,
                            mDateFormat,
                            videoCount);
                    break;
                case LocalAlbum.MEDIA_TYPE_ALL:
                    Comparator<MediaItem> comp = DateTakenComparator.getInstance(mApplication.getAndroidContext());
                    // The sources sit under "/" + prefix + mTimePrefix + "/image" or "/video" with
                    // the same key, so the all-media, image and video views share album objects
                    // for one key.
                    baseAlbum = new LocalTimeBasedMergeAlbum(mApplication, 0, path, comp,
                            new MediaSet[] {
                            		getLocalAlbum(manager, LocalAlbum.MEDIA_TYPE_IMAGE,
                                    Path.fromString("/" + path.getPrefix() + mTimePrefix
                                            + "/image"), name, imageCount, videoCount),
                                    getLocalAlbum(manager, LocalAlbum.MEDIA_TYPE_VIDEO,
                                            Path.fromString("/" + path.getPrefix() + mTimePrefix
                                                    + "/video"), name, imageCount, videoCount)
                            }, name, mDateFormat) {
                        // For the merged album, no further data is updated and the directory is
                        // reported as empty.
                        @Override
                        protected void updateFurtherData() {
                        }

                        @Override
                        public String getDirectory() {
                            return "";
                        }
                    };
                    break;
                default:
                    throw new IllegalArgumentException(String.valueOf(type));
            }
        }
        return baseAlbum;
    }

    @Override
    public long reload() {
        // All five checks are stored in locals before the condition, so none is skipped by
        // short-circuiting; the locale and time-zone helpers record the new value as they run.
        boolean isLanguageChanged = isLanguageChanged();
        boolean isTimeZoneOffsetChanged = isTimeZoneOffsetChanged();
        boolean changedImage = mNotifierImage.isDirty();
        boolean changedVideo = mNotifierVideo.isDirty();
        boolean changedBase = mNotifierBase.isDirty();
        if (changedImage || changedVideo || changedBase || isLanguageChanged
                || isTimeZoneOffsetChanged) {
            // The version is bumped on any detected change, so callers comparing versions reload
            // their view.
            mDataVersion = nextVersionNumber();
            mAlbums = loadSubMediaSets();
            // The all-files set backs getMediaItemCount and getMediaItem, so it is refreshed
            // together with the albums.
            if(mAllAlbumSet != null){
                mAllAlbumSet.reload();
            }
        }
        return mDataVersion;
    }

    private boolean isLanguageChanged() {
        Locale locale = Locale.getDefault();
        if (mLocale.equals(locale)) {
            return false;
        } else {
            mLocale = locale;
            return true;
        }
    }

    private boolean isTimeZoneOffsetChanged() {
        int offset = GalleryUtils.getCurrentTimeZoneOffset();
        if (offset == mTimeZoneOffset) {
            return false;
        } else {
            mTimeZoneOffset = offset;
            return true;
        }
    }

    @Override
    public int getSubMediaSetHeight(int index, boolean isPortrait, int width) {
        // An index past the end gives 0 instead of throwing, since mAlbums can shrink on reload.
        return index >= mAlbums.size() ? 0 : mAlbums.get(index).getMediaSetHeight(isPortrait, width);
    }

    @Override
    public int getSubMediaSetItemCount(int index) {
        return index >= mAlbums.size() ? 0 : mAlbums.get(index).getTotalMediaItemCount();
    }

    /**
     * Signals all three notifiers, the same as a sort order change does.
     */
    void fakeChange() {
        mNotifierImage.fakeChange();
        mNotifierVideo.fakeChange();
        mNotifierBase.fakeChange();
    }

    @Override
    public int getMediaItemCount() {
        // The count comes from the all-files set, not from summing the albums; it is 0 when that
        // set cannot be found.
        MediaSet allAlbumSet =  getAllAlbumSet();
        return allAlbumSet == null ? 0 : allAlbumSet.getMediaItemCount();
    }

    @Override
    public int getSupportedOperations() {
        int supportedOperation = 536870917;
        return supportedOperation;
    }

    @Override
    public ArrayList<MediaItem> getMediaItem(int start, int count) {
        MediaSet allAlbumSet =  getAllAlbumSet();
        return allAlbumSet == null ? new ArrayList<MediaItem>() : allAlbumSet.getMediaItem(start, count);
    }

    private MediaSet getAllAlbumSet(){
        // A null lookup caches nothing, so the next call tries again; on success, the set is
        // reloaded once before use.
        if(mAllAlbumSet == null){
            MediaSet mediaSet = mApplication.getDataManager().getMediaSet("/local/allfiles");
            if(mediaSet != null){
                mediaSet.reload();
                mAllAlbumSet = mediaSet;
            }
        }
        return mAllAlbumSet;
    }
}
