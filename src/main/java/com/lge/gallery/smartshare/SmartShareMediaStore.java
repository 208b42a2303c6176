/*
 * Defines the contract for the remote media content provider: its authority, intent action and
 * extra names, column names per media kind, and URI builders for each table. Each table's
 * getContentUri handles the "smartshare" volume specially by leaving the volume segment out, and
 * puts any other volume name into the path, so both volumes share one authority. The class holds
 * constants only and cannot be instantiated. RemoteAlbumSet reads the server id, display name and
 * thumbnail URL columns defined here.
 */
package com.lge.gallery.smartshare;

import android.net.Uri;
import android.provider.BaseColumns;

public final class SmartShareMediaStore {
    /**
     * Every content URI below is built from this authority, so changing it moves all tables
     * together.
     */
    public static final String AUTHORITY = "com.lge.smartshare.provider";
    public static final String PACKAGE = "com.lge.smartshare";
    public static final String VERSION = "1.0.11";
    /**
     * The files table sits directly under the authority, with no volume segment.
     */
    public static final Uri FILES_URI = Uri.parse("content://" + AUTHORITY + "/files");
    public static final String VOLUME_SMARTSHARE = "smartshare";
    public static final String VOLUME_HOMECLOUD = "homecloud";

    /**
     * Prefix ends in a slash. The default-volume builders append paths that start with "/", giving
     * two slashes after the authority, for example <prefix>/images. A named volume gives
     * <prefix>homecloud/images.
     */
    public static final String CONTENT_AUTHORITY_SLASH = "content://" + AUTHORITY + "/";
    /**
     * Three distinct push-mode codes; NONE is 0, the value an unset int field holds.
     */
    public static final int PUSH_MODE_NONE = 0;
    public static final int PUSH_MODE_NORMAL = 1;
    public static final int PUSH_MODE_SHARING = 2;
    /**
     * Every public ACTION_ constant is this prefix plus a dotted suffix. The request and response
     * constants come in pairs whose suffixes differ only in "request" versus "response".
     */
    private static final String ACTION = "com.lge.smartshare.intent.action";
    public static final String ACTION_ADD = ACTION + ".add";
    public static final String ACTION_REMOVE = ACTION + ".remove";
    public static final String ACTION_SET_PRIORITY_MEDIA = ACTION + ".set.priority.media";
    public static final String ACTION_REQUEST_URGENT_COLLECTING = ACTION + ".request.urgent.collecting";
    public static final String ACTION_RESPONSE_URGENT_COLLECTING = ACTION + ".response.urgent.collecting";
    public static final String ACTION_REQUEST_THUMBNAIL = ACTION + ".request.thumbnail";
    public static final String ACTION_RESPONSE_THUMBNAIL = ACTION + ".response.thumbnail";
    public static final String ACTION_REQUEST_SCREENNAIL = ACTION + ".request.screennail";
    public static final String ACTION_RESPONSE_SCREENNAIL = ACTION + ".response.screennail";
    public static final String ACTION_PLAYLIST_UPDATE = ACTION + ".playlist.update";
    public static final String ACTION_PUSH_MODE_CHANGED = ACTION + ".pushmode.changed";
    public static final String ACTION_SYNC_START = ACTION + ".sync.start";
    public static final String ACTION_SYNC_UPDATE = ACTION + ".sync.update";
    public static final String ACTION_SYNC_END = ACTION + ".sync.end";

    /**
     * Extras follow the same prefix pattern; each of the five TYPE_VALUE strings extends the
     * EXTRA_TYPE string by one more segment.
     */
    private static final String EXTRA = "com.lge.smartshare.intent.extra";
    public static final String EXTRA_TYPE_VALUE_FILE = EXTRA + ".type.file";
    public static final String EXTRA_TYPE_VALUE_FOLDER = EXTRA + ".type.folder";
    public static final String EXTRA_TYPE_VALUE_SERVER = EXTRA + ".type.server";
    public static final String EXTRA_TYPE_VALUE_SERVER_CONTENT = EXTRA + ".type.server.content";
    public static final String EXTRA_TYPE_VALUE_PLAYLIST = EXTRA + ".type.playlist";

