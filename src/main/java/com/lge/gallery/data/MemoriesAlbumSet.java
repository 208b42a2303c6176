/*
 * Builds and caches the list of Memories event albums, one child set per event, from a grouped
 * query on an event media view provider. reload checks the event-view notifier and the default
 * locale. If either changed, it bumps the data version and rebuilds mAlbums through
 * loadSubMediaSets, which passes each cursor row through loadAlbums, makeEventTitle and
 * addEventAlbum, with getAlbum reusing or creating each child merge album. Separate notifiers on
 * the media store only trigger a sync request. One instance serves either the normal or the hidden
 * view, chosen at construction, and turns hide, show and combine requests into event id arrays
 * handed to MemoriesOperations.
 */
package com.lge.gallery.data;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Log;
import android.util.SparseBooleanArray;

import com.lge.gallery.R;
import com.lge.gallery.appinterface.GalleryApp;
import com.lge.gallery.data.MemoriesAlbum.Type;
import com.lge.gallery.data.MemoriesConstants.EventAlbumInfo;
import com.lge.gallery.data.MemoriesConstants.ICombineMemoriesBase;
import com.lge.gallery.data.MemoriesConstants.ResultListener;
import com.lge.gallery.util.GalleryUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * {@link MediaSet} of Memories event albums.
 */
