/*
 * Resolves memories paths and content URIs into gallery media objects. The constructor registers
 * content-URI patterns in a UriMatcher and path patterns under the given prefix in a PathMatcher.
 * findPathByUri turns a matching URI's trailing numeric id into a days-album path.
 * createMediaObject dispatches on the matched path type to build album sets, single image or video
 * items, per-event albums wrapped in a merge album, or local all-files albums, reusing objects the
 * DataManager already holds where it can. resume registers for memories updates only when a stored
 * preference has one specific value.
 */
package com.lge.gallery.data;

import android.content.ContentUris;
import android.content.Context;
import android.content.UriMatcher;
import android.net.Uri;
import android.util.Log;

import com.lge.gallery.appinterface.GalleryApp;

import java.util.ArrayList;
import java.util.Comparator;

public class MemoriesSource extends AbstractSortedMediaSource {
    private static final String TAG = "MemoriesSource";
    protected static final String KEY_BUCKET_ID = "bucketId";
    /**
     * Root code for the UriMatcher; any code outside the cases in findPathByUri falls to its
     * default branch, so null is returned.
     */
    protected static final int NO_MATCH = -1;
    protected static final int IMAGE_MEDIA_ID = 1;
    protected GalleryApp mApplication;
    protected final UriMatcher mUriMatcher = new UriMatcher(NO_MATCH);
    /**
     * Codes returned by both matchers; createMediaObject switches on them, so each registered
     * pattern needs a case there or it hits the bad-path exception.
     */
    protected static final int MEDIATYPE_IMAGE_ALBUMSET = 0;
    protected static final int MEDIATYPE_VIDEO_ALBUMSET = 1;
    protected static final int MEDIATYPE_IMAGE_ALBUM = 2;
    protected static final int MEDIATYPE_VIDEO_ALBUM = 3;
    protected static final int MEDIATYPE_IMAGE_ITEM = 4;
    protected static final int MEDIATYPE_VIDEO_ITEM = 5;
    protected static final int MEDIATYPE_ALL_ALBUMSET = 6;
    protected static final int MEDIATYPE_ALL_ALBUM = 7;
    protected static final int MEDIATYPE_HIDE_ALBUMSET = 9;
    protected static final int MEDIATYPE_HIDE_ALBUM = 10;
    protected static final int MEDIATYPE_DAYS_ALBUM = 11;
    protected static final int MEDIATYPE_HIDE_DAYS_ALBUM = 12;
    protected static final int MEDIATYPE_LOCAL_ALL_IMAGE = 13;
    protected static final int MEDIATYPE_LOCAL_ALL_VIDEO = 14;
    protected static final int MEDIATYPE_LOCAL_ALL_ALBUMSET = 15;
    protected PathMatcher mMatcher;
    /**
     * Fixed at construction from the prefix; findPathByUri appends the event id to it, e.g. prefix
     * "memories" and id 42 give "/memories/daysalbum/42".
     */
    private final String mDaysAlbumPath;

    public MemoriesSource(GalleryApp application, String prefix) {
        super(prefix);
        mApplication = application;
        updateMatcher(prefix);

        mDaysAlbumPath = "/" + prefix + "/daysalbum";
    }

    private void updateMatcher(String prefix) {
        // Both authorities map to the days-album type; '#' matches a single numeric segment, so
        // "memories/42" matches but "memories/abc" does not.
        mUriMatcher.addURI("gallery-search",
                "memories/#", MEDIATYPE_DAYS_ALBUM);
        mUriMatcher.addURI("com.lge.cic.eden.provider",
                "EventInfo/#", MEDIATYPE_DAYS_ALBUM);
        // Segments matched by '*' can be read back as integers with getIntVar(0) after match,
        // which createMediaObject relies on for album and item ids.
        mMatcher = new PathMatcher();
        mMatcher.add("/" + prefix + "/image", MEDIATYPE_IMAGE_ALBUMSET);
        mMatcher.add("/" + prefix + "/video", MEDIATYPE_VIDEO_ALBUMSET);
        mMatcher.add("/" + prefix + "/all", MEDIATYPE_ALL_ALBUMSET);
        mMatcher.add("/" + prefix + "/image/*", MEDIATYPE_IMAGE_ALBUM);
        mMatcher.add("/" + prefix + "/video/*", MEDIATYPE_VIDEO_ALBUM);
        mMatcher.add("/" + prefix + "/all/*", MEDIATYPE_ALL_ALBUM);
        mMatcher.add("/" + prefix + "/daysalbum/*", MEDIATYPE_DAYS_ALBUM);
        mMatcher.add("/" + prefix + "/image/item/*", MEDIATYPE_IMAGE_ITEM);
        mMatcher.add("/" + prefix + "/video/item/*", MEDIATYPE_VIDEO_ITEM);
        mMatcher.add("/" + prefix + "/hide", MEDIATYPE_HIDE_ALBUMSET);
        mMatcher.add("/" + prefix + "/hide/*", MEDIATYPE_HIDE_ALBUM);
        mMatcher.add("/" + prefix + "/hidedays/*", MEDIATYPE_HIDE_DAYS_ALBUM);
        mMatcher.add("/" + prefix + "/local/allfiles/image", MEDIATYPE_LOCAL_ALL_IMAGE);
        mMatcher.add("/" + prefix + "/local/allfiles/video", MEDIATYPE_LOCAL_ALL_VIDEO);
        mMatcher.add("/" + prefix + "/local/allfiles", MEDIATYPE_LOCAL_ALL_ALBUMSET);
    }

