/*
 * Drives PhotoDataAdapter over a three-item test album through PhotoView's key handling and a
 * data-manager delete, recording each path the adapter reports as current. setUp builds the
 * activity, album, path list and view. open() then joins the adapter to the view and the listener,
 * resumes it, and runs the main looper until the first loading finishes, so the assertions see
 * loaded items. tearDown pauses the adapter so its loading stops between tests.
 */
package com.lge.gallery.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.view.KeyEvent;

import com.android.gallery3d.app.GalleryAppImpl;
import com.lge.gallery.appinterface.GalleryActivity;
import com.lge.gallery.data.MediaItem;
import com.lge.gallery.data.MediaSet;
import com.lge.gallery.data.Path;
import com.lge.gallery.ui.PhotoView;
import com.lge.gallery.ui.TestAlbum;
import com.lge.gallery.ui.UndoBarView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * The photo page's model over an album of the media provider stand-in, driven by the photo
 * view's keys as the page drives it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GalleryAppImpl.class)
public class PhotoDataAdapterTest {
    private GalleryActivity mActivity;
    private MediaSet mAlbum;
    /**
     * Paths in album order, so index i names the i-th item. assertSame compares them to the
     * adapter's paths by identity.
     */
    private final ArrayList<Path> mPaths = new ArrayList<Path>();
    private PhotoView mPhotoView;
    private PhotoDataAdapter mAdapter;
    /**
     * Each path passed to onPhotoChanged, in call order. mLoadings counts the onLoadingFinished
     * calls that open() waits for.
     */
    private final ArrayList<Path> mReported = new ArrayList<Path>();
    private int mLoadings;

    @Before
    public void setUp() throws Exception {
        mActivity = TestGalleryActivity.create();
        mAlbum = TestAlbum.create(mActivity, 3);
        for (MediaItem albumItem : mAlbum.getMediaItem(0, 3)) {
            mPaths.add(albumItem.getPath());
        }
        mPhotoView = new PhotoView(mActivity, new UndoBarView(mActivity), false);
    }

    @After
    public void tearDown() {
        if (mAdapter != null) mAdapter.pause();
    }

    private void open(int index) throws Exception {
        // The starting path and index must name the same item, taken from mPaths.
        mAdapter = new PhotoDataAdapter(mActivity, mPhotoView, mAlbum, mPaths.get(index), index,
                -1, false);
        // The view gets its model before resume, so that later key events move this adapter.
        mPhotoView.setModel(mAdapter);
        mAdapter.setDataListener(new PhotoDataAdapter.DataListener() {
            @Override
            public void onReloadFilmStrip(int index) {
            }

            @Override
            public void onPhotoChanged(int index, Path item) {
                mReported.add(item);
            }

            @Override
            public void onLoadingFinished() {
                mLoadings++;
            }

            @Override
            public void onLoadingStarted() {
            }

            @Override
            public void onPhotoAvailable(long version, boolean fullImage) {
            }
        });
        mAdapter.resume();
        // Blocks for up to five seconds until at least one loading has finished.
        TestGalleryActivity.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mLoadings > 0;
            }
        });
    }

    private Path lastReported() {
        return mReported.get(mReported.size() - 1);
    }

    @Test
    public void keysMoveToTheNextAndPreviousItemAndTheCurrentPathIsReported() throws Exception {
        open(0);
        assertEquals(3, mPaths.size());
        assertSame(mPaths.get(0), mAdapter.getCurrentMediaItem().getPath());
        // getMediaItem takes an offset from the current item: 1 is the next item and -1 the
        // previous one.
        assertSame(mPaths.get(1), mAdapter.getMediaItem(1).getPath());

        mPhotoView.processingKeyEvent(KeyEvent.KEYCODE_DPAD_RIGHT, null);
        assertEquals(1, mAdapter.getCurrentIndex());
        assertSame(mPaths.get(1), lastReported());
        assertSame(mPaths.get(0), mAdapter.getMediaItem(-1).getPath());

        mPhotoView.processingKeyEvent(KeyEvent.KEYCODE_DPAD_LEFT, null);
        // From index 1, the first left moves to 0 and the second has nothing to move to. With the
        // right move, that makes the two reports counted below, so opening at 0 and the blocked
        // move report nothing.
        mPhotoView.processingKeyEvent(KeyEvent.KEYCODE_DPAD_LEFT, null);
        // there is nothing before the first item
        assertEquals(0, mAdapter.getCurrentIndex());
        assertSame(mPaths.get(0), lastReported());
        assertEquals(2, mReported.size());
    }

    @Test
    public void whenTheCurrentItemLeavesTheSetTheNextOneBecomesCurrent() throws Exception {
        open(1);
        assertSame(mPaths.get(1), mAdapter.getCurrentMediaItem().getPath());

        // Deletes the current item. The wait ends once item 2 is reported as the new current
        // photo.
        mActivity.getDataManager().delete(mPaths.get(1));
        TestGalleryActivity.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !mReported.isEmpty() && lastReported() == mPaths.get(2);
            }
        });
        // The old third item slides into index 1, item 0 is still before it, and nothing follows
        // because two items remain.
        assertEquals(1, mAdapter.getCurrentIndex());
        assertSame(mPaths.get(0), mAdapter.getMediaItem(-1).getPath());
        assertNull(mAdapter.getMediaItem(1));
    }
}
