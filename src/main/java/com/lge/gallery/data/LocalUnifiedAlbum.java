/*
 * Shows one bucket's images and videos as a single album by querying the external MediaStore Files
 * table for both media types in that bucket, ordered by date taken then id, with a "limit
 * start,count" query parameter for paging. Unfocused page requests go through a soft-referenced
 * window of at most 144 items, which is refilled when a request starts outside it or runs past its
 * end before the album's end; invalidateCache drops it. Each cursor row becomes an item in
 * generateMediaItem, possibly as a burst item. The cover comes from the stored item, the
 * superclass or the first queried row, and is handed to the image or video child set.
 */
package com.lge.gallery.data;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Files.FileColumns;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Images.ImageColumns;
import android.provider.MediaStore.Video;
import android.util.Log;

import com.lge.gallery.LGConfig;
import com.lge.gallery.appinterface.GalleryApp;
import com.lge.gallery.performance.TestManager;
import com.lge.gallery.util.GalleryUtils;
import com.lge.gallery.util.SortingOrderManager;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Comparator;

public class LocalUnifiedAlbum extends LocalMergeAlbum implements ContentListener {
	private static final boolean DEBUG = false;
	private static final String TAG = "LocalUnifiedAlbum";
	private static final boolean USE_CACHED_ITEMS = true;
	private static final int MAX_CACHE_SIZE = 144;
	protected static final boolean IS_LOCK_FIELD_EXIST = GalleryUtils.isLockColumnExist();
	private static final Uri BASE_URI =
		MediaStore.Files.getContentUri("external");
	private static final String IMG_ORDER_ASC_BY_TTIME = ImageColumns.DATE_TAKEN + " ASC, " + ImageColumns._ID + " ASC";
	private static final String IMG_ORDER_DESC_BY_TTIME = ImageColumns.DATE_TAKEN + " DESC, " + ImageColumns._ID + " DESC";
	/**
	 * With burst shots enabled, the selection closes a parenthesis and appends a GROUP BY on
	 * bucket and burst_id, so rows of one burst fall into one group.
	 */
	private static final String WHERE =
			"(" + FileColumns.MEDIA_TYPE + " = ?" + " OR "
					+ FileColumns.MEDIA_TYPE + " = ? ) AND "
					+ ImageColumns.BUCKET_ID + " = ?"
					+ (IS_LOCK_FIELD_EXIST ? " AND " + "is_lock = 0" : "")
					+ (LGConfig.Feature.USE_BURSTSHOT?") GROUP BY "+ ImageColumns.BUCKET_ID + ", (" + "burst_id" :"")
					;

	/**
	 * Cache window: the list holds album positions mCacheStartPosition up to mCacheStartPosition +
	 * mCachedCount - 1. Because the reference is soft, the collector may clear it, which
	 * getCachedItems treats as a miss.
	 */
	private SoftReference<ArrayList<MediaItem>> mCacheRef;
	private int mCacheStartPosition;
	private int mCachedCount;
	/**
	 * Both child sets stay null unless the constructor recognises an image and video pair.
	 */
	protected MediaSet mImageMediaSet;
	private MediaSet mVideoMediaSet;
	private final boolean mUseCahceMode;

	public LocalUnifiedAlbum(GalleryApp application, int id, Path path,
	        Comparator<MediaItem> comparator, MediaSet[] mediaSets, String refreshString) {
		super(application, id, path, comparator, mediaSets,refreshString ,false);
		boolean useCacheMode = false;
		// Cache mode needs exactly two sets whose base URIs are the same objects as the external
		// image and video URIs, in either order.
		if ((mediaSets != null) && (mediaSets.length == 2)) {
			if ((mediaSets[0].getBaseUri() == Images.Media.EXTERNAL_CONTENT_URI)
					&& (mediaSets[1].getBaseUri() == Video.Media.EXTERNAL_CONTENT_URI)) {
				mImageMediaSet = mediaSets[0];
				mVideoMediaSet = mediaSets[1];
				useCacheMode = true;
			} else if ((mediaSets[1].getBaseUri() == Images.Media.EXTERNAL_CONTENT_URI)
					&& (mediaSets[0].getBaseUri() == Video.Media.EXTERNAL_CONTENT_URI)) {
				mImageMediaSet = mediaSets[1];
				mVideoMediaSet = mediaSets[0];
				useCacheMode = true;
			}
		}
		mUseCahceMode = useCacheMode;
	}


	@Override
	public Uri getBaseUri() {
		return BASE_URI;
	}

	@Override
	public ArrayList<MediaItem> getMediaItem(int start, int count) {
		// A fresh Options is passed, so this request cannot be cancelled.
		return getMediaItemFromCache(start, count, new MediaSet.Options(), false);
	}

