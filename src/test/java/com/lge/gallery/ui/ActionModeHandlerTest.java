/*
 * Starts an action mode over the selection of a three-item album and checks, through the views it
 * puts on screen, how ActionModeHandler tracks that selection. The listener stores the ActionMode
 * and adds one "Delete" item. The test reads the count title from the mode's custom view and the
 * Delete button from the last child of the activity's content view. After each toggle or
 * selectAll, updateSelectionMenu must run before the title and the button show the new selection.
 * finishActionMode removes the command bar, and its height drops to zero.
 */
package com.lge.gallery.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.gallery3d.app.GalleryAppImpl;
import com.lge.gallery.app.TestGalleryActivity;
import com.lge.gallery.appinterface.GalleryActivity;
import com.lge.gallery.data.MediaItem;
import com.lge.gallery.data.MediaSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/**
 * The action mode of a selection shows how many items are selected, and offers the page's
 * operations only while there is a selection.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GalleryAppImpl.class)
public class ActionModeHandlerTest {
    /**
     * Set by the listener during startActionMode and read right after it, so the test depends on
     * onCreateActionModeMenu being called synchronously.
     */
    private ActionMode mMode;

    @Test
    public void theTitleCountsTheSelectedItems() throws Exception {
        GalleryActivity gallery = TestGalleryActivity.create();
        MediaSet album = TestAlbum.create(gallery, 3);
        ArrayList<MediaItem> items = album.getMediaItem(0, 3);
        SelectionManager selection = new SelectionManager(gallery, false);
        selection.setSourceMediaSet(album);
        ActionModeHandler handler = new ActionModeHandler(gallery, selection);
        handler.setActionModeListener(new ActionModeHandler.ActionModeListener() {
            @Override
            public void onCreateActionModeMenu(ActionMode mode, Menu menu) {
                mMode = mode;
                menu.add("Delete");
            }

            @Override
            public boolean onActionItemClicked(MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode() {
            }
        });

        handler.startActionMode();
        TextView title = (TextView) mMode.getCustomView();
        ViewGroup content = (ViewGroup) gallery.getActivity().findViewById(android.R.id.content);
        // The command bar is taken as the last child added to android.R.id.content, and its first
        // child as the button made from the single "Delete" menu item.
        Button delete = (Button) ((ViewGroup) content.getChildAt(content.getChildCount() - 1))
                .getChildAt(0);
        assertEquals("0", title.getText().toString());
        assertEquals("Delete", delete.getText().toString());
        // With nothing selected the title reads 0 and the page operation is disabled.
        assertFalse(delete.isEnabled());

        // Toggling items 0 and 2 selects two of the three; the handler sees this only after
        // updateSelectionMenu, which then shows 2 and enables Delete.
        selection.toggle(items.get(0).getPath());
        selection.toggle(items.get(2).getPath());
        handler.updateSelectionMenu();
        assertEquals("2", title.getText().toString());
        assertTrue(delete.isEnabled());

        selection.selectAll();
        handler.updateSelectionMenu();
        assertEquals("3", title.getText().toString());

        handler.finishActionMode();
        // After finishing, the bar holding the button is detached from the content view, so the
        // button's parent has no parent.
        assertNull(delete.getParent().getParent());
        assertEquals(0, handler.getCommandBarHeight());
    }
}
