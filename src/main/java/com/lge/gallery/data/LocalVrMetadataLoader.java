/*
 * Loads photo sphere metadata for a local item as a ThreadPool job, reading the image XMP table
 * row whose image_id equals the last segment of the item's content URI. When no row exists or the
 * query throws, DEFAULT_METADATA is returned instead.
 */
package com.lge.gallery.data;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.lge.gallery.data.core.vr.PhotoSphereMetadata;
import com.lge.gallery.data.core.vr.PhotoSphereMetadataExtractor;
import com.lge.gallery.util.ThreadPool;

public class LocalVrMetadataLoader extends VRMetadataLoader {

	public LocalVrMetadataLoader(MediaItem item) {
		super(item);
	}

	@Override
	protected ThreadPool.Job<PhotoSphereMetadata> createMetadatLoader(Context context) {
		return new LocalVrExtractor(context, mMediaItem.getContentUri());
	}

	private static final class LocalVrExtractor extends
			PhotoSphereMetadataExtractor {
		private static final String TAG = "LocalVrExtractor";

		public LocalVrExtractor(Context context, Uri contentUri) {
			super(context, contentUri);
		}

		@Override
		public PhotoSphereMetadata run(ThreadPool.JobContext jc) {
			PhotoSphereMetadata metadataOut = new PhotoSphereMetadata();
			Cursor cursor = null;
			try {
				cursor = mContext.getContentResolver().query(ImageXmpTable.URI,
						ImageXmpTable.FULL_PROJECTION,
						"image_id = ?",
						new String[] { mContentUri.getLastPathSegment() }, null,
						null);

				// Only the first matching row is read, even if several rows share the image_id.
				if (cursor != null && cursor.moveToNext()) {
					metadataOut.loadFromCursor(cursor);
				} else {
					Log.d(TAG, "No item in table. : " + mContentUri);
					metadataOut = DEFAULT_METADATA;
				}

			} catch (Exception e) {
				Log.w(TAG, "No metadata in image ");
				metadataOut = DEFAULT_METADATA;
			} finally {
				if (cursor != null) {
					try {
						// A failure while closing is logged and swallowed, so it cannot replace
						// the metadata already chosen.
						cursor.close();
					} catch (Throwable t) {
						Log.w(TAG, "close fail", t);
					}
				}
			}

			return metadataOut;
		}
	}
}