    public static final String EXTRA_TYPE = EXTRA + ".type";
    public static final String EXTRA_SERVER_ID = EXTRA + ".server.id";
    public static final String EXTRA_DELETE_IDS = EXTRA + ".delete.ids";
    public static final String EXTRA_INSERT_IDS = EXTRA + ".insert.ids";
    public static final String EXTRA_UPDATE_IDS = EXTRA + ".update.ids";
    public static final String EXTRA_MEDIA_TYPE = EXTRA + ".media.type";
    public static final String EXTRA_PATH = EXTRA + ".path";
    public static final String EXTRA_ID = EXTRA + ".id";
    public static final String EXTRA_REASON = EXTRA + ".reason";
    public static final String EXTRA_SERVER_TYPE = EXTRA + ".server.type";
    public static final String EXTRA_PACKAGE = EXTRA + ".package";
    public static final String EXTRA_PUSH_MODE = EXTRA + ".pushmode";
    public static final String EXTRA_BITMAP = EXTRA + ".bitmap";
    public static final String EXTRA_RESULT = EXTRA + ".result";

    /**
     * Columns common to the image, audio, video and document tables through interface inheritance;
     * BaseColumns adds _id and _count.
     */
    public interface MediaColumns extends BaseColumns {
        String DATA = "_data";
        String TITLE = "title";
        String DISPLAY_NAME = "_display_name";
        String SIZE = "_size";
        String MIME_TYPE = "mime_type";
        String DATE_ADDED = "date_added";
        String DATE_MODIFIED = "date_modified";
        String IS_RESTRICTED = "is_restricted";
        String MEDIA_TYPE = "media_type";
        String FILE_EXTENSION = "file_extension";
        String INDEX_KEY = "index_key";
        String TITLE_KEY = "title_key";
        String DLNA_PN = "dlna_pn";
        String SERVER_ID = "server_id";
        String FOLDER_ID = "folder_id";
        String IS_PROTECTED = "is_protected";
        String THUMBNAIL_URL = "thumbnail_url";
    }

    public static final class Images {
        /**
         * The MEDIA_TYPE codes are distinct across kinds: images 1, audio 2, video 3, playlists 4,
         * documents 5.
         */
        public static final int MEDIA_TYPE = 1;

        public interface ImageColumns extends MediaColumns {
            String DATE_TAKEN = "datetaken";
            String ORIENTATION = "orientation";
            String ARTIST = "artist";
            String RESOLUTION = "resolution";
        }

        public static final class Media implements ImageColumns {
            /**
             * Both URIs are built once, at class initialization, through getContentUri; the
             * smartshare one has no volume segment.
             */
            public static final Uri IMAGES_SMARTSHARE_URI = getContentUri(VOLUME_SMARTSHARE);
            public static final Uri IMAGES_HOMECLOUD_URI = getContentUri(VOLUME_HOMECLOUD);
            public static Uri getContentUri(String volumeName) {
                if (VOLUME_SMARTSHARE.equals(volumeName)) {
                    return Uri.parse(CONTENT_AUTHORITY_SLASH + "/images");
                } else {
                    return Uri.parse(CONTENT_AUTHORITY_SLASH + volumeName + "/images");
                }
            }
        }
    }

    public static final class Audio {
        public static final int MEDIA_TYPE = 2;

        /**
         * ARTIST is also declared in ImageColumns and VideoColumns, with the same "artist" string
         * each time.
         */
        public interface AudioColumns extends MediaColumns {
            String ALBUM = "album";
            String ARTIST = "artist";
            String GENRE = "genre";
            String TRACK = "track";
            String YEAR = "year";
            String DURATION = "duration";
        }

