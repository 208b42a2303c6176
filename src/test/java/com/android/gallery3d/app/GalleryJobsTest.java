/*
 * Checks how Gallery starts and moves between pages for launcher, view and get-content intents,
 * over four images: red, green and blue in DCIM/Camera and shot in Pictures/Screenshots. Each test
 * launches through GalleryStart, then inspects the page stack through topState and states, the
 * slot names a page shows, and, for launches that finish, the activity's result. Item slots show
 * names without extension and album slots add their count, as in "Camera (3)".
 */
package com.android.gallery3d.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;

import com.lge.gallery.R;
import com.lge.gallery.data.MediaItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.util.List;

/**
 * The jobs of the gallery's start, each through a real launch of Gallery on a folder of four
 * images in two buckets (Camera, Screenshots).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryJobsTest {
    private GalleryStart mStart;

    @Before
    public void setUp() throws Exception {
        mStart = new GalleryStart();
        File camera = GalleryStart.newFolder("DCIM", "Camera");
        GalleryStart.writeImage(camera, "red.jpg", Color.RED, "2020:01:01 10:00:00");
        GalleryStart.writeImage(camera, "green.jpg", Color.GREEN, "2020:01:02 10:00:00");
        GalleryStart.writeImage(camera, "blue.jpg", Color.BLUE, "2020:01:03 10:00:00");
        File screenshots = GalleryStart.newFolder("Pictures", "Screenshots");
        GalleryStart.writeImage(screenshots, "shot.jpg", Color.GRAY, "2020:01:04 10:00:00");
        mStart.addFolder(camera.getParentFile().getParentFile());
    }

    @After
    public void tearDown() {
        mStart.close();
    }

    @Test
    public void launcherOpensAllFilesOfBothBuckets() throws Exception {
        mStart.launch(GalleryStart.launcherIntent());

        assertTrue(mStart.topState() instanceof AlbumPage);
        List<String> slots = GalleryStart.slots(mStart.topState());
        // All files lists every image of both buckets: three from Camera plus one from
        // Screenshots.
        assertEquals(4, slots.size());
        assertTrue(slots.contains("red") && slots.contains("shot"));
    }

    @Test
    public void tapOnAlbumOpensItsAlbumPage() throws Exception {
        mStart.launch(GalleryStart.launcherIntent());
        mStart.gallery().getGalleryDrawer().startStorage(512);
        mStart.runUntilLoaded();
        AlbumSetPage albums = (AlbumSetPage) mStart.topState();
        // The count in the name is Camera's three images; the slot list is the failure message if
        // it is absent.
        int camera = mStart.slotIndex(albums, "Camera (3)");
        assertTrue(GalleryStart.slots(albums).toString(), camera >= 0);

        mStart.tapSlot(0, camera);

        assertTrue(mStart.topState() instanceof AlbumPage);
        assertEquals(3, GalleryStart.slots(mStart.topState()).size());
        // Two states: the album set took the all-files page's place in the stack and the album
        // page was pushed on it.
        assertEquals(2, mStart.states().size());
    }

    @Test
    public void tapOnItemOpensPhotoPageAndBackReturns() throws Exception {
        mStart.launch(GalleryStart.launcherIntent());
        AlbumPage allFiles = (AlbumPage) mStart.topState();
        // The name in slot 1 is read before tapping, so the check holds whatever order the page
        // sorts in.
        String name = GalleryStart.slots(allFiles).get(1);

        mStart.tapSlot(0, 1);

        assertTrue(mStart.topState() instanceof PhotoPage);
        MediaItem shown = ((PhotoPage) mStart.topState()).getCurrentMediaItem();
        assertEquals(name, shown.getName());

        mStart.back();

        // Back pops the photo page and shows the same all-files instance again rather than a new
        // one.
        assertTrue(mStart.topState() == allFiles);
        assertEquals(1, mStart.states().size());
    }

    @Test
    public void copyFromPhotoPageCopiesIntoTheAlbumPicked() throws Exception {
        mStart.launch(new Intent(Intent.ACTION_VIEW)
                .setDataAndType(GalleryStart.imageUri("red.jpg"), "image/jpeg"));
        PhotoPage photo = (PhotoPage) mStart.topState();
        mStart.gallery().onOptionsItemSelected(new RoboMenuItem(R.id.action_copy));
        assertTrue(mStart.runUntil(() -> mStart.topState() instanceof AlbumSetPage, 10000));
        AlbumSetPage albums = (AlbumSetPage) mStart.topState();

        mStart.tapSlot(0, mStart.slotIndex(albums, "Screenshots (1)"));

        assertTrue(mStart.runUntil(() -> mStart.topState() == photo, 10000));
        // Screenshots is reached through newFolder again, since setUp keeps no reference to it in
        // this class.
        assertTrue(new File(GalleryStart.newFolder("Pictures", "Screenshots"), "red.jpg").isFile());
    }

    @Test
    public void viewOfImageUriOpensPhotoPage() throws Exception {
        Uri uri = GalleryStart.imageUri("green.jpg");

        mStart.launch(new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "image/jpeg"));

        // A view intent builds a stack of just the photo page, with no album page under it.
        assertEquals(1, mStart.states().size());
        assertTrue(mStart.topState() instanceof PhotoPage);
        assertEquals("green", ((PhotoPage) mStart.topState()).getCurrentMediaItem().getName());
    }

    @Test
    public void viewForTheLastItemReturnsItOnBack() throws Exception {
        Uri uri = GalleryStart.imageUri("red.jpg");
        // With KEY_NOTIFY_LAST, back from the photo page finishes Gallery with RESULT_OK and the
        // viewed URI as result data.
        mStart.launch(new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "image/jpeg")
                .putExtra(Gallery.KEY_NOTIFY_LAST, true));

        mStart.back();

        Activity gallery = mStart.gallery();
        assertTrue(gallery.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        assertEquals(uri, shadowOf(gallery).getResultIntent().getData());
    }

    @Test
    public void getContentReturnsThePickedItem() throws Exception {
        // A get-content request for images opens an album page as a picker; tapping blue finishes
        // with blue's URI instead of opening a photo page.
        mStart.launch(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"));
        AlbumPage picker = (AlbumPage) mStart.topState();
        int index = mStart.slotIndex(picker, "blue");

        mStart.tapSlot(0, index);

        Activity gallery = mStart.gallery();
        assertTrue(gallery.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        assertEquals(GalleryStart.imageUri("blue.jpg"),
                shadowOf(gallery).getResultIntent().getData());
    }
}
