/*
 * Keeps MediaStore-style rows in an in-memory SQLite database that mHelper opens in onCreate, so
 * onCreate must run before any other call. Each call matches the URI to a code, then targetOf
 * turns it into a Target (table, the URI's own condition, media type), and whereOf appends the
 * caller's selection. Inserts and updates of file rows first move the XMP columns out with
 * takeXmpValues and let fillFromFile derive the rest from _data. They then write the XMP row
 * through saveXmp inside the same transaction. Updates and deletes read the picked ids and media
 * types with selectRows before changing anything, and use them to write or remove XMP rows and to
 * choose the URIs to notify.
 */
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.lge.lgdrm.DrmManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the device's media provider (authority "media", package
 * com.android.providers.media), which the app reads and writes through MediaStore URIs. It keeps
 * the rows of the external volume in an SQLite database: one files table with the standard
 * MediaStore columns and the columns only this device's provider has (is_protected, burst_id,
 * camera_mode, is_favorite, is_lock, storage_type), seen through these URIs:
 * <ul>
 * <li>content://media/external/file[/#]: every row;
 * <li>content://media/external/images/media[/#], .../video/media[/#], .../audio/media[/#]: the
 * rows of that media type;
 * <li>content://media/external/images/locked[/#], .../video/locked[/#]: the locked (is_lock = 1)
 * images and videos;
 * <li>content://media/external/images/xmp, .../video/xmp: the 360-degree (XMP) metadata of an
 * image or video, by image_id or video_id;
 * <li>content://media/none/media_scanner: the volume being scanned (none: this provider does not
 * scan).
 * </ul>
 * Queries take the selection inside parentheses, as the device's provider does, so a selection
 * may close them early to add GROUP BY and HAVING clauses; the "limit" query parameter limits the
 * rows ("count" or "offset,count"). Like the device's provider, an insert or update that names a
 * file fills in the columns that follow from it (bucket, names, mime and media type, size, dates,
 * storage, protection), XMP columns given with an image or video go to its XMP row, a delete also
 * deletes the rows' files, and every change is announced on the URIs of the rows it touched.
 * Register it with {@code Robolectric.setupContentProvider(MediaProvider.class, "media")}.
 */
public class MediaProvider extends ContentProvider {
    private static final String AUTHORITY = "media";
    private static final String VOLUME = "external";

