/*
 * Defines the contract between a content provider and its clients: URI builders, column-name
 * constants and table names for each record kind, numeric codes for cloud providers, and bit flags
 * for content types. Global records (providers, accounts, uploads, profile values) sit directly
 * under CONTENT_URI, with an optional id as the last segment. Per-account records put the account
 * id first, then a collection segment, then optionally an entry id and a members suffix. URIs are
 * built by string concatenation and passed to Uri.parse, and no mutable state is held, so no call
 * order is required. Content ties the pieces together: it maps a content-type flag to the matching
 * builder, and maps a URI back to a flag.
 */
package com.lge.cloudhub.iface;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as a namespace: every member is a static constant, a static helper or a nested type, so
 * callers reach everything through the class name.
 */
public class CloudHubMediaStore {
    /**
     * SERVICE_NAME, RECEIVER_NAME and AUTHORITY are all derived from this value, so changing it
     * renames both components and moves every URI built below.
     */
    public static final String PACKAGE_NAME = "com.lge.cloudhub";
    /**
     * The concatenation of constants is itself a compile-time constant, so the value is inlined
     * into callers' bytecode and callers must be recompiled when it changes.
     */
    public static final String SERVICE_NAME = PACKAGE_NAME
            + ".service.CloudHubService";
    public static final String RECEIVER_NAME = PACKAGE_NAME
            + ".service.CloudHubReceiver";
    public static final String AUTHORITY = PACKAGE_NAME + ".provider";
    /**
     * Kept as a String rather than a Uri, so builders can append segments before a single
     * Uri.parse; it has no trailing slash, so each builder supplies its own separator.
     */
    public static final String CONTENT_URI = "content://" + AUTHORITY;

    /**
     * Counterpart of Provider under the segment provider_info. Its columns drop CREDENTIAL,
     * ACTIVATED and LAST_ACCOUNT_ID and add ACCOUNT_NUM, while its Code shares Provider's numbers.
     */
    public static final class ProviderInfo {
        public static Uri getContentUri() {
            return Uri.parse(CONTENT_URI + "/provider_info");
        }

        /**
         * The code becomes the final segment; for example 100000000 gives CONTENT_URI +
         * "/provider_info/100000000".
         */
        public static Uri getContentUri(long code) {
            return Uri.parse(CONTENT_URI + "/provider_info" + "/" + code);
        }

        public interface Columns {
            public static final String NAME = "name";
            public static final String _CODE = "_code";
            public static final String DISPLAY_NAME = "display_name";
            public static final String DESCRIPTION = "description";
            public static final String ICON = "icon";
            public static final String SUPPORTED_CONTENT_TYPES = "supported_content_types";
            public static final String SUPPORTED_FEATURES = "supported_features";
            public static final String ACCOUNT_NUM = "account_num";
        }

        /**
         * The body is empty, but static fields and methods are reachable through a subclass name,
         * so ProviderInfo.Code.getCode and ProviderInfo.Code.getList resolve to exactly the
         * members of Provider.Code.
         */
        public static class Code extends Provider.Code {

        }

        /**
         * Table.NAME matches the path segment used by the builders above; the other Table classes
         * follow the same pairing.
         */
        public static final class Table {
            public static final String NAME = "provider_info";
        }
    }

    public static final class Provider {
        public static Uri getContentUri() {
            return Uri.parse(CONTENT_URI + "/provider");
        }

        /**
         * Same shape as ProviderInfo's builder, but with the segment provider, so the two URIs
         * differ only in that segment.
         */
        public static Uri getContentUri(long code) {
            return Uri.parse(CONTENT_URI + "/provider" + "/" + code);
        }

        public interface Columns {
            public static final String NAME = "name";
            public static final String _CODE = "_code";
            public static final String DISPLAY_NAME = "display_name";
            public static final String DESCRIPTION = "description";
            public static final String ICON = "icon";
            public static final String CREDENTIAL = "credential";
            public static final String ACTIVATED = "activated";
            public static final String LAST_ACCOUNT_ID = "last_account_id";
            public static final String SUPPORTED_CONTENT_TYPES = "supported_content_types";
            public static final String SUPPORTED_FEATURES = "supported_features";
        }

        /**
         * Codes come in two magnitudes: the first seven are multiples of one million below ten
         * million, the rest are multiples of one hundred million. Every code is a multiple of one
         * million, which is what lets getCode map an id back to a code.
         */
        public static class Code {
            /**
             * Each product is evaluated in int arithmetic and only then widened to long. The
             * largest here, 1000 * 1000 * 1000, stays below Integer.MAX_VALUE, but a factor
             * pushing a product past about 2.1 billion would wrap before widening.
             */
            public static final long TCLOUD = (1000 * 1000);
            public static final long UCLOUD = (2000 * 1000);
            public static final long UPLUSBOX = (3000 * 1000);
            public static final long LGCLOUD = (4000 * 1000);
            public static final long ATNTLOCKER = (6000 * 1000);
            public static final long DTAGDLSI = (7000 * 1000);
            public static final long VIVOSYNC = (8000 * 1000);

            public static final long DROPBOX = (100 * 1000 * 1000);
            public static final long SUGARSYNC = (200 * 1000 * 1000);
            public static final long BOX = (300 * 1000 * 1000);
            public static final long GDRIVE = (400 * 1000 * 1000);
            public static final long NDRIVE = (500 * 1000 * 1000);
            public static final long DAUMCLOUD = (600 * 1000 * 1000);
            public static final long ONEDRIVE = (700 * 1000 * 1000);
            public static final long HOMECLOUD = (1000 * 1000 * 1000);

            /**
             * A new array is built on every call, so callers may sort or change it without
             * affecting others. Entries run in ascending order of value, and HOMECLOUD is not
             * among the fourteen listed.
             */
            public static long[] getList() {
                return new long[] {
                        TCLOUD,
                        UCLOUD,
                        UPLUSBOX,
                        LGCLOUD,
                        ATNTLOCKER,
                        DTAGDLSI,
                        VIVOSYNC,
                        DROPBOX,
                        SUGARSYNC,
                        BOX,
                        GDRIVE,
                        NDRIVE,
                        DAUMCLOUD,
                        ONEDRIVE
                };
            }
            
