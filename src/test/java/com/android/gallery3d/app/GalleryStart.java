package com.android.gallery3d.app;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import com.android.providers.media.MediaProvider;
import com.lge.gallery.R;
import com.lge.gallery.data.MediaItem;
import com.lge.gallery.data.MediaSet;
import com.lge.gallery.data.Path;
import com.lge.gallery.ui.GLRootView;
import com.lge.gallery.ui.SlotView;
import com.lge.gallery.util.GalleryUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.Callable;

/**
 * Starts the gallery under Robolectric as the device would: the media provider stand-in holds
 * the rows the media scanner would have made for the images and videos of a folder, Gallery is
 * launched with an intent, and the GL root view, which gets no surface under Robolectric, is
 * given its surface callbacks and drawn frame by frame while the main looper runs. Used by
 * GalleryLauncher (the start) and the tests of the jobs.
 */
final class GalleryStart {
    private static final long FRAME_MILLIS = 20;
    /** storage_type of the primary external storage, which the local albums list. */
    private static final int PRIMARY_STORAGE_TYPE = 65537;

    private ActivityController<Gallery> mController;
    private GLRootView mRoot;

    GalleryStart() throws Exception {
        // The native graphics look up their classes on the first call that needs them; made
        // here on the test's thread, not first on a loader thread of the launch (which aborts).
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
                .copyPixelsToBuffer(ByteBuffer.allocate(4));
        dropMediaObjects(pathRoot());
        // The debounce of menu operations is cleared by a message the looper of an earlier test
        // no longer runs; a new process starts without it.
        GalleryUtils.clearDoingOperation();
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        // The device's storage has room for copies and saves (1 GB free of 4 GB).
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 18, 1 << 18);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
    }

    private static Path pathRoot() throws Exception {
        Field root = Path.class.getDeclaredField("sRoot");
        root.setAccessible(true);
        return (Path) root.get(null);
    }

    /**
     * A test runs in the process of the tests before it, whose media objects (kept by path) know
     * another provider: they are dropped, as a new process of the device starts without them.
     */
    private static void dropMediaObjects(Path path) throws Exception {
        path.forceRemoveObject();
        Field childrenField = Path.class.getDeclaredField("mChildren");
        childrenField.setAccessible(true);
        Map<?, ?> children = (Map<?, ?>) childrenField.get(path);
        if (children == null) {
            return;
        }
        for (Object ref : new ArrayList<Object>(children.values())) {
            Object child = ((WeakReference<?>) ref).get();
            if (child != null) {
                dropMediaObjects((Path) child);
            }
        }
    }

    /** A new folder under the primary external storage, as a camera or app would make. */
    static File newFolder(String... names) {
        File folder = Environment.getExternalStorageDirectory();
        for (String name : names) {
            folder = new File(folder, name);
        }
        folder.mkdirs();
        return folder;
    }

    /** Writes a small JPEG of one colour, taken at the given time (EXIF). */
    static File writeImage(File folder, String name, int color, String dateTime)
            throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, dateTime);
        exif.saveAttributes();
        return file;
    }

    /** The intent of the launcher's icon. */
    static Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    /** The content URI of the image row of a file name; null when there is none. */
    static Uri imageUri(String displayName) {
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {"_id"},
                "_display_name = ?", new String[] {displayName}, null)) {
            return cursor.moveToFirst() ? ContentUris.withAppendedId(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0)) : null;
        }
    }

    /** Adds the rows of the images and videos of a folder and its subfolders. */
    void addFolder(File folder) throws IOException {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                addFolder(file);
            } else {
                addFile(file);
            }
        }
    }

    /**
     * Adds the row of one image or video as the media scanner would: what the file's contents
     * tell (type, size in pixels, time taken, orientation, place); the provider fills in what its
     * path tells (bucket, names, size, dates).
     */
    void addFile(File file) throws IOException {
        ContentValues values = new ContentValues();
        values.put("_data", file.getAbsolutePath());
        if (!file.getAbsolutePath().startsWith(
                Environment.getExternalStorageDirectory().getAbsolutePath())) {
            // A folder elsewhere stands for the device's own storage.
            values.put("storage_type", PRIMARY_STORAGE_TYPE);
            values.put("storage_id", PRIMARY_STORAGE_TYPE);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (FileInputStream in = new FileInputStream(file)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        if (options.outMimeType != null && options.outWidth > 0) {
            values.put("mime_type", options.outMimeType);
            ExifInterface exif = new ExifInterface(file.getPath());
            int orientation = getOrientation(exif);
            boolean turned = orientation == 90 || orientation == 270;
            values.put("width", turned ? options.outHeight : options.outWidth);
            values.put("height", turned ? options.outWidth : options.outHeight);
            values.put("orientation", orientation);
            values.put("datetaken", getDateTaken(exif, file));
            float[] latLong = new float[2];
            if (exif.getLatLong(latLong)) {
                values.put("latitude", latLong[0]);
                values.put("longitude", latLong[1]);
            }
            resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } else if (getVideoMimeType(file.getName()) != null) {
            values.put("mime_type", getVideoMimeType(file.getName()));
            values.put("datetaken", file.lastModified());
            resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        }
    }

    private static int getOrientation(ExifInterface exif) {
        switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }

    private static long getDateTaken(ExifInterface exif, File file) {
        String dateTime = exif.getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL);
        if (dateTime == null) {
            dateTime = exif.getAttribute(ExifInterface.TAG_DATETIME);
        }
        if (dateTime != null) {
            try {
                return new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US).parse(dateTime)
                        .getTime();
            } catch (ParseException e) {
                // A malformed date: the file time stands in, as on the device.
            }
        }
        return file.lastModified();
    }

    private static String getVideoMimeType(String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        if (lower.endsWith(".mp4") || lower.endsWith(".m4v")) {
            return "video/mp4";
        } else if (lower.endsWith(".3gp")) {
            return "video/3gpp";
        } else if (lower.endsWith(".webm")) {
            return "video/webm";
        } else if (lower.endsWith(".mkv")) {
            return "video/x-matroska";
        }
        return null;
    }

    /**
     * Launches Gallery with the intent, gives the GL root view its surface and draws until the
     * page has loaded.
     */
    Gallery launch(Intent intent) throws Exception {
        intent.setClass(RuntimeEnvironment.getApplication(), Gallery.class);
        mController = Robolectric.buildActivity(Gallery.class, intent).setup();
        Gallery gallery = mController.get();
        mRoot = (GLRootView) gallery.findViewById(R.id.gl_root_view);
        if (mRoot != null) {
            mRoot.onSurfaceCreated(null, null);
            mRoot.onSurfaceChanged(null, mRoot.getWidth(), mRoot.getHeight());
        }
        runUntilLoaded();
        return gallery;
    }

    /** Closes the gallery as leaving it would. */
    void close() {
        if (mController != null) {
            mController.pause().stop().destroy();
        }
    }

    Gallery gallery() {
        return mController.get();
    }

    /**
     * Runs the main looper and draws a frame. While a page holds the GL root frozen the GL
     * thread would wait for it to thaw, so no frame is drawn then.
     */
    void frame() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        if (mRoot != null && !gallery().isFinishing() && !isFrozen()) {
            mRoot.onDrawFrame(null);
        }
        SystemClock.sleep(FRAME_MILLIS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean isFrozen() throws Exception {
        Field freeze = GLRootView.class.getDeclaredField("mFreeze");
        freeze.setAccessible(true);
        return freeze.getBoolean(mRoot);
    }

    /** Draws frames until the condition holds; false after the timeout. */
    boolean runUntil(Callable<Boolean> condition, long timeoutMillis) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            frame();
            if (condition.call()) {
                return true;
            }
        }
        return false;
    }

    /** Draws frames until the top page has loaded its set (or shows no set), then a few more. */
    void runUntilLoaded() throws Exception {
        runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return gallery().isFinishing() || isLoaded(topState());
            }
        }, 10000);
        for (int i = 0; i < 5; i++) {
            frame();
        }
    }

    private static boolean isLoaded(ActivityState state) {
        if (state instanceof AlbumSetPage) {
            return ((AlbumSetPage) state).mDataAdapter.size() > 0
                    && ((AlbumSetPage) state).mDataAdapter.getMediaSet(0) != null;
        } else if (state instanceof AlbumPage) {
            return ((AlbumPage) state).mDataAdapter.size() > 0
                    && ((AlbumPage) state).mDataAdapter.get(0) != null;
        } else if (state instanceof PhotoPage) {
            return ((PhotoPage) state).getCurrentMediaItem() != null;
        }
        return true;
    }

    /** The pages on the stack, the bottom one first. */
    List<ActivityState> states() throws Exception {
        Field stackField = StateManagerImpl.class.getDeclaredField("mStack");
        stackField.setAccessible(true);
        Stack<?> stack = (Stack<?>) stackField.get(gallery().getStateManager());
        List<ActivityState> states = new ArrayList<ActivityState>();
        for (Object entry : stack) {
            Field stateField = entry.getClass().getDeclaredField("activityState");
            stateField.setAccessible(true);
            states.add((ActivityState) stateField.get(entry));
        }
        return states;
    }

    ActivityState topState() {
        return gallery().getStateManager().getTopState();
    }

    /** The index of the slot with that label, once the page shows it; -1 if it never does. */
    int slotIndex(final ActivityState state, final String label) throws Exception {
        runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return slots(state).contains(label);
            }
        }, 10000);
        return slots(state).indexOf(label);
    }

    /** What each slot of the page shows: a set's name and item count, or an item's name. */
    static List<String> slots(ActivityState state) {
        List<String> slots = new ArrayList<String>();
        if (state instanceof AlbumSetPage) {
            AlbumSetPage page = (AlbumSetPage) state;
            for (int i = 0, n = page.mDataAdapter.size(); i < n; i++) {
                MediaSet set = page.mDataAdapter.getMediaSet(i);
                if (set != null) {
                    slots.add(set.getName() + " (" + page.mDataAdapter.getMediaItemCount(i) + ")");
                }
            }
        } else if (state instanceof AlbumPage) {
            AlbumPage page = (AlbumPage) state;
            for (int i = 0, n = page.mDataAdapter.size(); i < n; i++) {
                MediaItem item = page.mDataAdapter.get(i);
                if (item != null) {
                    slots.add(item.getName());
                }
            }
        } else if (state instanceof PhotoPage) {
            MediaItem item = ((PhotoPage) state).getCurrentMediaItem();
            if (item != null) {
                slots.add(item.getName());
            }
        }
        return slots;
    }

    /** The page stack and what the top page shows. */
    String describe() throws Exception {
        StringBuilder text = new StringBuilder();
        text.append("pages:");
        for (ActivityState state : states()) {
            text.append(' ').append(state.getClass().getSimpleName());
            String path = state.getData() == null ? null : state.getData().getString("media-path");
            if (path != null) {
                text.append('[').append(path).append(']');
            }
        }
        text.append("\ntitle: ").append(gallery().getTitle());
        ActivityState top = topState();
        if (top != null) {
            for (String slot : slots(top)) {
                text.append("\n  slot: ").append(slot);
            }
        }
        if (gallery().isFinishing()) {
            text.append("\nfinished, result ").append(shadowOf(gallery()).getResultCode())
                    .append(' ').append(shadowOf(gallery()).getResultIntent());
        }
        return text.toString();
    }

    /**
     * Taps slot index of the viewIndex-th slot view of the top page's body, as a finger would
     * on the screen.
     */
    void tapSlot(int viewIndex, final int index) throws Exception {
        BodyPage page = (BodyPage) topState();
        final SlotView view = ((BodyCompositionView) page.mBodyView).mBodyViews.get(viewIndex);
        // The slot is tapped once it has been laid out on the screen.
        runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !view.getSlotRectOnScreen(index).isEmpty();
            }
        }, 10000);
        Rect rect = view.getSlotRectOnScreen(index);
        float x = rect.centerX();
        float y = rect.centerY();
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        mRoot.dispatchTouchEvent(down);
        mRoot.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        runUntilLoaded();
    }

    void back() throws Exception {
        gallery().onBackPressed();
        runUntilLoaded();
    }

    /** Writes a PNG of the window (the views; the GL content draws nothing here). */
    void screenshot(File file) throws IOException {
        View decor = gallery().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()),
                Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);
        decor.draw(canvas);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
