/*
 * Shows a confirmation dialog for combining the selected memories, then a name-input dialog, then
 * starts the combine. Selected paths and the primary name are read once, when combine is called.
 * Every cancel path ends selection mode. Confirming the name calls the subclass's
 * showProgressDialog and then combinedSet.combine with the chosen name. The name dialog is kept in
 * a field so pause can dismiss it and resume can restore it.
 */
package com.lge.gallery.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.lge.gallery.R;
import com.lge.gallery.contentmanager.NameInputDialog;
import com.lge.gallery.contentmanager.RenameManager;
import com.lge.gallery.data.MemoriesConstants;
import com.lge.gallery.data.Path;

import java.util.ArrayList;

abstract public class CombineManager {
    private final Activity mActivity;
    private NameInputDialog mNameInputDialog = null;

    public CombineManager(Activity activity) {
        mActivity = activity;
    }

    /**
     * Returns the dialog without showing it; the caller must call show. The paths used later are
     * the ones selected now, not when the user confirms.
     */
    public AlertDialog combine(final SelectionManager selectionManager, final long key,
            final MemoriesConstants.ICombineMemoriesBase combinedSet,
            final MemoriesConstants.ResultListener listener) {
        final ArrayList<Path> paths = selectionManager.getSelected(false);
        final String primaryName = combinedSet.getPrimaryCombinedAlbumName(paths);
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setMessage(R.string.sp_combine_selected_memories);
        builder.setNegativeButton(R.string.sp_cancel_SHORT, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                selectionManager.finishSelectionMode();
            }
        });
        builder.setPositiveButton(R.string.sp_combine, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The name dialog is created only on confirmation, so pause and resume do nothing
                // until then.
                mNameInputDialog = RenameManager.getCommonNameInputDialog(mActivity,
                        0, primaryName, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String newName = mNameInputDialog.getText();
                        // The progress dialog is shown before the combine starts, and the name
                        // dialog is dismissed only after the combine call returns.
                        showProgressDialog();
                        combinedSet.combine(mActivity, key, newName, paths, listener);
                        mNameInputDialog.dismiss();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mNameInputDialog.dismiss();
                        selectionManager.finishSelectionMode();
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        mNameInputDialog.dismiss();
                        selectionManager.finishSelectionMode();
                    }
                }, false);
                mNameInputDialog.showWithSoftInput();
            }
        });
        AlertDialog dialog = builder.create();
        // Dismissing by back or outside touch also ends selection mode, just as the cancel button
        // does.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                selectionManager.finishSelectionMode();
            }
        });
        return dialog;
    }
    public abstract void showProgressDialog();
    /**
     * The dialog reference is not cleared on dismiss, so resume still calls resume on a dialog the
     * user already closed.
     */
    public void resume() {
        if (mNameInputDialog != null) {
            mNameInputDialog.resume();
        }
    }
    public void pause() {
        if (mNameInputDialog != null) {
            mNameInputDialog.dismiss();
        }
    }
}
