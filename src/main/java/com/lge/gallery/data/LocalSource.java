/*
 * Turns gallery path strings into media objects and turns content URIs back into those paths, for
 * one storage prefix such as "local". The constructor fills two lookup tables: a PathMatcher for
 * gallery paths, keyed by the prefix plus a few fixed "/local/..." paths, and an Android
 * UriMatcher whose entries depend on the constructor used and the source type. createMediaObject
 * matches a path to an integer code and then builds an album set, an album, an image or video
 * item, or a merge album. Merge albums are assembled from child image and video sets fetched
 * through the DataManager. The captured path variables live in mMatcher, so helpers that read them
 * must run right after the match in createMediaObject. resume and pause acquire and release a
 * MediaStore provider client.
 */
package com.lge.gallery.data;

import android.content.ContentProviderClient;
import android.content.ContentUris;
import android.content.UriMatcher;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.lge.gallery.LGConfig;
import com.lge.gallery.appinterface.GalleryApp;
import com.lge.gallery.util.GalleryUtils;
import com.lge.gallery.util.GuestSetUtils;
import com.lge.gallery.util.TimestampConstants.DateFormat;

import java.util.ArrayList;
import java.util.Comparator;

class LocalSource extends AbstractSortedMediaSource {
    private static final String TAG = "LocalSource";
    public static final String KEY_BUCKET_ID = "bucketId";

    /**
     * These fixed paths are hardcoded under "/local" and do not use the prefix, so every instance
     * registers the same favorite, all-files, secure, single-video and collections entries
     * whatever prefix it was built with.
     */
    private static final String PATH_ALLALBUM = "/local/allfiles";
    private static final String PATH_ALLALBUM_IMAGE = "/local/allfiles/image";
    private static final String PATH_ALLALBUM_VIDEO = "/local/allfiles/video";
    private static final String PATH_FAVORITE = "/local/favorite";
    private static final String PATH_FAVORITE_IMAGE = "/local/favorite/image";
    private static final String PATH_FAVORITE_VIDEO = "/local/favorite/video";
    private static final String PATH_SECURE = "/local/secure";
    private static final String PATH_SINGLE_VIDEO = "/local/singlevideo/1";
    private static final String PATH_COLLECTIONS = "/local/collections";

    /**
     * Codes returned by mMatcher and mUriMatcher; each code has its own case label in
     * createMediaObject's switch, so two codes sharing a value would fail to compile, and a new
     * code needs a value not yet in use. The numbers are not contiguous and carry no order.
     */
    private static final int LOCAL_IMAGE_ALBUMSET = 0;
    private static final int LOCAL_VIDEO_ALBUMSET = 1;
    private static final int LOCAL_IMAGE_ALBUM = 2;
    private static final int LOCAL_VIDEO_ALBUM = 3;
    private static final int LOCAL_ALL_ALBUMSET = 6;
    private static final int LOCAL_ALL_ALBUM = 7;
    private static final int LOCAL_VIDEO_INDEX_ALBUMSET = 9;
    private static final int LOCAL_VIDEO_INDEX_ALBUM = 38;
    private static final int LOCAL_ALL_GUEST_MODE_ALBUM = 10;
    private static final int LOCAL_IMAGE_GUEST_MODE_ALBUM = 11;
    private static final int LOCAL_VIDEO_GUEST_MODE_ALBUM = 12;

    private static final int LOCAL_FAVORITE_ALL_ALBUM = 13;
    private static final int LOCAL_FAVORITE_IMAGE_ALBUM = 14;
    private static final int LOCAL_FAVORITE_VIDEO_ALBUM = 15;

    private static final int LOCAL_ALL_HIDE_ALBUMSET = 8;

    private static final int LOCAL_ALLFILES_ALL_ALBUM = 16;
    private static final int LOCAL_ALLFILES_IMAGE_ALBUM = 17;
    private static final int LOCAL_ALLFILES_VIDEO_ALBUM = 18;

    private static final int LOCAL_TIME_YEAR_IMAGE_ALBUMSET = 19;
    private static final int LOCAL_TIME_YEAR_VIDEO_ALBUMSET = 20;
    private static final int LOCAL_TIME_YEAR_ALL_ALBUMSET = 21;
    private static final int LOCAL_TIME_MONTH_IMAGE_ALBUMSET = 22;
    private static final int LOCAL_TIME_MONTH_VIDEO_ALBUMSET = 23;
    private static final int LOCAL_TIME_MONTH_ALL_ALBUMSET = 24;
    private static final int LOCAL_TIME_DAY_IMAGE_ALBUMSET = 25;
    private static final int LOCAL_TIME_DAY_VIDEO_ALBUMSET = 26;
    private static final int LOCAL_TIME_DAY_ALL_ALBUMSET = 27;
    private static final int LOCAL_TIME_YEAR_IMAGE_ALBUM = 28;
    private static final int LOCAL_TIME_YEAR_VIDEO_ALBUM = 29;
    private static final int LOCAL_TIME_YEAR_ALL_ALBUM = 30;
    private static final int LOCAL_TIME_MONTH_IMAGE_ALBUM = 31;
    private static final int LOCAL_TIME_MONTH_VIDEO_ALBUM = 32;
    private static final int LOCAL_TIME_MONTH_ALL_ALBUM = 33;
    private static final int LOCAL_TIME_DAY_IMAGE_ALBUM = 34;
    private static final int LOCAL_TIME_DAY_VIDEO_ALBUM = 35;
    private static final int LOCAL_TIME_DAY_ALL_ALBUM = 36;

