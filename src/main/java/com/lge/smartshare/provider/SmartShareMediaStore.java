/*
 * Defines the shared vocabulary of a content provider under the authority
 * com.lge.smartshare.provider: content URIs, column names, media type codes, and the action and
 * extra strings of its broadcast intents. Most table classes (Folders, Servers, Audio, Video,
 * Images, Config, Documents) pair a Media class with a columns interface; the Media class's
 * getContentUri maps a volume name to a path. The volume smartshare gets the bare table path, and
 * any other volume is inserted as the first path segment. Audio, video, image and document columns
 * all extend MediaColumns. Every member is static and the class cannot be instantiated.
 */
package com.lge.smartshare.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Contract for the smartshare content provider: URIs, columns and broadcast intents.
 */

public final class SmartShareMediaStore {
    public static final String VERSION = "1.0.16";
    public static final String PACKAGE = "com.lge.smartshare";

    /**
     * These are the volume names accepted by the getContentUri methods; only smartshare maps to
     * the unprefixed path.
     */
    public static final String VOLUME_SMARTSHARE = "smartshare";
    public static final String VOLUME_HOMECLOUD = "homecloud";

    public static final String AUTHORITY = "com.lge.smartshare.provider";
    public static final String CONTENT_AUTHORITY_SLASH = "content://" + AUTHORITY + '/';


    /**
     * A single files URI with no per-volume variant, unlike the table classes below.
     */
    public static final Uri FILES_URI = Uri.parse(CONTENT_AUTHORITY_SLASH + "files");

    /**
     * The base column set for media rows; through BaseColumns it also carries _id and _count.
     */
    public interface MediaColumns extends BaseColumns {
        public static final String TITLE = "title";
        public static final String DISPLAY_NAME = "_display_name";
        public static final String DATA = "_data";
        public static final String FILE_EXTENSION = "file_extension";
        
        public static final String MEDIA_TYPE = "media_type";
        public static final String SIZE = "_size";

        public static final String MIME_TYPE = "mime_type";
        public static final String THUMBNAIL_URL = "thumbnail_url";
        public static final String DLNA_PN = "dlna_pn";

        /**
         * Uses the same column name as Folders.FolderColumns.ID.
         */
        public static final String FOLDER_ID = "folder_id";

        /**
         * Uses the same column name as Servers.ServerColumns.ID and the playlist SERVER_ID.
         */
        public static final String SERVER_ID = "server_id";

        public static final String DATE_ADDED = "date_added";
        public static final String DATE_MODIFIED = "date_modified";

        public static final String TITLE_KEY = "title_key";
        public static final String INDEX_KEY = "index_key";

        public static final String IS_RESTRICTED = "is_restricted";  
        public static final String IS_PROTECTED = "is_protected";
        public static final String PROTECTED_TYPE = "protected_type";   
    }
    
    /**
     * Private prefixes from which each public action and extra below is built by appending a
     * dotted suffix, so ACTION_ADD is com.lge.smartshare.intent.action.add and EXTRA_PATH is
     * com.lge.smartshare.intent.extra.path.
     */
    private static final String ACTION = "com.lge.smartshare.intent.action";
    private static final String EXTRA = "com.lge.smartshare.intent.extra";
    
    public static final String ACTION_ADD = ACTION + ".add";
    public static final String ACTION_REMOVE = ACTION + ".remove";

    public static final String EXTRA_TYPE = EXTRA + ".type";
	public static final String EXTRA_PATH = EXTRA + ".path";
    public static final String EXTRA_INSERT_IDS = EXTRA + ".insert.ids"; 
    public static final String EXTRA_UPDATE_IDS = EXTRA + ".update.ids";	
    public static final String EXTRA_DELETE_IDS = EXTRA + ".delete.ids"; 
    public static final String EXTRA_MEDIA_TYPE = EXTRA + ".media.type";	
    public static final String EXTRA_PACKAGE = EXTRA + ".package";
	/**
	 * The value strings build on EXTRA_TYPE itself, so EXTRA_TYPE_VALUE_FILE is
	 * com.lge.smartshare.intent.extra.type.file, and the server content value appends a further
	 * .content to the server value.
	 */
	public static final String EXTRA_TYPE_VALUE_FILE = EXTRA_TYPE + ".file";
    public static final String EXTRA_TYPE_VALUE_FOLDER = EXTRA_TYPE + ".folder";
	public static final String EXTRA_TYPE_VALUE_PLAYLIST = EXTRA_TYPE + ".playlist";
	public static final String EXTRA_TYPE_VALUE_SERVER = EXTRA_TYPE + ".server";
	public static final String EXTRA_TYPE_VALUE_SERVER_CONTENT = EXTRA_TYPE + ".server.content";