            // The provider code is the account id rounded down to a multiple of one million.
            public static long getCode(long id) {
                // The int 1000000 is promoted to long, and integer division truncates.
                // getCode(100000007) gives 100 * 1000000 = 100000000, and getCode(123456789) gives
                // 123000000. Ids below one million give 0, and truncation toward zero maps
                // -1500000 to -1000000.
                return (id / (1000 * 1000)) * (1000 * 1000);
            }
        }

        public static final class Table {
            public static final String NAME = "provider";
        }
    }

    /**
     * Account descriptions addressed globally, with no account segment in front. Compared with
     * Account's columns, it lacks AUTH_INFO, SYNC_INFO, EXTRA_INFO, __PROVIDER__CODE and
     * PROVISIONED, and adds the two SUPPORTED columns plus PROVIDER_NAME, PROVIDER_ICON and
     * PROVIDER_CODE.
     */
    public static final class AccountInfo {
        public static Uri getContentUri() {
            return Uri.parse(CONTENT_URI + "/" + "account_info");
        }

        /**
         * The id is appended after account_info; for example, 2000005 gives CONTENT_URI +
         * "/account_info/2000005".
         */
        public static Uri getContentUri(long id) {
            return Uri.parse(CONTENT_URI + "/" + "account_info" + "/" + id);
        }

        public interface Columns {
            public static final String USER_ID = "user_id";
            public static final String _ACCOUNT_ID = "_account_id";
            public static final String DISPLAY_NAME = "display_name";
            public static final String DESCRIPTION = "description";
            public static final String USER_NAME = "user_name";
            public static final String AUTH_UPDATED_DATE = "auth_updated_date";
            public static final String SUPPORTED_CONTENT_TYPES = "supported_content_types";
            public static final String SUPPORTED_FEATURES = "supported_features";
            /**
             * There is one synced-date column for each of the five media flags, IMAGES through
             * FILE, in Content.Type; none matches FOLDER, ALBUM or AUDIO_PLAYLIST.
             */
            public static final String SYNCED_DATE_IMAGES = "synced_date_images";
            public static final String SYNCED_DATE_AUDIO = "synced_date_audio";
            public static final String SYNCED_DATE_VIDEO = "synced_date_video";
            public static final String SYNCED_DATE_DOCUMENT = "synced_date_document";
            public static final String SYNCED_DATE_FILE = "synced_date_file";
            public static final String PROVIDER_NAME = "provider_name";
            public static final String PROVIDER_ICON = "provider_icon";
            public static final String PROVIDER_CODE = "provider_code";
            public static final String STORAGE_QUOTA = "storage_quota";
            public static final String STORAGE_USED = "storage_used";

            /**
             * These boolean-named show and Wi-Fi columns, like STORAGE_AVAILABLE and
             * STORAGE_SHARED below, repeat in Account.Columns with identical strings, so either
             * interface's constant names the same column.
             */
            public static final String SHOW_AT_GALLERY = "show_at_gallery";
            public static final String SHOW_AT_MUSIC = "show_at_music";
            public static final String SHOW_AT_VIDEOS = "show_at_videos";
            public static final String SHOW_AT_OFFICE = "show_at_office";
            public static final String SHOW_AT_FILEMANAGER = "show_at_filemanager";
            public static final String ONLY_DOWNLOAD_ON_WIFI = "only_download_on_wifi";
            public static final String ONLY_SYNCING_ON_WIFI = "only_syncing_on_wifi";
            public static final String ONLY_STREAMING_ON_WIFI = "only_streaming_on_wifi";
            public static final String ONLY_UPLOAD_ON_WIFI = "only_upload_on_wifi";

            public static final String STORAGE_AVAILABLE = "storage_available";
            public static final String STORAGE_SHARED = "storage_shared";
        }

        public static final class Table {
            public static final String NAME = "account_info";
        }
    }

    /**
     * Uses the same global path pattern as AccountInfo, under the segment account, and Table.NAME
     * equals that segment.
     */
    public static final class Account {
        public static Uri getContentUri() {
            return Uri.parse(CONTENT_URI + "/" + "account");
        }

        public static Uri getContentUri(long id) {
            return Uri.parse(CONTENT_URI + "/" + "account" + "/" + id);
        }

        public interface Columns {
            public static final String _ACCOUNT_ID = "_account_id";
            public static final String DISPLAY_NAME = "display_name";
            public static final String DESCRIPTION = "description";
            public static final String USER_ID = "user_id";
            public static final String USER_NAME = "user_name";
            public static final String AUTH_INFO = "auth_info";
            public static final String AUTH_UPDATED_DATE = "auth_updated_date";
            public static final String SYNC_INFO = "sync_info";
            public static final String EXTRA_INFO = "extra_info";
            public static final String SYNCED_DATE_IMAGES = "synced_date_images";
            public static final String SYNCED_DATE_AUDIO = "synced_date_audio";
            public static final String SYNCED_DATE_VIDEO = "synced_date_video";
            public static final String SYNCED_DATE_DOCUMENT = "synced_date_document";
            public static final String SYNCED_DATE_FILE = "synced_date_file";
            /**
             * Spelled with double underscores, unlike AccountInfo.Columns.PROVIDER_CODE. The two
             * constants hold different strings, so they cannot be swapped in a projection or
             * selection.
             */
            public static final String __PROVIDER__CODE = "__provider__code";
            public static final String PROVISIONED = "provisioned";
            public static final String STORAGE_QUOTA = "storage_quota";
            public static final String STORAGE_USED = "storage_used";

            public static final String SHOW_AT_GALLERY = "show_at_gallery";
            public static final String SHOW_AT_MUSIC = "show_at_music";
            public static final String SHOW_AT_VIDEOS = "show_at_videos";
            public static final String SHOW_AT_OFFICE = "show_at_office";
            public static final String SHOW_AT_FILEMANAGER = "show_at_filemanager";
            public static final String ONLY_DOWNLOAD_ON_WIFI = "only_download_on_wifi";
            public static final String ONLY_SYNCING_ON_WIFI = "only_syncing_on_wifi";
            public static final String ONLY_STREAMING_ON_WIFI = "only_streaming_on_wifi";
            public static final String ONLY_UPLOAD_ON_WIFI = "only_upload_on_wifi";