    @Override
    public Path findPathByUri(Uri uri) {
        try {
            int type = mUriMatcher.match(uri);
            switch (type) {
                case MEDIATYPE_DAYS_ALBUM:
                    // parseId reads the last path segment and throws NumberFormatException if it
                    // is not a valid long, for example when it overflows; that case is logged
                    // below.
                    long eventId = ContentUris.parseId(uri);
                    return Path.fromString(mDaysAlbumPath + "/" + eventId);
                default:
            }

        } catch (NumberFormatException e) {
            Log.i(TAG, "uri: " + uri.toString());
        }

        // Reached for unmatched URIs and for ids that fail to parse.
        return null;
    }

    @Override
    public MediaObject createMediaObject(Path path) {
        int index = 0;
        MediaObject object = null;
        GalleryApp app = mApplication;
        Log.d(TAG, "createMediaObject path : " + path);
        // The album cases differ only in the MemoriesAlbum.Type passed on: image, video and all
        // albums share AllandHighlight, while hide, hidedays and daysalbum each get their own
        // type.
        switch (mMatcher.match(path)) {
            case MEDIATYPE_IMAGE_ALBUMSET:
            case MEDIATYPE_VIDEO_ALBUMSET:
            case MEDIATYPE_ALL_ALBUMSET:
                object = new MemoriesAlbumSet(path, app);
                break;
            case MEDIATYPE_ALL_ALBUM:
                index = mMatcher.getIntVar(0);
                object = createMemoriesAlbum(path, index, MemoriesAlbum.Type.AllandHighlight);
                break;
            case MEDIATYPE_IMAGE_ALBUM: {
                index = mMatcher.getIntVar(0);
                object = createMemoriesAlbum(path, index, MemoriesAlbum.Type.AllandHighlight);
                break;
            }
            case MEDIATYPE_HIDE_ALBUM:
                index = mMatcher.getIntVar(0);
                object = createMemoriesAlbum(path, index, MemoriesAlbum.Type.Hidden);
                break;
            case MEDIATYPE_HIDE_DAYS_ALBUM:
                index = mMatcher.getIntVar(0);
                object = createMemoriesAlbum(path, index, MemoriesAlbum.Type.HiddenDays);
                break;
            case MEDIATYPE_HIDE_ALBUMSET:
                // Hidden album sets use the three-argument constructor with true; the image, video
                // and all sets above use the two-argument one.
                object = new MemoriesAlbumSet(path, mApplication, true);
                break;
            case MEDIATYPE_VIDEO_ALBUM: {
                index = mMatcher.getIntVar(0);
                object = createMemoriesAlbum(path, index, MemoriesAlbum.Type.AllandHighlight);
                break;
            }
            case MEDIATYPE_DAYS_ALBUM: {
                index = mMatcher.getIntVar(0);
                object = createMemoriesAlbum(path, index, MemoriesAlbum.Type.Days);
                break;
            }
            case MEDIATYPE_IMAGE_ITEM:
                index = mMatcher.getIntVar(0);
                object = new MemoriesImage(path, mApplication, index);
                break;
            case MEDIATYPE_VIDEO_ITEM:
                index = mMatcher.getIntVar(0);
                object = new MemoriesVideo(path, mApplication, index);
                break;
            case MEDIATYPE_LOCAL_ALL_IMAGE:
                // 2, 4 and 6 are selectors understood only by getLocalAllfilesMemoriesAlbum, not
                // the MEDIATYPE codes.
                object = getLocalAllfilesMemoriesAlbum(2, path);
                break;
            case MEDIATYPE_LOCAL_ALL_VIDEO:
                object = getLocalAllfilesMemoriesAlbum(4, path);
                break;
            case MEDIATYPE_LOCAL_ALL_ALBUMSET:
                object = getLocalAllfilesMemoriesAlbum(6, path);
                break;
            default:
                // Any path no pattern matched ends here, so callers see an exception rather than
                // null.
                throw new RuntimeException("bad path: " + path);
        }
        return object;
    }