    public static final String EXTRA_SERVER_TYPE = EXTRA + ".server.type";
	/**
	 * Int codes 0 and 1, declared alongside EXTRA_SERVER_TYPE.
	 */
	public static final int SERVER_TYPE_SMARTSHARE = 0;
    public static final int SERVER_TYPE_HOMECLOUD = 1;
    public static final String EXTRA_SERVER_ID = EXTRA + ".server.id";
	public static final String EXTRA_SERVER_NAME = EXTRA + ".server.name";

	public static final String ACTION_SYNC_START = ACTION + ".sync.start";
	public static final String ACTION_SYNC_UPDATE = ACTION + ".sync.update";
	public static final String ACTION_SYNC_END = ACTION + ".sync.end";

    /**
     * Request and response actions come in pairs, and EXTRA_ID and EXTRA_BITMAP are the keys
     * declared beside them.
     */
    public static final String ACTION_REQUEST_THUMBNAIL = ACTION + ".request.thumbnail";
    public static final String ACTION_RESPONSE_THUMBNAIL = ACTION + ".response.thumbnail";    
    public static final String ACTION_REQUEST_SCREENNAIL = ACTION + ".request.screennail";
    public static final String ACTION_RESPONSE_SCREENNAIL = ACTION + ".response.screennail";    
    public static final String EXTRA_ID = EXTRA + ".id";
    public static final String EXTRA_BITMAP = EXTRA + ".bitmap";

    /**
     * Urgent collecting has its own request and response pair, with EXTRA_RESULT and EXTRA_REASON
     * declared right after.
     */
    public static final String ACTION_SET_PRIORITY_MEDIA = ACTION + ".set.priority.media";
	public static final String ACTION_REQUEST_URGENT_COLLECTING = ACTION + ".request.urgent.collecting";
	public static final String ACTION_REPONSE_URGENT_COLLECTING = ACTION + ".response.urgent.collecting";    
    public static final String EXTRA_RESULT = EXTRA + ".result";
    public static final String EXTRA_REASON = EXTRA + ".reason";
    public static final String ACTION_PLAYLIST_UPDATE = ACTION + ".playlist.update";

	public static final String ACTION_PUSH_MODE_CHANGED = ACTION + ".pushmode.changed";
    public static final String EXTRA_PUSH_MODE = EXTRA + ".pushmode";
    /**
     * Int codes 0, 1 and 2, declared alongside EXTRA_PUSH_MODE, with none as 0.
     */
    public static final int PUSH_MODE_NONE = 0;
    public static final int PUSH_MODE_NORMAL = 1;
    public static final int PUSH_MODE_SHARING = 2;
    

    public static final class Folders {
        /**
         * Both URI fields are built once, at class initialisation, by calling getContentUri below.
         */
        public static final class Media implements FolderColumns {
            public static final Uri FOLDERS_SMARTSHARE_URI = getContentUri("smartshare");
            public static final Uri FOLDERS_HOMECLOUD_URI = getContentUri("homecloud");
    
            public static Uri getContentUri(String volume) {
                return "smartshare".equals(volume) ? Uri.parse(CONTENT_AUTHORITY_SLASH + "folders") :
                    Uri.parse(CONTENT_AUTHORITY_SLASH + volume + "/folders");
            }
        }
        
        /**
         * ID here is the text column folder_id, which is separate from the _id key that
         * BaseColumns supplies.
         */
        public interface FolderColumns extends BaseColumns {        

            public static final String ID = "folder_id";
            public static final String CONTAINER_ID = "container_id";
            public static final String FOLDER = "folder";
            public static final String PATH = "folder_path";
            public static final String SERVER_ID = "server_id";
        }
    }

    
    public static final class Servers {
    	