public class MemoriesAlbumSet extends MediaSet implements IHideShowBase,
        ICombineMemoriesBase, SubItemCountable {

    private static final String TAG = "MemoriesAlbumSet";

    /**
     * Selection shared by the album list query and the single-event lookup; the GROUP BY and any
     * extra condition are appended to it as text.
     */
    private static final String MEMORIES_ALBUM_WHERE =
            "E_VISIBILITY in (0,1) AND VISIBILITY = 0  AND EVENT_TYPE not in (99,-1)";

    private static final String EVENT_ID = MemoriesConstants.EventMediaView.TableInfo.EVENT_ID.toString();
    private static final String EVENT_START_TIME = MemoriesConstants.EventMediaView.TableInfo.E_START_TIME.toString();
    /**
     * Appended to the selection string because ContentResolver.query has no separate group-by
     * argument, so the provider returns one row per event.
     */
    private static final String MEMORIES_ALBUM_GROUPBY = " GROUP BY EVENT_ID";
    /**
     * Newest event first; events with an equal start time fall back to the higher event id first.
     */
    private static final String MEMORIES_ALBUM_ORDER = EVENT_START_TIME + " DESC , " + EVENT_ID + " DESC "; 

    // Visibility of event
    // 0 is show and 1 is hide
    private static final int VISIBILITY_SHOWN = 0;
    private static final int EVENT_USER_HIDDEN = 1;
    private static final String EXTERNAL_MEDIA = "external";

    /**
     * Fixed-length day used to snap local times down to the start of a day in makeEventTitle.
     */
    private static final long MILLIS_PER_DAY = 86400000L;

    /**
     * Cloned so the shared projection is not altered; two slots are replaced with aggregates that
     * suit the grouped query.
     */
    private static final String[] ALBUM_PROJECTION = MemoriesConstants.EventMediaView.PROJECTION.clone();
    static {
        ALBUM_PROJECTION[15] = 
                "max(PHOTO_NICENESSSCORE)";
        // Column 29 is later read as the event's item count, so the number of grouped rows becomes
        // the album size.
        ALBUM_PROJECTION[29] = 
                "count(*)";
    }

    private final GalleryApp mApplication;
    private final boolean mIsHidden;
    private final Uri mEventInfoUri;
    private final Uri mEventMediaViewUri;

    private final ChangeNotifier mNotifierEventMediaView;
    // Observe MediaDB for sync with MemoriesProvider when changed.
    private final ChangeNotifier mMediaDBFilesNotifier;
    private final ChangeNotifier mMediaDBImageNotifier;
    private final ChangeNotifier mMediaDBVideoNotifier;

    /**
     * Replaced as a whole on each reload that detects a change; getSubMediaSet and
     * getSubMediaSetCount index into whichever list is current.
     */
    private ArrayList<MediaSet> mAlbums = new ArrayList<MediaSet>();
    /**
     * Count of user-hidden events seen on the last completed normal-view load; it keeps its old
     * value if a load throws.
     */
    private int mHiddenCount = 0;
    /**
     * Locale used for the last title build; isLanguageChanged compares against it so titles are
     * rebuilt after a language switch.
     */
    private Locale mLocale = Locale.getDefault();


    public MemoriesAlbumSet(Path path, GalleryApp application) {
        this(path, application, false);
    }

    /**
     * isHidden selects the hidden view, which lists every event with items whatever its visibility
     * and creates child albums with the hidden type.
     */
    public MemoriesAlbumSet(Path path, GalleryApp application, boolean isHidden) {
        super(path, nextVersionNumber());
        mApplication = application;
        mIsHidden = isHidden;
        mEventInfoUri = Uri.parse("content://com.lge.cic.eden.provider/v8/EventInfo");
        mEventMediaViewUri = Uri.parse("content://com.lge.cic.eden.provider/v8/EventMediaView");
        // Each notifier is tied to this set; only the event-view notifier causes a reload, while
        // the three media store notifiers only cause a sync request.
        mNotifierEventMediaView = new ChangeNotifier(this, mEventMediaViewUri, application);
        mMediaDBFilesNotifier = new ChangeNotifier(this, MediaStore.Files.getContentUri(EXTERNAL_MEDIA), application);
        mMediaDBImageNotifier = new ChangeNotifier(this, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, application);
        mMediaDBVideoNotifier = new ChangeNotifier(this, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, application);

    }

    /**
     * Get Memories Album for the given Memories Bucket id type of Album.
     * 
     * @param application {@link GalleryApp}
     * @param isHidden boolean
     * @param type of the Album which identifies that the Album is
     *        MemoriesAlbum or MemoriesMergeAlbum.
     * @param parent {@link Path} parent path of Album.
     * @param eventAlbumInfoIn {@link EventAlbumInfo} event album info of the event
     * @return corresponding MediaSet
     */
    private static MediaSet getAlbum(GalleryApp application, boolean isHidden,
            int type, Path parent, EventAlbumInfo eventAlbumInfoIn) {
        // The child path suffix is the event id, which hidePaths and combine later parse back with
        // Integer.parseInt.
        Path childPath = parent.getChild(eventAlbumInfoIn.mEventId);
        // The lock is held across the cache lookup and the creation, so two threads asking for the
        // same path do not both build an album.
        synchronized (Path.class) {
            MediaObject obj = application.getDataManager().peekMediaObject(childPath);
            if (obj == null) {
                Comparator<MediaItem> comparator = DateTakenComparator
                        .getInstance(application.getAndroidContext());
                switch (type) {
                case 2:
                case 4:
                    MemoriesAlbum.Type mType = isHidden ? Type.Hidden : Type.AllandHighlight;
                    return new MemoriesAlbum(childPath, application, eventAlbumInfoIn, mType);
                case 6:
                    // The inner album is built one level deeper: for parent P and event 5, the
                    // merge album sits at P/5 and its single member at P/5/5.
                    MediaSet imageAlbum = getAlbum(application, isHidden,
                            2, childPath, eventAlbumInfoIn); 
                    return new MemoriesMergeAlbum(childPath, comparator, new MediaSet[] {imageAlbum});
                }
            } else {
                // Reuse the cached object and refresh its event info.
                if ( obj instanceof MediaSet){
                    // A cached merge album gets the new event info so its titles and counts follow
                    // the latest row; other cached sets are returned unchanged.
                    if (obj instanceof MemoriesMergeAlbum) {
                        MemoriesMergeAlbum mergealbum = (MemoriesMergeAlbum)obj;
                        mergealbum.updateEventAlbumInfo(eventAlbumInfoIn);
                    }
                    return (MediaSet)obj;
                }
            }
        }
        // Reached when a new object is needed for a type other than 2, 4 or 6, or when the cached
        // object is not a MediaSet.
        throw new IllegalArgumentException(String.valueOf(type));
    }

    /**
     * Get Memories Event Title from the given Cursor and instance of
     * EventAlbumInfo. This method sets mTitleAddress, mTitleDate and
     * mEventStartTime values in instance of {@link EventAlbumInfo}.
     * 
     * @param context {@link Context}.
     * @param cursor {@link Cursor} of Event info.
     * @param outEventAlbumInfo {@link EventAlbumInfo} instance object.
     * @return false if cursor is null and eventAlbumInfo not modified with valid data.
     * @throws Exception
     */
    private static boolean makeEventTitle(Context context, Cursor cursor, EventAlbumInfo outEventAlbumInfo) throws Exception {
        // A null cursor leaves outEventAlbumInfo untouched.
        if (cursor == null) return false;

        // get address title
        final String addressTitle = cursor.getString(24);

        // A null or empty address keeps whatever title address the info object already holds,
        // which matters because loadAlbums reuses one object across rows.
        if (!(addressTitle == null || addressTitle.isEmpty())) {
            outEventAlbumInfo.mTitleAddress = addressTitle;
        }

        // get date title
        final long startTime = cursor.getLong(25);
        final long offset = cursor.getLong(27);
        // The offset from column 27 shifts the start time into local time before it is snapped to
        // a day.
        final long localStartTime =  startTime + offset;
        //set event time with day alignment.
        final long eventStartTime = localStartTime - (localStartTime % MILLIS_PER_DAY);
        // Worked example: a local start of 90,000,000 ms leaves a remainder of 3,600,000, so the
        // stored start is 86,400,000, the start of the second day.
        outEventAlbumInfo.mEventStartTime = eventStartTime;

        StringBuilder titleDate = new StringBuilder();
        titleDate.append(MemoriesConstants.getDateString(context, eventStartTime));
        // Align end time with days in offset.
        final long endTime = cursor.getLong(26);
        final long eventEndTime =  endTime + offset;
        // to do math with days
        long endTimeAsDays = eventEndTime - (eventEndTime % MILLIS_PER_DAY);
        // Gap between the start day and the end day; a start day of 86,400,000 and an end day of
        // 259,200,000 give 172,800,000, which becomes 2 after the division.
        long diffDays = endTimeAsDays - eventStartTime;
        diffDays /= MILLIS_PER_DAY;
        // Single-day events get just the date; otherwise the pre-increment turns a difference of 2
        // into a period of 3 days, counting both ends.
        if (diffDays > 0) {

            titleDate.append(
                    " " + context.getString(R.string.sp_memories_period_SHORT, ++diffDays) );
        }
        outEventAlbumInfo.mTitleDate = titleDate.toString();
        return true;
    }

    /**
     * Load the Memories Album for each Event from Event Media View.
     * 
     * @param application {@link GalleryApp}
     * @param parent {@link Path} parent of the album Path.
     * @param isHidden boolean
     * @param outAlbums {@link MediaSet} output album which loaded from the Cursor.
     * @param cursor {@link Cursor}
     * @param outHiddenCount {@link AtomicInteger} count of Hidden Album items.
     * @param eventAlbumInfo commonly populated album data
     * @throws Exception
     */
    private static void loadAlbums(GalleryApp application, Path parent,
            boolean isHidden, ArrayList<MediaSet> outAlbums, Cursor cursor,
            AtomicInteger outHiddenCount, EventAlbumInfo eventAlbumInfo, boolean addAlbum)
            throws Exception {

        Context context = application.getAndroidContext();
        // Every row overwrites the same eventAlbumInfo, so after the loop it holds the last row's
        // values; getEventAlbumInfo relies on this with its single-event query.
        while (cursor.moveToNext()) {
            eventAlbumInfo.mEventId = cursor.getInt(22);
            // Column 29 is the count(*) slot set up in ALBUM_PROJECTION.
            eventAlbumInfo.mItemCount = cursor.getInt(29);
            eventAlbumInfo.mVisibility = cursor.getInt(28);

            //if event title is available and album add
            if (makeEventTitle(context, cursor, eventAlbumInfo) && addAlbum) {
                // With addAlbum false only the info object is filled, which is how
                // getEventAlbumInfo uses this loop.
                addEventAlbum(application, parent, isHidden, outAlbums, cursor,
                        eventAlbumInfo, outHiddenCount);
            }
        }
    }

    /**
     * Adds one event's merge album to outAlbums and updates the hidden count; events with zero
     * items are dropped in both views.
     */
    private static void addEventAlbum(GalleryApp application, Path parent, boolean isHidden,
            ArrayList<MediaSet> outAlbums, Cursor cursor, EventAlbumInfo eventAlbumInfo,
            AtomicInteger outHiddenCount) {

        // skip events without items
        if (eventAlbumInfo.mItemCount != 0 && cursor != null) {
            // count hidden events for the normal view
            if (!isHidden && eventAlbumInfo.mVisibility == EVENT_USER_HIDDEN) {
                // In the normal view hidden events are counted but not listed; the hidden view
                // does not count them.
                outHiddenCount.incrementAndGet();
            }
            if (isHidden || eventAlbumInfo.mVisibility == VISIBILITY_SHOWN) {
                // The cast holds for a newly built album because type 6 yields a
                // MemoriesMergeAlbum; a cached object at this path is returned as it is.
                MemoriesMergeAlbum mergeAlbum = (MemoriesMergeAlbum) getAlbum(
                        application, isHidden, 6, parent,
                        eventAlbumInfo);
                printEventInfo(eventAlbumInfo);

                mergeAlbum.reload();
                // Set latest data into album
                int itemId = cursor.getInt(0);
                int itemType = cursor.getInt(9);
                // Only item type 1 takes the image path; any other value is handled as a non-image
                // item.
                boolean isImage = itemType == 1;
                Path itemPath = MemoriesAlbum.getChildPath(isImage, itemId);
                MediaItem item = MemoriesAlbum.loadOrUpdateItem(application, itemPath, cursor, isImage);
                int itemCount = cursor.getInt(29);
                // The count and the cover come from the same grouped row, so they match the query
                // that listed the event.
                mergeAlbum.updateCountNCoverItem(itemCount, item);
                outAlbums.add(mergeAlbum);
            }
        }
    }

    private static void printEventInfo(EventAlbumInfo eventAlbumInfo) {
        // Visibility is logged as o for 0 and h for any other value.
        Log.d(TAG, "EventAlbum / Id-" + eventAlbumInfo.mEventId
                + ", v-" + ((eventAlbumInfo.mVisibility == 0) ? "o": "h")
                + ", c-" + eventAlbumInfo.mItemCount
                + ", title1-" + eventAlbumInfo.mTitleAddress
                + ", title2-" + eventAlbumInfo.mTitleDate
                );
    }

    /**
     * Runs the grouped event query and builds the album list. A null cursor gives an empty list,
     * and if loading throws partway, the albums gathered so far are returned.
     */
    protected ArrayList<MediaSet> loadSubMediaSets() {
        // Runs a blocking provider query, so it must not be called on the render thread.
        GalleryUtils.assertNotInRenderThread();
        ArrayList<MediaSet> albums = new ArrayList<MediaSet>();    // output albums
        ContentResolver resolver = mApplication.getContentResolver();
        Cursor cursor = null;
        Uri uri = Uri.parse("content://com.lge.cic.eden.provider/v8/EventMediaView");
        String where = MEMORIES_ALBUM_WHERE + MEMORIES_ALBUM_GROUPBY;
        String order = MEMORIES_ALBUM_ORDER; 
        try {
            cursor = resolver.query(uri, ALBUM_PROJECTION, where, null, order);
            if (cursor == null)  return albums;

            AtomicInteger hiddenCount = new AtomicInteger();
            EventAlbumInfo eventAlbumInfo = new EventAlbumInfo();
            loadAlbums(mApplication, mPath, mIsHidden, albums, cursor, hiddenCount, eventAlbumInfo, true);
            // Written only after all rows have loaded, so a failed load keeps the previous hidden
            // count.
            mHiddenCount = hiddenCount.get();
        }catch (Exception e) {
            Log.i(TAG, "query fail in loadSubMediaSets(), uri-" + uri.toString() + ", " + e);
        }
        // Closed outside the try so the cursor is released on both the normal path and the
        // exception path.
        if (cursor != null) cursor.close();
        return albums;
    }

    @Override
    public long reload() {
        // Both checks are read first so that isLanguageChanged always runs and records the current
        // locale, even when the view is already dirty.
        boolean isDirty_EventMediaView = mNotifierEventMediaView.isDirty();
        boolean isDirty_localeChanged = isLanguageChanged();
        if (isDirty_EventMediaView || isDirty_localeChanged)
        {
            // The new version number lets callers that compare versions notice the rebuilt list.
            mDataVersion = nextVersionNumber();
            long startTime = SystemClock.uptimeMillis();
            mAlbums = loadSubMediaSets();
            Log.i(TAG, "EventAlbumSet reloaded!, path- " + mPath + " " + (SystemClock.uptimeMillis() - startTime) + "ms");
        }

        // Read into locals so that every notifier is queried; a change here neither rebuilds
        // mAlbums nor bumps the version.
        boolean isDirty_Files = mMediaDBFilesNotifier.isDirty();
        boolean isDirty_Images = mMediaDBImageNotifier.isDirty();
        boolean isDirty_Videos = mMediaDBVideoNotifier.isDirty();
        if (isDirty_Files || isDirty_Images ||isDirty_Videos) {
            Context context = mApplication.getAndroidContext();
            MemoriesOperations.getInstance(context).requestSyncWithMediaDB();
        }

        // Returns the unchanged version when nothing was dirty.
        return mDataVersion;
    }

    /**
     * Returns true once per locale switch, because it stores the new locale before returning.
     */
    private boolean isLanguageChanged() {
        Locale currentLocale = Locale.getDefault();
        if (mLocale.equals(currentLocale)) return false;
        mLocale = currentLocale;
        return true;
    }

    /**
     * Forwards to the event-view notifier, the one reload checks before rebuilding.
     */
    void fakeChange() {
        mNotifierEventMediaView.fakeChange();
    }

    @Override
    public String getName() {
        return null;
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
    public int getSourceType() {
        return 8;
    }

    @Override
    public int getHideTitleResId() {
        return R.string.sp_select_albums_to_hide_SHORT;
    }

    @Override
    public int hidePaths(Context context, long currentID, ArrayList<Path> selectedPath,
            ResultListener listener) {
        // A null selection returns -1 without sending anything; otherwise the request is handed
        // off and 0 is returned.
        if (selectedPath == null ) {
            return -1;
        } else {
            int eventIds[] = new int[selectedPath.size()];
            int i = 0;
            // Each path suffix must parse as an int event id; a non-numeric suffix throws
            // NumberFormatException here.
            for (Path childPath : selectedPath)
                eventIds[i++] = Integer.parseInt(childPath.getSuffix());

            Log.i(TAG, "Send Memories Action-EventShowHide");
            // Make intent & send it
            Intent serviceIntent = new Intent("com.lge.cic.eden.service");

            serviceIntent.putExtra("MSG_TYPE", "EventShowHide");
            // An empty selection sends SHOW_ALL true with no id list, so the request asks to show
            // every event instead of hiding some.
            if (eventIds.length > 0) {
                serviceIntent.putExtra("EVENT_ID_LIST_TO_HIDE", eventIds);
                serviceIntent.putExtra("SHOW_ALL", false);
            } else {
                serviceIntent.putExtra("SHOW_ALL", true);
            }

            MemoriesOperations.hidePaths(context, currentID, serviceIntent, listener);
            return 0;
        }
    }

    @Override
    public ArrayList<Path> getHidddenPaths() {
        ArrayList<Path> pathList = new ArrayList<Path>();
        // get set of hidden eventid's from Event Info
        ContentResolver resolver = mApplication.getContentResolver();
        Cursor cursor = null;
        // Keys are hidden event ids and every value is true, so get(id, false) works as a
        // membership test.
        SparseBooleanArray hidden = new SparseBooleanArray();
        Uri uri = mEventInfoUri;
        try {
            cursor = resolver.query(uri
                            , new String[] { MemoriesConstants.EventMediaView.TableInfo.EVENT_ID.toString() }
                            , MemoriesConstants.EventMediaView.TableInfo.E_VISIBILITY.toString() + " = " + EVENT_USER_HIDDEN
                            , null
                            , null);
            if (cursor == null) return pathList;

            while (cursor.moveToNext()) {
                int eventId = cursor.getInt(0);
                hidden.put(eventId, true);
            }
        }catch (Exception e) {
            Log.i(TAG, "query fail, uri-" + uri.toString() + ", " + e);
        }finally {
            if ( cursor != null)  cursor.close();
        }

        // check whether it's hidden album set
        if (mIsHidden) {
            // Add paths of loaded albums whose event is hidden
            for (MediaSet set : mAlbums) {
                // Uses the album bucket id as the event id; only albums currently in mAlbums can
                // match, so in the hidden view the result reflects the last load.
                if (hidden.get(set.getBucketId(), false)) {
                    pathList.add(set.getPath());
                }
            }
        } else {
            // Add a child path for every hidden event id
            for (int index = 0 ; index < hidden.size() ; ++index) {
                // The normal view builds paths directly from the ids, following the P/eventId
                // layout used by getAlbum, without needing the albums loaded.
                Path path = mPath.getChild(hidden.keyAt(index));
                pathList.add(path);
            }
        }
        return pathList;
    }

    @Override
    public void doHidePreProcess() {
        return;
    }

    @Override
    public void doHidePostProcess() {
        return;
    }

    @Override
    public void onDrawerSelected() {
        final Context context = mApplication.getAndroidContext();
        MemoriesOperations.sendKey(context, 0);
        return;
    }

    @Override
    public int getLGESupportedOperations() {
        // Clears the bits in mask 0x600 from the operations the parent reports.
        return super.getLGESupportedOperations() & ~0x600;
    }

    @Override
    public String getPrimaryCombinedAlbumName(ArrayList<Path> selectedPath) {
        // Picks the name of the oldest selected album; a null or empty selection, or any path with
        // no album, yields an empty string.
        if (selectedPath == null || selectedPath.size() == 0)  return "";
        // initialise oldest date & name with first path
        MemoriesMergeAlbum album = (MemoriesMergeAlbum)mApplication.getDataManager().getMediaObject(selectedPath.get(0));
        if (album == null) return "";
        long oldestDate = album.getStartTime();
        String newName = album.getName();
        for (int i = 1 ; i < selectedPath.size() ; ++i) {
            album = (MemoriesMergeAlbum)mApplication.getDataManager().getMediaObject(selectedPath.get(i));
            if (album == null) return "";
            long tempDate = album.getStartTime();
            String tempName = album.getName();
            // A tie on start time goes to the name that sorts first: starts of 100 named "Trip"
            // and 100 named "Beach" give "Beach".
            if (oldestDate > tempDate || 
                    (oldestDate == tempDate && newName.compareTo(tempName) > 0)) {
                oldestDate = tempDate;
                newName = tempName;
            }
        }
        Log.i(TAG, "album Combine, new Name-" + newName);
        return newName;
    }

    @Override
    public void combine(Context context, long currentID, String primaryAlbumName,
            ArrayList<Path> selectedPath, ResultListener listener) {

        // The ids keep the selection order, and each suffix must parse as an int.
        int eventIds[] = new int[selectedPath.size()];
        for (int i = 0 ; i < eventIds.length ; ++i) {
            eventIds[i] = Integer.parseInt(selectedPath.get(i).getSuffix());
        }
        MemoriesOperations.combine(context, currentID, primaryAlbumName, eventIds, listener);
    }

    @Override
    public int getNormalSubItemCount() {
        return getSubMediaSetCount();
    }

    @Override
    public int getHiddenSubItemCount() {
        // The hidden view reports no hidden sub-items of its own.
        return mIsHidden ? 0 : mHiddenCount;
    }

    @Override
    public int getLockedSubItemCount() {
        return 0;
    }

    /**
     * Returns event info for one event, taken from a cached album when one exists and otherwise
     * from a single-event query. On a null cursor or a failed query, a fresh and mostly empty info
     * object is returned.
     */
    public static EventAlbumInfo getEventAlbumInfo(GalleryApp application,
            Path itemPath, int eventId, Type type) {

        EventAlbumInfo eventAlbumInfo = null;
        // The cache is looked up with the all-and-highlight type; the passed type is not used for
        // this lookup.
        MemoriesAlbum memoriesAlbum = MemoriesAlbum.getAlbumFromType(
                application, eventId, Type.AllandHighlight);
        if (memoriesAlbum != null) {
            eventAlbumInfo = memoriesAlbum.getEventAlbumInfo();
            return eventAlbumInfo;
        }

        ContentResolver resolver = application.getContentResolver();
        Cursor cursor = null;
        eventAlbumInfo = new EventAlbumInfo();
        Uri uri = Uri.parse("content://com.lge.cic.eden.provider/v8/EventMediaView");
        // The same selection as the album list, narrowed to one event and still grouped, so the
        // row carries the aggregate count.
        String where = MEMORIES_ALBUM_WHERE + " AND EVENT_ID in (" + eventId + ")";
        where += MEMORIES_ALBUM_GROUPBY;
        String order = MEMORIES_ALBUM_ORDER; 
        try {
            cursor = resolver.query(uri, ALBUM_PROJECTION, where, null, order);
            if (cursor == null) return eventAlbumInfo;

            boolean isHidden = (type == Type.Hidden || type == Type.HiddenDays) ? true : false;
            ArrayList<MediaSet> outAlbums = new ArrayList<MediaSet>();
            AtomicInteger hiddenCount = new AtomicInteger();

            // addAlbum is false, so no albums are created; loadAlbums only fills eventAlbumInfo,
            // and outAlbums and hiddenCount are discarded.
            loadAlbums(application, itemPath, isHidden, outAlbums, cursor, hiddenCount, eventAlbumInfo, false);

        }catch (Exception e) {
            Log.i(TAG, "query fail in getEventAlbumInfo(), uri-" + uri.toString() + ", " + e);
        } finally {
            if (cursor != null) cursor.close();
        }
        return eventAlbumInfo;
    }

}