        public static final class Media implements AudioColumns {
            public static final Uri AUDIO_SMARTSHARE_URI = getContentUri(VOLUME_SMARTSHARE);
            public static final Uri AUDIO_HOMECLOUD_URI = getContentUri(VOLUME_HOMECLOUD);
            public static Uri getContentUri(String volumeName) {
                if (VOLUME_SMARTSHARE.equals(volumeName)) {
                    return Uri.parse(CONTENT_AUTHORITY_SLASH + "/audio");
                } else {
                    return Uri.parse(CONTENT_AUTHORITY_SLASH + volumeName + "/audio");
                }
            }
        }

        /**
         * Playlist columns do not extend MediaColumns; Playlists gets _id by implementing
         * BaseColumns on its own.
         */
        public interface PlaylistsColumns {
            String DATA = "_data";
            String DATE_ADDED = "date_added";
            String DATE_MODIFIED = "date_modified";
            String NAME = "name";
            String SERVER_ID = "server_id";
        }

        public static final class Playlists implements BaseColumns, PlaylistsColumns {
            public static final int MEDIA_TYPE = 4;
            public static final String DEFAULT_SORT_ORDER = "name";
            /**
             * Member rows expose the audio columns plus their own ID, audio id, play order and
             * playlist id columns; by default they sort by play order.
             */
            public static final class Members implements AudioColumns {
                public static final String CONTENT_DIRECTORY = "members";
                public static final String ID = "_id";
                public static final String AUDIO_ID = "audio_id";
                public static final String PLAY_ORDER = "play_order";
                public static final String PLAYLIST_ID = "playlist_id";
                public static final String DEFAULT_SORT_ORDER = PLAY_ORDER;

                /**
                 * Example: volume "homecloud" with playlistId 7 gives
                 * <prefix>homecloud/audio/playlists/7/members, while "smartshare" gives
                 * <prefix>/audio/playlists/7/members.
                 */
                public static final Uri getContentUri(String volumeName, long playlistId) {
                    if (VOLUME_SMARTSHARE.equals(volumeName)) {
                        return Uri.parse(CONTENT_AUTHORITY_SLASH + "/audio/playlists/" + playlistId + "/members");
                    } else {
                        return Uri.parse(CONTENT_AUTHORITY_SLASH + volumeName + "/audio/playlists/" + playlistId + "/members");
                    }
                }
            }

            /**
             * Same volume rule as the other builders, without the playlist id and members
             * segments.
             */
            public static Uri getContentUri(String volumeName) {
                if (VOLUME_SMARTSHARE.equals(volumeName)) {
                    return Uri.parse(CONTENT_AUTHORITY_SLASH + "/audio/playlists");
                } else {
                    return Uri.parse(CONTENT_AUTHORITY_SLASH + volumeName + "/audio/playlists");
                }
            }
        }
    }

    public static final class Video {
        public static final int MEDIA_TYPE = 3;

        public interface VideoColumns extends MediaColumns {
            String DURATION = "duration";
            String ARTIST = "artist";
            String BOOKMARK = "bookmark";
            String ISWATCHED = "video_iswatched";
            String RESOLUTION = "resolution";

            /**
             * Caption columns exist only for video rows.
             */
            String CAPTION_URL = "caption_url";
            String CAPTION_EXTENSION = "caption_extension";
        }

        public static final class Media implements VideoColumns {
            public static final Uri VIDEO_SMARTSHARE_URI = getContentUri(VOLUME_SMARTSHARE);
            public static final Uri VIDEO_HOMECLOUD_URI = getContentUri(VOLUME_HOMECLOUD);
            public static Uri getContentUri(String volumeName) {
                if (VOLUME_SMARTSHARE.equals(volumeName)) {
                    return Uri.parse(CONTENT_AUTHORITY_SLASH + "/video");
                } else {
                    return Uri.parse(CONTENT_AUTHORITY_SLASH + volumeName + "/video");
                }
            }
        }
    }

    public static final class Documents {
        public static final int MEDIA_TYPE = 5;
        /**
         * Empty on purpose: document rows expose only the common media columns.
         */
        public interface DocumentColumns extends MediaColumns {
        }