        /**
         * Mirrors Folders.Media, with prebuilt smartshare and homecloud server URIs.
         */
        public static final class Media implements ServerColumns {
            public static final Uri SERVERS_SMARTSHARE_URI = getContentUri("smartshare");
            public static final Uri SERVERS_HOMECLOUD_URI = getContentUri("homecloud");
    
            /**
             * Uses the same mapping as the folders method: smartshare yields .../servers and
             * homecloud yields .../homecloud/servers.
             */
            public static Uri getContentUri(String volume) {
                return "smartshare".equals(volume) ? Uri.parse(CONTENT_AUTHORITY_SLASH + "servers") :
                    Uri.parse(CONTENT_AUTHORITY_SLASH + volume + "/servers");
            }
        }
        
        public interface ServerColumns extends BaseColumns {        
            public static final String ID = "server_id";

            public static final String NETWORK_TYPE = "network_type";
            /**
             * NETWORK_TYPE_ALL works out as 0 | 1 | 2 = 3, and UNKNOWN is -1.
             */
            public static final int NETWORK_TYPE_UNKNOWN = -1;
            public static final int NETWORK_TYPE_WIFI = 0;
            public static final int NETWORK_TYPE_WIFI_P2P = 1;
            public static final int NETWORK_TYPE_MOBILE = 2;
            public static final int NETWORK_TYPE_ALL = NETWORK_TYPE_WIFI | NETWORK_TYPE_WIFI_P2P | NETWORK_TYPE_MOBILE;

            public static final String DISPLAY_NAME = "_display_name";
            public static final String IS_SUPPORT_UPLOAD = "is_support_upload";

            public static final String THUMBNAIL_URL = "thumbnail_url";
        }
    }

    public static final class Audio {
        /**
         * The media type codes across this contract are images 1, audio 2, video 3, playlists 4
         * and documents 5.
         */
        public static final int MEDIA_TYPE = 2;
        public static final class Media implements AudioColumns {
            public static final Uri AUDIO_SMARTSHARE_URI = getContentUri("smartshare");
            public static final Uri AUDIO_HOMECLOUD_URI = getContentUri("homecloud");
    
            public static Uri getContentUri(String volume) {
                return "smartshare".equals(volume) ? Uri.parse(CONTENT_AUTHORITY_SLASH + "audio") :
                    Uri.parse(CONTENT_AUTHORITY_SLASH + volume + "/audio");
            }        
        }

        public interface AudioColumns extends MediaColumns {        
            public static final String ALBUM = "album";
            public static final String ARTIST = "artist";
            public static final String DURATION = "duration";
            public static final String TRACK = "track";
            public static final String GENRE = "genre";
            public static final String YEAR = "year";
        }
        
        public static final class Playlists implements BaseColumns, PlaylistsColumns {
            public static final int MEDIA_TYPE = 4;        
            /**
             * Sorts by the same name column that PlaylistsColumns.NAME declares.
             */
            public static final String DEFAULT_SORT_ORDER = "name";
            
            public static Uri getContentUri(String volume) {
                return "smartshare".equals(volume) ? Uri.parse(CONTENT_AUTHORITY_SLASH + "audio/playlists") :
                    Uri.parse(CONTENT_AUTHORITY_SLASH + volume + "/audio/playlists");
            }
        
            /**
             * Implements AudioColumns, so member rows share the audio column names in addition to
             * the membership columns declared here.
             */
            public static final class Members implements AudioColumns {
                public static final String CONTENT_DIRECTORY = "members";
                /**
                 * The same column string as PLAY_ORDER.
                 */
                public static final String DEFAULT_SORT_ORDER = "play_order";
                public static final String PLAYLIST_ID = "playlist_id";
                public static final String AUDIO_ID = "audio_id";
                public static final String PLAY_ORDER = "play_order";
                public static final String ID = "_id";
    
                public static final Uri getContentUri(String volume, long playlistId) {
                    return "smartshare".equals(volume) ? Uri.parse(CONTENT_AUTHORITY_SLASH + "audio/playlists/"
                            + playlistId + "/members") : Uri.parse(CONTENT_AUTHORITY_SLASH + volume + "/audio/playlists/"
                            + playlistId + "/members");
                }
            }
        }
        
        /**
         * Does not extend BaseColumns; Playlists gets _id by implementing BaseColumns itself.
         */
        public interface PlaylistsColumns { 
            /**
             * The name of the playlist
             */
            public static final String NAME = "name";

