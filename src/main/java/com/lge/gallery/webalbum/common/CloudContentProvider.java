/*
 * Exposes a read-only content provider over a local SQLite cache of cloud photos and albums, and
 * fills that cache by paging a remote JSON-over-HTTP API. attachInfo creates the database helper
 * and registers two URI codes per table, and query turns a matched URI into a table read with an
 * optional _id clause or mime filter. syncItemsAndAlbums reruns sync, which fetches one folder at
 * a time through getFolderList into the shared mData buffer, converts it into entries, writes
 * inserts and updates against the CurrentPhotos hash keyed by content id, and finally deletes rows
 * whose content ids were not reported. Each remote call runs on an HttpPostThread that the caller
 * joins, so the calling thread blocks until the response arrives. The volatile mStopSync flag lets
 * another thread end a running sync between steps.
 */
package com.lge.gallery.webalbum.common;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SyncResult;
import android.content.UriMatcher;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.lge.gallery.cloud.EntrySchema;
import com.lge.gallery.data.cache.CloudCacheService;
import com.lge.gallery.webalbum.uplusbox.UplusBoxApi;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudContentProvider extends ContentProvider {
    private static final String TAG = "CarrierContentProvider";
    private static final boolean DFLAG = false;
    public static final String CLOUD_PROVIDER_AUTHORITY = "com.lge.gallery.webalbum.cloudcontentprovider";
    static final String UPLUSBOX_OPEN_API_SITE_ADDRESS = "https://openapi.uplusbox.co.kr/openapi/service";
    
    /**
     * Files requested per page: getFolderInfo asks for START_FILE_NO mSumOfFileCnt+1 to
     * END_FILE_NO mSumOfFileCnt+500, so after 500 files have arrived the next request covers 501
     * to 1000.
     */
    private static final int FOLDER_BUCKET_SIZE = 500;
    /**
     * Key choice for loadphotohash: 0 keys by content_id, and any other value falls to the branch
     * keyed by the row _id.
     */
    public static final int PHOTO_HASH_KEY_CONTENT_ID = 0;
    public static final int PHOTO_HASH_KEY_PHOTO_INDEX = 1;

    public static final Uri BASE_URI =  Uri.parse("content://" + CLOUD_PROVIDER_AUTHORITY);
    public static final Uri PHOTOS_URI =  Uri.withAppendedPath(BASE_URI, "photos");
    public static final Uri ALBUMS_URI =  Uri.withAppendedPath(BASE_URI, "albums");
    
    /**
     * Selections bound with one argument for db.update and db.delete; item_id in albums holds the
     * _id of the matching photos row.
     */
    protected static final String WHERE_PHOTOS =  "content_id=?";
    protected static final String WHERE_ALBUMS_SIMPLE = "item_id=?";
    protected static final String WHERE_ALBUMS_MULTIPLE = "album_id=? and item_id=?";
    static final String[] WHERE_BASE_PHOTO = { "content_id" };
    static final String[] WHERE_BASE_ALBUM = { "_id", "content_id" };

    // album type for albums table.
    protected static final int BASE_ALBUM_TYPE = 0;
    protected static final int VIRTUAL_ALBUM_TYPE = 1;
    
    /**
     * Key choice for loadalbumhash: the simple key is item_id alone, anything else uses
     * combineAlbumKey(album_id, item_id).
     */
    protected static final int ALBUMDATA_SIMPLE_KEY = 0;        
    protected static final int ALBUMDATA_MULTIPLE_KEY = 1;        
    
    private static final String ALBUM_TABLE_NAME = "albums";
    /**
     * Keeps only albums that have at least one photos row whose mime_type matches the bound LIKE
     * pattern; query binds "image/%" or "video/%".
     */
    private static final String ALBUM_TYPE_WHERE = "_id in "
        + "(SELECT album_id FROM " + CarrierDBPhotoEntry.SCHEMA.getTableName() + " WHERE mime_type LIKE ?)";

    protected static final String[] COUNT_PROJECTION = { "count(*)" };
    
    /**
     * Set by attachInfo; query, sync, delete and clearDB all call through it, so those need the
     * provider attached first.
     */
    protected SQLiteOpenHelper mDatabase = null;
    /**
     * The code the matcher returns is used directly as an index into mMappings, so addMapping must
     * add URIs and mappings in step.
     */
    private final UriMatcher mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private final ArrayList<Mapping> mMappings = new ArrayList<Mapping>();
    /**
     * Volatile so a stop request written by stopCurrentSyncing on another thread is seen by the
     * sync loops.
     */
    private volatile boolean mStopSync = false;

    /**
     * Cache of the photos table keyed by content_id, kept across sync passes; loadCurrentPhotos
     * rebuilds it only when its size differs from the table row count.
     */
    protected Hashtable<String, CarrierDBPhotoEntry> CurrentPhotos = null;
    protected Hashtable<String, CarrierDBAlbumEntry> CurrentAlbumDatas = null;
    
    final EntrySchema photo_schema = CarrierDBPhotoEntry.SCHEMA;
    final EntrySchema album_schema = CarrierDBAlbumEntry.SCHEMA;
    
    /**
     * Buffer filled by readItems during getFolderList and drained and cleared by
     * loadPhotosAndAlbumDatas, so each folder must be converted before the next is fetched.
     */
    private ArrayList<Data> mData = new ArrayList<Data>();
    /**
     * Running count of files received for the current folder; getFolderInfo reads it to compute
     * the next page range.
     */
    private int mSumOfFileCnt = 0;
    private int mTotalFileCnt = 0;
    /**
     * Replaced from FOLDER_TOTAL_CNT on every folder response; sync uses it to decide when to stop
     * walking folders.
     */
    private int mTotalFolderCnt = 0;    
    private int mTotalInsert = 0;
    /**
     * Set by syncOnceMore and read by the loop in syncItemsAndAlbums to run another full pass.
     */
    private boolean mSyncOnceMore = false;
    
    public void setDatabase(SQLiteOpenHelper database) {
        mDatabase = database;
    }

    public void addMapping(String authority, String path, String mimeSubtype,
            EntrySchema table) {
        // Each call takes two consecutive codes: index for the directory URI and index+1 for
        // "path/#"; with the calls in attachInfo photos gets 0 and 1 and albums gets 2 and 3.
        int index = mMappings.size(); // the code to be returned with
        mUriMatcher.addURI(authority, path, index);
        mMappings.add(new Mapping(table, mimeSubtype, false));
        mUriMatcher.addURI(authority, path + "/#", index + 1);
        mMappings.add(new Mapping(table, mimeSubtype, true));
    }
    
    @Override
    public boolean onCreate() {
        return true;
    }
    
    @Override
    public String getType(Uri uri) {
        int code = mUriMatcher.match(uri);
        if (code == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Invalid URI: " + uri);
        }
        Mapping mapping = mMappings.get(code);
        // The mapping's hasId flag picks the item type for "path/#" URIs and the directory type
        // otherwise.
        String mime = mapping.hasId
                ? "vnd.android.cursor.item"
                : "vnd.android.cursor.dir";
        return mime +  "/" + mapping.mimeSubtype;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, 
            String selection, String[] selectionArgs, String sortOrder) {
        int code = mUriMatcher.match(uri);
        if (code == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Invalid URI: " + uri);
        }
        
        Mapping mapping = mMappings.get(code);

        // For an item URI the id segment becomes an _id condition ANDed with any caller selection.
        if (mapping.hasId) {
            selection = whereWithId(uri, selection);
        }

        String table = mapping.table.getTableName();
        // Passed straight to the SQLite query; when the parameter is absent it is null and no
        // limit applies.
        String limit = uri.getQueryParameter("limit");

        // The type filter only applies when the caller gave no selection and the target is the
        // albums table; other type values leave selection null and return every album.
        if (selection == null && ALBUM_TABLE_NAME.equals(table)) {
            String val = uri.getQueryParameter("type");
            if ("image".equals(val)) {
                selection = ALBUM_TYPE_WHERE;
                selectionArgs = new String[] {"image/%"};
            } else if ("video".equals(val)) {
                selection = ALBUM_TYPE_WHERE;
                selectionArgs = new String[] {"video/%"};
            }
        }

        try {
            SQLiteDatabase db = mDatabase.getReadableDatabase();
            if (db != null) {
                Cursor cursor = db.query(table, projection, selection,
                        selectionArgs, null, null, sortOrder, limit);
                if (cursor == null) {
                    return null;
                }
                // Registers the request URI so observers of that URI are told when notifyChange is
                // later called for it.
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
                return cursor;
            }
        } catch (SQLiteException e) {
        }
        // Reached when the readable database is null or an SQLiteException was thrown; the
        // exception is dropped and the caller gets null.
        return null;
    }
    
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }
    
    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        return 0;
    }
    
    /**
     * Segment 1 is the number matched by "#"; for photos/42 with selection "a=1" the result is
     * "_id=42 AND (a=1)".
     */
    private final String whereWithId(Uri uri, String selection) {
        String id = uri.getPathSegments().get(1);
        StringBuilder buff = new StringBuilder();
        buff.append("_id").append("=").append(id);
        if (!TextUtils.isEmpty(selection)) {
            buff.append(" AND (").append(selection).append(')');
        }
        return buff.toString();
    }
    
    private final void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }

    // Stops current synching operation.
    // It doesn't rollback current batch though.
    public void stopCurrentSyncing() {
        mStopSync = true;
    }

    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        // super.attachInfo runs first so getContext is set before the helper is built; the
        // mappings are registered here, so query only works after attach.
        super.attachInfo(context, info);
        
        setDatabase(new Database(context, Database.DATABASE_NAME));
        addMapping(CLOUD_PROVIDER_AUTHORITY, "photos", "vnd.com.lge.gallery.webalbum.photo", CarrierDBAllPhotoEntry.SCHEMA);
        addMapping(CLOUD_PROVIDER_AUTHORITY, "albums", "vnd.com.lge.gallery.webalbum.album", CarrierDBAlbumEntry.SCHEMA);
    }

    /**
     * mSyncOnceMore is cleared at the start of each pass, so a syncOnceMore call made during a
     * pass triggers exactly one more pass, and calls made during that pass trigger another.
     */
    public void syncItemsAndAlbums(SyncResult syncResult) {
        do {            
            mSyncOnceMore = false;
            sync(getContext());
        } while (mSyncOnceMore);
    }
    
    /**
     * For album 7 and photo 42 this yields "7+42"; seprateAlbumKey reverses it.
     */
    protected String combineAlbumKey(long AlbumId, long photo_id) {
        return String.valueOf(AlbumId) + "+" + String.valueOf(photo_id);
    }

    // check null before use!
    protected int[] seprateAlbumKey(String combinedKey) {
        // Returns null when "+" is missing or first, or when either side fails to parse as an int;
        // "7+42" gives {7, 42}, while "+42" or "7+x" give null.
        int pos = combinedKey.indexOf("+");
        if (pos < 1) {
            return null;
        } else {
            int[] key = new int[2];
            try {
                key[0] = Integer.parseInt(combinedKey.substring(0, pos));
                key[1] = Integer.parseInt(combinedKey.substring(pos + 1, combinedKey.length()));
                return key;
            } catch (Exception e) {
                return null;
            }
        }
    }    
    
    protected int getTableSize(SQLiteDatabase db, String tablename) {
        int result = 0;
        Cursor cursor = null;
        try {
            // Returns 0 when the cursor is null or any exception occurs; count(*) yields one row,
            // which moveToNext positions on.
            cursor = db.rawQuery("select count(*) from " + tablename, null);
            
            if (cursor == null) {
                return result;
            }
            else {
                cursor.moveToNext();
                result = cursor.getInt(0);
            }
            
        } catch (Exception ex) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }
    
    // If indextype is 0 return content_id based Hashtable otherwise return _id based Hashtable. 
    protected Hashtable<String, CarrierDBPhotoEntry> loadphotohash(SQLiteDatabase db, int indextype) {
        // Exceptions are swallowed, so a failure part way through returns the rows read so far; a
        // repeated key keeps the last row read.
        Hashtable<String, CarrierDBPhotoEntry> CurrentPhotos = new Hashtable<String, CarrierDBPhotoEntry>();
        Cursor cursor = null;
        try {
            cursor  = db.query("photos"
                    , photo_schema.getProjection(), null, null, null, null, null);
            if (cursor == null)
                return CurrentPhotos;
            while (cursor.moveToNext()) {
                CarrierDBPhotoEntry photodata = photo_schema.cursorToObject(cursor, new CarrierDBPhotoEntry());
                if (indextype == PHOTO_HASH_KEY_CONTENT_ID)
                    CurrentPhotos.put(photodata.content_id, photodata);
                else
                    CurrentPhotos.put(String.valueOf(photodata.id), photodata);                
            }
        } catch (Exception ex) {
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return CurrentPhotos;
    }    

    // If keytype is 0 return item_id based Hashtable otherwise return album_id+item_id based Hashtable.     
    protected Hashtable<String, CarrierDBAlbumEntry> loadalbumhash(SQLiteDatabase db, int keytype) {
        // Same read pattern as loadphotohash: errors return what was read before them, and a
        // repeated key keeps the last row.
        Hashtable<String, CarrierDBAlbumEntry> CurrentAlbums = new Hashtable<String, CarrierDBAlbumEntry>();
        Cursor cursor = null;
        try {
            cursor  = db.query(ALBUM_TABLE_NAME 
                    , album_schema.getProjection(), null, null, null, null, null);
            if (cursor == null)
                return CurrentAlbums;            
            while (cursor.moveToNext()) {
                CarrierDBAlbumEntry albumdata = album_schema.cursorToObject(cursor, new CarrierDBAlbumEntry());
                if (keytype == ALBUMDATA_SIMPLE_KEY)
                    CurrentAlbums.put(String.valueOf(albumdata.itemId), albumdata);
                else
                    CurrentAlbums.put(combineAlbumKey(albumdata.albumId, albumdata.itemId), albumdata);                
            }
        } catch (Exception ex) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return CurrentAlbums;
    }

    /**
     * Debug dump to the log; currentAlbums may be null and is then skipped, while currentPhotos is
     * read unconditionally.
     */
    protected void showAllHash(Hashtable<String, CarrierDBPhotoEntry> currentPhotos, Hashtable<String, CarrierDBAlbumEntry> currentAlbums) {
        Set<String> hashkeys = currentPhotos.keySet();
        Iterator<String> item = hashkeys.iterator();
        while (item.hasNext()) {
            String key = item.next();
            CarrierDBPhotoEntry photodata = currentPhotos.get(key);
            if (photodata == null) {
                continue;
            }
            Log.d(TAG, "PhotoData from DB / Name-" + photodata.title + " / id-" + photodata.id 
                + " / album-id-" + photodata.albumId + " / content_id-" + photodata.content_id);
        }
        if (currentAlbums != null) {
            hashkeys = currentAlbums.keySet();
            item = hashkeys.iterator();
            while (item.hasNext()) {
                String Key = item.next();
                CarrierDBAlbumEntry albumdata = currentAlbums.get(Key);
                if (albumdata == null) {
                    continue;
                }                
                Log.d(TAG, "AlbumData from DB / Name-" + albumdata.album_title + " / item_id-" + albumdata.itemId);
            }
        }
    }

    protected void notifyAlbumChange() {
        // The third argument false asks ContentResolver not to request a network sync for this
        // change.
        getContext().getContentResolver().notifyChange(ALBUMS_URI, null, false);
    }

    protected void notifyPhotoChange() {
        getContext().getContentResolver().notifyChange(PHOTOS_URI, null, false);
    }

    /**
     * Appends one Data per FILE_LIST element, all tagged with the folder's id and name; a missing
     * key throws JSONException, which ends the loop with earlier elements already added and the
     * rest skipped.
     */
    private void readItems(final JSONArray photoArray, final String aId, final String aName) {
        try {
            for (int i = 0; i < photoArray.length(); i++) {                  
                Data data = new Data();
                data.albumId = aId;
                data.albumName = aName;
                JSONObject fileObject = photoArray.getJSONObject(i);
                data.name = fileObject.getString("NAME");
                data.thumbnail = fileObject.getString("THUMBNAIL_URL");
                data.id = fileObject.getString("ID");
                data.size = fileObject.getString("SIZE");
                data.download = fileObject.getString("DOWNLOAD_URL");
                data.width = fileObject.getString("WIDTH");
                data.height = fileObject.getString("HEIGHT");
                data.TakenTime = fileObject.getString("SHOT_DT");           
                data.RegTime = fileObject.getString("REG_DT");
                mData.add(data);
            }
        } catch (JSONException e) {
        }
    }
    
    /**
     * Fetches one folder page by page; mSumOfFileCnt is reset here and grows by FILE_CNT after
     * each page, which moves the range getFolderInfo asks for. With FILE_TOTAL_CNT 1200, pages of
     * 500, 500 and 200 raise the sum to 500, 1000 and 1200, and the loop ends. Returns false on a
     * stop request, a null response or a JSON error, and true otherwise.
     */
    public boolean getFolderList(final String sessionId, final int index) {
        try {
            mSumOfFileCnt = 0;
            do {
                JSONObject jobj = getFolderInfo(sessionId, index);
                if (mStopSync)
                    return false;
                if (jobj == null)
                    return false;
                
                JSONObject ParamSet = jobj.getJSONObject("ParamSet");
                if (ParamSet != null) {
                    mTotalFolderCnt = Integer.parseInt(ParamSet.getString("FOLDER_TOTAL_CNT"));
                    JSONArray jarray = ParamSet.getJSONArray("FOLDER_LIST");
                    // An empty folder list wipes the local photos and caches through clearDB and
                    // still counts as success, so sync continues with nothing to insert.
                    if (jarray == null || jarray.length() == 0) {
                        clearDB(getContext());
                        return true;
                    }
                    
                    // Only the first folder is read because START_NO and END_NO both equal the
                    // requested index.
                    JSONObject photoObject = jarray.getJSONObject(0);                   
                    int currentCnt = photoObject.getInt("FILE_CNT");
                    // A page with no files ends the loop; otherwise the same range would be
                    // requested again whenever the sum never reaches the total.
                    if (currentCnt == 0) {
                        return true;
                    }
                    mSumOfFileCnt += currentCnt;
                    mTotalFileCnt = photoObject.getInt("FILE_TOTAL_CNT");
                            
                    JSONArray photoArray = photoObject.getJSONArray("FILE_LIST");
                    String aId = photoObject.getString("ID");
                    String aName = photoObject.getString("NAME");

                    readItems(photoArray, aId, aName);
                }
            } while (mTotalFileCnt > mSumOfFileCnt);
        } catch (JSONException e) {
            Log.w(TAG, "JSON parse fail : " + e.toString());
            return false;
        }
        return true;
    }
    
    /**
     * Builds the form for one folder page, posts it on a new HttpPostThread and waits for it.
     * Returns the parsed object only when ParamSet.RT equals "0000"; any other RT is logged with
     * RT_MSG and gives null, as do a null response and any parse error.
     */
    JSONObject getFolderInfo(String sessionId, int CurrentIndex) {
        
        ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
        
        parameters.add(new BasicNameValuePair("API_ID", "PhotoFolderList"));
        parameters.add(new BasicNameValuePair("SESSION_ID", sessionId));
        parameters.add(new BasicNameValuePair("ORDER_CONDITION", "R"));
        parameters.add(new BasicNameValuePair("LAST_DT", String.valueOf(0)));
        parameters.add(new BasicNameValuePair("START_NO", String.valueOf(CurrentIndex)));
        parameters.add(new BasicNameValuePair("END_NO", String.valueOf(CurrentIndex)));
        parameters.add(new BasicNameValuePair("START_FILE_NO", String.valueOf(mSumOfFileCnt + 1)));
        parameters.add(new BasicNameValuePair("END_FILE_NO", String.valueOf(mSumOfFileCnt + FOLDER_BUCKET_SIZE)));
        HttpPostThread postthread = new HttpPostThread(parameters);
        postthread.start();
        
        try {   
            // join must precede getResult: the thread writes result, and join makes that write
            // visible here.
            postthread.join();
            String HttpResult = postthread.getResult();
            if (HttpResult == null) {
                return null;
            }
            JSONObject jobj = new JSONObject(HttpResult);
            // org.json throws on a missing ParamSet key; the exception is caught below and the
            // method returns null.
            JSONObject ParamSet = jobj.getJSONObject("ParamSet");
            if (ParamSet != null) {
                if ("0000".equals(ParamSet.getString("RT"))) {
                    return jobj;
                } else {
                    Log.i(TAG, "Fail to requestHTTP : CMD-PhotoFolderList / ErrCode: " 
                            + ParamSet.getString("RT") + " / ErrMsg: " + ParamSet.getString("RT_MSG"));
                }
            }
            return null;
        } catch (Exception e) {
            Log.w(TAG, "JSON parse fail : " + e.toString());
            return null;
        }
    }

    /**
     * Rebuilds CurrentPhotos on the first sync or when the table row count differs from the cached
     * size; with 120 cached entries and 118 rows it reloads and logs "OriDB118,OriQ120".
     */
    private void loadCurrentPhotos(SQLiteDatabase db) {
        int photo_count = 0;
        int old_size = 0;
        boolean reloadPhotos = false;
        if (CurrentPhotos == null) {
            reloadPhotos = true;
        } else {
            photo_count = getTableSize(db, "photos");
            if (photo_count != CurrentPhotos.size()) {
                old_size = CurrentPhotos.size();
                CurrentPhotos = null;
                reloadPhotos = true;
            }
        }

        if (reloadPhotos) {
            CurrentPhotos = loadphotohash(db, PHOTO_HASH_KEY_CONTENT_ID);    
        }

        Log.i(TAG, "Start U+ Box webalbum sync. (Picture,Cur-" + CurrentPhotos.size() + (photo_count == 0 ? "" : ",OriDB" + photo_count + ",OriQ" + old_size) + ")");
    }
    
    /**
     * Walks folders from index 1; mTotalFolderCnt starts at 1 so one folder is always fetched,
     * then takes FOLDER_TOTAL_CNT from each response. NewPhotos is never cleared between folders
     * because the delete step needs every content id seen in the pass. A stop request or fetch
     * failure returns false before the delete step, so a partial fetch removes no rows.
     */
    public boolean sync(Context context) {

        SQLiteDatabase db = mDatabase.getWritableDatabase();  
        int currentFolderIndex = 1;
        mTotalFolderCnt = 1;            
        mTotalInsert = 0;
        mStopSync = false;
        
        // The session id is read once per pass and reused for every folder request.
        String sessionId = UplusBoxApi.getSessionId();
        loadCurrentPhotos(db);

        Hashtable<String, CarrierDBPhotoEntry> NewPhotos = new Hashtable<String, CarrierDBPhotoEntry>();
        Hashtable<String, CarrierDBAlbumEntry> NewAlbumDatas = new Hashtable<String, CarrierDBAlbumEntry>();
        ArrayList<String> NewPhotoArray = new ArrayList<String>();
        
        while (true) {
            // Folder Within Photos in HttpRequest
            if (mStopSync || !getFolderList(sessionId, currentFolderIndex)) {
                return false;
            }

            loadPhotosAndAlbumDatas(NewPhotos, NewPhotoArray, NewAlbumDatas);
            insertPhotosAndAlbumDatas(db, CurrentPhotos, NewPhotos, NewPhotoArray, NewAlbumDatas);
            NewAlbumDatas.clear();
            NewPhotoArray.clear();

            // Post-increment compares the index just processed; with 3 folders it handles 1, 2 and
            // 3 and breaks after 3.
            if (currentFolderIndex++ >= mTotalFolderCnt)
                break;
        }

        // Runs only after every folder is processed; it removes cached and stored photos whose
        // content ids did not appear in NewPhotos.
        int result_delete = deleteRemovedPhotosAndAlbumDatas(db, CurrentPhotos, NewPhotos);
        if (mTotalInsert != 0 || result_delete != 0) {
            notifyPhotoChange();
        }
        Log.i(TAG, "U+ Box webalbum sync done. / " + CurrentPhotos.size() + " photos"
                + (mTotalInsert == 0 ? "" : ", insert-" + mTotalInsert)
                + (result_delete == 0 ? "" : ", remove-" + result_delete));

        return true;
    }

    /**
     * Derives the type from the text after the last dot: "a.jpg" gives "image/jpeg", "a.png" gives
     * "image/png", and case is kept, so "a.JPG" gives "image/JPG". A name with no dot or only a
     * leading dot gives "image/jpeg", and a trailing dot gives "image/".
     */
    private String getMimetype(String src) {
        String ext, mime;
        int start_of_extension;

        start_of_extension = src.lastIndexOf(".");
        int length = src.length();

        if (start_of_extension > 0 && start_of_extension < length) {
            ext = src.substring(start_of_extension+1, length);
            if ("jpg".equals(ext))
                mime = "image/jpeg";
            else
                mime = "image/"+ext;
        } else {
            mime = "image/jpeg";
        }        
        return mime;
    }
    
    /**
     * Null or unparsable input yields 0, which also covers missing size, width and height values.
     */
    private int StringToInteger(String src) {
        if (src == null)
            return 0;
        try {
            int result = Integer.parseInt(src);
            return result;
        } catch (Exception ex) {
            return 0;
        }        
    }
    
    /**
     * Same rule as StringToInteger for long values: null or unparsable gives 0, which the date
     * fallback below treats as missing.
     */
    private long StringToLong(String src) {
        if (src == null)
            return 0;
        try {
            long result = Long.parseLong(src);
            return result;
        } catch (Exception ex) {
            return 0;
        }        
    }    
    
    /**
     * Clears the photos schema, empties both in-memory caches, notifies photo observers and clears
     * the cloud image cache through CloudCacheService.
     */
    private void deletePhotosAndAlbum(Context context, SQLiteDatabase db) {
        CarrierDBPhotoEntry.SCHEMA.deleteAll(db);
        
        if (CurrentPhotos != null) {
            CurrentPhotos.clear();
        }
        if (CurrentAlbumDatas != null) {
            CurrentAlbumDatas.clear();
        }
        notifyPhotoChange();
        CloudCacheService.clearCloudImageCache(context);
    }

    /**
     * Converts the buffered Data into entries keyed by the remote file ID; a repeated ID replaces
     * the earlier one in both hashes, while newPhotoArray keeps every occurrence in arrival order.
     */
    private void loadPhotosAndAlbumDatas(Hashtable<String, CarrierDBPhotoEntry> newPhotos
            , ArrayList<String> newPhotoArray
            , Hashtable<String, CarrierDBAlbumEntry> newAlbumDatas) {

        for (int i = 0; i < mData.size(); i++) {
            Data data = mData.get(i);

            CarrierDBPhotoEntry photo_entry = new CarrierDBPhotoEntry();
            String key = data.id;
            photo_entry.content_id = key;
            photo_entry.albumId = Long.parseLong(data.albumId);
            photo_entry.title = data.name;
            photo_entry.size = StringToInteger(data.size);
            photo_entry.width = StringToInteger(data.width);
            photo_entry.height = StringToInteger(data.height);
            photo_entry.mime_type = getMimetype(photo_entry.title);
            photo_entry.thumbnailUrl = data.thumbnail;
            photo_entry.screennailUrl = data.download;
            photo_entry.contentUrl = data.download;

            photo_entry.dateTaken = StringToLong(data.TakenTime);
            photo_entry.date_added = StringToLong(data.RegTime);

            // If no date info... make it equal to each other.
            if (photo_entry.dateTaken == 0)
                photo_entry.dateTaken = photo_entry.date_added;
            if (photo_entry.date_added == 0)
                photo_entry.date_added = photo_entry.dateTaken;

            // Only date_added is divided by 1000 while dateTaken keeps its value; a REG_DT of
            // 1500000000000 becomes 1500000000, which dateEdited and dateUpdated then copy.
            photo_entry.date_added /= 1000;
            photo_entry.dateEdited = photo_entry.date_added;
            photo_entry.dateUpdated = photo_entry.date_added;

            newPhotos.put(key, photo_entry);

            CarrierDBAlbumEntry album_entry = new CarrierDBAlbumEntry();
            album_entry.album_title = data.albumName;
            album_entry.albumId = photo_entry.albumId;
            album_entry.album_type = BASE_ALBUM_TYPE;
            // Placeholder; the insert path replaces it with the new photos row id so the album row
            // joins to that photo.
            album_entry.itemId = 0; // temp value
            newAlbumDatas.put(key, album_entry);
            
            newPhotoArray.add(key);
        }
        // Emptied so the next folder's getFolderList starts with a clean buffer.
        mData.clear();        
    }

    /**
     * Walks keys in newPhotoArray order. A key already cached is written only when its entry
     * differs from the cached one: photos by content_id, albums by item_id equal to the new
     * entry's id. A new key inserts a photos row, copies the returned row id into the entry and
     * the album item_id, inserts the album row and counts it in mTotalInsert.
     */
    private void insertPhotosAndAlbumDatas(SQLiteDatabase db, Hashtable<String, CarrierDBPhotoEntry> currentPhotos
            , Hashtable<String, CarrierDBPhotoEntry> newPhotos
            , ArrayList<String> newPhotoArray
            , Hashtable<String, CarrierDBAlbumEntry> newAlbumDatas) {
        ContentValues photo_values = new ContentValues();
        ContentValues album_values = new ContentValues();
        for (int i = 0; i < newPhotoArray.size(); i++) {
            String key = newPhotoArray.get(i);
            CarrierDBPhotoEntry new_photo_entry = newPhotos.get(key);
            CarrierDBAlbumEntry new_album_entry = newAlbumDatas.get(key);
            if (new_photo_entry == null || new_album_entry == null) {
                continue;
            }

            // Checked per item, so rows written before the stop stay in the database.
            if (mStopSync) {
                break;
            }

            CarrierDBPhotoEntry old_entry = currentPhotos.get(key);
            if (old_entry != null) {
                if (!old_entry.equals(new_photo_entry)) {
                    photo_values.clear();
                    new_photo_entry.loadValues(photo_values);
                    album_values.clear();
                    new_album_entry.loadValues(album_values);
                    db.update("photos", photo_values, WHERE_PHOTOS, new String[] {key});
                    db.update(ALBUM_TABLE_NAME, album_values
                            , WHERE_ALBUMS_SIMPLE, new String[] {String.valueOf(new_photo_entry.id)});
                    // replace old one with new one.
                    CurrentPhotos.put(key, new_photo_entry);
                }
            } else {
                // Insert new entry.
                photo_values.clear();
                new_photo_entry.loadValues(photo_values);
                long photo_id = db.insert("photos", null, photo_values);
                new_photo_entry.id = photo_id;
                CurrentPhotos.put(key, new_photo_entry);

                // insert album item
                new_album_entry.itemId = (int)photo_id;
                new_album_entry.loadValues(album_values);
                db.insert(ALBUM_TABLE_NAME, null, album_values);
                
                mTotalInsert++;

            }
            // True when mTotalInsert is 511, 1023 and so on (one less than a multiple of 512),
            // giving observers intermediate refreshes during long syncs; it fires again on each
            // pass through the loop while the count stays at such a value.
            if ((mTotalInsert & 511) == 511) {
                notifyPhotoChange();
            }
        }
        
    }

    /**
     * Keys are collected first and deleted in a second loop because removing from a Hashtable
     * while iterating its keySet would break the iterator. Each removed photo also deletes the
     * albums rows whose item_id is its _id, and the return value is the number of keys removed.
     */
    private int deleteRemovedPhotosAndAlbumDatas(SQLiteDatabase db, Hashtable<String, CarrierDBPhotoEntry> currentPhotos
                                                    , Hashtable<String, CarrierDBPhotoEntry> newPhotos) {
        int result_delete = 0;

        ArrayList<String> removed_photos = new ArrayList<String>();
        Set<String> hashkeys = currentPhotos.keySet();
        Iterator<String> item = hashkeys.iterator();
        while (item.hasNext()) {
            String key = item.next();
            CarrierDBPhotoEntry newItem = newPhotos.get(key);
            if (newItem == null) {
                removed_photos.add(key);
            }
        }

        // Now we have removed photos array. Let's delete them all
        for (int i = 0; i < removed_photos.size(); i++) {
            String key = removed_photos.get(i);
            db.delete("photos", WHERE_PHOTOS, new String[] { key } );
                                    
            CarrierDBPhotoEntry photo = currentPhotos.get(key);
            if (photo != null) {
                db.delete(ALBUM_TABLE_NAME, WHERE_ALBUMS_SIMPLE,
                        new String[] { String.valueOf(photo.id) } );
            }

            currentPhotos.remove(key);
            result_delete++;
        }
        return result_delete;
    }

    /**
     * Posts a FileDelete request and returns true only when ParamSet.RT equals "0000"; a null
     * response, another RT code or any exception returns false.
     */
    public boolean deleteItem(final String sessionId,final String fileId) {
        boolean result_delete = false;
        ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("API_ID", "FileDelete"));
        parameters.add(new BasicNameValuePair("SESSION_ID", sessionId));
        parameters.add(new BasicNameValuePair("FILE_ID", fileId));
        parameters.add(new BasicNameValuePair("RM_FLAG", "D"));

        HttpPostThread postthread = new HttpPostThread(parameters);
        postthread.start();
        try {
            postthread.join();
            String HttpResult = postthread.getResult();
            if (HttpResult != null) {
                JSONObject jobj = new JSONObject(HttpResult);
                JSONObject ParamSet = jobj.getJSONObject("ParamSet");
                if ("0000".equals(ParamSet.getString("RT"))) {
                    result_delete = true;
                } else {
                    Log.i(TAG, "Fail to requestHTTP : CMD-Login ErrCode: " 
                            + ParamSet.getString("RT")
                            + " ErrMsg: " + ParamSet.getString("RT_MSG"));
                    result_delete = false;
                }
            }
        } catch (Exception e) {
            ;
        }        
        return result_delete;
    }
    
    /**
     * Same request flow as deleteItem with API_ID "FolderDelete", sending the folder id under the
     * FILE_ID key.
     */
    public boolean deleteFolder(final String sessionId, final String folderId) {
        boolean result_delete = false;
        ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("API_ID", "FolderDelete"));
        parameters.add(new BasicNameValuePair("SESSION_ID", sessionId));
        parameters.add(new BasicNameValuePair("FILE_ID", folderId));
        parameters.add(new BasicNameValuePair("RM_FLAG", "D"));

        HttpPostThread postthread = new HttpPostThread(parameters);
        postthread.start();
        
        try {
            postthread.join();
            String HttpResult = postthread.getResult();
            if (HttpResult != null) {
                JSONObject jobj = new JSONObject(HttpResult);
                JSONObject ParamSet = jobj.getJSONObject("ParamSet");
                if ("0000".equals(ParamSet.getString("RT"))) {
                    result_delete = true;
                } else {
                    Log.i(TAG, "Fail to requestHTTP : CMD-Login ErrCode: " 
                            + ParamSet.getString("RT")
                            + " ErrMsg: " + ParamSet.getString("RT_MSG"));
                    result_delete = false;
                }
            }
        } catch (Exception e) {
            ;
        }
        return result_delete;
    }

    /**
     * Treats the selection "_content_id=?" as a single file and any other selection as a folder,
     * and uses selectionArgs[0] as the remote id. Local rows and caches change only after the
     * remote delete succeeds. The method returns 0 in every case, and any Throwable, such as a
     * null selection, is logged and swallowed.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        try {           
            if (uri.getAuthority().equals(CLOUD_PROVIDER_AUTHORITY)) {      
                String mSessionId;
                Log.i(TAG, "Delete! / uri-" + uri.getAuthority() + " / selection-" + selection  + " / selArg[0]-" + selectionArgs[0]);
                
                mSessionId = UplusBoxApi.getSessionId();

                boolean result_delete;
                if (selection.equals("_content_id=?")) {
                    result_delete = deleteItem(mSessionId, selectionArgs[0]);
                } else {
                    result_delete = deleteFolder(mSessionId, selectionArgs[0]);
                }
                
                SQLiteDatabase db = mDatabase.getWritableDatabase();
                if (result_delete) {
                    if (selection.equals("_content_id=?")) {
                        db.delete("photos", WHERE_PHOTOS, new String[] { selectionArgs[0] } );

                        // Keeps the sync cache in line with the deleted row so the next sync does
                        // not see it as a cached photo.
                        CurrentPhotos.remove(selectionArgs[0]);

                        notifyPhotoChange();
                    } else {
                        db.delete(ALBUM_TABLE_NAME, WHERE_ALBUMS_SIMPLE, new String[] { selectionArgs[0] } );

                        Set<String> hashkeys = CurrentPhotos.keySet();

                        Iterator<String> item = hashkeys.iterator();
                        // The argument must parse as an int here; every cached photo whose albumId
                        // equals it is collected, then removed in a second loop to avoid changing
                        // the Hashtable during iteration.
                        int album_id = Integer.parseInt(selectionArgs[0]);
                        ArrayList<String> removeList = new ArrayList<String>();
                        while (item.hasNext()) {
                            String key = item.next();
                            CarrierDBPhotoEntry data = CurrentPhotos.get(key);
                            if (data == null) 
                                continue;
                            if (album_id == data.albumId) {
                                removeList.add(key);
                            }
                        }

                        int removed_size = removeList.size();
                        for (int j=0; j < removed_size; j++) {
                            String key = removeList.get(j);
                            CurrentPhotos.remove(key);
                        }

                        notifyPhotoChange();
                    }
                }
                // Closes the shared database; SQLiteOpenHelper opens a new one on the next get
                // call.
                db.close();
            }
        } catch (Throwable t) {
             Log.w(TAG, "Couldn't delete selection");
        }
        return 0;
    }

    public void clearDB(Context context) {
        SQLiteDatabase db = mDatabase.getWritableDatabase();
        deletePhotosAndAlbum(context, db);
    }

    /**
     * One entry per registered URI code; hasId marks the "path/#" form that query narrows by _id
     * and getType reports as an item.
     */
    private static final class Mapping {
        public EntrySchema table;
        public String mimeSubtype;
        public boolean hasId;

        public Mapping(EntrySchema table, String mimeSubtype, boolean hasId) {
            this.table = table;
            this.mimeSubtype = mimeSubtype;
            this.hasId = hasId;
        }
    }

    /**
     * Sends the form parameters UTF-8 encoded in a POST to the service address and keeps the body
     * as a string. BasicResponseHandler throws for status codes of 300 and above, so result stays
     * null on those and on any other failure.
     */
    class HttpPostThread extends Thread {
        String result = null;

        ArrayList<NameValuePair> mParameters;

        HttpPostThread(ArrayList<NameValuePair> parameters) {
            mParameters = parameters;
        }

        @Override
        public void run() {
            HttpPost request = new HttpPost(UPLUSBOX_OPEN_API_SITE_ADDRESS);
            try {
                request.setEntity(new UrlEncodedFormEntity(mParameters, "UTF-8"));
                HttpClient httpClient = new DefaultHttpClient();
                ResponseHandler<String> handler = new BasicResponseHandler();
                result = (String) (httpClient.execute(request, handler));
            } catch (Throwable t) {
                Log.w(TAG, "fail to request server : " + t.toString());
            }
        }

        public String getResult() {
            return result;
        }
    }

    /**
     * Changing DATABASE_VERSION triggers onUpgrade on open, which drops the tables and the view
     * and rebuilds them empty, so cached rows are lost until the next sync.
     */
    public static final class Database extends SQLiteOpenHelper {
        public static final String DATABASE_NAME = "uplusbox.db";
        public static final int DATABASE_VERSION = 94;
        
        public Database(Context context, String name) {
            super(context, name, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {  
            CarrierDBPhotoEntry.SCHEMA.createTables(db);            
            CarrierDBAlbumEntry.SCHEMA.createTables(db);
            String sql_string;
            // The view joins albums.item_id to photos._id, giving one row per album row with the
            // photo columns alongside album_id, album_type and album_title.
            sql_string = "CREATE VIEW allphotos AS "             
                    + "SELECT albums._id, albums.item_id, photos.title, photos.mime_type, photos.latitude, photos.longitude" 
                    + ", photos.date_taken, photos.date_added, photos.date_edited, photos.rotation, albums.album_id"
                    + ", photos.size, photos.height, photos.width, photos.content_url, photos.screennail_url, photos.thumbnail_url"
                    + ", albums.album_type, albums.album_title, photos.content_id, photos.object_id, photos.date_updated, photos._data"                 
                    + " FROM albums"
                    + " join photos on "
                        + "albums.item_id = "
                        + "photos._id";  
            db.execSQL(sql_string);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            CarrierDBPhotoEntry.SCHEMA.dropTables(db);            
            CarrierDBAlbumEntry.SCHEMA.dropTables(db);  
            String sql_string;
            sql_string = "DROP VIEW allphotos";
            db.execSQL(sql_string);
            onCreate(db);
        }
    }
        
    /**
     * Raw string fields for one file as read from the JSON response; loadPhotosAndAlbumDatas
     * parses the numeric ones with a fallback of 0.
     */
    class Data {
        String albumId;
        String albumName;
        String id;
        String name;
        String size;
        String thumbnail;
        String download; 
        String width;
        String height;        
        String TakenTime;
        String RegTime;
        
        public void data(String aId, String aName, String fId, String fName, String fSize, String fThumbnail, String fDownloadUrl, String fWidth, String fHeight) {
            albumId = aId;
            albumName = aName;
            id = fId;
            name = fName;
            size = fSize;
            thumbnail = fThumbnail;
            download = fDownloadUrl;
            width = fWidth;
            height = fHeight;
        }
    }
    
    /**
     * Only sets the flag; the extra pass happens when the current syncItemsAndAlbums loop checks
     * it after its pass.
     */
    public void syncOnceMore() {
        mSyncOnceMore = true;
    }
    
    /**
     * Intent action strings for requesting a shared session id, kept beside the matching response
     * actions below.
     */
    public static class Request {
        public static final String REQUEST_SESSION_ID = "lg.uplusbox.intent.action.REQUEST_COMMON_SESSION_ID";
    }

    public static class Response {
        public static final String RESPONSE_SESSION_ID = "lg.uplusbox.intent.action.RESPONSE_COMMON_SESSION_ID";
        public static final String CHANGEED_SESSSION_ID = "lg.uplusbox.intent.action.COMMON_SESSION_ID_CHANGED";
    }
}