            public static final String STORAGE_AVAILABLE = "storage_available";
            public static final String STORAGE_SHARED = "storage_shared";
        }

        public static final class Table {
            public static final String NAME = "account";
        }
    }

    /**
     * The first of the per-account types: the account id comes right after the authority and
     * before the collection segment. For example, getContentUri(7, 12) gives CONTENT_URI +
     * "/7/folder/12".
     */
    public static final class Folder {
        public static Uri getContentUri(long accountId) {
            return Uri.parse(CONTENT_URI + "/" + accountId + "/" + "folder");
        }

        public static Uri getContentUri(long accountId, long id) {
            return Uri.parse(CONTENT_URI + "/" + accountId + "/" + "folder"
                    + "/" + id);
        }

        public interface Columns {
            /**
             * The simple name resolves to this class's nested BaseColumns, because only
             * android.net.Uri is imported; the column is therefore _id.
             */
            public static final String _ID = BaseColumns._ID;
            public static final String _FOLDER_ID = "_folder_id";
            /**
             * Holds __parent_folder_id, while FolderInfo.Columns.PARENT_FOLDER_ID holds
             * parent_folder_id; the two constants are different strings.
             */
            public static final String __PARENT_FOLDER_ID = "__parent_folder_id";
            public static final String __ACCOUNT_ID = "__account_id";
            public static final String FOLDER_KEY = "folder_key";
            public static final String FOLDER_INDEX = "folder_index";
            public static final String FOLDER_PATH = "folder_path";
            public static final String FOLDER_NAME = "folder_name";
            public static final String UPLOADABLE = "uploadable";
            public static final String REMOVEABLE = "removeable";
            public static final String DATE_MODIFIED = "date_modified";
            public static final String DATE_SYNCED = "date_synced";
            public static final String EXTRA = "extra";
            public static final String SYNC_COMPLETED = "sync_completed";
        }

        public static final class Table {
            public static final String NAME = "folder";
        }
    }

    /**
     * This is the builder that Content selects for Type.FOLDER. Its columns add child and
     * per-media counts to folder identity fields, but lack Folder's sync and permission columns.
     */
    public static final class FolderInfo {
        public static Uri getContentUri(long accountId) {
            return Uri.parse(CONTENT_URI + "/" + accountId + "/"
                    + "folder_info");
        }

        public static Uri getContentUri(long accountId, long id) {
            return Uri.parse(CONTENT_URI + "/" + accountId + "/" + "folder_info"
                    + "/" + id);
        }

        public interface Columns {
            public static final String _ID = BaseColumns._ID;
            public static final String FOLDER_KEY = "folder_key";
            public static final String FOLDER_INDEX = "folder_index";
            public static final String FOLDER_PATH = "folder_path";
            public static final String FOLDER_NAME = "folder_name";
            public static final String PARENT_FOLDER_ID = "parent_folder_id";
            public static final String DATE_MODIFIED = "date_modified";
            public static final String CHILD_COUNT = "child_count";
            public static final String IMAGE_COUNT = "image_count";
            public static final String AUDIO_COUNT = "audio_count";
            public static final String VIDEO_COUNT = "video_count";
            public static final String DOCUMENT_COUNT = "document_count";
            public static final String __ACCOUNT_ID = "__account_id";
        }

        public static final class Table {
            public static final String NAME = "folder_info";
        }
    }

    /**
     * Dispatcher over the per-account types: the two- and three-argument getContentUri overloads
     * pick a builder from a Type flag, and getContentType goes the other way, from a URI's text to
     * a flag.
     */
    public static final class Content {
        public static Uri getContentUri(long accountId) {
            // This is the account root, which both dispatching overloads fall back to when no case
            // matches.
            return Uri.parse(CONTENT_URI + "/" + accountId);
        }

        /**
         * contentType must be a single flag to match a case. NONE, ALL and any combined mask, such
         * as IMAGES | AUDIO (3), reach default and yield the account root. FILE, ALBUM, FOLDER and
         * AUDIO_PLAYLIST route to the info variants; the other flags route to their own media
         * tables.
         */
        public static Uri getContentUri(int contentType, long accountId) {
            Uri uri;

            switch (contentType) {
                // These case labels compile only because the Type fields are constant ints; giving
                // two flags the same value would make the switch fail with a duplicate label.
                case Content.Type.IMAGES:
                    uri = Images.getContentUri(accountId);
                    break;
                case Content.Type.AUDIO:
                    uri = Audio.getContentUri(accountId);
                    break;
                case Content.Type.VIDEO:
                    uri = Video.getContentUri(accountId);
                    break;
                case Content.Type.DOCUMENT:
                    uri = Document.getContentUri(accountId);
                    break;
                case Content.Type.FILE:
                    // getContentUri(Type.FILE, 7) gives CONTENT_URI + "/7/file_info", not the
                    // "/7/file" that File.getContentUri builds.
                    uri = FileInfo.getContentUri(accountId);
                    break;
                case Content.Type.ALBUM:
                    uri = AlbumInfo.getContentUri(accountId);
                    break;
                case Content.Type.FOLDER:
                    uri = FolderInfo.getContentUri(accountId);
                    break;
                case Content.Type.AUDIO_PLAYLIST:
                    uri = AudioPlaylistInfo.getContentUri(accountId);
                    break;
                default:
                    // The same URI as the one-argument overload, e.g. CONTENT_URI + "/7" for
                    // account 7.
                    uri = getContentUri(accountId);
                    break;
            }
            return uri;
        }

        /**
         * Case for case, this mirrors the two-argument overload and appends contentId through each
         * type's two-argument builder. For example, (Type.IMAGES, 7, 42) gives CONTENT_URI +
         * "/7/images/42".
         */
        public static Uri getContentUri(int contentType, long accountId,
                long contentId) {
            Uri uri;

            switch (contentType) {
                case Content.Type.IMAGES:
                    uri = Images.getContentUri(accountId, contentId);
                    break;
                case Content.Type.AUDIO:
                    uri = Audio.getContentUri(accountId, contentId);
                    break;
                case Content.Type.VIDEO:
                    uri = Video.getContentUri(accountId, contentId);
                    break;
                case Content.Type.DOCUMENT:
                    uri = Document.getContentUri(accountId, contentId);
                    break;
                case Content.Type.FILE:
                    uri = FileInfo.getContentUri(accountId, contentId);
                    break;
                case Content.Type.ALBUM:
                    uri = AlbumInfo.getContentUri(accountId, contentId);
                    break;
                case Content.Type.FOLDER:
                    uri = FolderInfo.getContentUri(accountId, contentId);
                    break;
                case Content.Type.AUDIO_PLAYLIST:
                    uri = AudioPlaylistInfo.getContentUri(accountId, contentId);
                    break;
                default:
                    // This builds the same text as getContentUri(accountId); contentId does not
                    // appear in the result.
                    uri = Uri.parse(CONTENT_URI + "/" + accountId);
                    break;
            }
            return uri;
        }