    private static final int LOCAL_IMAGE_ITEM = 4;
    private static final int LOCAL_VIDEO_ITEM = 5;
    private static final int LOCAL_IMAGE_BURST_ITEM = 37;
    private static final int NO_MATCH = -1;
    /**
     * Used as bit flags in getMediaType: a parsed mediaTypes value is kept only if it shares a bit
     * with 1|4 (that is, 5), and getAlbumPath then maps exactly 1 to the image album and 4 to the
     * video album.
     */
    private static final int MEDIA_TYPE_IMAGE = 1;
    private static final int MEDIA_TYPE_VIDEO = 4;
    /**
     * Built with NO_MATCH, so match() returns -1 for an unregistered URI, which falls through to
     * the default branch of findPathByUri and yields null.
     */
    private final UriMatcher mUriMatcher = new UriMatcher(NO_MATCH);

    private static final int LOCAL_SECURE_ALL_ALBUMSET = 41;
    private static final int LOCAL_SINGLEGET_VIDEO = 42;

    private static final int LOCAL_COLLECTOINS_ALBUMSET = 43;
    private static final int LOCAL_COLLECTOINS_ALBUM = 44;

    /**
     * Set once in createMacther; match() also stores the wildcard values that getVar and getIntVar
     * read afterwards, so the captured values are shared state between createMediaObject and
     * createLocalMergeAlbum.
     */
    private PathMatcher mMatcher;
    private GalleryApp mApplication;
    /**
     * Non-null only between resume and pause; pause releases it.
     */
    private ContentProviderClient mClient;
    /**
     * Album and item roots under the prefix; findPathByUri, getAlbumPath and getDefaultSetOf
     * append a bucket or media id to these, e.g. prefix "local" and id 7 give "/local/all/7".
     */
    private final Path mPathAllAlbum;
    private final Path mPathImageAlbum;
    private final Path mPathVideoAlbum;
    private final Path mPathImageItem;
    private final Path mPathVideoItem;
    /**
     * Derived from the prefix by GalleryUtils; createMediaObject and the constructor compare it
     * with 5 and 7 to choose the album classes and the extra URI entries.
     */
    private final int mCurrentSourceType;
    private final String mPrefix;

    /**
     * Main constructor: builds the path table for the prefix, caches the root paths and the source
     * type, and registers MediaStore "locked" URIs only when the source type is 5. It adds no
     * plain media URIs; those come from the one-argument constructor.
     */
    public LocalSource(GalleryApp application, String prefix) {
        super(prefix);
        mApplication = application;
        // Must run before any createMediaObject call, since mMatcher is only assigned here.
        createMacther(prefix);
        mPathAllAlbum = Path.fromString("/" + prefix + "/all");
        mPathImageAlbum = Path.fromString("/" + prefix + "/image");
        mPathVideoAlbum = Path.fromString("/" + prefix + "/video");
        mPathImageItem = Path.fromString("/" + prefix + "/image/item");
        mPathVideoItem = Path.fromString("/" + prefix + "/video/item");
        mCurrentSourceType = GalleryUtils.getLocalSourceTypeFromPrefix(prefix);
        mPrefix = prefix;

        // Source type 5 is the locked source
        if (mCurrentSourceType == 5) {
            mUriMatcher.addURI(MediaStore.AUTHORITY,
                    "external/images/locked/#", LOCAL_IMAGE_ITEM);
            mUriMatcher.addURI(MediaStore.AUTHORITY,
                    "external/video/locked/#", LOCAL_VIDEO_ITEM);
            mUriMatcher.addURI(MediaStore.AUTHORITY,
                    "external/images/locked", LOCAL_IMAGE_ALBUM);
            mUriMatcher.addURI(MediaStore.AUTHORITY,
                    "external/video/locked", LOCAL_VIDEO_ALBUM);
        }
    }

