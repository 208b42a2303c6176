/*
 * Collects the message keys, message type names, content provider URIs, cursor column layout and
 * numeric codes the gallery uses when it exchanges requests and data with a separate memories
 * service and its provider. It also offers a few static helpers that keep their results in static
 * fields. Album column counts are read from resources on the first call, and sound file names are
 * read from a directory until a non-empty list is cached. getMusicPath picks a random bundled
 * track for a theme. getDateString formats provider times with a zero-offset time zone, so the
 * shown date follows the stored value's UTC day. In EventMediaView, PROJECTION and the INDEX_
 * constants are tied by position, so the two must change together.
 */
package com.lge.gallery.data;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;

import com.lge.gallery.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;
import java.util.TimeZone;

public class MemoriesConstants {

    /**
     * REST_STORIES is a compile-time constant, so its value is inlined into any class that reads
     * it, and changing it means recompiling those readers.
     */
    public static class Features {
        public static final boolean REST_STORIES = false;
    }

    /**
     * Reports an operation's outcome through a callback instead of a return value: isValid gives
     * the outcome and result carries any returned data.
     */
    public static interface ResultListener {
        public void done(boolean isValid, Bundle result);
    }

    /**
     * SUCCESS and FAIL are int status codes. renameTo reports its outcome through the given
     * ResultListener, not through a return value.
     */
    public static interface IRenameBase {
        public final static int SUCCESS = 0;
        public final static int FAIL = -1;

        public boolean isCheckInvalid();

        public String getName();

        public void renameTo(Context context, long id, String name, ResultListener listener);

    }

    /**
     * combine merges the albums named by combineList, and the listener receives the outcome.
     * getPrimaryCombinedAlbumName derives a name from that same list.
     */
    public static interface ICombineMemoriesBase {

        public String getPrimaryCombinedAlbumName(ArrayList<Path> combineList);

        public void combine(Context context, long id, String name, ArrayList<Path> combineList, ResultListener listener);
    }
    public static final String MEMORIES_PREFIX = "memories";
    /**
     * The action string is the same text as MEMORIES_SERVICE_PACKAGE, and the service class sits
     * inside that package.
     */
    public static final String MEMORIES_ACTION = "com.lge.cic.eden.service";
    public static final String MEMORIES_ACTION_RESULT = "com.lge.cic.eden.service.action.OperationComplete";
    public static final String MEMORIES_ACTION_PERMISSION_ALLOWED = "com.lge.cic.eden.service.action.PermissionAllowed";
    public static final String MEMORIES_SERVICE_PACKAGE = "com.lge.cic.eden.service";
    public static final String MEMORIES_SERVICE_CLASS  = "com.lge.cic.eden.service.EdenService";
    
    /**
     * These are extra keys. The values sent under KEY_MSG_TYPE are the KEY_VALUE_ and MSG_TYPE_
     * strings declared in this class.
     */
    public static final String KEY_MSG_TYPE = "MSG_TYPE";
    public static final String KEY_SOURCE_MSG_TYPE = "SOURCE_MSG_TYPE";
    public static final String KEY_VALUE_MEMORIES_PAUSE = "StopGallery";
    public static final String KEY_VALUE_MEMORIES_RESUME = "RunGallery";
    public static final String KEY_VALUE_DELETE_CARD = "DeleteCard";
    public static final String KEY_BACKUP_FILES = "BackupFiles";
    public static final String KEY_REQUEST_ID = "REQUEST_ID";
    public static final String KEY_STATE = "STATE";

    // Key of Message to Memories
    public static final String MSG_TYPE_REGISTER_ALARM = "RegisterAlarm";
    public static final String MSG_TYPE_REQUEST_BACKUP = "RequestBackup";
    public static final String MSG_TYPE_REQUEST_RESTORE = "RequestRestore";
    /**
     * MSG_TYPE_HIDESHOW below holds the same string, so a receiver sees no difference between the
     * two constants.
     */
    public static final String MSG_TYPE_EVENT_HIDESHOW = "EventShowHide";
    public static final String MSG_TYPE_DELETE = "MediaDelete";
    /**
     * A rename message carries KEY_EVENT_ID and KEY_EVENT_NAME, as grouped further down.
     */
    public static final String MSG_TYPE_RENAME = "EventRename";
    public static final String MSG_TYPE_COMBINE = "EventMerge";
    public static final String MSG_TYPE_HIDESHOW ="EventShowHide";
    public static final String MSG_TYPE_MEDIA_HIDESHOW = "MediaShowHide";
    public static final String MSG_TYPE_MANUAL_INSERT = "ManualInsert";

    public static final String KEY_VALUE_SYNC = "MediaSync";
    public static final String KEY_VALUE_REQUEST_PERMISSION = "PermissionCheck";