        /**
         * Classifies by substring search on the whole URI text, testing in the order written, so
         * the first match wins. A null URI, or one with none of the segments, gives NONE. For
         * example, "/7/images/album/42/members" yields IMAGES, "/7/file_info/5" yields FILE,
         * "/7/folder_info" yields FOLDER, and "/7/thumbnail/5" or a provider URI yields NONE.
         */
        public static int getContentType(Uri uri) {
            int ret = Content.Type.NONE;
            if (uri != null) {
                if (uri.toString().contains("/images")) {
                    ret = Content.Type.IMAGES;
                } else if (uri.toString().contains("/audio")) {
                    ret = Content.Type.AUDIO;
                } else if (uri.toString().contains("/video")) {
                    ret = Content.Type.VIDEO;
                } else if (uri.toString().contains("/document")) {
                    ret = Content.Type.DOCUMENT;
                } else if (uri.toString().contains("/file")) {
                    ret = Content.Type.FILE;
                } else if (uri.toString().contains("/folder")
                        || uri.toString().contains("/folder_info")) {
                    ret = Content.Type.FOLDER;
                } else if (uri.toString().contains("/album")
                        || uri.toString().contains("/album_info")) {
                    ret = Content.Type.ALBUM;
                } else if (uri.toString().contains("/audio_playlist")
                        || uri.toString().contains("/audio_playlist_info")) {
                    ret = Content.Type.AUDIO_PLAYLIST;
                }
            }
            return ret;
        }

        /**
         * Each flag is a distinct single bit, so flags can be OR-ed into a mask. NONE (0) is the
         * empty mask, and ALL is the eight flags combined: 1+2+4+8+16+32+64+128 = 255.
         */
        public static final class Type {
            public static final int NONE = 0;
            public static final int IMAGES = (1 << 0);
            public static final int AUDIO = (1 << 1);
            public static final int VIDEO = (1 << 2);
            public static final int DOCUMENT = (1 << 3);
            public static final int FILE = (1 << 4);
            public static final int FOLDER = (1 << 5);
            public static final int ALBUM = (1 << 6);
            public static final int AUDIO_PLAYLIST = (1 << 7);
            public static final int ALL = (IMAGES | AUDIO | VIDEO | DOCUMENT
                    | FILE | FOLDER | ALBUM | AUDIO_PLAYLIST);

            // Splits a bit mask of content types into its single set bits, highest first.
            public static List<Integer> parse(int contentType) {
                List<Integer> list = new ArrayList<Integer>();

                // The loop starts at bit 28 and shifts right until the bit drops to zero, so bits
                // 29 to 31 are not examined. parse(5) yields [4, 1], that is, VIDEO then IMAGES.
                // parse(ALL) yields eight entries from 128 down to 1, and parse(NONE) yields an
                // empty list rather than null.
                for (int i = 1 << 28; i != 0; i >>= 1) {
                    if ((contentType & i) != 0) {
                        list.add(i);
                    }
                }

                return list;
            }
        }
    }

    /**
     * Base columns for media rows: MediaColumns adds folder fields, and File.Columns combines this
     * interface directly with MetaColumns. Inside this class the simple name BaseColumns resolves
     * to this interface, not the platform one.
     */
    public interface BaseColumns {
        public static final String _ID = "_id";
        public static final String __ACCOUNT_ID = "__account_id";

        public static final String INDEX_KEY = "index_key";
        public static final String TITLE = "title";
        public static final String TITLE_KEY = "title_key";
        public static final String DISPLAY_NAME = "display_name";
        public static final String EXTENSION = "extension";
        public static final String MIME_TYPE = "mime_type";
        public static final String MEDIA_TYPE = "media_type";

        public static final String IS_PROTECTED = "is_protected";
        public static final String REMOVEABLE = "removeable";
        public static final String MODIFIABLE = "modifiable";

        public static final String DATE_ADDED = "date_added";
        public static final String DATE_MODIFIED = "date_modified";

        public static final String SIZE = "size";

        public static final String THUMBNAIL_PATH = "thumbnail_path";
        public static final String THUMBNAIL_URL = "thumbnail_url";

        public static final String DATA = "data";
        public static final String LOCAL_PATH = "local_path";
        public static final String DESCRIPTION = "description";
        public static final String DOWNLOAD_URL = "download_url";
    }

    /**
     * Adds folder id and name to BaseColumns. FileInfo, Images, Audio, Video and Document columns
     * build on it, while File's columns do not.
     */
    public interface MediaColumns extends BaseColumns {

        public static final String FOLDER_ID = "folder_id";
        public static final String FOLDER_NAME = "folder_name";
    }

    /**
     * Extends nothing, so types can mix it in beside BaseColumns or MediaColumns. Its names must
     * stay distinct from theirs: an interface inheriting two fields with the same name makes any
     * unqualified use of that name ambiguous, which is a compile error.
     */
    public interface MetaColumns {
        public static final String DATETAKEN = "datetaken";

        public static final String ALBUM = "album";
        public static final String BOOKMARK = "bookmark";
        public static final String ARTIST = "artist";
        public static final String DURATION = "duration";
        public static final String TRACK = "track";
        public static final String COMPOSER = "composer";
        public static final String YEAR = "year";

        public static final String CAPTION_URL = "caption_url"; // subtitle
        public static final String VIDEO_ISWATCHED = "video_iswatched";

        public static final String RESOLUTION = "resolution";

        public static final String HEIGHT = "height";
        public static final String WIDTH = "width";
    }

    public static final class Thumbnails {
        public static final int MICRO_KIND = 0;
        public static final int MINI_KIND = 1;
    }