	@Override
	public ArrayList<MediaItem> getMediaItem(int start, int count, Options options) {
		return getMediaItemFromCache(start, count, options, false);
	}
	
	protected String getWhere() {
		return WHERE;
	}

	/**
	 * The three values bind the three placeholders of WHERE in order: image type, video type,
	 * bucket id.
	 */
	protected String[] getWhereArgs() {
		return new String[]{
			String.valueOf(FileColumns.MEDIA_TYPE_IMAGE),
			String.valueOf(FileColumns.MEDIA_TYPE_VIDEO),
			String.valueOf(mBucketId)
		};
	}

	/**
	 * On a miss the caller's options are replaced by fresh ones, and the whole queried list is
	 * returned while only its first 144 items are kept. Example: a miss for start 200, count 300
	 * gives a window over positions 200 to 343. A hit for start 250, count 50 then copies window
	 * indices 50 to 99.
	 */
	private ArrayList<MediaItem> getMediaItemFromCache(int start, int count, Options options,
	        boolean useFocused) {

		ArrayList<MediaItem> list;
		if (useFocused == true) {
			list = getMediaItemInternal(start, count, options, useFocused);
		} else {
			ArrayList<MediaItem> cachedItems = getCachedItems(start, count);
			if ((cachedItems == null) || cachedItems.isEmpty()) {
				list = getMediaItemInternal(start, count, new Options(), false);
				int cacheCount = Math.min(list.size(), MAX_CACHE_SIZE);
				cachedItems = new ArrayList<MediaItem>(cacheCount);
				for (int i = 0; i < cacheCount; i++)
					cachedItems.add(list.get(i));
				mCachedCount = cacheCount;
				mCacheStartPosition = start;
				mCacheRef = new SoftReference<ArrayList<MediaItem>>(cachedItems);
			} else {
				list = new ArrayList<MediaItem>(count);

				int startIndex = start - mCacheStartPosition;
				// The clamp matters only when getCachedItems allowed a request past the window,
				// which happens at the album's end.
				int endIndex = Math.min(startIndex + count, mCachedCount);

				for (int i = startIndex; i < endIndex; i++) {
					list.add(cachedItems.get(i));
				}
			}
		}
		return list;
	}

	@SuppressWarnings("unused")
	private void debugPrint(ArrayList<MediaItem> list, int start) {
		StringBuilder sb = new StringBuilder();
		int index = start;
		for (MediaItem item : list) {
			sb.append("[").append(index++).append("] : ").append(item.getFilePath()).append("\n");
		}
		Log.d(TAG, sb.toString());
	}
	
	/**
	 * Returns null when there is no window, when start lies outside it, when the list was
	 * collected, or when the request overruns a window that stops short of the album's end.
	 * Example: a window of 0 to 143 in a 144-item album accepts start 100, count 100 and yields 44
	 * items.
	 */
	private ArrayList<MediaItem> getCachedItems(int start, int count) {
		ArrayList<MediaItem> cachedItems = null;

		if (mCacheRef == null) {
			return cachedItems;
		}
		if ((start < mCacheStartPosition) || (start >= mCacheStartPosition + mCachedCount)) {
			return cachedItems;
		}
		cachedItems = mCacheRef.get();
		if (cachedItems == null) {
			return cachedItems;
		}
		int lastCachedIndex = (mCacheStartPosition + mCachedCount);
		if (start + count > lastCachedIndex) {
			Log.d(TAG, "lastCachedIndex " + lastCachedIndex + " " + getMediaItemCount());

			// The cache may run short of the request only when it already reaches the end of the album.
			if (lastCachedIndex != this.getMediaItemCount()) {
				return null;
			}
		}

		return cachedItems;

	}

	@Override
	protected void invalidateCache() {
		mCacheRef = null;
		mCacheStartPosition = 0;
		mCachedCount = 0;
	}

	protected String getOrder() {
		// A stored order of 0 means ascending, and any other value means descending. The id
		// tie-break keeps items with equal dates in a fixed order across pages.
		return SortingOrderManager.getInstance(mApplication.getAndroidContext()).getSortingOrder() == 0
						? IMG_ORDER_ASC_BY_TTIME
						: IMG_ORDER_DESC_BY_TTIME;
	}

	protected String[] getProjection() {
		return LocalMediaProjection.MERGED_PROJECTION;
	}

