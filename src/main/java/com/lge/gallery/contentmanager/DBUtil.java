package com.lge.gallery.contentmanager;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;

public class DBUtil {

    private static final boolean DEBUG = false;

    private static final String TAG = "DBUtil";
    public static final String KEY_BURST_ID = "burst_id";

    private static final String KEY_IMAGE_ID = "image_id";
    private static final String KEY_VIDEO_ID = "video_id";
    private static final String KEY_PICASA_ID = "picasa_id";
    private static final String KEY_BUCKET_ID = "bucket_id";
    private static final String KEY_TITLE = "title";
    private static final String KEY_STORAGE_TYPE = "storage_type";
    private static final String KEY_STORAGE_ID = "storage_id";
    private static final String KEY_DATE_ADDED = "date_added";
    private static final String KEY_CAMERA_MODE = "camera_mode";
    private static final String KEY_DISPLAY_NAME = "_display_name";
    private static final String KEY_THUMB_MAGIC = "mini_thumb_magic";
    private static final String KEY_ID = "_id";
    private static final String KEY_DATA = "_data";
    private static final String KEY_FAVORITES = "is_favorite";

    static final Uri BASE_URI_IMAGE = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    static final Uri BASE_URI_VIDEO = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    private static final Uri XMP_URI_IMAGE = Uri.parse("content://media/external/images/xmp");
    private static final Uri XMP_URI_VIDEO = Uri.parse("content://media/external/video/xmp");