    /**
     * Raw per-account file rows under the segment file. Its columns take BaseColumns and
     * MetaColumns without MediaColumns' folder fields, and add a parent folder id, a file id and
     * extra.
     */
    public static class File {
        public static Uri getContentUri(long accountId) {
            return Uri.parse(CONTENT_URI + "/" + accountId + "/" + "file");
        }

        public static Uri getContentUri(long accountId, long entryId) {
            return Uri.parse(CONTENT_URI + "/" + accountId + "/" + "file" + "/"
                    + entryId);
        }

        /**
         * BaseColumns and MetaColumns share no field name, so both can be inherited here without
         * ambiguity.
         */
        public interface Columns extends BaseColumns, MetaColumns {
            public static final String __PARENT_FOLDER_ID = "__parent_folder_id";
            public static final String _FILE_ID = "_file_id";
            public static final String EXTRA = "extra";
        }

        public static final class Table {
            public static final String NAME = "file";
        }
    }

    /**
     * This is the builder that Content selects for Type.FILE; its Columns interface adds nothing
     * beyond MediaColumns and MetaColumns.
     */
    public static class FileInfo {
        public static Uri getContentUri(long accountId) {
            return Uri.parse(CONTENT_URI + "/" + accountId + "/" + "file_info");
        }

        public static Uri getContentUri(long accountId, long entryId) {
            return Uri.parse(CONTENT_URI + "/" + accountId + "/" + "file_info"
                    + "/" + entryId);
        }

        /**
         * The thumbnail path carries no media segment, so FileInfo, Images, Audio, Video and
         * Document all build the identical URI for the same pair. For example, (7, 42) gives
         * CONTENT_URI + "/7/thumbnail/42", which getContentType classifies as NONE.
         */
        public static Uri getThumbnailUri(long accountId, long entryId) {
            return Uri.parse(CONTENT_URI + "/" + accountId + "/" + "thumbnail"
                    + "/" + entryId);
        }

        public interface Columns extends MediaColumns, MetaColumns {
        }

        public static final class Table {
            public static final String NAME = "file_info";
        }
    }

    /**
     * Per-account image rows under the segment images, with nested Album and Members paths beneath
     * that same segment.
     */
    public static class Images {
        public static Uri getContentUri(long accountId) {
            return Uri.parse(CONTENT_URI + "/" + accountId + "/" + "images");
        }

        public static Uri getContentUri(long accountId, long entryId) {
            return Uri.parse(CONTENT_URI + "/" + accountId + "/" + "images"
                    + "/" + entryId);
        }

        public static Uri getThumbnailUri(long accountId, long entryId) {
            return Uri.parse(CONTENT_URI + "/" + accountId + "/" + "thumbnail"
                    + "/" + entryId);
        }

        /**
         * Declares its own DATETAKEN, RESOLUTION, HEIGHT and WIDTH instead of extending
         * MetaColumns. The strings equal MetaColumns', so either constant names the same column.
         */
        public interface Columns extends MediaColumns {
            public static final String DATETAKEN = "datetaken";
            public static final String RESOLUTION = "resolution";
            public static final String HEIGHT = "height";
            public static final String WIDTH = "width";
        }

        /**
         * The static getContentUri methods hide AlbumInfo's rather than override them:
         * Images.Album.getContentUri(7) gives "/7/images/album", while AlbumInfo.getContentUri(7)
         * gives "/7/album_info". Columns and Table are not redeclared, so Images.Album.Columns and
         * Images.Album.Table resolve to AlbumInfo's, and Table.NAME is album_info. The nested
         * Members hides AlbumInfo.Members.
         */
        public static class Album extends AlbumInfo {
            public static Uri getContentUri(long accountId) {
                return Uri.parse(CONTENT_URI + "/" + accountId + "/" + "images"
                        + "/" + "album");
            }

            public static Uri getContentUri(long accountId, long entryId) {
                return Uri.parse(CONTENT_URI + "/" + accountId + "/" + "images"
                        + "/" + "album" + "/" + entryId);
            }

            public static class Members {
                public static Uri getContentUri(long accountId) {
                    return Uri.parse(CONTENT_URI + "/" + accountId + "/"
                            + "images" + "/" + "album" + "/" + "members");
                }

                /**
                 * The album id goes before the members suffix; for example, (7, 42) gives
                 * CONTENT_URI + "/7/images/album/42/members".
                 */
                public static Uri getContentUri(long accountId, long entryId) {
                    return Uri.parse(CONTENT_URI + "/" + accountId + "/"
                            + "images" + "/" + "album" + "/" + entryId + "/"
                            + "members");
                }

                /**
                 * The qualification is needed: the simple name Columns here would mean this
                 * interface itself, or AlbumInfo.Columns inherited by Album, rather than the image
                 * columns.
                 */
                public interface Columns extends Images.Columns {
                    public static final String ALBUM_ID = "album_id";
                    public static final String ALBUM_NAME = "album_name";
                }
            }
        }

        public static class Table {
            public static final String NAME = "images";
        }
    }

    /**
     * Per-account audio rows under the segment audio, laid out like Images.
     */
    public static class Audio {
        public static Uri getContentUri(long accountId) {
            return Uri.parse(CONTENT_URI + "/" + accountId + "/" + "audio");
        }

        public static Uri getContentUri(long accountId, long entryId) {
            return Uri.parse(CONTENT_URI + "/" + accountId + "/" + "audio" + "/"
                    + entryId);
        }

        public static Uri getThumbnailUri(long accountId, long entryId) {
            return Uri.parse(CONTENT_URI + "/" + accountId + "/" + "thumbnail"
                    + "/" + entryId);
        }

        /**
         * Redeclares seven MetaColumns names with the same strings, but lacks DATETAKEN,
         * CAPTION_URL, VIDEO_ISWATCHED, RESOLUTION, HEIGHT and WIDTH.
         */
        public interface Columns extends MediaColumns {
            public static final String BOOKMARK = "bookmark";
            public static final String ALBUM = "album";
            public static final String ARTIST = "artist";
            public static final String DURATION = "duration";
            public static final String TRACK = "track";
            public static final String COMPOSER = "composer";
            public static final String YEAR = "year";
        }

