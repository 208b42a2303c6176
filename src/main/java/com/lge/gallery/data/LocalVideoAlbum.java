/*
 * Lists the videos of one bucket from MediaStore's external video table, narrowed by the grouping
 * where-clause and a storage filter. getMediaItem queries every matching row in the user's video
 * sort order and reuses or creates a LocalVideo for each id. It numbers consecutive runs of items
 * that share an index string and flags the first item of each run. reload bumps the data version
 * and asks for that numbering to be rebuilt when content or the locale changes. getMediaItemCount
 * caches the row count and also asks for a rebuild when the count differs from the value saved at
 * the last reload.
 */
package com.lge.gallery.data;

import android.database.Cursor;
import android.provider.MediaStore;
import android.util.Log;

import com.lge.gallery.appinterface.GalleryApp;
import com.lge.gallery.performance.TestManager;
import com.lge.gallery.util.GalleryUtils;
import com.lge.gallery.util.Settings;
import com.lge.gallery.util.ShowHideModeManager;
import com.lge.gallery.util.StorageStateManager;

import java.util.ArrayList;
import java.util.Locale;

public class LocalVideoAlbum extends BucketIdBasedLocalAlbum {
	private static final String TAG = "LocalVideoAlbum";

    private static final String[] COUNT_PROJECTION = { "count(*)" };

    private static final int INVALID_COUNT = -1;

    private final int mCurrentSourceType;
    /**
     * Row count, or INVALID_COUNT when unknown; set by getMediaItemCount, set to 0 by getCoverItem
     * when the query is empty, and reset by reload after the first call.
     */
    private int mCachedCount = INVALID_COUNT;
    private boolean mIsFirst = true;
    private MediaItem mCoverItem = null;

    // set when the index list has to be rebuilt on the next query
    private boolean mNeedToUpdateIndex = true;
    /**
     * Snapshot of mCachedCount taken in reload, compared in getMediaItemCount to detect a changed
     * count.
     */
    private int mPrevCount = INVALID_COUNT;
    /**
     * One group number per item, in query order and starting at 1, where items with equal index
     * strings in a row share a number.
     */
    private ArrayList<Integer> indexList;
	private ShowHideModeManager mSHmanager;

	public LocalVideoAlbum(Path path, GalleryApp application, int bucketId,
		String name,  String directory, int count) {
		super(path, application, bucketId, false,name, directory, count);

		String prefix = path.getPrefix();
		mCurrentSourceType = GalleryUtils.getLocalSourceTypeFromPrefix(prefix);
		indexList=new ArrayList<Integer>();
		mSHmanager = ShowHideModeManager.getInstanceIfPossilbe();
		if ( mSHmanager == null) {
			mSHmanager = ShowHideModeManager.getInstance(mApplication.getAndroidContext());
		}
		mIsPreferredAlbum = false;
	    mLocale = Locale.getDefault();
	}

	/**
	 * Holds the Path.class lock across the peek and the construction, so looking up and creating a
	 * path's item are not interleaved with other code locking that class; returns null for a null
	 * cursor.
	 */
	private static MediaItem loadOrUpdateItem(Path path, Cursor cursor,
			DataManager dataManager, GalleryApp app) {
		LocalMediaItem item = null;
		if (cursor != null) {
			synchronized(Path.class) {
				item = (LocalMediaItem) dataManager.peekMediaObject(path);
				if (item == null) {
					item = new LocalVideo(path, app, cursor, null);
				} else {
					item.updateContent(cursor, LocalVideo.CURSOR_INDEX_MAP);
				}
			}
		}
		return item;
	}

/**
 * Returns the live list, whose contents are replaced when the index is rebuilt.
 */
public ArrayList<Integer> getIndexList() {
    return indexList;
}

