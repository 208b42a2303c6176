/*
 * Shared constants for the performance tests: the result-writing intent action, timing checkpoint
 * keys, profile tags grouped by area, and two enums. Step gives each scripted test stage a numeric
 * id and a display name. Condition names states a bot can be told about through
 * TestBot.onConditionChanged. Tags in a group are built by prefixing the group tag, so a tag's
 * text depends on both constants.
 */
package com.lge.gallery.performance;

public class TestConstant {
    /**
     * @brief Action name for intent to write the test result.
     */
    public static final String ACTION_WRITE_RESULT
            = "com.lge.gallery.performance.ACTION_WRITE_RESULT";

    /**
     * Timing checkpoint keys, mostly paired as a start and an end key; TestManager passes
     * KEY_TIME_GALLERY_CREATE to the analyzer's addCurrent when a launch test begins.
     */
    public static final String KEY_TIME_DATA_LOAD_START
            = "data-load-started";
    public static final String KEY_TIME_DATA_LOAD_END
            = "data-load-finished";
    public static final String KEY_TIME_RELOAD_START
            = "reload-task-started";
    public static final String KEY_TIME_PHOTOPAGE_CREATE
            = "photo-oncreate-called";
    public static final String KEY_TIME_PHOTOPAGE_CREATE_END
            = "photo-oncreate-finished";
    public static final String KEY_TIME_GALLERY_CREATE
            = "oncreate-called";
    public static final String KEY_TIME_GALLERY_CREATE_END
            = "oncreate-finished";
    public static final String KEY_TIME_GALLERY_RESUME
            = "onresume-called";
    public static final String KEY_TIME_GALLERY_RESUME_END
            = "onresume-finished";
    public static final String KEY_TIME_ALBUMSET_SINGLE_TAPUP
            = "set-singletapup-called";
    public static final String KEY_TIME_DELETE_START
            = "delete-task-started";
    public static final String KEY_TIME_DELETE_END
            = "delete-task-finished";

    /**
     * @brief profile TAG for scroll performance
     */
    public static final String TAG_FPS = "[FPS] ";
    /**
     * Each FPS tag is TAG_FPS plus a label, so this one resolves to "[FPS] Flick thumbnail";
     * renaming TAG_FPS renames every tag in the group.
     */
    public static final String TAG_FPS_FLICK_THUMBNAIL = TAG_FPS + "Flick thumbnail";
    public static final String TAG_FPS_DRAG_THUMBNAIL = TAG_FPS + "Drag thumbnail";

    /**
     * @brief profile TAG for data loading and deletion
     */
    public static final String TAG_DATA = "[Data] ";
    /**
     * Data tags join TAG_DATA with a label, giving for example "[Data] Creating albums".
     */
    public static final String TAG_DATA_CREATE_ALBUM = TAG_DATA + "Creating albums";
    public static final String TAG_DATA_LOAD_ALBUM_ITEM = TAG_DATA + "Load album item";
    /**
     * This constant is a bare label with no TAG_DATA prefix.
     */
    public static final String TAG_DATA_DNG_DELETE = "Delete dng item";
    public static final String TAG_DATA_RELOAD_ALBUM = TAG_DATA + "Reload albums";

    /**
     * Query tags join TAG_QUERY with a label, for example "[Query] Item count".
     */
    public static final String TAG_QUERY = "[Query] ";
    public static final String TAG_QUERY_ALBUMS = TAG_QUERY + "Query albums";
    public static final String TAG_QUERY_ITEMS = TAG_QUERY + "Query items";
    public static final String TAG_QUERY_COVER = TAG_QUERY + "Cover item";
    public static final String TAG_QUERY_ITEM_DELETE = TAG_QUERY + "Delete item";
    public static final String TAG_QUERY_ITEM_COUNT = TAG_QUERY + "Item count";

    /**
     * Decode tags join TAG_DECODE with a label, for example "[Decode] Decode item".
     */
    public static final String TAG_DECODE = "[Decode] ";
    public static final String TAG_DECODE_ITEM = TAG_DECODE + "Decode item";
    public static final String TAG_DECODE_ORIGINAL = TAG_DECODE + "Decode original";