	private ArrayList<MediaItem> getMediaItemInternal(int start, int count, Options options,
	        boolean useFocused) {

		GalleryUtils.assertNotInRenderThread();
		// The limit value is offset then count, for example "200,300".
		Uri uri = BASE_URI.buildUpon().appendQueryParameter("limit", start + "," + count).build();
		ArrayList<MediaItem> list = new ArrayList<MediaItem>();
		String order = "";
		// Focused requests are always newest first, whatever the user's sort setting.
		if (useFocused == true) {
			order = IMG_ORDER_DESC_BY_TTIME;
		} else {
			order  = getOrder();
		}
		String where = getWhere();
		String[] whereArgs = getWhereArgs();
		Cursor cursor = null;
		try {
			TestManager.getTestBot().startIteration("[Query] Query items");
			cursor = mResolver.query(uri, getProjection(), where, whereArgs, order);
			TestManager.getTestBot().endIteration("[Query] Query items");
		} catch (Exception e) {
			Log.w(TAG, "Database query failed for any exception.");
			return list;
		}
		if (cursor == null) {
			Log.w(TAG, "query fail: " + uri);
			return list;
		}
		try {
			DataManager dm = mApplication.getDataManager();
			while (cursor.moveToNext()) {
				// Cancellation is checked per row and discards the rows read so far.
				if (options.isCancelRequested()) {
					list.clear();
					return list;
				}
				list.add(generateMediaItem(dm, cursor));
			}
		} finally {
			// The cursor is closed even if building an item throws.
			cursor.close();
		}

		return list;
	}

	protected boolean showBurstImageAsSingleImage() {
		return false;
	}

	/**
	 * Any media type other than image is treated as video. Burst items are tried first unless a
	 * subclass shows bursts as single images; otherwise a plain item is loaded or updated under
	 * the type's path with the row id.
	 */
	protected MediaItem generateMediaItem(DataManager dm, Cursor cursor) {
		int mediaType = cursor.getInt(
				LocalMediaProjection.PROJECTION_INDEX_MAP
						.get(FileColumns.MEDIA_TYPE)
						.intValue());
		boolean isImage = mediaType == FileColumns.MEDIA_TYPE_IMAGE;
		Path parentPath = isImage ? LocalImage.ITEM_PATH : LocalVideo.ITEM_PATH;
		MediaItem item = null;
		if(LGConfig.Feature.USE_BURSTSHOT) {
			if(!showBurstImageAsSingleImage()) {
				item = AbstractLocalAlbum.getBurstMediaItem(mApplication, cursor, LocalMediaProjection.PROJECTION_INDEX_MAP, 0, parentPath);
				if (item != null) {
					return item;
				}
			}
		}
		// column 0 holds the item id
		int id = cursor.getInt(0);
		Path itemPath = parentPath.getChild(id);
		item = AbstractLocalAlbum.loadOrUpdateItem(itemPath, cursor, LocalMediaProjection.PROJECTION_INDEX_MAP, dm,
		        mApplication, isImage);
		return item;
	}

	@Override
	protected boolean checkAlbumSanity(LocalMergeAlbum album) {
		return true;
	}

	@Override
	public MediaItem getCoverMediaItem() {
		MediaItem coverMediaItem = null;
		if (mCoverItem != null) {
			coverMediaItem = mCoverItem;
		} else if (mUseCahceMode && hasCachedCover()) {
			coverMediaItem = super.getCoverMediaItem();
		} else {
			coverMediaItem = pickFirstMediaItem();
			setChildCacheCover(coverMediaItem);
			mCoverItem = coverMediaItem;
			// If no row was found, mCoverItem stays null, so the next call queries again.
			if (mCoverItem == null) {
				coverMediaItem = super.getCoverMediaItem();
			}
		}
		return coverMediaItem;
	}

	private MediaItem pickFirstMediaItem() {
		MediaItem mediaItem = null;
		// With the latest-image focus feature on, this takes the newest item rather than the first
		// in the user's order.
		ArrayList<MediaItem> mediaItemsList = getMediaItemInternal(0, 1, new Options(), LGConfig.Feature.FOCUS_LATEST_IMAGE);
		if (mediaItemsList.isEmpty() == false) {
			mediaItem =  mediaItemsList.get(0);
		}
		return mediaItem;
	}

	private void setChildCacheCover(MediaItem mi) {
		// The base URI is compared by identity to route the cover to the matching child set; items
		// with other URIs are ignored.
		if ((mi != null) && mUseCahceMode && (mImageMediaSet != null)
				&& (mVideoMediaSet != null)) {
			Uri uri = mi.getBaseUri();
			if (uri == Images.Media.EXTERNAL_CONTENT_URI) {
				mImageMediaSet.setCoverItem(mi);
			} else if (uri == Video.Media.EXTERNAL_CONTENT_URI) {
				mVideoMediaSet.setCoverItem(mi);
			}
		}
	}
}