	@Override
	public ArrayList<MediaItem> getMediaItem(int start, int count) {

		DataManager dataManager = mApplication.getDataManager();
		ArrayList<MediaItem> items = new ArrayList<MediaItem>();

	    String where = getWhereWithGrouping();
        String[] whereArgs = getWhereArgurments(false);
        where = addFilterOtg(where);
		Cursor cursor = null;

		GalleryUtils.assertNotInRenderThread();


        //performance test - timing log
        TestManager.getTestBot().startIteration("[Query] Cover item");
		try {
		    cursor = mResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
		            getProjection(false), where, whereArgs, Settings.getVideoSortTypeByString(mApplication.getAndroidContext(),true));
		  } catch (Exception e) {
	             Log.w(TAG, "Database query failed for any exception.");
		         if (cursor != null) {
		            cursor.close();
		         }
		         return items;
		}

        //performance test - timing log
        TestManager.getTestBot().endIteration("[Query] Cover item");

		if (cursor != null) {
			MediaItem lastItem = null;
			int itemNumber = 0;
			String lastItemDate = null;
			// Local copy, because the finally block clears the field before the index is applied
			// below.
			boolean needToUpdateIndex = mNeedToUpdateIndex;

            ArrayList<Integer> idx;
            if (needToUpdateIndex) {
                idx = new ArrayList<Integer>();
            } else {
                // Without a rebuild, the numbering from the last rebuild is reused as is, even if
                // rows changed order.
                idx = new ArrayList<Integer>(indexList);
            }

			try {
				while (cursor.moveToNext()) {
					String path = cursor.getString(LocalVideo.CURSOR_INDEX_MAP
							.get(MediaStore.Video.VideoColumns.DATA));
					int pos = path.lastIndexOf("/");
					path.substring(0, pos);

					int id = cursor.getInt(0); // _id must be the first projection
					Path childPath = getItemPath(false).getChild(id);
					MediaItem item = loadOrUpdateItem(childPath, cursor,
							dataManager, mApplication);
					if (item != null) {
						items.add(item);

	                    // Update Index
	                    if (needToUpdateIndex) {
	                        // Example: index strings A, A, B give group numbers 1, 1, 2, since the
	                        // number only grows when the string differs from the previous item's.
	                        String date = ((LocalVideo) item).getIndexString(mApplication.getAndroidContext());
	                        if (lastItem == null) {
	                            itemNumber++;
	                        } else {
	                            if (!date.equals(lastItemDate)) {
	                                itemNumber++;
	                            }
	                        }
	                        lastItem = item;
	                        lastItemDate = date;
	                        idx.add(itemNumber);
	                    }
					}

				}
			} finally {
			    if (cursor != null){
				cursor.close();
			    }
				// Cleared even if reading the cursor throws, so a failed pass does not retry the
				// rebuild.
				mNeedToUpdateIndex = false;
			}


            // Update IndexList
            if (needToUpdateIndex) {
                indexList.clear();
                indexList.addAll(idx);
            }

            int i = 0;
            int size = idx.size();

            // Example: idx [1, 1, 2] marks items as first, not first, first; the loop stops at
            // idx's size when a reused index is shorter than the item list.
            for (MediaItem mi : items) {
                if (i >= size) {
                    break;
                }
                boolean isFirst = (i == 0) || !idx.get(i - 1).equals(idx
                        .get(i));
                mi.setIndexedValue(isFirst);
                i++;
            }

            ArrayList<MediaItem> results = new ArrayList<MediaItem>();
            // Paging over the full list: with 12 items, start 10 and count 5 return items 10 and
            // 11; a start at or past 12 returns an empty list.
            int disconnectionPoint = items.size();
            if (start >= disconnectionPoint) {
                return results;
            }
            int end = Math.min(start + count,  items.size());
            results.addAll(items.subList(start, end));
            return results;

		} else {
			Log.e(TAG, "Query fail for : " + mBaseUri);
		}

