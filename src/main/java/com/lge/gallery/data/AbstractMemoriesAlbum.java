/*
 * Base for event albums whose member media come from a content provider. loadEventInfo queries the
 * event-media view once for this album's event id and sorts each media id into a shown or a hidden
 * list by its visibility value. It then caches three selection fragments that subclasses can
 * append to their own queries. The cache flag is shared state: it is set only after a successful
 * pass, so a null cursor or an exception leaves it false and the next call queries again.
 */
package com.lge.gallery.data;

import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.lge.gallery.appinterface.GalleryApp;

public abstract class AbstractMemoriesAlbum extends MediaSet {

    private static final String TAG = "AbstractMemoriesAlbum";

    protected static final String ORDER_CLAUSE_DESC = " date_taken DESC, title DESC";
    protected static final String ORDER_CLAUSE_ASC = " date_taken ASC, title ASC";
    protected static final String ORDER_CLAUSE_BASEDAY_DESC = " BASE_DAY DESC, title DESC";
    protected static final String ORDER_CLAUSE_BASEDAY_ASC = " BASE_DAY ASC, title ASC";
    protected static final String ORDER_CLAUSE_PHOTO_NICENESS_SCRORE_DESC = " PHOTO_NICENESSSCORE DESC";

    protected static final String mBaseSelection = "";

    private static final int INDEX_MEDIA_ID = 0;
    private static final int INDEX_VISIBILITY = 1;
    private static final String COMMA = ",";
    protected static final int EVENT_VISIVILITY_USER_SHOW = 0;
    protected static final int EVENT_VISIVILITY_USER_HIDE = 1;

    protected static final Uri EVENT_MEDIA_MAP = Uri.parse("content://com.lge.cic.eden.provider/v8/EventMediaMap");
    protected static final Uri EVENT_MEDIA_VIEW = Uri.parse("content://com.lge.cic.eden.provider/v8/EventMediaView");
    protected static final Uri MEDIA_INFO_URI = Uri.parse("content://com.lge.cic.eden.provider/v8/MediaInfo");
    protected final GalleryApp mApplication;
    protected String mBucketName;
    protected String mDateString;
    protected boolean mIsHidden;
    protected String mNormalMediaSelection = "";
    protected String mHiddenMediaSelection = "";
    protected String mAllMediaSelection = "";
    /**
     * Set only by updateSelections; while false, every call to loadEventInfo queries the provider
     * again.
     */
    protected boolean mIsloadedEventInfo = false;

    public AbstractMemoriesAlbum(GalleryApp application, Path path, long version) {
        super(path, version);
        mApplication = application;
    }

    /**
     * Copies the event id, the bucket name as the address title and the date string into a fresh
     * info object. Nothing is queried here, so the values are whatever a subclass has already set.
     */
    public MemoriesConstants.EventAlbumInfo getEventAlbumInfo() {
        MemoriesConstants.EventAlbumInfo ai = new MemoriesConstants.EventAlbumInfo();
        ai.mEventId = mBucketId;
        ai.mTitleAddress = mBucketName;
        ai.mTitleDate = mDateString;
        return ai;
    }

    /**
     * Matches rows of this event whose visibility is 0 (shown) or 1 (hidden), the same two values
     * that loadEventMediaRelation sorts on.
     */
    protected String getSelection() {
        StringBuilder selection = new StringBuilder();
        selection.append(MemoriesConstants.EventMediaView.TableInfo.EVENT_ID.toString()).append(" = ")
                .append(mBucketId).append(" AND VISIBILITY in (0, 1)");
        return selection.toString();
    }

    protected void loadEventInfo() {
        if (mIsloadedEventInfo) {
            return;
        }
        Cursor c = null;
        String[] projection = new String[] { MemoriesConstants.EventMediaView.TableInfo.MEDIA_ID.toString(),
                MemoriesConstants.EventMediaView.TableInfo.E_VISIBILITY.toString() };
        String selection = MemoriesConstants.EventMediaView.TableInfo.EVENT_ID.toString() + " = " + mBucketId;
        StringBuilder selectionHidden = new StringBuilder();
        StringBuilder selectionNormal = new StringBuilder();
        try {
            c = mApplication.getContentResolver().query(EVENT_MEDIA_VIEW, projection, selection, null, null);
            // A null cursor returns before the flag is set, so the selections keep their empty
            // defaults.
            if (c == null) {
                return;
            }
            while (c.moveToNext()) {
                loadEventMediaRelation(c, selectionHidden, selectionNormal);
            }
            // Reached only after every row has been read; an exception while iterating skips this
            // step and is only logged.
            updateSelections(selectionHidden, selectionNormal);
        } catch (Exception e) {
            Log.i(TAG, "query fail in loadEventInfo(), " + e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Appends the row's media id to the shown or the hidden list according to its visibility;
     * other values are dropped. A comma goes in only when the list already has an entry, e.g. ids
     * 5 then 9 give "5,9".
     */
    private void loadEventMediaRelation(Cursor c, StringBuilder selectionHidden, StringBuilder selectionNormal) {
        final int mediaId = c.getInt(INDEX_MEDIA_ID);
        switch (c.getInt(INDEX_VISIBILITY)) {
        case EVENT_VISIVILITY_USER_SHOW:
            selectionNormal.append(selectionNormal.length() == 0 ? "" : COMMA).append(mediaId);
            break;
        case EVENT_VISIVILITY_USER_HIDE:
            selectionHidden.append(selectionHidden.length() == 0 ? "" : COMMA).append(mediaId);
            break;
        default:
            break;
        }
    }

    /**
     * Builds an IN clause for each list and joins the non-empty ones with OR. Example: shown "5,9"
     * and hidden "7" give mAllMediaSelection " AND (<media id column> IN (5,9) OR <media id
     * column> IN (7))".
     */
    private void updateSelections(StringBuilder selectionHidden, StringBuilder selectionNormal) {
        String sh = selectionHidden.toString();
        String sn = selectionNormal.toString();
        mNormalMediaSelection = makeSelectionString(sn);
        mHiddenMediaSelection = makeSelectionString(sh);
        StringBuilder sb = new StringBuilder();
        if (!mNormalMediaSelection.isEmpty()) {
            sb.append(mNormalMediaSelection);
        }
        if (!mHiddenMediaSelection.isEmpty()) {
            if (!sb.toString().isEmpty()) {
                sb.append(" OR ");
            }
            sb.append(mHiddenMediaSelection);
        }
        mAllMediaSelection = " AND (" + sb + ")";
        mIsloadedEventInfo = true;
    }

    /**
     * Returns an empty string for null or empty ids, and updateSelections relies on that to leave
     * the list out of the OR.
     */
    protected String makeSelectionString(String ids) {
        String selection = "";
        if (ids != null && !ids.isEmpty()) {
            String mediaId = MemoriesConstants.EventMediaView.TableInfo.MEDIA_ID.toString();
            StringBuilder sb = new StringBuilder();
            sb.append(mediaId).append(" IN (").append(ids).append(")");
            selection = sb.toString();
        }
        return selection;
    }

    /**
     * Picks the image or the video item path as parent and appends the id as the child segment.
     */
    public static Path getChildPath(final boolean isImage, final int id) {
        final Path parentNodePath = isImage ? MemoriesImage.ITEM_PATH : MemoriesVideo.ITEM_PATH;
        return parentNodePath.getChild(id);
    }
}
