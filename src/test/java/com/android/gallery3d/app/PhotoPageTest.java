package com.android.gallery3d.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;

import com.lge.gallery.R;
import com.lge.gallery.ui.ButtonView;
import com.lge.gallery.ui.PhotoView;
import com.lge.gallery.util.GalleryUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.lang.reflect.Field;

/**
 * The photo page opened by ACTION_VIEW on one of three camera pictures: its delete and its
 * centre play button.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoPageTest {
    private GalleryStart mStart;
    private PhotoPage mPage;

    @Before
    public void setUp() throws Exception {
        mStart = new GalleryStart();
        File camera = GalleryStart.newFolder("DCIM", "Camera");
        GalleryStart.writeImage(camera, "red.jpg", Color.RED, "2020:01:01 10:00:00");
        GalleryStart.writeImage(camera, "green.jpg", Color.GREEN, "2020:01:02 10:00:00");
        GalleryStart.writeImage(camera, "blue.jpg", Color.BLUE, "2020:01:03 10:00:00");
        mStart.addFolder(camera);
        mStart.launch(new Intent(Intent.ACTION_VIEW).setDataAndType(
                GalleryStart.imageUri("green.jpg"), "image/jpeg"));
        mPage = (PhotoPage) mStart.topState();
    }

    @After
    public void tearDown() {
        mStart.close();
        // The menu's debounce flag is static, and the message that clears it went to this test's
        // looper.
        GalleryUtils.clearDoingOperation();
    }

    @Test
    public void committedDeleteReachesThePhotoViewOfTheShownPage() throws Exception {
        mStart.gallery().onOptionsItemSelected(new RoboMenuItem(R.id.action_confirm_delete));
        mPage.onCommitDeleteImage();
        // The delete manager's end hands the item to the photo view only while the page is
        // active; the photo view then drops the path it was told of and slides the next one in.
        Field deletePath = PhotoView.class.getDeclaredField("mDeletePath");
        deletePath.setAccessible(true);
        PhotoView view = mPage.getPhotoView();

        assertTrue(mStart.runUntil(() -> deletePath.get(view) == null, 5000));
        assertNull(GalleryStart.imageUri("green.jpg"));
    }

    @Test
    public void playButtonTakesTouchesOnItsIconOnly() {
        ButtonView play = mPage.getVideoPlayButton();
        Rect bounds = play.bounds();

        assertEquals(play.getWidth(), bounds.width());
        assertEquals(play.getHeight(), bounds.height());
        assertEquals(mPage.getPhotoView().getWidth() / 2, bounds.centerX(), 1);
    }
}
