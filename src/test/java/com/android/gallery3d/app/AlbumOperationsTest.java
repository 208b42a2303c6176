/*
 * Drives each album operation end to end through a launched Gallery and checks its effect on disk,
 * in the media store, in the selection state or in process-wide managers. setUp writes two images
 * into DCIM/Camera and one into Pictures/Screenshots, so the album set shows "Camera (2)" and
 * "Screenshots (1)". Most tests select slots through the selection manager, press a command-bar
 * button or menu item, answer any picker or name dialog, then wait with runUntil for the
 * asynchronous result. Process-wide state that tests change, the built-in storage root and the
 * hide list, is reset in tearDown so later tests do not inherit it.
 */
package com.android.gallery3d.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.lge.gallery.R;
import com.lge.gallery.app.PhotoCollageActivity;
import com.lge.gallery.data.Path;
import com.lge.gallery.data.PreferredAlbumManager;
import com.lge.gallery.util.GalleryUtils;
import com.lge.gallery.util.ShowHideModeManager;
import com.lge.gallery.util.StorageStateManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The album operations of the album pages (new album, rename, copy/move of a selection, hide,
 * preferred album, collage), each through a real launch of Gallery on the Camera and
 * Screenshots buckets.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlbumOperationsTest {
    private GalleryStart mStart;
    private File mCamera;
    private File mScreenshots;

    @Before
    public void setUp() throws Exception {
        mStart = new GalleryStart();
        mCamera = GalleryStart.newFolder("DCIM", "Camera");
        GalleryStart.writeImage(mCamera, "red.jpg", Color.RED, "2020:01:01 10:00:00");
        GalleryStart.writeImage(mCamera, "green.jpg", Color.GREEN, "2020:01:02 10:00:00");
        mScreenshots = GalleryStart.newFolder("Pictures", "Screenshots");
        GalleryStart.writeImage(mScreenshots, "shot.jpg", Color.GRAY, "2020:01:04 10:00:00");
        // The grandparent of Camera is the root above DCIM; Screenshots shows up in the albums
        // only because Pictures lies under that same root, so one registration covers both
        // buckets.
        mStart.addFolder(mCamera.getParentFile().getParentFile());
    }

    @After
    public void tearDown() throws Exception {
        // Undoes the root that newAlbumMakesItsFolder and preferredAlbumIsStored set; with null
        // the helper only clears the cached path.
        setBuiltInStorage(null);
        // The hidden albums are kept by a process-wide accessor.
        ShowHideModeManager.getInstance(RuntimeEnvironment.getApplication()).saveHideList(null);
        mStart.close();
    }

    @Test
    public void copyOfSelectedAlbumCopiesItsFilesIntoTheAlbumPicked() throws Exception {
        AlbumSetPage albums = openAlbums();
        select(albums, "Screenshots (1)");

        // Copy opens an album picker, and the album tapped there becomes the destination.
        clickCommand(R.string.copy);
        pickAlbum(albums, "Camera (2)");

        // The album set being back on top means the picker has closed; the copy is then checked on
        // disk (new file in Camera, original kept in Screenshots) and selection mode must have
        // ended.
        assertTrue(mStart.runUntil(() -> mStart.topState() == albums, 10000));
        assertTrue(new File(mCamera, "shot.jpg").isFile());
        assertTrue(new File(mScreenshots, "shot.jpg").isFile());
        assertFalse(albums.mSelectionManager.inSelectionMode());
    }

    @Test
    public void moveOfSelectedItemsMovesThemIntoTheAlbumPicked() throws Exception {
        // The launcher opens the all-files album page, so single items are selected here, by their
        // shown name without extension.
        mStart.launch(GalleryStart.launcherIntent());
        AlbumPage allFiles = (AlbumPage) mStart.topState();
        select(allFiles, "red");

        clickCommand(R.string.move);
        pickAlbum(allFiles, "Screenshots (1)");

        // A move counts only when the file reaches Screenshots and is also gone from Camera.
        assertTrue(mStart.runUntil(() -> new File(mScreenshots, "red.jpg").isFile(), 10000));
        assertFalse(new File(mCamera, "red.jpg").exists());
    }

    @Test
    public void renameOfAlbumRenamesItsDirectoryAndRows() throws Exception {
        AlbumSetPage albums = openAlbums();
        select(albums, "Screenshots (1)");

        clickCommand(R.string.sp_rename_SHORT);
        enterName("Shots");

        File renamed = new File(mScreenshots.getParentFile(), "Shots");
        assertTrue(mStart.runUntil(() -> new File(renamed, "shot.jpg").isFile(), 10000));
        assertFalse(mScreenshots.exists());
        // Besides the directory on disk, the media-store row's DATA column must point into the
        // renamed directory.
        assertEquals(new File(renamed, "shot.jpg").getPath(), dataOf("shot.jpg"));
    }

    @Test
    public void newAlbumMakesItsFolder() throws Exception {
        // Gives the device a built-in storage at the external storage directory; the new folder is
        // expected at Gallery/Trips under that root.
        setBuiltInStorage(Environment.getExternalStorageDirectory());
        openAlbums();

        // New album is a menu item rather than a selection command, so nothing is selected first.
        mStart.gallery().onOptionsItemSelected(new RoboMenuItem(R.id.action_newFolder));
        enterName("Trips");

        File storage = Environment.getExternalStorageDirectory();
        assertTrue(new File(storage, "Gallery/Trips").isDirectory());
    }

    @Test
    public void hiddenAlbumLeavesTheAlbums() throws Exception {
        AlbumSetPage albums = openAlbums();
        select(albums, "Screenshots (1)");

        clickCommand(R.string.hide);

        // Hiding is asynchronous: wait until the Screenshots slot leaves the album set, then check
        // that Camera stays and the path is in the hide list.
        assertTrue(mStart.runUntil(
                () -> !GalleryStart.slots(albums).contains("Screenshots (1)"), 10000));
        assertTrue(GalleryStart.slots(albums).contains("Camera (2)"));
        assertTrue(ShowHideModeManager.getInstance(mStart.gallery())
                .isHiddenPath(mScreenshots.getPath()));
    }

    @Test
    public void showHidePageSelectsHiddenAlbumsAndATapShowsOne() throws Exception {
        // The hide list is saved before launch, so the album set never shows Screenshots.
        ArrayList<String> hidden = new ArrayList<String>();
        hidden.add(mScreenshots.getPath());
        ShowHideModeManager.getInstance(RuntimeEnvironment.getApplication())
                .saveHideList(hidden);
        AlbumSetPage albums = openAlbums();
        assertFalse(GalleryStart.slots(albums).contains("Screenshots (1)"));

        // The show/hide page is another AlbumSetPage pushed on top, told apart from albums by
        // identity in the wait.
        mStart.gallery().onOptionsItemSelected(new RoboMenuItem(R.id.action_show_hide));
        assertTrue(mStart.runUntil(() -> mStart.topState() != albums
                && mStart.topState() instanceof AlbumSetPage, 10000));
        AlbumSetPage showHide = (AlbumSetPage) mStart.topState();
        int index = mStart.slotIndex(showHide, "Screenshots (1)");
        // Hidden albums are expected to come up already selected on this page; the wait holds
        // until Screenshots' path is selected.
        assertTrue(mStart.runUntil(() -> showHide.mSelectionManager.isItemSelected(
                showHide.mDataAdapter.getMediaSet(index).getPath()), 10000));
        // Tapping the selected slot and pressing back twice must bring back the original album
        // set, which then lists Screenshots and no longer has its path hidden.
        mStart.tapSlot(0, index);
        mStart.back();
        mStart.back();

        assertTrue(mStart.runUntil(() -> mStart.topState() == albums
                && GalleryStart.slots(albums).contains("Screenshots (1)"), 10000));
        assertFalse(ShowHideModeManager.getInstance(mStart.gallery())
                .isHiddenPath(mScreenshots.getPath()));
    }

    @Test
    public void preferredAlbumIsStored() throws Exception {
        setBuiltInStorage(Environment.getExternalStorageDirectory());
        AlbumSetPage albums = openAlbums();
        select(albums, "Camera (2)");

        clickCommand(R.string.set_preferred_album);

        // Checked without waiting, so the preferred album has to be stored by the time the
        // command's click returns.
        assertTrue(PreferredAlbumManager.getInstance(mStart.gallery())
                .isPreferredAlbum(mCamera.getPath()));
        assertFalse(albums.mSelectionManager.inSelectionMode());
    }

    @Test
    public void collageStartsWithTheSelectedImages() throws Exception {
        // A device that makes collages; the answer is kept for the process.
        ShadowBuild.setProduct("x10_test");
        // Clears the cached support answer so the next check reads the product set just above.
        Field support = GalleryUtils.class.getDeclaredField("sSupportPhotoCollage");
        support.setAccessible(true);
        support.set(null, null);
        mStart.launch(GalleryStart.launcherIntent());
        AlbumPage allFiles = (AlbumPage) mStart.topState();
        select(allFiles, "red");
        select(allFiles, "shot");

        clickCommand(R.string.sp_collage_NORMAL);

        // The collage is checked from the intent that was started, not run: its target class and
        // the URIs, expected in the order the two items were selected.
        Intent started = shadowOf(mStart.gallery()).getNextStartedActivity();
        assertEquals(PhotoCollageActivity.class.getName(), started.getComponent().getClassName());
        ArrayList<Uri> uris = started.getParcelableArrayListExtra(
                PhotoCollageActivity.COLLAGE_SELECTED_PHOTO_LIST);
        assertEquals(Arrays.asList(GalleryStart.imageUri("red.jpg"),
                GalleryStart.imageUri("shot.jpg")), uris);
    }

    /**
     * Gives the device its built-in storage, a mounted volume, whose root the storage manager
     * keeps for the process; null forgets the root.
     */
    private static void setBuiltInStorage(File root) throws Exception {
        // internalPath is cleared first, for null as well, so a root from an earlier call is not
        // kept.
        Field internal = StorageStateManager.class.getDeclaredField("internalPath");
        internal.setAccessible(true);
        internal.set(null, null);
        if (root != null) {
            Application app = RuntimeEnvironment.getApplication();
            // Registers a mounted primary volume at root with the shadow StorageManager;
            // updateStoragePath then reads it into StorageStateManager.
            shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(
                    new StorageVolumeBuilder("primary", root, "Internal storage",
                            Process.myUserHandle(), Environment.MEDIA_MOUNTED).build());
            StorageStateManager.updateStoragePath(app);
        }
    }

    private AlbumSetPage openAlbums() throws Exception {
        // The launcher opens all files; startStorage with 512 switches the drawer to the storage's
        // album set and runUntilLoaded waits for its slots, so the cast to AlbumSetPage holds.
        mStart.launch(GalleryStart.launcherIntent());
        mStart.gallery().getGalleryDrawer().startStorage(512);
        mStart.runUntilLoaded();
        return (AlbumSetPage) mStart.topState();
    }

    /** Selects the slot shown with name, as a long tap does. */
    private void select(BodyPage page, String name) throws Exception {
        int index = mStart.slotIndex(page, name);
        // The page's slot list is the failure message, so a missing name shows what was there
        // instead.
        assertTrue(GalleryStart.slots(page).toString(), index >= 0);
        // Album sets and albums keep paths in different adapters: a media set per slot on one, a
        // media item per slot on the other.
        Path path = page instanceof AlbumSetPage
                ? ((AlbumSetPage) page).mDataAdapter.getMediaSet(index).getPath()
                : ((AlbumPage) page).mDataAdapter.get(index).getPath();
        page.mSelectionManager.toggle(path);
        // Lets the page catch up with the new selection before any command is pressed.
        mStart.runUntilLoaded();
    }

    /** Taps the album shown with name in the album picker that page started. */
    private void pickAlbum(BodyPage page, String name) throws Exception {
        // The picker is recognised as any AlbumSetPage on top other than page itself; the tap then
        // goes to the named slot in it.
        assertTrue(mStart.runUntil(() -> mStart.topState() != page
                && mStart.topState() instanceof AlbumSetPage, 10000));
        mStart.tapSlot(0, mStart.slotIndex(mStart.topState(), name));
    }

    /** Taps the button of the selection mode's command bar labelled with label. */
    private void clickCommand(int label) throws Exception {
        String text = mStart.gallery().getString(label);
        // Buttons are found by label text under the content view, so a change to the resource
        // string changes which button matches; the label is the failure message when none does.
        Button button = findButton(mStart.gallery().findViewById(android.R.id.content), text);
        assertNotNull(text, button);
        button.performClick();
        mStart.runUntilLoaded();
    }

    private static Button findButton(View view, String text) {
        // Depth-first search returning the first Button whose text equals text, or null;
        // contentEquals compares against the CharSequence that getText gives.
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                Button button = findButton(group.getChildAt(i), text);
                if (button != null) {
                    return button;
                }
            }
        }
        return null;
    }

    /** Types name into the name dialog shown and confirms it. */
    private void enterName(String name) throws Exception {
        // Waits first so the dialog opened by the previous click exists; the latest dialog is
        // taken as the name dialog and its first EditText receives name.
        mStart.runUntilLoaded();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        findEditText(dialog.getWindow().getDecorView()).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        mStart.runUntilLoaded();
    }

    private static EditText findEditText(View view) {
        // Depth-first search for the first EditText in the view tree; null when there is none.
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText edit = findEditText(group.getChildAt(i));
                if (edit != null) {
                    return edit;
                }
            }
        }
        return null;
    }

    /** The file path of the image row of displayName. */
    private String dataOf(String displayName) {
        // Queries the external images table by display name; try-with-resources closes the cursor,
        // and the result is null when no row matches or the first row's DATA when several do.
        try (Cursor cursor = mStart.gallery().getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Images.Media.DATA},
                MediaStore.Images.Media.DISPLAY_NAME + " = ?", new String[] {displayName},
                null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }
}