        /**
         * Hides AlbumInfo's builders in the same way as Images.Album, giving paths under
         * "/audio/album", while Columns and Table still resolve to AlbumInfo's.
         */
        public static class Album extends AlbumInfo {
            public static Uri getContentUri(long accountId) {
                return Uri.parse(CONTENT_URI + "/" + accountId + "/" + "audio"
                        + "/" + "album");
            }

            public static Uri getContentUri(long accountId, long entryId) {
                return Uri.parse(CONTENT_URI + "/" + accountId + "/" + "audio"
                        + "/" + "album" + "/" + entryId);
            }

            public static class Members {
                public static Uri getContentUri(long accountId) {
                    return Uri.parse(CONTENT_URI + "/" + accountId + "/"
                            + "audio" + "/" + "album" + "/" + "members");
                }

                public static Uri getContentUri(long accountId, long entryId) {
                    return Uri.parse(CONTENT_URI + "/" + accountId + "/"
                            + "audio" + "/" + "album" + "/" + entryId + "/"
                            + "members");
                }

                /**
                 * Qualified for the same reason as in Images.Album.Members, so that member rows
                 * get the audio columns.
                 */
                public interface Columns extends Audio.Columns {
                    public static final String ALBUM_ID = "album_id";
                    public static final String ALBUM_NAME = "album_name";
                }
            }
        }

        public static class Table {
            public static final String NAME = "audio";
        }
    }

    /**
     * Per-account video rows under the segment video, laid out like Images.
     */
    public static class Video {
        public static Uri getContentUri(long accountId) {
            return Uri.parse(CONTENT_URI + "/" + accountId + "/" + "video");
        }

        public static Uri getContentUri(long accountId, long entryId) {
            return Uri.parse(CONTENT_URI + "/" + accountId + "/" + "video"
                    + "/" + entryId);
        }

        public static Uri getThumbnailUri(long accountId, long entryId) {
            return Uri.parse(CONTENT_URI + "/" + accountId + "/" + "thumbnail"
                    + "/" + entryId);
        }

        /**
         * Unlike Audio and Images, this interface inherits every MetaColumns name, including the
         * audio-style ALBUM, ARTIST and TRACK.
         */
        public interface Columns extends MediaColumns, MetaColumns {
        }

        /**
         * Paths go under "/video/album"; hiding works as in Images.Album, with Columns and Table
         * still resolving to AlbumInfo's.
         */
        public static class Album extends AlbumInfo {
            public static Uri getContentUri(long accountId) {
                return Uri.parse(CONTENT_URI + "/" + accountId + "/" + "video"
                        + "/" + "album");
            }

            public static Uri getContentUri(long accountId, long entryId) {
                return Uri.parse(CONTENT_URI + "/" + accountId + "/" + "video"
                        + "/" + "album" + "/" + entryId);
            }

            public static class Members {
                public static Uri getContentUri(long accountId) {
                    return Uri.parse(CONTENT_URI + "/" + accountId + "/"
                            + "video" + "/" + "album" + "/" + "members");
                }

                public static Uri getContentUri(long accountId, long entryId) {
                    return Uri.parse(CONTENT_URI + "/" + accountId + "/"
                            + "video" + "/" + "album" + "/" + entryId + "/"
                            + "members");
                }

                public interface Columns extends Video.Columns {
                    public static final String ALBUM_ID = "album_id";
                    public static final String ALBUM_NAME = "album_name";
                }
            }
        }

        public static class Table {
            public static final String NAME = "video";
        }
    }

    /**
     * Per-account document rows under the segment document. It is declared final, unlike the other
     * media classes, so nothing can extend it.
     */
    public static final class Document {
        public static Uri getContentUri(long accountId) {
            return Uri.parse(CONTENT_URI + "/" + accountId + "/" + "document");
        }

        public static Uri getContentUri(long accountId, long entryId) {
            return Uri.parse(CONTENT_URI + "/" + accountId + "/" + "document"
                    + "/" + entryId);
        }

        public static Uri getThumbnailUri(long accountId, long entryId) {
            return Uri.parse(CONTENT_URI + "/" + accountId + "/" + "thumbnail"
                    + "/" + entryId);
        }

        /**
         * Empty body, so document rows use exactly the MediaColumns names.
         */
        public interface Columns extends MediaColumns {
        }

        /**
         * Paths go under "/document/album"; hiding works as in Images.Album.
         */
        public static class Album extends AlbumInfo {
            public static Uri getContentUri(long accountId) {
                return Uri.parse(CONTENT_URI + "/" + accountId + "/"
                        + "document" + "/" + "album");
            }

            public static Uri getContentUri(long accountId, long entryId) {
                return Uri.parse(CONTENT_URI + "/" + accountId + "/"
                        + "document" + "/" + "album" + "/" + entryId);
            }

            public static class Members {
                public static Uri getContentUri(long accountId) {
                    return Uri.parse(CONTENT_URI + "/" + accountId + "/"
                            + "document" + "/" + "album" + "/" + "members");
                }

                public static Uri getContentUri(long accountId, long entryId) {
                    return Uri.parse(CONTENT_URI + "/" + accountId + "/"
                            + "document" + "/" + "album" + "/" + entryId + "/"
                            + "members");
                }

                public interface Columns extends Document.Columns {
                    public static final String ALBUM_ID = "album_id";
                    public static final String ALBUM_NAME = "album_name";
                }
            }
        }

        public static final class Table {
            public static final String NAME = "document";
        }
    }

    /**
     * This is the builder that Content selects for Type.ALBUM, and the superclass of each media
     * type's Album. Its own paths use album_info, but its Members use album.
     */
    public static class AlbumInfo {
        public static Uri getContentUri(long accountId) {
            return Uri.parse(CONTENT_URI + "/" + accountId + "/" + "album_info");
        }

        public static Uri getContentUri(long accountId, long entryId) {
            return Uri.parse(CONTENT_URI + "/" + accountId + "/" + "album_info"
                    + "/" + entryId);
        }