    /**
     * Default source for the "local" prefix; it adds the MediaStore media URIs and the
     * "gallery-search" URIs to whatever the prefix constructor already registered.
     */
    public LocalSource(GalleryApp application) {
        this(application, "local");
        // "#" in UriMatcher matches one numeric segment, so "external/images/media/42" becomes
        // LOCAL_IMAGE_ITEM, while the same URI without an id matches LOCAL_IMAGE_ALBUM.
        mUriMatcher.addURI(MediaStore.AUTHORITY,
                "external/images/media/#", LOCAL_IMAGE_ITEM);
        mUriMatcher.addURI(MediaStore.AUTHORITY,
                "external/video/media/#", LOCAL_VIDEO_ITEM);

        mUriMatcher.addURI(MediaStore.AUTHORITY,
                "external/images/media", LOCAL_IMAGE_ALBUM);
        mUriMatcher.addURI(MediaStore.AUTHORITY,
                "external/video/media", LOCAL_VIDEO_ALBUM);

        // Search URIs reuse the album codes, so findPathByUri handles them with the same switch
        // branches as the MediaStore URIs. "*" accepts any text segment, which means a non-numeric
        // id reaches ContentUris.parseId and is caught there.
        mUriMatcher.addURI("gallery-search",
                "albums/images/#", LOCAL_IMAGE_ALBUM);
        mUriMatcher.addURI("gallery-search",
                "albums/*", LOCAL_ALL_ALBUM);
        mUriMatcher.addURI("gallery-search",
                "collections/*", LOCAL_COLLECTOINS_ALBUM);
    }

    /**
     * Registers every gallery path pattern with its code. Most patterns are prefixed with the
     * constructor's prefix, so "/sd/image/3" and "/local/image/3" map to the same code in their
     * own instances, while the fixed "/local" constants are added unprefixed. Patterns with "*"
     * capture a segment that createMediaObject later reads by position.
     */
    private void createMacther(String prefixPath) {
        mMatcher = new PathMatcher();
        mMatcher.add("/" + prefixPath + "/image", LOCAL_IMAGE_ALBUMSET);
        mMatcher.add("/" + prefixPath + "/video", LOCAL_VIDEO_ALBUMSET);
        mMatcher.add("/" + prefixPath + "/all", LOCAL_ALL_ALBUMSET);
        mMatcher.add("/" + prefixPath + "/videoindex", LOCAL_VIDEO_INDEX_ALBUMSET);
        mMatcher.add("/" + prefixPath + "/hide", LOCAL_ALL_HIDE_ALBUMSET);
        mMatcher.add("/" + prefixPath + "/image/*", LOCAL_IMAGE_ALBUM);
        mMatcher.add("/" + prefixPath + "/video/*", LOCAL_VIDEO_ALBUM);
        mMatcher.add("/" + prefixPath + "/all/*", LOCAL_ALL_ALBUM);
        // The burst pattern has one wildcard after the literal "burst", so its id is also read
        // with getIntVar(0), just as for a plain image item.
        mMatcher.add("/" + prefixPath + "/image/item/*", LOCAL_IMAGE_ITEM);
        mMatcher.add("/" + prefixPath + "/video/item/*", LOCAL_VIDEO_ITEM);
        mMatcher.add("/" + prefixPath + "/image/item/burst/*", LOCAL_IMAGE_BURST_ITEM);
        mMatcher.add("/" + prefixPath + "/videoindex/*", LOCAL_VIDEO_INDEX_ALBUM);
        mMatcher.add("/" + prefixPath + "/guestmode", LOCAL_ALL_GUEST_MODE_ALBUM);
        mMatcher.add("/" + prefixPath + "/guestmode/image",
                LOCAL_IMAGE_GUEST_MODE_ALBUM);
        mMatcher.add("/" + prefixPath + "/guestmode/video",
                LOCAL_VIDEO_GUEST_MODE_ALBUM);

        mMatcher.add(PATH_FAVORITE, LOCAL_FAVORITE_ALL_ALBUM);
        mMatcher.add(PATH_FAVORITE_IMAGE, LOCAL_FAVORITE_IMAGE_ALBUM);
        mMatcher.add(PATH_FAVORITE_VIDEO, LOCAL_FAVORITE_VIDEO_ALBUM);
        mMatcher.add(PATH_ALLALBUM, LOCAL_ALLFILES_ALL_ALBUM);
        mMatcher.add(PATH_ALLALBUM_IMAGE, LOCAL_ALLFILES_IMAGE_ALBUM);
        mMatcher.add(PATH_ALLALBUM_VIDEO, LOCAL_ALLFILES_VIDEO_ALBUM);

        mMatcher.add(PATH_SECURE, LOCAL_SECURE_ALL_ALBUMSET);
        mMatcher.add(PATH_SINGLE_VIDEO, LOCAL_SINGLEGET_VIDEO);
        mMatcher.add(PATH_COLLECTIONS, LOCAL_COLLECTOINS_ALBUMSET);

        // Time-based album patterns capture the period key as a string (read with getVar(0)). The
        // matching album-set patterns without the trailing "*" are registered below.
        mMatcher.add("/" + prefixPath + "/time/year/image/*", LOCAL_TIME_YEAR_IMAGE_ALBUM);
        mMatcher.add("/" + prefixPath + "/time/year/video/*", LOCAL_TIME_YEAR_VIDEO_ALBUM);
        mMatcher.add("/" + prefixPath + "/time/year/all/*", LOCAL_TIME_YEAR_ALL_ALBUM);

        mMatcher.add("/" + prefixPath + "/time/month/image/*", LOCAL_TIME_MONTH_IMAGE_ALBUM);
        mMatcher.add("/" + prefixPath + "/time/month/video/*", LOCAL_TIME_MONTH_VIDEO_ALBUM);
        mMatcher.add("/" + prefixPath + "/time/month/all/*", LOCAL_TIME_MONTH_ALL_ALBUM);

        mMatcher.add("/" + prefixPath + "/time/day/image/*", LOCAL_TIME_DAY_IMAGE_ALBUM);
        mMatcher.add("/" + prefixPath + "/time/day/video/*", LOCAL_TIME_DAY_VIDEO_ALBUM);
        mMatcher.add("/" + prefixPath + "/time/day/all/*", LOCAL_TIME_DAY_ALL_ALBUM);

        mMatcher.add("/" + prefixPath + "/time/year/all", LOCAL_TIME_YEAR_ALL_ALBUMSET);
        mMatcher.add("/" + prefixPath + "/time/year/image", LOCAL_TIME_YEAR_IMAGE_ALBUMSET);
        mMatcher.add("/" + prefixPath + "/time/year/video", LOCAL_TIME_YEAR_VIDEO_ALBUMSET);
        mMatcher.add("/" + prefixPath + "/time/month/all", LOCAL_TIME_MONTH_ALL_ALBUMSET);
        mMatcher.add("/" + prefixPath + "/time/month/image", LOCAL_TIME_MONTH_IMAGE_ALBUMSET);
        mMatcher.add("/" + prefixPath + "/time/month/video", LOCAL_TIME_MONTH_VIDEO_ALBUMSET);
        mMatcher.add("/" + prefixPath + "/time/day/all", LOCAL_TIME_DAY_ALL_ALBUMSET);
        mMatcher.add("/" + prefixPath + "/time/day/image", LOCAL_TIME_DAY_IMAGE_ALBUMSET);
        mMatcher.add("/" + prefixPath + "/time/day/video", LOCAL_TIME_DAY_VIDEO_ALBUMSET);

        // Two wildcards: the first is the media kind ("all", "image" or anything else) and the
        // second is the bucket id, read as getVar(0) and getIntVar(1) in createMediaObject.
        mMatcher.add("/local/collections/*/*", LOCAL_COLLECTOINS_ALBUM);
    }