            public static final String DATA = "_data";

            /**
             * The time the playlist was added
             */
            public static final String DATE_ADDED = "date_added";

            /**
             * The time the playlist was last modified
             */
            public static final String DATE_MODIFIED = "date_modified";
            public static final String SERVER_ID = "server_id";
        }
        

    }
    
    public static final class Video {
        public static final int MEDIA_TYPE = 3;
        /**
         * The video, image, audio and document Media classes each prebuild one URI per volume in
         * the same way.
         */
        public static final class Media implements VideoColumns {
            public static final Uri VIDEO_SMARTSHARE_URI = getContentUri("smartshare");
            public static final Uri VIDEO_HOMECLOUD_URI = getContentUri("homecloud");
    
            public static Uri getContentUri(String volume) {
                return "smartshare".equals(volume) ? Uri.parse(CONTENT_AUTHORITY_SLASH + "video") :
                    Uri.parse(CONTENT_AUTHORITY_SLASH + volume + "/video");
            }
        }

        /**
         * Adds video-only columns to MediaColumns; the artist and duration names match the audio
         * ones.
         */
        public interface VideoColumns extends MediaColumns { 
            public static final String ARTIST = "artist";

            public static final String DURATION = "duration";

            public static final String RESOLUTION = "resolution";

            public static final String CAPTION_URL = "caption_url";
            public static final String BOOKMARK = "bookmark";

            /**
             * This column name carries a video_ prefix, unlike the other video columns.
             */
            public static final String ISWATCHED = "video_iswatched";
            public static final String CAPTION_EXTENSION = "caption_extension";            
        }           
    }

    public static final class Images {
        public static final int MEDIA_TYPE = 1;

        public static final class Media implements ImageColumns {
            public static final Uri IMAGES_SMARTSHARE_URI = getContentUri("smartshare");
            public static final Uri IMAGES_HOMECLOUD_URI = getContentUri("homecloud");
    
            public static Uri getContentUri(String volume) {
                return "smartshare".equals(volume) ? Uri.parse(CONTENT_AUTHORITY_SLASH + "images") :
                    Uri.parse(CONTENT_AUTHORITY_SLASH + volume + "/images");
            }
        }
            
        public interface ImageColumns extends MediaColumns {
            public static final String ARTIST = "artist";
            /**
             * The column string is datetaken, with no underscore.
             */
            public static final String DATE_TAKEN = "datetaken";
            public static final String RESOLUTION = "resolution";
            public static final String ORIENTATION = "orientation";
        }
    }

    /**
     * Access Smartshare base DB information
     */
    public static final class Config {
    
        public static final class Media implements ConfigColumns {
            public static final Uri CONFIG_HOMECLOUD_URI = getContentUri("homecloud");
            
            private static Uri getContentUri(String volume) {
                return "smartshare".equals(volume) ? Uri.parse(CONTENT_AUTHORITY_SLASH + "config") :
                    Uri.parse(CONTENT_AUTHORITY_SLASH + volume + "/config");
            }
        }

    
        /**
         * Rows are name-value pairs, with one column each for integer, text and blob values.
         */
        public interface ConfigColumns extends BaseColumns {
            
            public static final String NAME = "name";
            public static final String VALUE_INTEGER = "value_integer";
            public static final String VALUE_TEXT = "value_text";
            public static final String VALUE_BLOB = "value_blob";        
        }
    }
    

    public static final class Documents {
        public static final int MEDIA_TYPE = 5;

        public static final class Media implements DocumentColumns {
            public static final Uri DOCUMENTS_SMARTSHARE_URI = getContentUri("smartshare");
            public static final Uri DOCUMENTS_HOMECLOUD_URI = getContentUri("homecloud");
    
            public static Uri getContentUri(String volume) {
                return "smartshare".equals(volume) ? Uri.parse(CONTENT_AUTHORITY_SLASH + "documents") :
                    Uri.parse(CONTENT_AUTHORITY_SLASH + volume + "/documents");
            }
        }

        /**
         * Declares nothing new; documents use the MediaColumns set as is.
         */
        public interface DocumentColumns extends MediaColumns {     
        }
    }
    
    /**
     * The private constructor keeps the contract from being instantiated.
     */
    private SmartShareMediaStore() {};
}