        public static final class Media implements DocumentColumns {
            public static final Uri DOCUMENTS_SMARTSHARE_URI = getContentUri(VOLUME_SMARTSHARE);
            public static final Uri DOCUMENTS_HOMECLOUD_URI = getContentUri(VOLUME_HOMECLOUD);
            public static Uri getContentUri(String volumeName) {
                if (VOLUME_SMARTSHARE.equals(volumeName)) {
                    return Uri.parse(CONTENT_AUTHORITY_SLASH + "/documents");
                } else {
                    return Uri.parse(CONTENT_AUTHORITY_SLASH + volumeName + "/documents");
                }
            }
        }
    }

    public static final class Folders {
        /**
         * Extends BaseColumns rather than MediaColumns. ID is "folder_id", the same string as
         * MediaColumns.FOLDER_ID, and SERVER_ID matches MediaColumns.SERVER_ID.
         */
        public interface FolderColumns extends BaseColumns {
            String ID = "folder_id";
            String CONTAINER_ID = "container_id"; // Object ID
            String FOLDER = "folder"; // Object Name
            String PATH = "folder_path";
            String SERVER_ID = "server_id"; // Server ID
        }

        public static final class Media implements FolderColumns {
            public static final Uri FOLDERS_SMARTSHARE_URI = getContentUri(VOLUME_SMARTSHARE);
            public static final Uri FOLDERS_HOMECLOUD_URI = getContentUri(VOLUME_HOMECLOUD);
            public static Uri getContentUri(String volumeName) {
                if (VOLUME_SMARTSHARE.equals(volumeName)) {
                    return Uri.parse(CONTENT_AUTHORITY_SLASH + "/folders");
                } else {
                    return Uri.parse(CONTENT_AUTHORITY_SLASH + volumeName + "/folders");
                }
            }
        }
    }

    public static final class Servers {
        public interface ServerColumns extends BaseColumns {
            /**
             * ID here is "server_id", not the _id column, and DISPLAY_NAME is the same string as
             * in MediaColumns. RemoteAlbumSet queries by ID and reads DISPLAY_NAME and
             * THUMBNAIL_URL.
             */
            String ID = "server_id";
            String DISPLAY_NAME = "_display_name";
            String THUMBNAIL_URL = "thumbnail_url";
            String NETWORK_TYPE = "network_type";
            /**
             * UNKNOWN is -1, outside the 0 to 3 range that the named network types occupy.
             */
            int NETWORK_TYPE_UNKNOWN = -1;
            int NETWORK_TYPE_WIFI = 0;
            int NETWORK_TYPE_WIFI_P2P = 1;
            int NETWORK_TYPE_MOBILE = 2;
            int NETWORK_TYPE_ALL = 3;
        }

        public static final class Media implements ServerColumns {
            /**
             * Built once at class initialization like the other table URIs; the servers table is
             * the base for server lookups by id.
             */
            public static final Uri SERVERS_SMARTSHARE_URI = getContentUri(VOLUME_SMARTSHARE);
            public static final Uri SERVERS_HOMECLOUD_URI = getContentUri(VOLUME_HOMECLOUD);
            public static Uri getContentUri(String volumeName) {
                if (VOLUME_SMARTSHARE.equals(volumeName)) {
                    return Uri.parse(CONTENT_AUTHORITY_SLASH + "/servers");
                } else {
                    return Uri.parse(CONTENT_AUTHORITY_SLASH + volumeName + "/servers");
                }
            }
        }
    }

    /**
     * Two server-type codes; SMARTSHARE is 0, the value an unset int holds.
     */
    public static final int SERVER_TYPE_SMARTSHARE = 0;
    public static final int SERVER_TYPE_HOMECLOUD = 1;

    /**
     * The private constructor and final class keep the class as a constants-only holder that
     * cannot be instantiated.
     */
    private SmartShareMediaStore() {
        super();
    }
}