        public interface Columns {
            /**
             * Resolves to the nested BaseColumns, giving _id.
             */
            public static final String _ID = BaseColumns._ID;
            public static final String ALBUM_KEY = "album_key";
            public static final String ALBUM_INDEX = "album_index";
            public static final String ALBUM_NAME = "album_name";
            public static final String DATE_MODIFIED = "date_modified";
            public static final String MEDIA_TYPE = "media_type";
            public static final String CHILD_COUNT = "child_count";
            public static final String IMAGE_COUNT = "image_count";
            public static final String AUDIO_COUNT = "audio_count";
            public static final String VIDEO_COUNT = "video_count";
            public static final String DOCUMENT_COUNT = "document_count";
            public static final String __ACCOUNT_ID = "__account_id";
        }

        public static class Table {
            public static final String NAME = "album_info";
        }

        /**
         * Builds exactly the same URIs as Album.Members. Its Columns extend FileInfo.Columns, so
         * member rows carry the MediaColumns and MetaColumns names plus album id and name.
         */
        public static class Members {
            public static Uri getContentUri(long accountId) {
                return Uri.parse(CONTENT_URI + "/" + accountId + "/" + "album"
                        + "/" + "members");
            }

            public static Uri getContentUri(long accountId, long entryId) {
                return Uri.parse(CONTENT_URI + "/" + accountId + "/" + "album"
                        + "/" + entryId + "/" + "members");
            }

            public interface Columns extends FileInfo.Columns {
                public static final String ALBUM_ID = "album_id";
                public static final String ALBUM_NAME = "album_name";
            }
        }
    }

    /**
     * Raw per-account album rows under the segment album. Its Columns list both _ALBUM_ID and _ID
     * as separate constants.
     */
    public static class Album {
        public static Uri getContentUri(long accountId) {
            return Uri.parse(CONTENT_URI + "/" + accountId + "/" + "album");
        }

        public static Uri getContentUri(long accountId, long entryId) {
            return Uri.parse(CONTENT_URI + "/" + accountId + "/" + "album" + "/"
                    + entryId);
        }

        public interface Columns {
            public static final String _ALBUM_ID = "_album_id";
            public static final String _ID = "_id";
            public static final String __ACCOUNT_ID = "__account_id";
            public static final String ALBUM_KEY = "album_key";
            public static final String ALBUM_INDEX = "album_index";
            public static final String ALBUM_NAME = "album_name";
            public static final String DATE_MODIFIED = "date_modified";
            public static final String MEDIA_TYPE = "media_type";
            public static final String EXTRA = "extra";
            public static final String DATE_SYNCED = "date_synced";
            public static final String SYNC_COMPLETED = "sync_completed";
        }

        public static class Table {
            public static final String NAME = "album";
        }

        /**
         * The album id precedes members; for example, (7, 3) gives CONTENT_URI +
         * "/7/album/3/members".
         */
        public static class Members {
            public static Uri getContentUri(long accountId) {
                return Uri.parse(CONTENT_URI + "/" + accountId + "/" + "album"
                        + "/" + "members");
            }

            public static Uri getContentUri(long accountId, long entryId) {
                return Uri.parse(CONTENT_URI + "/" + accountId + "/" + "album"
                        + "/" + entryId + "/" + "members");
            }

            public interface Columns extends FileInfo.Columns {
                public static final String ALBUM_ID = "album_id";
                public static final String ALBUM_NAME = "album_name";
            }
        }
    }

    /**
     * The columns pair __FILE_ID with __ALBUM_ID. AlbumMapInfo uses FILE_ID and ALBUM_ID without
     * the leading underscores, plus ALBUM_NAME, so the two types' constants are not
     * interchangeable.
     */
    public static class AlbumMap {
        public static Uri getContentUri(long accountId) {
            return Uri.parse(CONTENT_URI + "/" + accountId + "/" + "album_map");
        }

        public static Uri getContentUri(long accountId, long entryId) {
            return Uri.parse(CONTENT_URI + "/" + accountId + "/" + "album_map"
                    + "/" + entryId);
        }

        public interface Columns {
            public static final String _ALBUM_MAP_ID = "_album_map_id";
            public static final String _MAP_ID = "_map_id";
            public static final String __FILE_ID = "__file_id";
            public static final String __ALBUM_ID = "__album_id";
            public static final String __ACCOUNT_ID = "__account_id";
            public static final String MEDIA_TYPE = "media_type";
        }

        public static class Table {
            public static final String NAME = "album_map";
        }
    }

    /**
     * Per-account rows under album_map_info; the path pattern is the same as AlbumMap's.
     */
    public static class AlbumMapInfo {
        public static Uri getContentUri(long accountId) {
            return Uri.parse(CONTENT_URI + "/" + accountId + "/"
                    + "album_map_info");
        }

        public static Uri getContentUri(long accountId, long entryId) {
            return Uri.parse(CONTENT_URI + "/" + accountId + "/"
                    + "album_map_info" + "/" + entryId);
        }

        public interface Columns {
            public static final String _MAP_ID = "_map_id";
            public static final String FILE_ID = "file_id";
            public static final String MEDIA_TYPE = "media_type";
            public static final String ALBUM_ID = "album_id";
            public static final String ALBUM_NAME = "album_name";
            public static final String __ACCOUNT_ID = "__account_id";
        }

        public static class Table {
            public static final String NAME = "album_map_info";
        }
    }

    /**
     * Per-account playlist rows under the segment audio_playlist, with only _ID, __ACCOUNT_ID and
     * NAME as columns.
     */
    public static class AudioPlaylist {
        public static Uri getContentUri(long accountId) {
            return Uri.parse(CONTENT_URI + "/" + accountId + "/"
                    + "audio_playlist");
        }

        public static Uri getContentUri(long accountId, long playlistId) {
            return Uri.parse(CONTENT_URI + "/" + accountId + "/"
                    + "audio_playlist" + "/" + playlistId);
        }

        public interface Columns {
            public static final String _ID = "_id";
            public static final String __ACCOUNT_ID = "__account_id";
            public static final String NAME = "name";
        }

        public static class Table {
            public static final String NAME = "audio_playlist";
        }

        /**
         * Builds exactly the same URIs as AudioPlaylistInfo.Members; for example, (7, 5) gives
         * CONTENT_URI + "/7/audio_playlist/5/members".
         */
        public static class Members {
            public static Uri getContentUri(long accountId) {
                return Uri.parse(CONTENT_URI + "/" + accountId + "/"
                        + "audio_playlist" + "/" + "members");
            }