    @Override
    public MediaObject createMediaObject(Path path) {
        MediaObject object = null;
        GalleryApp app = mApplication;
        int pathInt = mMatcher.match(path);
        switch (pathInt) {
            case LOCAL_IMAGE_ALBUMSET:
            case LOCAL_VIDEO_ALBUMSET:
            case LOCAL_ALL_ALBUMSET:
                object = new LocalAlbumSet(path, mApplication);
                break;
            case LOCAL_IMAGE_ALBUM: {
                // The bucket id is the first captured segment. The bucket name is looked up from
                // the content resolver before the album is built, and the same arguments go to the
                // locked, OTG or plain album class chosen by source type.
                int id = mMatcher.getIntVar(0);
                // Source type 5 is locked, 7 is OTG
                object = (mCurrentSourceType == 5)
                        ? new LocalLockedAlbum(path, app,
                                id, true, LocalAlbumUtils.getBucketName(
                                        app.getContentResolver(), id, path), null, -1)
                        : (mCurrentSourceType == 7)
                                ? new LocalOtgAlbum(path, app,
                                        id, true, LocalAlbumUtils.getBucketName(
                                                app.getContentResolver(), id, path), null, -1)
                                : new LocalAlbum(path, app,
                                        id, true, LocalAlbumUtils.getBucketName(
                                                app.getContentResolver(), id, path), null, -1);
                break;
            }
            // Same choice as the image branch, but passes false for the image flag so a video
            // album is built.
            case LOCAL_VIDEO_ALBUM: {
                int id = mMatcher.getIntVar(0);
                object = (mCurrentSourceType == 5)
                        ? new LocalLockedAlbum(path, app,
                                id, false, LocalAlbumUtils.getBucketName(
                                        app.getContentResolver(), id, path), null, -1)
                        : (mCurrentSourceType == 7)
                                ? new LocalOtgAlbum(path, app, id,
                                        false, LocalAlbumUtils.getBucketName(
                                                app.getContentResolver(), id, path), null, -1)
                                : new LocalAlbum(path, app,
                                    id, false, LocalAlbumUtils.getBucketName(
                                        app.getContentResolver(), id, path), null, -1);
                break;
            }
            case LOCAL_ALL_ALBUM: {
                int id = mMatcher.getIntVar(0);
                DataManager manager = app.getDataManager();
                // Builds "/<prefix>/image/<id>" and "/<prefix>/video/<id>", which this matcher
                // maps to LOCAL_IMAGE_ALBUM and LOCAL_VIDEO_ALBUM. The merged album therefore
                // combines both media kinds of one bucket, ordered by DateTakenComparator.
                String pathString = "/" + mPrefix + "/image";
                MediaSet imageSet = (MediaSet) manager.getMediaObject(Path
                        .fromString(pathString).getChild(id));
                pathString = "/" + mPrefix + "/video";
                MediaSet videoSet = (MediaSet) manager.getMediaObject(Path
                        .fromString(pathString).getChild(id));
                Comparator<MediaItem> comparator = DateTakenComparator
                        .getInstance(app.getAndroidContext());
                // For source type 5 a LocalMergeAlbum is used; every other type gets a
                // LocalUnifiedAlbum over the same two sets and comparator.
                object = (mCurrentSourceType == 5)
                        ? new LocalMergeAlbum(mApplication, id, path,
                                comparator, new MediaSet[] { imageSet, videoSet }, null)
                        : new LocalUnifiedAlbum(mApplication, id, path,
                                comparator, new MediaSet[] { imageSet, videoSet }, null);
                break;
            }
            case LOCAL_ALL_HIDE_ALBUMSET: {
                object = new LocalAlbumSet(path, mApplication, true, false);
                break;
            }
            case LOCAL_VIDEO_INDEX_ALBUMSET: {
                object = new LocalAlbumSet(path, mApplication, false, true);
                break;
            }
            case LOCAL_IMAGE_ITEM:
            case LOCAL_IMAGE_BURST_ITEM: {
                // The lookup takes a list of ids, so the single id is wrapped. The burst flag is
                // true only when the burst pattern matched.
                ArrayList<Integer> mediaIds = new ArrayList<Integer>(1);
                mediaIds.add(mMatcher.getIntVar(0));
                MediaItem[] items =
                        getMediaItemsById(true, pathInt == LOCAL_IMAGE_BURST_ITEM, mediaIds);
                // object is set first, and then the branch throws for a null or empty result, so
                // on return object is always items[0]. A missing row surfaces as RuntimeException
                // rather than a null object.
                object = items != null && items.length != 0
                        ? items[0] : null;
                if (items == null || items.length == 0) {
                    throw new RuntimeException("bad path for local image : " + path);
                }
                break;
            }
            case LOCAL_VIDEO_ITEM:
                // Unlike images, a video item is built directly from the id without querying
                // first, so no existence check happens here.
                object = new LocalVideo(path, mApplication, mMatcher.getIntVar(0));
                break;
            // Guest mode merges internal (false) and external (true) guest buckets for both media
            // kinds into one album with id 0. Each set comes from getGuestMediaSet, which resolves
            // a per-storage bucket id.
            case LOCAL_ALL_GUEST_MODE_ALBUM: {
                Comparator<MediaItem> comparator = DateTakenComparator.getInstance(app
                        .getAndroidContext());
                object = new LocalMergeAlbum(mApplication, 0, path,
                        comparator, new MediaSet[] {
                                getGuestMediaSet(app, "/image", false),
                                getGuestMediaSet(app, "/video", false),
                                getGuestMediaSet(app, "/image", true),
                                getGuestMediaSet(app, "/video", true) }, null);
                break;
            }
            case LOCAL_IMAGE_GUEST_MODE_ALBUM: {
                Comparator<MediaItem> comparator = DateTakenComparator
                        .getInstance(app.getAndroidContext());
                object = new LocalMergeAlbum(mApplication, 0, path,
                        comparator, new MediaSet[] {
                                getGuestMediaSet(app, "/image", false),
                                getGuestMediaSet(app, "/image", true) }, null);
                break;
            }
            case LOCAL_VIDEO_GUEST_MODE_ALBUM: {
                Comparator<MediaItem> comparator = DateTakenComparator
                        .getInstance(app.getAndroidContext());
                object = new LocalMergeAlbum(mApplication, 0, path,
                        comparator, new MediaSet[] {
                                getGuestMediaSet(app, "/video", false),
                                getGuestMediaSet(app, "/video", true) }, null);
                break;
            }
            // Passes the favorite image and video paths. createLocalMergeAlbum has no case for
            // this code, so its default branch builds a plain LocalMergeAlbum.
            case LOCAL_FAVORITE_ALL_ALBUM: {
                object = createLocalMergeAlbum(app, path, Path.fromString(PATH_FAVORITE_IMAGE),
                        Path.fromString(PATH_FAVORITE_VIDEO), pathInt);
                break;
            }
            case LOCAL_FAVORITE_IMAGE_ALBUM:
                object = new LocalFavoriteAlbum(path, app, true);
                break;
            case LOCAL_FAVORITE_VIDEO_ALBUM:
                object = new LocalFavoriteAlbum(path, app, false);
                break;
            // This code has its own case in createLocalMergeAlbum, which builds a
            // LocalAllFilesUnifiedAlbum instead of the plain merge album.
            case LOCAL_ALLFILES_ALL_ALBUM: {
                object = createLocalMergeAlbum(app, path, Path.fromString(PATH_ALLALBUM_IMAGE),
                        Path.fromString(PATH_ALLALBUM_VIDEO), pathInt);
                break;
            }
            case LOCAL_ALLFILES_IMAGE_ALBUM:
                object = new LocalAllFilesAlbum(path, app, true);
                break;
            case LOCAL_ALLFILES_VIDEO_ALBUM:
                object = new LocalAllFilesAlbum(path, app, false);
                break;
            // The all, image and video variants share one constructor call; the only thing that
            // tells them apart is the path passed in, so LocalTimeBasedAlbumSet must read the
            // media kind from it.
            case LOCAL_TIME_YEAR_ALL_ALBUMSET:
            case LOCAL_TIME_YEAR_VIDEO_ALBUMSET:
            case LOCAL_TIME_YEAR_IMAGE_ALBUMSET:
                object = new LocalTimeBasedAlbumSet(path, app, DateFormat.YEAR);
                break;
            case LOCAL_TIME_MONTH_ALL_ALBUMSET:
            case LOCAL_TIME_MONTH_IMAGE_ALBUMSET:
            case LOCAL_TIME_MONTH_VIDEO_ALBUMSET:
                object = new LocalTimeBasedAlbumSet(path, app, DateFormat.MONTH);
                break;
            case LOCAL_TIME_DAY_ALL_ALBUMSET:
            case LOCAL_TIME_DAY_IMAGE_ALBUMSET:
            case LOCAL_TIME_DAY_VIDEO_ALBUMSET:
                object = new LocalTimeBasedAlbumSet(path, app, DateFormat.DAY);
                break;
            case LOCAL_TIME_YEAR_IMAGE_ALBUM: {
                // The time key stays a string, because the set is filtered by period at the chosen
                // DateFormat granularity rather than by bucket id.
                String timeVar = mMatcher.getVar(0);
                object = new LocalTimeBasedAlbum(path, app, true,
                        timeVar, DateFormat.YEAR);
                break;
            }
            case LOCAL_TIME_YEAR_VIDEO_ALBUM: {
                String timeVar = mMatcher.getVar(0);
                object = new LocalTimeBasedAlbum(path, app, false,
                        timeVar, DateFormat.YEAR);
                break;
            }
            // Builds "/<prefix>/time/year/image/<key>" and the video equivalent with the same key,
            // so both halves cover the same period. createLocalMergeAlbum then reads the key again
            // from mMatcher to build the time-based merge album.
            case LOCAL_TIME_YEAR_ALL_ALBUM: {
                String timeVar = mMatcher.getVar(0);
                object = createLocalMergeAlbum(app, path,
                        Path.fromString("/" + mPrefix + "/time/year/image").getChild(timeVar),
                        Path.fromString("/" + mPrefix + "/time/year/video").getChild(timeVar),
                        pathInt);
                break;
            }
            case LOCAL_TIME_MONTH_IMAGE_ALBUM: {
                String timeVar = mMatcher.getVar(0);
                object = new LocalTimeBasedAlbum(path, app, true,
                            timeVar, DateFormat.MONTH);
                break;
            }
            case LOCAL_TIME_MONTH_VIDEO_ALBUM: {
                String timeVar = mMatcher.getVar(0);
                object = new LocalTimeBasedAlbum(path, app, false,
                        timeVar, DateFormat.MONTH);
                break;
            }
            case LOCAL_TIME_MONTH_ALL_ALBUM: {
                String timeVar = mMatcher.getVar(0);
                object = createLocalMergeAlbum(app, path,
                        Path.fromString("/" + mPrefix + "/time/month/image").getChild(timeVar),
                        Path.fromString("/" + mPrefix + "/time/month/video").getChild(timeVar),
                                pathInt);
                break;
            }
            case LOCAL_TIME_DAY_IMAGE_ALBUM: {
                String timeVar = mMatcher.getVar(0);
                object = new LocalTimeBasedAlbum(path, app, true,
                        timeVar, DateFormat.DAY);
                break;
            }
            case LOCAL_TIME_DAY_VIDEO_ALBUM: {
                String timeVar = mMatcher.getVar(0);
                object = new LocalTimeBasedAlbum(path, app, false,
                        timeVar, DateFormat.DAY);
                break;
            }
            case LOCAL_TIME_DAY_ALL_ALBUM: {
                String timeVar = mMatcher.getVar(0);
                object = createLocalMergeAlbum(app, path,
                        Path.fromString("/" + mPrefix + "/time/day/image").getChild(timeVar),
                        Path.fromString("/" + mPrefix + "/time/day/video").getChild(timeVar),
                                pathInt);
                break;
            }
            // Same bucket-id and bucket-name lookup as an image album, but this always builds a
            // LocalVideoAlbum, whatever the source type.
            case LOCAL_VIDEO_INDEX_ALBUM: {
                int id = mMatcher.getIntVar(0);
                object = new LocalVideoAlbum(path, app, id,
                        LocalAlbumUtils.getBucketName(app.getContentResolver(), id, path),
                                null, -1);
                break;
            }
            // The secure and single-video patterns are exact fixed paths, so building the objects
            // from the constants gives the same path that was matched.
            case LOCAL_SECURE_ALL_ALBUMSET:
                object = new FilterSecureSet(Path.fromString(PATH_SECURE), mApplication);
                break;
            case LOCAL_SINGLEGET_VIDEO: {
                object = new VideoSingleSet(Path.fromString(PATH_SINGLE_VIDEO), mApplication);
                break;
            }
            case LOCAL_COLLECTOINS_ALBUMSET: {
                object = new LocalAlbumSet(path, mApplication, false, false,
                        LGConfig.Feature.FEATURE_COLLECTIONS);
                break;
            }
            // For "/local/collections/image/5", mediaStr is "image" and bucketId is 5.
            case LOCAL_COLLECTOINS_ALBUM: {
                String mediaStr = mMatcher.getVar(0);
                int bucketId = mMatcher.getIntVar(1);
                object = createCollectionAlbum(app, path, mediaStr, bucketId);
                break;
            }
            // Any path without a registered code ends here; callers get an exception, never a null
            // object from an unmatched path.
            default:
                throw new RuntimeException("bad path: " + path);
        }
        return object;
    }

