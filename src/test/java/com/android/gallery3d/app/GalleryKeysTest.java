/*
 * Checks that a storage picked from the drawer outlasts closing the gallery. The setup gives the
 * provider one camera picture. The test launches from the launcher onto an album page, starts
 * storage 512 from the drawer, closes, relaunches and expects the album set page on top.
 */
package com.android.gallery3d.app;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * Values stored under a key and read back under it: the storage the user chose
 * ("selected-storage") is the one the next start of the gallery opens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryKeysTest {
    private GalleryStart mStart;

    @Before
    public void setUp() throws Exception {
        mStart = new GalleryStart();
        File camera = GalleryStart.newFolder("DCIM", "Camera");
        GalleryStart.writeImage(camera, "red.jpg", Color.RED, "2020:01:01 10:00:00");
        mStart.addFolder(camera);
    }

    @After
    public void tearDown() {
        mStart.close();
    }

    @Test
    public void launcherReopensTheStorageChosenLast() throws Exception {
        mStart.launch(GalleryStart.launcherIntent());
        // Before any choice, the launcher opens an album page, so the later assertion tells the
        // two launches apart.
        assertTrue(mStart.topState() instanceof AlbumPage);
        mStart.gallery().getGalleryDrawer().startStorage(512);
        mStart.runUntilLoaded();
        mStart.close();

        mStart.launch(GalleryStart.launcherIntent());

        // The message names the page actually on top when the check fails.
        assertTrue(String.valueOf(mStart.topState()), mStart.topState() instanceof AlbumSetPage);
    }
}