		// Reached only when the query returned a null cursor, giving an empty list.
		return items;
	}


    @Override
    public MediaItem getCoverItem()
    {
        MediaItem item = mCoverItem;

        // Queries only when no cover is cached and the count is unknown; an empty result sets the
        // count to 0, which blocks further queries until reload invalidates it.
        if (item == null && mCachedCount == INVALID_COUNT) {
            GalleryUtils.assertNotInRenderThread();
            Cursor cursor = null;
            DataManager dataManager = mApplication.getDataManager();
            String where = getWhereWithGrouping();
            String[] whereArgs = getWhereArgurments(false);
            where = addFilterOtg(where);
            try {
                cursor = mResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        getProjection(false), where, whereArgs, Settings.getVideoSortTypeByString(mApplication.getAndroidContext(),true));

                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        int id = cursor.getInt(0); // _id must be the first projection
                        Path childPath = getItemPath(false).getChild(id);
                        item = loadOrUpdateItem(
                                childPath, cursor, dataManager, mApplication);
                        mCoverItem = item;
                    } else {
                        mCachedCount = 0;
                        item = null;
                    }
                } else {
                    Log.e("TAG", "Query fail for : " + mBaseUri);
                }
            } finally {
                if (cursor != null) cursor.close();
            }
        }

        return item;
    }

    private Locale mLocale;

    @Override
    public long reload() {
        // Also records the new default locale, so a change is reported once.
        boolean updated = isLanguageChanged();

        mPrevCount = mCachedCount;

        if (mNotifier.isDirty() || updated) {
            mNeedToUpdateIndex = true;
            mDataVersion = nextVersionNumber();
            // The first reload keeps the count, so a value cached before it is not thrown away.
            if (!mIsFirst) { // not for the first time
                mCachedCount = INVALID_COUNT;
            }
        }

        mIsFirst = false;
        return mDataVersion;
    }

    private boolean isLanguageChanged() {
        final Locale locale = Locale.getDefault();

        // Returns true and stores the new locale when the default differs; the assignment yields a
        // non-null locale, so that branch is always true.
        return !mLocale.equals(locale) ? (mLocale = locale) != null : false;
    }

    @Override
    public int getMediaItemCount() {
        String where = getWhereWithGrouping();
        String[] whereArgs = getWhereArgurments(false);
        where = addFilterOtg(where);

        Cursor cursor = null;
        try {
            cursor = mResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    COUNT_PROJECTION, where, whereArgs, null);
            // A null cursor or an exception sets the count to 0, while an empty cursor leaves the
            // previous value in place.
            if (cursor == null) {
                Log.e(TAG, "Query Fail for Videos!!");
                mCachedCount = 0;
            } else if (cursor.moveToFirst()) {
                mCachedCount = cursor.getInt(0);
            }
        } catch (Exception e) {
            mCachedCount = 0;
        } finally {
            if (cursor != null)
                cursor.close();
        }
        // A count that differs from the reload snapshot makes the next getMediaItem rebuild the
        // index.
        if (mPrevCount != INVALID_COUNT && mPrevCount != mCachedCount)
            mNeedToUpdateIndex = true;
        return mCachedCount;
    }

    private String addFilterOtg(String where) {
        String filter;
        // Source type 7 uses StorageStateManager's OTG filter and every other type uses the base
        // filter; a null where yields the filter alone.
        if (mCurrentSourceType == 7) {
            filter = StorageStateManager.getStorageTypeOtgFilter();
        } else {
            filter = StorageStateManager.getStorageTypeBaseFilter();
        }
        if (where != null) {
            filter = where + " AND " + filter;
        }
        return filter;
    }

    @Override
	public MediaDetails getDetails() {

		MediaDetails details = super.getDetails();

		MediaItem item = getCoverMediaItem();

		if (item != null) {
			String path = item.getFilePath();
			if (path != null) {
				// Example: "/a/b/c.mp4" gives "/a/b/"; a path with no slash gives index -1 and an
				// empty string.
				int index = path.lastIndexOf("/");
				String bucketPath = path.substring(0, index + 1);
				details.addDetail(18, bucketPath);
			}
		}

		details.addDetail(17, getTotalMediaItemSize());

		return details;

	}

	@Override
	public int getSupportedOperations() {
		return 1025;
	}


    // Favorites are not kept for this album; only listeners are notified.
    @Override
    public void updateFavorite(boolean newFavorite) {
        mNotifier.fakeChange();
    }

}