    /**
     * For "all", merges "/local/collections/image/<id>" and "/local/collections/video/<id>". Those
     * paths match the same two-wildcard pattern with kinds "image" and "video", so each comes back
     * through createMediaObject into the else branch. Any other kind builds a single collection
     * album whose image flag is true only for "image". For example, "video" gives false, and so
     * does an unexpected word.
     */
    private MediaSet createCollectionAlbum(GalleryApp app, Path path, String mediaStr,
            int bucketId) {
        MediaSet obj = null;

        if ("all".equals(mediaStr)) {
            DataManager manager = app.getDataManager();
            // Collection paths use the fixed "/local" root, not mPrefix.
            String pathString = "/local/collections/image";
            MediaSet imageSet = (MediaSet) manager.getMediaObject(Path
                    .fromString(pathString).getChild(bucketId));
            pathString = "/local/collections/video";
            MediaSet videoSet = (MediaSet) manager.getMediaObject(Path
                    .fromString(pathString).getChild(bucketId));
            Comparator<MediaItem> comparator = DateTakenComparator
                    .getInstance(app.getAndroidContext());

            obj = new CollectionUnifiedAlbum(mApplication, bucketId, path,
                    comparator, new MediaSet[] {imageSet, videoSet}, null);
        } else {
            obj = new CollectionLocalAlbum(path, app, bucketId,
                    "image".equals(mediaStr),
                    LocalAlbumUtils.getCollectionName(app.getAndroidContext(), bucketId), null, -1);
        }
        return obj;
    }

