/*
 * Holds the menu item ids offered in floating popups for albums and for thumbnails, and copies the
 * matching entries of an options menu into a FloatablePopupManager. setPopupItems skips the work
 * when the manager already shows the same slot and version. Otherwise it clears the manager and
 * adds one text view per allowed item found in the menu, in list order.
 */
package com.lge.gallery.ui;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;

import com.lge.gallery.R;

import java.util.ArrayList;

public final class FloatablePopupItemHelper {
    
    public final static ArrayList<Integer> SUPPORTED_ALBUM_OPERATIONS =
            new ArrayList<Integer>();
    public final static ArrayList<Integer> SUPPORTED_THUMB_OPERATIONS =
            new ArrayList<Integer>();
    static {
        SUPPORTED_ALBUM_OPERATIONS.add(R.id.action_carrier_upload);
        SUPPORTED_ALBUM_OPERATIONS.add(R.id.action_share);
        SUPPORTED_ALBUM_OPERATIONS.add(R.id.action_delete);
        SUPPORTED_ALBUM_OPERATIONS.add(R.id.action_hide);
        SUPPORTED_ALBUM_OPERATIONS.add(R.id.action_details);
        
        SUPPORTED_THUMB_OPERATIONS.add(R.id.action_carrier_upload);
        SUPPORTED_THUMB_OPERATIONS.add(R.id.action_share);
        SUPPORTED_THUMB_OPERATIONS.add(R.id.action_delete);
        SUPPORTED_THUMB_OPERATIONS.add(R.id.action_unlock);
    }
    
    /**
     * Synchronised on the class, so concurrent calls cannot interleave clearing and adding items.
     */
    public static synchronized FloatablePopupManager setPopupItems(FloatablePopupManager manager,
            int slotIndex, Menu menu, ArrayList<Integer> supportedOperations,
            ArrayList<Integer> supportedIds, Context context, int type, long version) {
        
        if (manager == null || menu == null)
            return manager;
        // Items for this media and version are already shown.
        if (slotIndex == manager.getCurrentMediaId()) {
            if (version == manager.getCurrentVersion())
                return manager;
        }
        
        manager.clearViews();
        boolean isPossible = false;
        MenuItem item = null;
        String title;
        for (int option : supportedOperations) {
            // A null id filter allows every supported operation; otherwise an operation missing
            // from supportedIds is skipped.
            if (supportedIds != null) {
                if (supportedIds.indexOf(option) == -1)
                    continue;
            }
            item = menu.findItem(option);
            if (item != null) {
                title = item.getTitle().toString();

                // For type 2 the clip tray item gets a short string resource title instead of its
                // menu title.
                if (type == 2 && option == R.id.action_cliptray) {
                    title = context.getString(R.string.sp_copylink_to_Cliptray_SHORT);
                }
                manager.addTextViewById(slotIndex, version, option, title);
                isPossible = true;
            }
        }
        
        // Null signals that no item applied, even though the manager has already been cleared.
        return isPossible ? manager : null;
    }

}