    /**
     * Matches image and video rows whose path starts with the bound prefix; the single argument is
     * that prefix followed by a LIKE wildcard.
     */
    private static final String SEARCH_ITEM_WHERE =
            "((media_type = " + String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE)
                    + " OR media_type = "
                    + String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)
                    + ") AND _data LIKE ?)"
            ;
    private static final Uri BASE_URI_FILE = MediaStore.Files
            .getContentUri("external");
    /**
     * Counts matches instead of fetching rows, so the result cursor holds one integer in column 0.
     */
    private static final String[] SEARCH_PRJ = { "count(*)" };

    /**
     * updateFileName : move name of contentUri to toPath in DB with checking
     * null.
     *
     * @param context
     *            : context
     * @param contentUri
     *            : uri will be moved
     * @param toPath
     *            : fineName that will be changed
     *
     * @return boolean : result of updating a uri (success to update >> return
     *         true, fail to update >> false)
     */
    public static final boolean updateFileName(final Context context, final Uri contentUri,
            final String toPath) {

        // Stays false on null arguments, on any exception, and when the update touches no rows.
        boolean result = false;
        if (context == null || contentUri == null || toPath == null) {
            return result;
        }

        ContentValues values = new ContentValues();
        putUpdatedContentValues(values, toPath);

        try {
            ContentResolver cr = context.getContentResolver();

            // With no selection, every row the uri addresses is updated; an item uri touches one
            // row.
            int changedCount = cr.update(contentUri, values, null, null);

            if (changedCount != 0) {
                result = true;
            }
        } catch (NullPointerException e) {
        } catch (Exception e)  {

        }

        return result;
    }

    /**
     * copyAndInsert : uri copy name of toPath in DB with checking null.
     *
     * @param context
     *            : context
     * @param contentUri
     *            : uri will be moved
     * @param toPath
     *            : fineName that will be changed
     * @param projection
     *            : colume names wanted to get
     * @param type
     *            : media type (0 : image, 1 : video)
     *
     * @return boolean : result of updating a uri (success to update >> return
     *         true, fail to update >> false)
     */
    public static final boolean copyAndInsert(final Context context, final Uri contentUri,
            final String toPath, final String[] projection, int type) {
        return copyAndInsert(context, context.getContentResolver(), contentUri, toPath,
                projection, type, false);
    }

    /**
     * createContentValuesFromCursor : create Content values with Cursor.
     *
     * @param projection
     *            : string array that the recode have
     * @param c
     *            : db cursor
     *
     * @return ContentValues : if there is no information, return null.
     * @throws Exception
     */
    @Deprecated
    private static final ContentValues createContentValuesFromCursor(final String[] projection,
            final Cursor c) throws Exception {
        // The loop below indexes projection by the cursor's column count, so projection must have
        // at least as many entries as the cursor has columns.
        if (c == null || !c.moveToFirst() || projection == null) {
            return null;
        }

        ContentValues values = new ContentValues();
        int colCount = c.getColumnCount();
        for (int idx = 0; idx < colCount; idx++) {
            if (!projection[idx].equals(KEY_ID)) {
                int tmpNum = c.getColumnIndex(projection[idx]);
                int type = c.getType(tmpNum);

                switch (type) {
                    case Cursor.FIELD_TYPE_INTEGER:
                        values.put(projection[idx], c.getLong(tmpNum));
                        break;
                    case Cursor.FIELD_TYPE_STRING:
                        values.put(projection[idx], c.getString(tmpNum));
                        break;
                    case Cursor.FIELD_TYPE_FLOAT:
                        values.put(projection[idx], c.getFloat(tmpNum));
                        break;
                    case Cursor.FIELD_TYPE_BLOB:
                    case Cursor.FIELD_TYPE_NULL:
                        break;
                    default:
                        Log.e(TAG, "Error is occured : projection=" + projection[idx] + ", type="
                                + type);
                        throw new Exception("Error while copying records.");
                }
            }
        }

        return values;
    }

    /**
     * create ContentValues for Virtual Reality type
     *
     * @param c
     * @param values
     * @return ContentValues
     * @throws Exception
     */
    private static final ContentValues createContentValuesForVrContents(Cursor c,
            ContentValues values)
                    throws Exception {

        // Moves the xmp cursor to its first row; an empty result returns null, and the caller then
        // keeps its own values.
        if (c == null || !c.moveToFirst()) {
            return null;
        }

        String[] names = c.getColumnNames();

        for (String columnName : names) {
            // Row ids and the back-reference to the source item are skipped so the copied xmp
            // fields do not carry the old item's identity.
            if (columnName == null || KEY_ID.equals(columnName) || KEY_IMAGE_ID.equals(columnName)
                    || KEY_VIDEO_ID.equals(columnName)) {
                continue;
            }

            int columnIndex = c.getColumnIndex(columnName);
            int columnType = c.getType(columnIndex);
            // Column names are lowercased before use as keys, so the xmp columns merge into the
            // media values in lowercase form and overwrite equal keys.
            insertValues(c, values, columnType, columnIndex, columnName.toLowerCase());
        }

        return values;
    }

    private static void insertValues(Cursor c, ContentValues values, int type, int columnIndex,
            String key) throws Exception {

        // Blob and null columns are left out of the values rather than written as null; any other
        // type aborts the copy with an exception.
        switch (type) {
            case Cursor.FIELD_TYPE_INTEGER:
                values.put(key, c.getLong(columnIndex));
                break;
            case Cursor.FIELD_TYPE_STRING:

                values.put(key, c.getString(columnIndex));
                break;
            case Cursor.FIELD_TYPE_FLOAT:
                values.put(key, c.getFloat(columnIndex));
                break;
            case Cursor.FIELD_TYPE_BLOB:
            case Cursor.FIELD_TYPE_NULL:
                break;
            default:
                throw new Exception("Error while copying records.");
        }

    }

    /**
     * createContentValuesFromCursor : create Content values with Cursor.
     *
     * @param c
     *            : db cursor
     * @param isMove
     *            : from copy = false, from move = true
     * @return ContentValues : if there is no information, return null.
     * @throws Exception
     */
    private static final ContentValues createContentValuesFromCursor(final Cursor c,
            final boolean isMove) throws Exception {

        // Only the first row is copied; further rows in the cursor are ignored.
        if (c == null || !c.moveToFirst()) {
            return null;
        }

        ContentValues values = new ContentValues();

        String[] names = c.getColumnNames();

        for (String columnName : names) {
            // These columns are left for the provider to fill for the new row; copying the id,
            // bucket, storage or display name would tie the new row to the source file's location
            // and identity.
            if (columnName == null || KEY_ID.equals(columnName)
                    || KEY_DATE_ADDED.equals(columnName)
                    || KEY_THUMB_MAGIC.equals(columnName)
                    || KEY_PICASA_ID.equals(columnName)
                    || KEY_BUCKET_ID.equals(columnName)
                    || KEY_STORAGE_TYPE.equals(columnName)
                    || KEY_STORAGE_ID.equals(columnName)
                    || KEY_BURST_ID.equals(columnName)
                    || KEY_DISPLAY_NAME.equals(columnName)) {

                continue;
            }
            // A copy starts as not favorite; a move keeps the favorite flag because the source row
            // is deleted afterwards.
            if (!isMove && KEY_FAVORITES.equals(columnName)) {
                continue;
            }

            int columnIndex = c.getColumnIndex(columnName);
            int type = c.getType(columnIndex);

            insertValues(c, values, type, columnIndex, columnName);
        }

        return values;
    }

    private static boolean insertContentValuesToDB(Context context, ContentResolver cr,
            ContentValues values, int type) throws Exception {

        // Only type 0 (image) and 1 (video) insert; any other type returns false without touching
        // the database.
        boolean result = false;
        switch (type) {
            case 0:
                if (cr.insert(BASE_URI_IMAGE, values) == null) {
                    Log.e(TAG, "Insert operation is failed.");
                    throw new Exception("Error while inserting records.");
                }
                result = true;
                break;
            case 1:
                if (cr.insert(BASE_URI_VIDEO, values) == null) {
                    Log.e(TAG, "Insert operation is failed.");
                    throw new Exception("Error while inserting records.");
                }
                result = true;
                break;
        }

        return result;
    }

    /**
     * deleteGivenUri : delete given uri from db.
     *
     * @param cr
     *            : ContentResolver
     * @param contentUri
     *            : Uri wanted to delete
     *
     */
    private static final void deleteGivenUri(final ContentResolver cr, final Uri contentUri)
            throws Exception {
        // Deleting zero rows counts as failure, so a move whose source row is already gone reports
        // false even though the insert succeeded.
        if (cr.delete(contentUri, null, null) == 0) {
            Log.e(TAG, "delete operation is failed.");
            throw new Exception("Error while deleting records.");
        }
    }

    /**
     * setModifiedValuesByCopying : Set modified values by copying.
     * modify values : _data, title and date_modified.
     *
     * @param toPath
     *            : path
     * @param values
     *            : inserting values
     */
    private static final boolean setModifiedValuesByCopying(ContentValues values, String toPath) {
        boolean isSuccess = false;
        if (values == null || toPath == null) {
            return isSuccess;
        }

        values.put(KEY_DATA, toPath);
        values.put(KEY_TITLE, StringUtil.pickFileName(toPath));

        File newFile = new File(toPath);
        if (newFile.exists()) {
            // date_modified is in seconds, setLastModified takes milliseconds; e.g. 1500000000
            // becomes 1500000000000.
            Long time = values.getAsLong(MediaStore.Files.FileColumns.DATE_MODIFIED);
            if (time != null) {
                // Gives the file at toPath the source item's modification time.
                newFile.setLastModified(time * 1000);
            }
        }

        isSuccess = true;

        return isSuccess;
    }

    /**
     * getPreffedContentResolver : get ContentResolver with checking null.
     *
     * @param context
     *            : context
     * @param cr
     *            : content resolver to be checked null
     *
     * @return cr : content resolver that's is checked null
     */
    private static final ContentResolver getPreffedContentResolver(final Context context,
            final ContentResolver cr) {
        // A null resolver falls back to the context's; context must be non-null here.
        return (cr == null) ? context.getContentResolver() : cr;
    }

    /**
     * copyAndInsert : uri copy name of toPath in DB.
     *
     * @param context
     *            : context
     * @param cr
     *            : ContentResolver
     * @param contentUri
     *            : uri will be moved
     * @param toPath
     *            : fineName that will be changed
     * @param projection
     *            : colume names wanted to get
     * @param type
     *            : media type (0 : image, 1 : video)
     * @param withDelete
     *            : copy = false, move = true
     *
     * @return boolean : result of updating a uri (success to update >> return
     *         true, fail to update >> false)
     */
    private static final boolean copyAndInsert(final Context context, final ContentResolver cr,
            final Uri contentUri, final String toPath, final String[] projection, int type,
            final boolean withDelete) {
        if (context == null || contentUri == null || toPath == null) {
            return false;
        }

        Cursor c = null;
        Cursor vrCursor = null;
        // Result stays true unless the source row is missing or a step throws; a type other than 0
        // or 1 still returns true without inserting.
        boolean result = true;

        ContentResolver preffedCr = getPreffedContentResolver(context, cr);

        try {
            c = preffedCr.query(contentUri, projection, null, null, null);

            ContentValues values = createContentValuesFromCursor(c, withDelete);

            if (values == null) {
                result = false;
            } else {
                setModifiedValuesByCopying(values, toPath);

                // get xmp data for vr type contents
                int cameraMode = c.getInt(
                        c.getColumnIndex(KEY_CAMERA_MODE));

                // 100 and 101 are the 360 degree camera modes
                boolean isVrContent = (cameraMode == 100) ||
                        (cameraMode == 101);

                // set xmp data if vr type content
                if (isVrContent) {
                    int id = c.getInt(
                            c.getColumnIndex(KEY_ID));

                    String imageWhere = KEY_IMAGE_ID + " = " + id;
                    String videoWhere = KEY_VIDEO_ID + " = " + id;
                    // Xmp rows link back to their media item by image_id or video_id, matching the
                    // media type.
                    String where = (type == 0) ? imageWhere : videoWhere;

                    Uri xmpUri = (type == 0) ? XMP_URI_IMAGE : XMP_URI_VIDEO;
                    vrCursor = preffedCr.query(xmpUri, null, where, null, null);
                    ContentValues vrValues = createContentValuesForVrContents(vrCursor, values);
                    if (vrValues != null) {
                        values = vrValues;
                    }
                }

                // The source row is deleted only after the insert succeeds, so a failed insert
                // never loses the original; a failed delete leaves both rows and returns false.
                if (insertContentValuesToDB(context, preffedCr, values, type) && (withDelete)) {
                    deleteGivenUri(preffedCr, contentUri);
                }
            }
        } catch (NullPointerException e) {
            result = false;
        } catch (Exception e) {
            result = false;
        } finally {
            if (c != null) {
                c.close();
            }
            if (vrCursor != null) {
                vrCursor.close();
            }
        }

        return result;
    }

    /**
     * moveAndInsert : uri move to name of toPath in DB.
     *
     * @param context
     *            : context
     * @param contentUri
     *            : uri will be moved
     * @param toPath
     *            : fineName that will be changed
     * @param projection
     *            : colume names wanted to get
     * @param type
     *            : media type (0 : image, 1 : video)
     *
     * @return boolean : result of updating a uri (success to update >> return
     *         true, fail to update >> false)
     */
    public static boolean moveAndInsert(final Context context, final Uri contentUri,
            final String toPath, final String[] projection, int type) {
        // Unlike the other public entry points, a null context is not checked and throws here.
        ContentResolver cr = context.getContentResolver();
        return copyAndInsert(context, cr, contentUri, toPath, projection, type, true);
    }

    /**
     * putUpdatedContentValues : put New valuse (path, title, disayname) value
     * in content values.
     *
     * @param values
     *            : ContentValues will be put new values
     * @param path
     *            : new file path
     */
    private static void putUpdatedContentValues(ContentValues values, String path) {
        values.put(KEY_DATA, path);
        values.put(KEY_TITLE, StringUtil.pickFileName(path));
        // Unlike a copy, an in-place rename also sets the display name, including its extension.
        values.put(KEY_DISPLAY_NAME, StringUtil.pickFileNameIncludeEXT(path));
    }

    /**
     * getFilenameFromContentUri : get Source file name with Uri with cheking
     * null.
     *
     * @param context
     *            : Context
     * @param contentUri
     *            : intent from other app
     *
     * @return fileName : Source file name
     */
    public static String getFilenameFromContentUri(Context context, Uri contentUri) {
        return getValueFromContentUri(context, contentUri, MediaStore.Images.Media.DATA);
    }

    public static String getMimetypeFromContentUri(Context context, Uri contentUri) {
        return getValueFromContentUri(context, contentUri,
                MediaStore.Images.Media.MIME_TYPE);
    }

    private static String getValueFromContentUri(Context context, Uri contentUri, String projection) {
        String value = null;
        if (context == null || contentUri == null) {
            return value;
        }

        String[] proj = { projection };

        Cursor cursor = null;
        int column_index;

        try {
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            if (cursor == null) {
                return value;
            }

            // Throws if the provider lacks the column; that exception is caught and turns into
            // null.
            column_index = cursor.getColumnIndexOrThrow(projection);
            if (cursor.moveToFirst()) {
                value = cursor.getString(column_index);
            }

        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return value;
    }

    /**
     * Query the item with the given id; returns null if the query fails.
     *
     * @param resolver
     * @param contentUri
     * @param projection
     * @param id
     * @return
     */
    public static Cursor getItemCursorById(ContentResolver resolver, Uri contentUri,
            String[] projection, int id) {

        ContentResolver cr = resolver;

        Cursor cursor = null;
        try {

            // Returns the cursor open; the caller must close it. A query failure yields null.
            cursor = cr.query(contentUri, projection, KEY_ID + "=?",
                            new String[] { String.valueOf(id) }, null);

        } catch (Exception ex) {

            Log.w(TAG, "Database query failed for any exception.");
        }

        return cursor;
    }

    /**
     * Get the date when the image is taken.
     * 
     * @param context
     * @param contentUri
     * @return
     */
    public static long getDateTaken(Context context, Uri contentUri) {
        if (context == null || contentUri == null) {
            // -1 marks a missing argument, an empty result or a failed query.
            return -1;
        }

        String[] proj = { "datetaken" };
        Cursor cursor = null;
        long result = -1;

        try {
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);

            if (cursor != null) {
                int columnIndex = cursor.getColumnIndexOrThrow("datetaken");
                if (cursor.moveToFirst()) {
                    result = cursor.getLong(columnIndex);
                }
            }

        } catch (Exception e) {
            Log.w(TAG, "fail to query, uri:" + contentUri + ", error:" + e.getMessage());

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * Update the date when the image is taken.
     * 
     * @param context
     * @param contentUri
     * @param dateTaken
     */
    public static void updateDateTaken(Context context, Uri contentUri, long dateTaken) {
        // Negative values are ignored, so -1 from getDateTaken can be passed straight back without
        // writing it.
        if (context == null || contentUri == null || dateTaken < 0) {
            return;
        }

        ContentValues values = new ContentValues();
        values.put("datetaken", dateTaken);
        try {
            context.getContentResolver().update(contentUri, values, null, null);

        } catch (Exception e) {
            Log.w(TAG, "fail to update, uri:" + contentUri + ", error:" + e.getMessage());
        }
    }

    /**
     * hasGalleryItem : check if the path has gallery item or not
     * 
     * @param context
     * @param path
     *            : the path to check
     * @return boolean : result of path has gallery item (has item : true, has no item : false or
     *         exception : true) default is true
     */
    public static boolean hasGalleryItem(final Context context, final String path) {
        if (context == null || TextUtils.isEmpty(path)) {
            // On any doubt (bad input, no cursor, query error) this answers true, so a caller
            // never treats a folder as empty without a definite zero count.
            return true;
        }

        Cursor cursor = null;

        // The limit parameter is appended to the query uri; with a count(*) projection the
        // provider still returns one row.
        Uri searchUri = BASE_URI_FILE.buildUpon()
                .appendQueryParameter("limit", "1")
                .build();

        // A trailing separator keeps a prefix such as /a/b from also matching /a/bc.
        String p = (!path.endsWith(StringUtil.PATH_SEPERATER)) ? (path + StringUtil.PATH_SEPERATER)
                : path;
        String[] whereArg = {
                (p + "%")
        };

        try {
            cursor = context.getContentResolver().query(searchUri, SEARCH_PRJ, SEARCH_ITEM_WHERE,
                    whereArg, null);

            if (cursor == null || !cursor.moveToFirst()) {
                return true;
            }
            int count = cursor.getInt(0);
            if (count > 0) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        Log.i(TAG, "No item in : " + p);
        return false;
    }
}