    private static final int FILES = 1;
    private static final int FILES_ID = 2;
    private static final int IMAGES = 3;
    private static final int IMAGES_ID = 4;
    private static final int VIDEO = 5;
    private static final int VIDEO_ID = 6;
    private static final int AUDIO = 7;
    private static final int AUDIO_ID = 8;
    private static final int IMAGES_LOCKED = 9;
    private static final int IMAGES_LOCKED_ID = 10;
    private static final int VIDEO_LOCKED = 11;
    private static final int VIDEO_LOCKED_ID = 12;
    private static final int IMAGES_XMP = 13;
    private static final int VIDEO_XMP = 14;
    private static final int MEDIA_SCANNER = 15;

    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URI_MATCHER.addURI(AUTHORITY, VOLUME + "/file", FILES);
        URI_MATCHER.addURI(AUTHORITY, VOLUME + "/file/#", FILES_ID);
        URI_MATCHER.addURI(AUTHORITY, VOLUME + "/images/media", IMAGES);
        URI_MATCHER.addURI(AUTHORITY, VOLUME + "/images/media/#", IMAGES_ID);
        URI_MATCHER.addURI(AUTHORITY, VOLUME + "/video/media", VIDEO);
        URI_MATCHER.addURI(AUTHORITY, VOLUME + "/video/media/#", VIDEO_ID);
        URI_MATCHER.addURI(AUTHORITY, VOLUME + "/audio/media", AUDIO);
        URI_MATCHER.addURI(AUTHORITY, VOLUME + "/audio/media/#", AUDIO_ID);
        URI_MATCHER.addURI(AUTHORITY, VOLUME + "/images/locked", IMAGES_LOCKED);
        URI_MATCHER.addURI(AUTHORITY, VOLUME + "/images/locked/#", IMAGES_LOCKED_ID);
        URI_MATCHER.addURI(AUTHORITY, VOLUME + "/video/locked", VIDEO_LOCKED);
        URI_MATCHER.addURI(AUTHORITY, VOLUME + "/video/locked/#", VIDEO_LOCKED_ID);
        URI_MATCHER.addURI(AUTHORITY, VOLUME + "/images/xmp", IMAGES_XMP);
        URI_MATCHER.addURI(AUTHORITY, VOLUME + "/video/xmp", VIDEO_XMP);
        URI_MATCHER.addURI(AUTHORITY, "none/media_scanner", MEDIA_SCANNER);
    }

    // media_type values of MediaStore.Files.FileColumns
    private static final int MEDIA_TYPE_NONE = 0;
    private static final int MEDIA_TYPE_IMAGE = 1;
    private static final int MEDIA_TYPE_AUDIO = 2;
    private static final int MEDIA_TYPE_VIDEO = 3;

    // storage_type of the primary external storage and of other (removable) storages
    private static final int STORAGE_TYPE_PRIMARY = 0x00010001;
    private static final int STORAGE_TYPE_EXTERNAL = 0x00020001;

    // is_protected: not protected, LG DRM, DMB broadcast recording
    private static final int PROTECTION_NONE = 0;
    private static final int PROTECTION_LG_DRM = 1;
    private static final int PROTECTION_DMB = 2;

    // DRM type of a file in the locked form of the file lock
    private static final int DRM_TYPE_FILE_LOCKED = 0x91;

    private static final String TABLE_FILES = "files";
    private static final String TABLE_IMAGE_XMP = "image_xmp";
    private static final String TABLE_VIDEO_XMP = "video_xmp";

    private static final String[][] FILES_COLUMNS = {
            {"_data", "TEXT"}, {"_size", "INTEGER"}, {"format", "INTEGER"},
            {"parent", "INTEGER"}, {"date_added", "INTEGER"}, {"date_modified", "INTEGER"},
            {"mime_type", "TEXT"}, {"title", "TEXT"}, {"description", "TEXT"},
            {"_display_name", "TEXT"}, {"picasa_id", "TEXT"}, {"orientation", "INTEGER"},
            {"latitude", "DOUBLE"}, {"longitude", "DOUBLE"}, {"datetaken", "INTEGER"},
            {"mini_thumb_magic", "INTEGER"}, {"bucket_id", "INTEGER"},
            {"bucket_display_name", "TEXT"}, {"isprivate", "INTEGER"}, {"title_key", "TEXT"},
            {"artist_id", "INTEGER"}, {"album_id", "INTEGER"}, {"composer", "TEXT"},
            {"track", "INTEGER"}, {"year", "INTEGER"}, {"is_ringtone", "INTEGER"},
            {"is_music", "INTEGER"}, {"is_alarm", "INTEGER"}, {"is_notification", "INTEGER"},
            {"is_podcast", "INTEGER"}, {"album_artist", "TEXT"}, {"duration", "INTEGER"},
            {"bookmark", "INTEGER"}, {"artist", "TEXT"}, {"album", "TEXT"},
            {"resolution", "TEXT"}, {"tags", "TEXT"}, {"category", "TEXT"},
            {"language", "TEXT"}, {"mini_thumb_data", "TEXT"}, {"name", "TEXT"},
            {"media_type", "INTEGER DEFAULT 0"}, {"storage_id", "INTEGER"},
            {"is_drm", "INTEGER DEFAULT 0"}, {"width", "INTEGER"}, {"height", "INTEGER"},
            // columns of this device's provider
            {"is_protected", "INTEGER DEFAULT 0"}, {"burst_id", "TEXT"},
            {"camera_mode", "INTEGER DEFAULT 0"}, {"is_favorite", "INTEGER DEFAULT 0"},
            {"is_lock", "INTEGER DEFAULT 0"}, {"storage_type", "INTEGER"},
    };

    private static final String[] XMP_COLUMNS = {
            "projection_type", "full_pano_width_pixels", "full_pano_height_pixels",
            "cropped_area_image_width_pixels", "cropped_area_image_height_pixels",
            "cropped_area_left_pixels", "cropped_area_top_pixels",
    };

    private DatabaseHelper mHelper;

    private static final class DatabaseHelper extends SQLiteOpenHelper {
        /**
         * The device's provider keeps its database in a file, so its rows outlive the process;
         * rows here are lost whenever the provider is created again.
         */
        DatabaseHelper(Context context) {
            // An in-memory database: its rows live as long as the provider.
            super(context, null, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            StringBuilder sql = new StringBuilder("CREATE TABLE " + TABLE_FILES
                    + " (_id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (String[] column : FILES_COLUMNS) {
                sql.append(", ").append(column[0]).append(' ').append(column[1]);
            }
            db.execSQL(sql.append(')').toString());
            db.execSQL(xmpTableSql(TABLE_IMAGE_XMP, "image_id"));
            db.execSQL(xmpTableSql(TABLE_VIDEO_XMP, "video_id"));
        }

        private static String xmpTableSql(String table, String idColumn) {
            StringBuilder sql = new StringBuilder("CREATE TABLE " + table
                    + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + idColumn
                    + " INTEGER UNIQUE");
            for (String column : XMP_COLUMNS) {
                sql.append(", ").append(column).append(column.equals("projection_type")
                        ? " TEXT" : " INTEGER");
            }
            return sql.append(')').toString();
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /**
     * The rows a URI stands for: a table and the condition that picks them out of it.
     */
    private static final class Target {
        final String mTable;
        final String mWhere;
        final int mMediaType;

        Target(String table, String where, int mediaType) {
            mTable = table;
            mWhere = where;
            mMediaType = mediaType;
        }
    }

    @Override
    public boolean onCreate() {
        mHelper = new DatabaseHelper(getContext());
        return true;
    }

    private static Target targetOf(Uri uri, int match) {
        String id = null;
        switch (match) {
            case FILES_ID:
            case IMAGES_ID:
            case VIDEO_ID:
            case AUDIO_ID:
            case IMAGES_LOCKED_ID:
            case VIDEO_LOCKED_ID:
                id = "_id = " + ContentUris.parseId(uri);
                break;
            default:
                break;
        }
        switch (match) {
            case FILES:
            case FILES_ID:
                return new Target(TABLE_FILES, id, -1);
            case IMAGES:
            case IMAGES_ID:
                return new Target(TABLE_FILES, and("media_type = " + MEDIA_TYPE_IMAGE, id),
                        MEDIA_TYPE_IMAGE);
            case VIDEO:
            case VIDEO_ID:
                return new Target(TABLE_FILES, and("media_type = " + MEDIA_TYPE_VIDEO, id),
                        MEDIA_TYPE_VIDEO);
            case AUDIO:
            case AUDIO_ID:
                return new Target(TABLE_FILES, and("media_type = " + MEDIA_TYPE_AUDIO, id),
                        MEDIA_TYPE_AUDIO);
            case IMAGES_LOCKED:
            case IMAGES_LOCKED_ID:
                return new Target(TABLE_FILES, and("media_type = " + MEDIA_TYPE_IMAGE
                        + " AND is_lock = 1", id), MEDIA_TYPE_IMAGE);
            case VIDEO_LOCKED:
            case VIDEO_LOCKED_ID:
                return new Target(TABLE_FILES, and("media_type = " + MEDIA_TYPE_VIDEO
                        + " AND is_lock = 1", id), MEDIA_TYPE_VIDEO);
            case IMAGES_XMP:
                return new Target(TABLE_IMAGE_XMP, null, -1);
            case VIDEO_XMP:
                return new Target(TABLE_VIDEO_XMP, null, -1);
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    private static String and(String first, String second) {
        if (TextUtils.isEmpty(first)) {
            return second;
        }
        return TextUtils.isEmpty(second) ? first : first + " AND " + second;
    }

    /**
     * The URI's own condition followed by the caller's selection in parentheses; a selection
     * that closes the parenthesis early carries on the statement after its WHERE clause.
     */
    private static String whereOf(Target target, String selection) {
        String where = TextUtils.isEmpty(selection) ? null : "(" + selection + ")";
        return and(target.mWhere, where);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        int match = URI_MATCHER.match(uri);
        if (match == MEDIA_SCANNER) {
            return new MatrixCursor(new String[] {"volume"});
        }
        Target target = targetOf(uri, match);
        Cursor cursor = mHelper.getReadableDatabase().query(target.mTable, projection,
                whereOf(target, selection), selectionArgs, null, null, sortOrder,
                uri.getQueryParameter("limit"));
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        int match = URI_MATCHER.match(uri);
        switch (match) {
            case IMAGES:
            case IMAGES_LOCKED:
                return "vnd.android.cursor.dir/image";
            case VIDEO:
            case VIDEO_LOCKED:
                return "vnd.android.cursor.dir/video";
            case AUDIO:
                return "vnd.android.cursor.dir/audio";
            case FILES:
                return "vnd.android.cursor.dir/file";
            case FILES_ID:
            case IMAGES_ID:
            case VIDEO_ID:
            case AUDIO_ID:
            case IMAGES_LOCKED_ID:
            case VIDEO_LOCKED_ID:
                return readString(uri, match, "mime_type");
            default:
                return null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = URI_MATCHER.match(uri);
        Target target = targetOf(uri, match);
        SQLiteDatabase db = mHelper.getWritableDatabase();
        if (match == IMAGES_XMP || match == VIDEO_XMP) {
            long rowId = db.insert(target.mTable, null, values);
            if (rowId < 0) {
                return null;
            }
            notifyChange(Uri.withAppendedPath(uri, String.valueOf(rowId)));
            return ContentUris.withAppendedId(uri, rowId);
        }
        switch (match) {
            case FILES:
            case IMAGES:
            case VIDEO:
            case AUDIO:
                break;
            default:
                throw new IllegalArgumentException("Cannot insert into " + uri);
        }
        ContentValues row = new ContentValues(values);
        ContentValues xmp = takeXmpValues(row);
        if (target.mMediaType >= 0) {
            row.put("media_type", target.mMediaType);
        }
        fillFromFile(row, true);
        long id;
        db.beginTransaction();
        try {
            id = db.insert(TABLE_FILES, null, row);
            if (id >= 0 && xmp != null) {
                saveXmp(db, row.getAsInteger("media_type"), id, xmp);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        if (id < 0) {
            return null;
        }
        Integer mediaType = row.getAsInteger("media_type");
        notifyChange(itemUris(mediaType == null ? MEDIA_TYPE_NONE : mediaType, id));
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        int count = 0;
        SQLiteDatabase db = mHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (ContentValues value : values) {
                if (insert(uri, value) != null) {
                    count++;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = URI_MATCHER.match(uri);
        Target target = targetOf(uri, match);
        String where = whereOf(target, selection);
        SQLiteDatabase db = mHelper.getWritableDatabase();
        if (match == IMAGES_XMP || match == VIDEO_XMP) {
            int count = db.update(target.mTable, values, where, selectionArgs);
            if (count > 0) {
                notifyChange(uri);
            }
            return count;
        }
        ContentValues row = new ContentValues(values);
        ContentValues xmp = takeXmpValues(row);
        fillFromFile(row, false);
        List<long[]> rows = selectRows(db, where, selectionArgs);
        int count = 0;
        db.beginTransaction();
        try {
            if (row.size() > 0) {
                count = db.update(TABLE_FILES, row, where, selectionArgs);
            }
            if (xmp != null) {
                for (long[] idAndType : rows) {
                    saveXmp(db, (int) idAndType[1], idAndType[0], xmp);
                }
                count = Math.max(count, rows.size());
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        if (count > 0) {
            notifyChange(collectionUris(rows));
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = URI_MATCHER.match(uri);
        Target target = targetOf(uri, match);
        String where = whereOf(target, selection);
        SQLiteDatabase db = mHelper.getWritableDatabase();
        if (match == IMAGES_XMP || match == VIDEO_XMP) {
            int count = db.delete(target.mTable, where, selectionArgs);
            if (count > 0) {
                notifyChange(uri);
            }
            return count;
        }
        List<long[]> rows = selectRows(db, where, selectionArgs);
        List<String> paths = new ArrayList<String>();
        Cursor cursor = db.query(TABLE_FILES, new String[] {"_data"}, where, selectionArgs,
                null, null, null);
        try {
            while (cursor.moveToNext()) {
                paths.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        int count;
        db.beginTransaction();
        try {
            count = db.delete(TABLE_FILES, where, selectionArgs);
            for (long[] idAndType : rows) {
                String[] id = {String.valueOf(idAndType[0])};
                db.delete(TABLE_IMAGE_XMP, "image_id = ?", id);
                db.delete(TABLE_VIDEO_XMP, "video_id = ?", id);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        for (String path : paths) {
            if (path != null) {
                File file = new File(path);
                if (file.isFile()) {
                    file.delete();
                }
            }
        }
        if (count > 0) {
            notifyChange(collectionUris(rows));
        }
        return count;
    }

    /**
     * Opens the file of an item.
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        int match = URI_MATCHER.match(uri);
        switch (match) {
            case FILES_ID:
            case IMAGES_ID:
            case VIDEO_ID:
            case AUDIO_ID:
            case IMAGES_LOCKED_ID:
            case VIDEO_LOCKED_ID:
                break;
            default:
                throw new FileNotFoundException("No file for " + uri);
        }
        String path = readString(uri, match, "_data");
        if (path == null) {
            throw new FileNotFoundException("No file for " + uri);
        }
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.parseMode(mode));
    }

    private String readString(Uri uri, int match, String column) {
        Target target = targetOf(uri, match);
        Cursor cursor = mHelper.getReadableDatabase().query(target.mTable,
                new String[] {column}, target.mWhere, null, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * The id and media type of each row a condition picks.
     */
    private static List<long[]> selectRows(SQLiteDatabase db, String where, String[] args) {
        List<long[]> rows = new ArrayList<long[]>();
        Cursor cursor = db.query(TABLE_FILES, new String[] {"_id", "media_type"}, where, args,
                null, null, null);
        try {
            while (cursor.moveToNext()) {
                rows.add(new long[] {cursor.getLong(0), cursor.getLong(1)});
            }
        } finally {
            cursor.close();
        }
        return rows;
    }

    private static ContentValues takeXmpValues(ContentValues values) {
        ContentValues xmp = null;
        for (String column : XMP_COLUMNS) {
            if (values.containsKey(column)) {
                if (xmp == null) {
                    xmp = new ContentValues();
                }
                xmp.putObject(column, values.get(column));
                values.remove(column);
            }
        }
        return xmp;
    }

    private static void saveXmp(SQLiteDatabase db, Integer mediaType, long id,
            ContentValues xmp) {
        boolean video = mediaType != null && mediaType == MEDIA_TYPE_VIDEO;
        String table = video ? TABLE_VIDEO_XMP : TABLE_IMAGE_XMP;
        String idColumn = video ? "video_id" : "image_id";
        ContentValues values = new ContentValues(xmp);
        values.put(idColumn, id);
        if (db.update(table, xmp, idColumn + " = ?", new String[] {String.valueOf(id)}) == 0) {
            db.insert(table, null, values);
        }
    }

    /**
     * Fills in, where the values name a file (_data) and do not give them, the columns that follow
     * from the file; on insert also the dates and media type of a new row.
     */
    private void fillFromFile(ContentValues values, boolean insert) {
        String path = values.getAsString("_data");
        if (insert && !values.containsKey("date_added")) {
            values.put("date_added", System.currentTimeMillis() / 1000);
        }
        if (path == null) {
            return;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !values.containsKey("bucket_id")) {
            values.put("bucket_id", parent.toString().toLowerCase(Locale.ROOT).hashCode());
        }
        if (parent != null && !values.containsKey("bucket_display_name")) {
            values.put("bucket_display_name", parent.getName());
        }
        if (!values.containsKey("_display_name")) {
            values.put("_display_name", file.getName());
        }
        if (insert && !values.containsKey("title")) {
            String name = file.getName();
            int dot = name.lastIndexOf('.');
            values.put("title", dot > 0 ? name.substring(0, dot) : name);
        }
        if (!values.containsKey("mime_type")) {
            String mimeType = mimeTypeOf(file.getName());
            if (mimeType != null) {
                values.put("mime_type", mimeType);
            }
        }
        if (insert && !values.containsKey("media_type")) {
            values.put("media_type", mediaTypeOf(values.getAsString("mime_type")));
        }
        if (file.isFile()) {
            if (!values.containsKey("_size")) {
                values.put("_size", file.length());
            }
            if (!values.containsKey("date_modified")) {
                values.put("date_modified", file.lastModified() / 1000);
            }
        }
        if (!values.containsKey("storage_type")) {
            Integer storageType = storageTypeOf(path);
            values.put("storage_type", storageType);
            if (!values.containsKey("storage_id")) {
                values.put("storage_id", storageType);
            }
        }
        if (!values.containsKey("is_protected") || !values.containsKey("is_lock")) {
            int drmType = DrmManager.isDRM(path);
            if (!values.containsKey("is_protected")) {
                values.put("is_protected", protectionOf(file.getName(), drmType));
            }
            if (!values.containsKey("is_lock")) {
                values.put("is_lock", drmType == DRM_TYPE_FILE_LOCKED ? 1 : 0);
            }
        }
    }

    /**
     * The mime type of a file name's extension; a name whose extension is not a media type of its
     * own (such as the ".dm" of a locked "a.jpg.dm") takes the one before it.
     */
    private static String mimeTypeOf(String name) {
        MimeTypeMap map = MimeTypeMap.getSingleton();
        String rest = name;
        for (int i = 0; i < 2; i++) {
            int dot = rest.lastIndexOf('.');
            if (dot < 0) {
                return null;
            }
            String mimeType = map.getMimeTypeFromExtension(
                    rest.substring(dot + 1).toLowerCase(Locale.ROOT));
            if (mimeType != null) {
                return mimeType;
            }
            rest = rest.substring(0, dot);
        }
        return null;
    }

    private static int mediaTypeOf(String mimeType) {
        if (mimeType == null) {
            return MEDIA_TYPE_NONE;
        } else if (mimeType.startsWith("image/")) {
            return MEDIA_TYPE_IMAGE;
        } else if (mimeType.startsWith("video/")) {
            return MEDIA_TYPE_VIDEO;
        } else if (mimeType.startsWith("audio/")) {
            return MEDIA_TYPE_AUDIO;
        }
        return MEDIA_TYPE_NONE;
    }

    private static int protectionOf(String name, int drmType) {
        if (drmType != 0) {
            return PROTECTION_LG_DRM;
        }
        String lower = name.toLowerCase(Locale.ROOT);
        if (lower.endsWith(".dmb") || lower.endsWith(".dci")) {
            return PROTECTION_DMB;
        }
        return PROTECTION_NONE;
    }

    /**
     * The storage a path lies on: the primary external storage or another mounted one; null for
     * a path on neither.
     */
    private Integer storageTypeOf(String path) {
        if (isUnder(path, Environment.getExternalStorageDirectory())) {
            return STORAGE_TYPE_PRIMARY;
        }
        StorageManager storageManager = getContext().getSystemService(StorageManager.class);
        if (storageManager != null) {
            for (StorageVolume volume : storageManager.getStorageVolumes()) {
                File directory = volume.getDirectory();
                if (!volume.isPrimary() && isUnder(path, directory)) {
                    return STORAGE_TYPE_EXTERNAL;
                }
            }
        }
        return null;
    }

    private static boolean isUnder(String path, File directory) {
        if (directory == null) {
            return false;
        }
        String root = directory.getAbsolutePath();
        return path.equals(root) || path.startsWith(root + File.separator);
    }

    private static Uri volumeUri(String path) {
        return Uri.parse("content://" + AUTHORITY + "/" + VOLUME + "/" + path);
    }

    private static String mediaPath(int mediaType) {
        switch (mediaType) {
            case MEDIA_TYPE_IMAGE:
                return "images/media";
            case MEDIA_TYPE_VIDEO:
                return "video/media";
            case MEDIA_TYPE_AUDIO:
                return "audio/media";
            default:
                return null;
        }
    }

    private static Uri[] itemUris(int mediaType, long id) {
        String mediaPath = mediaPath(mediaType);
        Uri fileUri = ContentUris.withAppendedId(volumeUri("file"), id);
        if (mediaPath == null) {
            return new Uri[] {fileUri};
        }
        return new Uri[] {fileUri, ContentUris.withAppendedId(volumeUri(mediaPath), id)};
    }

    /**
     * The files URI and the URI of each media type among the rows.
     */
    private static Uri[] collectionUris(List<long[]> rows) {
        HashSet<Uri> uris = new HashSet<Uri>();
        uris.add(volumeUri("file"));
        for (long[] idAndType : rows) {
            String mediaPath = mediaPath((int) idAndType[1]);
            if (mediaPath != null) {
                uris.add(volumeUri(mediaPath));
            }
        }
        return uris.toArray(new Uri[uris.size()]);
    }

    private void notifyChange(Uri... uris) {
        ContentResolver resolver = getContext().getContentResolver();
        for (Uri uri : uris) {
            resolver.notifyChange(uri, null);
        }
    }
}