    // Param Key For MSG_TYPE_EVENT_HIDESHOW
    public static final String KEY_SHOW_ALL = "SHOW_ALL";
    public static final String KEY_EVENT_ID_LIST = "EVENT_ID_LIST";
    public static final String KEY_EVENT_ID_LIST_TO_HIDE = "EVENT_ID_LIST_TO_HIDE";

    // Param Key For MSG_TYPE_MEDIA_HIDESHOW
    public static final String KEY_MEDIA_ID_LIST = "MEDIA_ID_LIST";
    public static final String KEY_MEDIA_ID_LIST_TO_HIDE = "MEDIA_ID_LIST_TO_HIDE"; 

    // Param Key For MSG_TYPE_RENAME
    public static final String KEY_EVENT_ID = "EVENT_ID";
    public static final String KEY_EVENT_NAME = "EVENT_NAME";
    
    /**
     * Shown is 0 and hidden is 1. Any code that compares visibility must use these exact numbers.
     */
    public static final int VISIVILITY_SHOWN = 0;
    public static final int VISIVILITY_HIDDEN = 1;

    /**
     * These use the same numbers as MediaStore's file media types for image (1) and video (3).
     */
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 3;

    public static final int SLIDEVIEW_TEXT_DISPLAY_FRAME = 3;


    public static final int DEFAULT_ANIMATION = 0;
    public static final int VARIOUS_ANIMATION = 1;
    /**
     * Equals the number of animation constants above it (0 and 1), so it can serve as an exclusive
     * upper bound when picking a type.
     */
    public static final int MAX_ANIMATE_TYPE  = 2;

    public static final int EVENTTYPE_TRAVEL = 1;
    public static final int EVENTTYPE_PICNIC = 2;
    public static final int EVENTTYPE_STATIC = 3;
    public static final int EVENTTYPE_OUTGOING_TRAVEL = 4;
    public static final int EVENTTYPE_OUTGOING_PICNIC = 5;
    public static final int EVENTTYPE_OUTGOING_STATIC = 6;
    public static final int EVENTTYPE_UNUSED = 99;
    /**
     * Negative, unlike the other event type codes, which run from 1 upward.
     */
    public static final int EVENTTYPE_DO_NOT_ANALYZE = -1;
    public static final int EVENTTYPE_REST_STORIES = 13;
    // Provider
    public static final String PROVIDER_AUTHORITY = "com.lge.cic.eden.provider";
    public static final String PROVIDER_BASE_URI = "content://" 
        + PROVIDER_AUTHORITY + "/v8";
    public static final String PROVIDER_MEDIA_INFO_URI = PROVIDER_BASE_URI + "/MediaInfo";
    public static final String PROVIDER_EVENT_MEDIA_MAP_URI = PROVIDER_BASE_URI + "/EventMediaMap";
    public static final String PROVIDER_EVENT_MEDIA_VIEW_URI = PROVIDER_BASE_URI + "/EventMediaView";
    public static final String PROVIDER_EVENT_INFO_URI = PROVIDER_BASE_URI + "/EventInfo";
    public static final String PROVIDER_ACTIVITYINFO_URI = PROVIDER_BASE_URI + "/ActivityInfo";
    public static final String PROVIDER_ACTIVITY_EVENT_VIEW_URI = PROVIDER_BASE_URI + "/ActivityEventView";
    public static final String PROVIDER_STORYINFO_URI = PROVIDER_BASE_URI + "/StoryInfo";
    public static final String PROVIDER_FACEINFO_URI = PROVIDER_BASE_URI + "/FaceInfo";

    // Invalid value
    public static final double USELESS_LATLONG = -999;
    public static final int MIN_COUNT_OF_GROUP_PHOTOS = 4;
    /**
     * 86,400,000 fits in an int, but int products overflow past 24 days: 25 times this value is
     * 2,160,000,000, which exceeds 2,147,483,647. Widen to long before multiplying.
     */
    public static final int ONE_DAY_MILLIS = 1000*60*60*24;

    public static final int MAX_PLAYABLE_LIVETHUMBS = 1;
    public static final int MAX_ENCODING_PHOTOS = 20;

    public static final int MIN_COMBINE_ALBUM_COUNT = 2;

    /**
     * The value -1 means not loaded yet. Both fields are filled together, and only the portrait
     * field is checked.
     */
    private static int sMemoriesThumbnailPortCol = -1;
    private static int sMemoriesThumbnailLandCol = -1;

    public static class ActivityInfo {
        public int mId;
        public String mLocationStr;

        public ActivityInfo(int id, String locationStr) {
            mId = id;
            mLocationStr = locationStr;
        }
    }

    /**
     * Every field except mVisibility is package-private, so code outside com.lge.gallery.data can
     * reach only mVisibility.
     */
    public static class EventAlbumInfo {
        int mEventId;
        int mItemCount;
        String mTitleAddress;
        String mTitleDate;
        long mEventStartTime;