    /**
     * Resolves a guest bucket under this prefix. For example, type "/video" and the internal
     * bucket id b give "/<prefix>/video/b", which mMatcher maps to LOCAL_VIDEO_ALBUM.
     */
    private MediaSet getGuestMediaSet(GalleryApp app, String type, boolean isExternal) {
        DataManager manager = app.getDataManager();
        String pathString = "/" + mPrefix + type;
        int id = GuestSetUtils.getGuestModeBucketId(mApplication.getAndroidContext(),
                isExternal);
        return (MediaSet) manager.getMediaObject(Path.fromString(pathString)
                .getChild(id));
    }

    /**
     * Fetches both child sets from the DataManager and wraps them with the date-taken comparator
     * in the merge class chosen by pathInt. The time-based cases read mMatcher.getVar(0), so this
     * must only be called from createMediaObject right after the match that captured the time key.
     */
    private MediaSet createLocalMergeAlbum(GalleryApp app, Path path,
            Path imagePath, Path videoPath, int pathInt) {
        DataManager manager = app.getDataManager();
        MediaSet imageSet = (MediaSet) manager.getMediaObject(imagePath);
        MediaSet videoSet = (MediaSet) manager.getMediaObject(videoPath);
        Comparator<MediaItem> comparator = DateTakenComparator
                .getInstance(app.getAndroidContext());
        LocalMergeAlbum mergeAlbum;
        switch (pathInt) {
            case LOCAL_TIME_DAY_ALL_ALBUM: {
                mergeAlbum = new LocalTimeBasedMergeAlbum(mApplication, 0, path,
                    comparator, new MediaSet[] { imageSet, videoSet }, mMatcher.getVar(0),
                        DateFormat.DAY);
                break;
            }
            case LOCAL_TIME_MONTH_ALL_ALBUM: {
                mergeAlbum = new LocalTimeBasedMergeAlbum(mApplication, 0, path,
                        comparator, new MediaSet[] { imageSet, videoSet }, mMatcher.getVar(0),
                            DateFormat.MONTH);
                break;
            }
            case LOCAL_TIME_YEAR_ALL_ALBUM: {
                mergeAlbum = new LocalTimeBasedMergeAlbum(mApplication, 0, path,
                        comparator, new MediaSet[] { imageSet, videoSet }, mMatcher.getVar(0),
                            DateFormat.YEAR);
                break;
            }
            case LOCAL_ALLFILES_ALL_ALBUM: {
                mergeAlbum = new LocalAllFilesUnifiedAlbum(mApplication, 0, path,
                    comparator, new MediaSet[] {imageSet, videoSet}, null);
                break;
            }
            // Favorites and any other caller code fall back to a plain LocalMergeAlbum with id 0.
            default: {
                mergeAlbum = new LocalMergeAlbum(mApplication, 0, path,
                    comparator, new MediaSet[] {imageSet, videoSet}, null);
                break;
            }
        }

        return mergeAlbum;
    }