    /**
     * Returns the object the DataManager already caches for the path if there is one; otherwise
     * builds it from the selector: 2 gives an image-only album (true), 4 a video-only album
     * (false), 6 a unified album over both. Any other selector throws.
     */
    private MediaSet getLocalAllfilesMemoriesAlbum(int type, Path path) {
        MediaSet object = null;
        DataManager dm = mApplication.getDataManager();
        object = (MediaSet) dm.peekMediaObject(path);

        if (object != null)
            return object;

        switch (type) {
            case 2:
                object = new LocalAllFilesMemoriesAlbum(path, mApplication, true);
                break;
            case 4:
                object = new LocalAllFilesMemoriesAlbum(path, mApplication, false);
                break;
            case 6:
                Comparator<MediaItem> comp = DateTakenComparator.getInstance(mApplication
                        .getAndroidContext());
                // The sub-albums are fetched recursively by their own paths under the same prefix,
                // so cached image and video albums are reused instead of rebuilt each time.
                MediaSet imageSet = getLocalAllfilesMemoriesAlbum(2, Path
                        .fromString("/" + path.getPrefix() + "/local/allfiles/image"));
                MediaSet videoSet = getLocalAllfilesMemoriesAlbum(4, Path
                        .fromString("/" + path.getPrefix() + "/local/allfiles/video"));
                // Combines the image set then the video set, ordered by the date-taken comparator.
                object = new LocalAllFilesUnifiedMemoriesAlbum(mApplication, 0, path,
                        comp, new MediaSet[] {imageSet, videoSet}, null);
                break;
            default:
                throw new IllegalArgumentException(String.valueOf(type) + ", Path : " + path);
        }
        return object;
    }

    /**
     * The event album lives one level below the requested path: for "/memories/daysalbum/42" with
     * id 42, eventPath is "/memories/daysalbum/42/42". Event info is read before taking the lock.
     */
    private MediaObject createMemoriesAlbum(Path path, int id, MemoriesAlbum.Type memory) {
        MemoriesAlbum album;

        GalleryApp app = mApplication;
        DataManager dm = app.getDataManager();
        Path eventPath = Path.fromString(path.toString())
                .getChild(id);
        MemoriesConstants.EventAlbumInfo eventAlbumInfo =
                MemoriesAlbumSet.getEventAlbumInfo(app, eventPath, id, memory);

        // The peek and the create-or-update run while holding the Path.class monitor, so
        // concurrent calls through here are serialized. An existing album gets the freshly read
        // info in place instead of being replaced.
        synchronized (Path.class) {
            album = (MemoriesAlbum) dm.peekMediaObject(eventPath);
            if (album == null) {
                album = new MemoriesAlbum(eventPath, app, eventAlbumInfo, memory);
            } else {
                album.updateEventAlbumInfo(eventAlbumInfo);
            }
        }
        Comparator<MediaItem> comp = DateTakenComparator.getInstance(mApplication
                .getAndroidContext());

        // Each call returns a new merge album at the requested path that wraps the single event
        // album, sorted by date taken.
        return new MemoriesMergeAlbum(path, comp, new MediaSet[] {
                album
        });
    }

    @Override
    protected Path getImageItemPath() {
        return MemoriesImage.ITEM_PATH;
    }

    @Override
    protected Path getVideoItemPath() {
        return MemoriesVideo.ITEM_PATH;
    }

    @Override
    protected MediaItem[] getMediaItemsById(boolean isImage, ArrayList<Integer> ids) {
        // The isImage flag is not used; image and video ids alike are resolved by MemoriesAlbum.
        return MemoriesAlbum.getMediaItemById(mApplication, ids);
    }

    @Override
    public void resume() {
        Context context = mApplication.getAndroidContext();
        // Reads "selected-storage" from a private preferences file, defaulting to 512; only when
        // the stored value equals 67108864 does it send key 0 and register the observer. Any other
        // value does nothing.
        if (context.getSharedPreferences("com.android.gallery3d_preferences", 0)
                .getInt("selected-storage", 512) == 67108864) {
            MemoriesOperations.sendKey(context, 0);
            MemoriesOperations.registerObserver(context);
        }

    }
}