        public int mVisibility;
    }

    public static class EventMediaView {
        /**
         * Each constant's toString() returns its own name, and that name is used directly as a
         * provider column name.
         */
        public enum TableInfo {
            MEDIA_ID, FILE_PATH, DATE_TAKEN, DATE_MODIFIED, MIME_TYPE, TITLE, 
            LATITUDE, LONGITUDE, ORIENTATION, 
            MEDIA_TYPE, REPRESENTATIVE_ID, SIMILAR_COUNT, WIDTH, HEIGHT, 
            ROI_POINT, PHOTO_NICENESSSCORE, IS_FAVORITE, CAMERA_MODE, BASE_DAY,
            ACTIVITY_ID, A_ACTIVITY_LABEL, A_VISIBILITY,
            EVENT_ID, EVENT_TYPE, EVENT_TITLE, E_START_TIME, E_END_TIME, E_TIMEZONE, E_VISIBILITY
        }
        
        /**
         * Holds 29 column names followed by a trailing null, so PROJECTION.length is 30 while
         * INDEX_COUNT is 29. Inserting or removing a name shifts every INDEX_ constant after it.
         */
        public final static String[] PROJECTION = new String[] {
                // FROM EventMediaView
                // 0
                TableInfo.MEDIA_ID.toString(),
                TableInfo.FILE_PATH.toString(),
                TableInfo.DATE_TAKEN.toString(),
                TableInfo.DATE_MODIFIED.toString(),
                TableInfo.MIME_TYPE.toString(),
                // 5
                TableInfo.TITLE.toString(),
                TableInfo.LATITUDE.toString(),
                TableInfo.LONGITUDE.toString(),
                TableInfo.ORIENTATION.toString(),
                TableInfo.MEDIA_TYPE.toString(),
                // 10
                TableInfo.REPRESENTATIVE_ID.toString(),
                TableInfo.SIMILAR_COUNT.toString(),
                TableInfo.WIDTH.toString(),
                TableInfo.HEIGHT.toString(),
                TableInfo.ROI_POINT.toString(),
                // 15
                TableInfo.PHOTO_NICENESSSCORE.toString(),
                TableInfo.IS_FAVORITE.toString(),
                TableInfo.CAMERA_MODE.toString(),
                TableInfo.BASE_DAY.toString(),
                // FROM ActivityInfo
                TableInfo.ACTIVITY_ID.toString(),
                // 20
                TableInfo.A_ACTIVITY_LABEL.toString(),
                TableInfo.A_VISIBILITY.toString(),
                // FROM EventInfo
                TableInfo.EVENT_ID.toString(),
                TableInfo.EVENT_TYPE.toString(),
                TableInfo.EVENT_TITLE.toString(),
                // 25
                TableInfo.E_START_TIME.toString(),
                TableInfo.E_END_TIME.toString(),
                TableInfo.E_TIMEZONE.toString(),
                TableInfo.E_VISIBILITY.toString(),
                null};

        /**
         * Each index must equal the column's position in PROJECTION. For example, ACTIVITY_ID
         * follows BASE_DAY (18), so it is 19.
         */
        public static final int INDEX_MEDIA_ID = 0;
        public static final int INDEX_FILE_PATH = 1;
        public static final int INDEX_DATE_TAKEN = 2;
        public static final int INDEX_DATE_MODIFIED = 3;
        public static final int INDEX_MIME_TYPE = 4;
        public static final int INDEX_TITLE = 5;
        public static final int INDEX_LATITUDE = 6;
        public static final int INDEX_LONGITUDE = 7;
        public static final int INDEX_ORIENTATION = 8;
        public static final int INDEX_MEDIA_TYPE = 9;
        public static final int INDEX_REPRESENTATIVE_ID = 10;
        public static final int INDEX_SIMILAR_COUNT = 11;
        public static final int INDEX_WIDTH = 12;
        public static final int INDEX_HEIGHT = 13;
        public static final int INDEX_ROI_POINT = 14;
        public static final int INDEX_PHOTO_NICENESSSCORE = 15;
        public static final int INDEX_FAVORITE = 16;
        public static final int INDEX_CAMERA_MODE = 17;
        public static final int INDEX_BASE_DAY = 18;

        public static final int INDEX_ACTIVITY_ID = 19;
        public static final int INDEX_A_ACTIVITY_LABEL = 20;
        public static final int INDEX_A_VISIBILITY = 21;

        public static final int INDEX_EVENT_ID = 22;
        public static final int INDEX_EVENT_TYPE = 23;
        public static final int INDEX_EVENT_TITLE = 24;
        public static final int INDEX_E_START_TIME = 25;
        public static final int INDEX_E_END_TIME = 26;
        public static final int INDEX_E_TIMEZONE = 27;
        public static final int INDEX_E_VISIBILITY = 28;