    /**
     * Returns defaultType when type is null or not an integer. Otherwise it returns the parsed
     * value only if it shares a bit with image or video. For example, "4" gives 4, "5" gives 5
     * (which getAlbumPath treats as all), "2" gives the default because 2 & 5 is 0, and "abc" logs
     * a warning and gives the default.
     */
    private static int getMediaType(String type, int defaultType) {
        if (type == null) {
            return defaultType;
        }
        try {
            int result = Integer.parseInt(type);
            if ((result & (MEDIA_TYPE_IMAGE | MEDIA_TYPE_VIDEO)) != 0) {
                defaultType = result;
            }
        } catch (NumberFormatException e) {
            Log.w(TAG, "invalid type: " + type, e);
        }
        return defaultType;
    }

    /**
     * The bucketId query parameter is required. If it is missing or non-numeric, Integer.parseInt
     * throws NumberFormatException (a null string also throws it) and the method returns null. The
     * media type then picks the root; for example, mediaTypes=4 and bucketId=9 give
     * "/<prefix>/video/9", and any value other than 1 or 4 gives the all album.
     */
    private Path getAlbumPath(Uri uri, int typeBits) {
        int  mediaType = getMediaType(
                uri.getQueryParameter("mediaTypes"), typeBits);
        int id;
        String idString =  uri.getQueryParameter("bucketId");
        try {
            id = Integer.parseInt(idString);
        } catch (NumberFormatException e) {
            Log.w(TAG, "invalid bucket id: " + idString, e);
            return null;
        }
        switch (mediaType) {
            case MEDIA_TYPE_IMAGE:
                return mPathImageAlbum.getChild(id);
            case MEDIA_TYPE_VIDEO:
                return mPathVideoAlbum.getChild(id);
            default:
                return mPathAllAlbum.getChild(id);
        }
    }