            public static Uri getContentUri(long accountId, long playlistId) {
                return Uri.parse(CONTENT_URI + "/" + accountId + "/"
                        + "audio_playlist" + "/" + playlistId + "/" + "members");
            }

            /**
             * Member rows carry the audio columns plus playlist id and name, so a projection can
             * mix track fields with playlist fields.
             */
            public interface Columns extends Audio.Columns {
                public static final String PLAYLIST_ID = "playlist_id";
                public static final String PLAYLIST_NAME = "playlist_name";
            }
        }
    }

    /**
     * The columns link PLAYLIST_ID to AUDIO_ID, with PLAY_ORDER as a per-row ordering value.
     */
    public static class AudioPlaylistMap {
        public static Uri getContentUri(long accountId) {
            return Uri.parse(CONTENT_URI + "/" + accountId + "/"
                    + "audio_playlist_map");
        }

        public static Uri getContentUri(long accountId, long entryId) {
            return Uri.parse(CONTENT_URI + "/" + accountId + "/"
                    + "audio_playlist_map" + "/" + entryId);
        }

        public interface Columns {
            public static final String _ID = "_id";
            public static final String PLAYLIST_ID = "playlist_id";
            public static final String AUDIO_ID = "audio_id";
            public static final String __ACCOUNT_ID = "__account_id";
            public static final String PLAY_ORDER = "play_order";
        }

        public static class Table {
            public static final String NAME = "audio_playlist_map";
        }
    }

    /**
     * Same column names as AudioPlaylistMap, plus PLAYLIST_NAME, under the segment
     * audio_playlist_map_info.
     */
    public static class AudioPlaylistMapInfo {
        public static Uri getContentUri(long accountId) {
            return Uri.parse(CONTENT_URI + "/" + accountId + "/"
                    + "audio_playlist_map_info");
        }

        public static Uri getContentUri(long accountId, long entryId) {
            return Uri.parse(CONTENT_URI + "/" + accountId + "/"
                    + "audio_playlist_map_info" + "/" + entryId);
        }

        public interface Columns {
            public static final String _ID = "_id";
            public static final String PLAYLIST_ID = "playlist_id";
            public static final String PLAYLIST_NAME = "playlist_name";
            public static final String AUDIO_ID = "audio_id";
            public static final String __ACCOUNT_ID = "__account_id";
            public static final String PLAY_ORDER = "play_order";
        }

        public static class Table {
            public static final String NAME = "audio_playlist_map_info";
        }
    }

    /**
     * This is the builder that Content selects for Type.AUDIO_PLAYLIST; its own paths use the
     * segment audio_playlist_info.
     */
    public static class AudioPlaylistInfo {
        public static Uri getContentUri(long accountId) {
            return Uri.parse(CONTENT_URI + "/" + accountId + "/"
                    + "audio_playlist_info");
        }

        public static Uri getContentUri(long accountId, long entryId) {
            return Uri.parse(CONTENT_URI + "/" + accountId + "/"
                    + "audio_playlist_info" + "/" + entryId);
        }

        public interface Columns {
            public static final String _ID = "_id";
            public static final String __ACCOUNT_ID = "__account_id";
            public static final String AUDIO_ID = "name";
            public static final String AUDIO_COUNT = "audio_count";
        }

        public static class Table {
            public static final String NAME = "audio_playlist_info";
        }

        /**
         * These paths use audio_playlist, not audio_playlist_info, so they match
         * AudioPlaylist.Members exactly.
         */
        public static class Members {
            public static Uri getContentUri(long accountId) {
                return Uri.parse(CONTENT_URI + "/" + accountId + "/"
                        + "audio_playlist" + "/" + "members");
            }

            public static Uri getContentUri(long accountId, long playlistId) {
                return Uri.parse(CONTENT_URI + "/" + accountId + "/"
                        + "audio_playlist" + "/" + playlistId + "/" + "members");
            }

            public interface Columns extends Audio.Columns {
                public static final String PLAYLIST_ID = "playlist_id";
                public static final String PLAYLIST_NAME = "playlist_name";
            }
        }
    }

    /**
     * Global upload rows. The separator after upload is part of the literal, so getContentUri(9)
     * gives CONTENT_URI + "/upload/9".
     */
    public static class UploadInfo {
        public static Uri getContentUri() {
            return Uri.parse(CONTENT_URI + "/upload");
        }

        public static Uri getContentUri(long id) {
            return Uri.parse(CONTENT_URI + "/upload/" + id);
        }

        /**
         * Unlike the per-account tables, the account is a plain column here (ACCOUNT_ID) rather
         * than a path segment.
         */
        public interface Columns {
            public static final String _ID = "_id";
            public static final String CLOUD_NAME = "cloud_name";
            public static final String ACCOUNT_ID = "account_id";
            public static final String FILE_NAME = "file_name";
            public static final String FILE_SIZE = "file_size";
            public static final String MIME_TYPE = "mime_type";
            public static final String FILE_URI = "file_uri";
            public static final String FOLDER_URI = "folder_uri";
            public static final String START_TIME = "start_time";
            public static final String END_TIME = "end_time";
            public static final String IS_PATCHED = "is_patched";
            public static final String IS_COMPLETED = "is_completed";
            public static final String IS_CANCELED = "is_canceled";
            public static final String ERROR_CODE = "error_code";
        }

        public static class Table {
            public static final String NAME = "upload";
        }
    }

    /**
     * A global two-column table of _id and value, addressed like UploadInfo under the segment
     * profile.
     */
    public static class Profile {
        public static Uri getContentUri() {
            return Uri.parse(CONTENT_URI + "/profile");
        }

        public static Uri getContentUri(long id) {
            return Uri.parse(CONTENT_URI + "/profile/" + id);
        }

        public interface Columns {
            public static final String _ID = "_id";
            public static final String VALUE = "value";
        }

        public static class Table {
            public static final String NAME = "profile";
        }

        /**
         * These are int constants; passing one to getContentUri(long) widens it, so LOG_LEVEL
         * gives CONTENT_URI + "/profile/101".
         */
        public interface ID {
            public static final int PROXY_SERVER_HOST = 100;
            public static final int LOG_LEVEL = 101;
            public static final int SHOW_INITIAL_GUIDE = 102;
            public static final int USE_MOBILE_NETWORK = 103;
        }
    }

}