        /**
         * Counts only the named columns and leaves out the trailing null in PROJECTION.
         */
        public static final int INDEX_COUNT = 29;
    }

    public static class EventInfo {
        /**
         * E_VISIBILITY gives the EventInfo visibility column name through toString(), in the same
         * way as EventMediaView.
         */
        public enum TableInfo {
            E_VISIBILITY
        }
    }

    /**
     * The first call reads both the portrait and the landscape integers, whatever isPortrait is.
     * Later calls ignore context and return the cached values.
     */
    public static int getMemoriesAlbumColumnCount(Context context, boolean isPortrait) {
        if (sMemoriesThumbnailPortCol == -1) {
            Resources res = context.getResources();
            sMemoriesThumbnailPortCol = res.getInteger(R.integer.memories_album_slot_port_col);
            sMemoriesThumbnailLandCol = res.getInteger(R.integer.memories_album_slot_land_col);
        }

        // Picks the portrait or landscape count from the cache. The resource is not read again,
        // even if it would resolve differently later.
        return isPortrait ? sMemoriesThumbnailPortCol : sMemoriesThumbnailLandCol;
    }

    private static ArrayList<String> sSoundList = new ArrayList<String>();
    
    /**
     * Returns the cached list whenever it is non-empty, whatever file is passed. Otherwise it
     * lists the directory's entries by bare name, subdirectories included. It returns null if file
     * is null or listFiles() gives null. An empty directory returns an empty list, and the next
     * call scans again because the size is 0. Callers receive the shared static list, so any
     * change they make to it alters the cache.
     */
    public static ArrayList<String> getSoundList(File file) {
        if (sSoundList.size() > 0) {
            return sSoundList;
        }
 
        if (file != null) {
            File files[] = file.listFiles();
            if (files != null) {
                ArrayList<String> soundList = new ArrayList<String>();
                for (File f : files) {
                    if (f != null) {
                        soundList.add(f.getName());
                    }
                }
                sSoundList = soundList;
                return sSoundList;
            }
        }

        return null;
    }

    private static final String MUSIC_BASE_PATH = "/system/media/gallery/";
    private static String[] sThemeMusic1 = {"Memories_trip.m4a","Waltz.m4a"};
    private static String[] sThemeMusic2 = {"Eexciting.m4a","Rhythmical.m4a","Picnic.m4a","Relax.m4a"};
    private static final String DEFAULT_MUSIC = "/system/media/gallery/DayAWeek_1.m4a";
    /**
     * Theme 0 picks one of two tracks, and any other value picks one of four. An example result is
     * /system/media/gallery/Waltz.m4a.
     */
    public static String getMusicPath(int theme) {
        String musicPath = DEFAULT_MUSIC;
        try{
            if (theme == 0) {
                // A new Random is created for each call. nextInt(length) gives an index from 0 to
                // length-1.
                musicPath = MUSIC_BASE_PATH + sThemeMusic1[new Random().nextInt(sThemeMusic1.length)];
            } else {
                musicPath = MUSIC_BASE_PATH + sThemeMusic2[new Random().nextInt(sThemeMusic2.length)];
            }
        } catch (IndexOutOfBoundsException e) {
            // do nothing
        }
        // DEFAULT_MUSIC remains the result only if the pick threw IndexOutOfBoundsException.
        return musicPath;
    }
    
    /**
     * Reports zero offset and no daylight saving for every date, so formatting with it gives the
     * UTC calendar day.
     */
    private static final TimeZone ZERO_TIME_ZONE = new TimeZone() {
        @Override
        public int getOffset(int era, int year, int month, int day, int dayOfWeek, int milliseconds) {
            return 0;
        }
        // Ignores new offsets, so this shared instance always stays at zero.
        @Override
        public void setRawOffset(int offsetMillis) { }
        @Override
        public int getRawOffset() { return 0; }
        @Override
        public boolean useDaylightTime() { return false; }
        @Override
        public boolean inDaylightTime(Date time) { return false; }
    };

    /**
     * Uses the date format from the device settings, with the zone forced to zero offset. For
     * example, time 0 formats as 1 January 1970 even on a device set to UTC-5, which would
     * otherwise show 31 December 1969.
     */
    public static String getDateString(Context context, long time) {
        java.text.DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context);
        // Start : Prevent showing different dates between local timezone and UTC-0
        // It focus on to show date with UTC format as an exception.
        // It touches only with the info of time in contentprovider(ms). 
        // Any other info from contentprovider should not be modified. 
        dateFormat.setTimeZone(ZERO_TIME_ZONE);
        // End.
        Date date = new Date(time) ;    

        // Only the date part is produced; no time of day appears in the result.
        return dateFormat.format(date);
    }


}