    @Override
    public Path findPathByUri(Uri uri) {
        try {
            switch (mUriMatcher.match(uri)) {
                case LOCAL_IMAGE_ALBUM:
                    return getAlbumPath(uri, MEDIA_TYPE_IMAGE);
                case LOCAL_VIDEO_ALBUM:
                    return getAlbumPath(uri, MEDIA_TYPE_VIDEO);
                case LOCAL_IMAGE_ITEM: {
                    long id = ContentUris.parseId(uri);
                    // A negative id is rejected. For example, "external/images/media/42" gives
                    // "/<prefix>/image/item/42".
                    return (id >= 0) ? mPathImageItem.getChild(id) : null;
                }
                case LOCAL_VIDEO_ITEM: {
                    long id = ContentUris.parseId(uri);
                    return (id >= 0) ? mPathVideoItem.getChild(id) : null;
                }
                case LOCAL_ALL_ALBUM: {
                    long id = ContentUris.parseId(uri);
                    return mPathAllAlbum.getChild(id);
                }
                case LOCAL_COLLECTOINS_ALBUM: {
                    long id = ContentUris.parseId(uri);
                    return Path.fromString(PATH_COLLECTIONS + "/" + "all"
                            + "/" + id);
                }
                default:
                    break;
            }
        } catch (NumberFormatException e) {
            // Invalid ID.
            Log.w(TAG, "uri: " + uri.toString(), e);
        }
        return null;
    }

    @Override
    public Path getDefaultSetOf(Path item) {
        GalleryApp app = mApplication;
        MediaObject object = app.getDataManager().getMediaObject(item);
        if (object instanceof LocalMediaItem) {
            // Different bucket id may have the same name, so we use bucket id
            // here.
            int bucketId = ((LocalMediaItem) object).getBucketId();
            return mPathAllAlbum.getChild(String.valueOf(bucketId));
        }
        return null;
    }

    @Override
    protected Path getImageItemPath() {
        return mPathImageItem;
    }

    @Override
    protected Path getVideoItemPath() {
        return mPathVideoItem;
    }

    /**
     * The inherited entry point never asks for burst items; only the image-item branch of
     * createMediaObject passes the burst flag through the private overload.
     */
    @Override
    protected MediaItem[] getMediaItemsById(boolean isImage,
            ArrayList<Integer> ids) {
        return getMediaItemsById(isImage, false, ids);
    }

    /**
     * Delegates to LocalAlbum with this source's prefix, so the returned items belong to the same
     * prefix's paths.
     */
    private MediaItem[] getMediaItemsById(boolean isImage,
            boolean isBurst, ArrayList<Integer> ids) {
        return LocalAlbum.getMediaItemById(isBurst,
                mPrefix, mApplication, isImage, ids);
    }

    @Override
    public void resume() {
        mClient = mApplication.getContentResolver()
                .acquireContentProviderClient(MediaStore.AUTHORITY);
    }

    @Override
    public void pause() {
        if (mClient != null) {
            mClient.release();
            mClient = null;
        }
    }

    @Override
    public int getSourceType() {
        return mCurrentSourceType;
    }
}