    /* GL renderer information */
    public static final String KEY_TIME_GL_CREATED = "onsurfacecreated-called";
    public static final String KEY_TIME_GL_CHANGED = "onsurfacechanged-called";

    /* Loading timer information */
    public static final String KEY_TIME_TRACE_START = "trace-started";
    public static final String KEY_TIME_TRACE_FINISHED = "trace-finished";

    /**
     * Each id is the previous constant's id plus one, starting from -1, so STEP_GALLERY_START is
     * 0, STEP_ALBUM_LOAD is 3, STEP_DELETE_OPERATION is 11 and STEP_FPS_TEST_DONE is 12.
     */
    public enum Step {
        STEP_NONE(-1, "STEP_NONE"),
        /**
         * Earlier constants can be read here because enum constants are built in declaration
         * order. Inserting a step means pointing the following constant at the new one, or two
         * steps end up sharing an id.
         */
        STEP_GALLERY_START(STEP_NONE.getId() + 1, "STEP_GALLERY_START"),
        STEP_ALBUMSET_LOAD(STEP_GALLERY_START.getId() + 1, "STEP_ALBUMSET_LOAD"),
        STEP_ALBUM_SELECT(STEP_ALBUMSET_LOAD.getId() + 1, "STEP_ALBUM_SELECT"),
        STEP_ALBUM_LOAD(STEP_ALBUM_SELECT.getId() + 1, "STEP_ALBUM_LOAD"),
        STEP_ITEM_SELECT(STEP_ALBUM_LOAD.getId() + 1, "STEP_ITEM_SELECT"),
        STEP_ITEM_LOAD(STEP_ITEM_SELECT.getId() + 1, "STEP_ITEM_LOAD"),

        STEP_ALBUM_DRAG_FLICK(STEP_ITEM_LOAD.getId() + 1, "STEP_ALBUM_DRAG_FLICK"),

        STEP_ACTIONBAR_DELETE_SELECT(STEP_ALBUM_DRAG_FLICK.getId() + 1,
                "STEP_ACTIONBAR_DELETE_SELECT"),
        STEP_ACTIONBAR_SELECTALL_SELECT(STEP_ACTIONBAR_DELETE_SELECT.getId() + 1,
                "STEP_ACTIONBAR_SELECTALL_SELECT"),
        STEP_BUTTONVIEW_POSITIVE_SELECT(STEP_ACTIONBAR_SELECTALL_SELECT.getId() + 1,
                "STEP_BUTTONVIEW_POSITIVE_SELECT"),
        STEP_POPUP_POSITIVE_SELECT(STEP_BUTTONVIEW_POSITIVE_SELECT.getId() + 1,
                "STEP_POPUP_POSITIVE_SELECT"),
        STEP_DELETE_OPERATION(STEP_POPUP_POSITIVE_SELECT.getId() + 1,
                "STEP_DELETE_OPERATION"),

        STEP_FPS_TEST_DONE(STEP_DELETE_OPERATION.getId() + 1, "STEP_FPS_TEST_DONE"),

        /**
         * Fixed at Integer.MAX_VALUE so it sorts after every chained id; its name is
         * "STEP_TEST_DONE", which differs from name().
         */
        STEP_SNAPSHOT_TEST_DONE(Integer.MAX_VALUE, "STEP_TEST_DONE");

        /**
         * The step's numeric position in the sequence, set once by the constructor.
         */
        private final int mId;
        /**
         * Display name, which can differ from the enum constant's own name().
         */
        private final String mName;

        private Step(int step, String name) {
            this.mId = step;
            this.mName = name;
        }

        public int getId() {
            return this.mId;
        }

        public String getName() {
            return this.mName;
        }
    }

    /**
     * Each constant's display name matches its constant name.
     */
    public enum Condition {
        NONE("NONE"),
        SCROLL_LIMIT_REACHED("SCROLL_LIMIT_REACHED"),
        MAX("MAX");

        private final String mName;

        Condition(String name) {
            this.mName = name;
        }

        public String getName() {
            return this.mName;
        }
    }
}
