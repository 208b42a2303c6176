/*
 * Shows a name-input dialog for a new album folder and creates that folder when the user confirms.
 * execute opens the dialog only when both the uri and path arrays are null, prefilled with the
 * first free "<album>_N" name that getDefaultName finds under the chosen storage's Gallery
 * directory. The positive button trims and checks the name, builds toPath from the dialog's
 * storage path and hands it to FileOperationUtil.makeDir. Success, or an existing folder with no
 * gallery items, dismisses the dialog and reports success through notifyResult. pause, resume and
 * forceCancel pass straight through to the dialog.
 */
package com.lge.gallery.contentmanager;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import com.lge.gallery.R;
import com.lge.gallery.util.NotEnoughSpaceException;
import com.lge.gallery.util.StorageStateManager;

import java.io.File;

public class NewFolderManager extends FileManagerBase {
    private static final String TAG = "NewFolderManager";

    /**
     * Localized album label plus an underscore, set at the end of the constructor; getDefaultName
     * appends a counter to it to form suggested names.
     */
    private String AB_PREFIX = null;
    /**
     * Filled by a method that always returns true, so the dialog is always built with storage
     * selection on.
     */
    private boolean mIsStorageSupported = isStorageSelectionSupported(mActivity);
    /**
     * One dialog built in the constructor and reused by every execute call, which sets its title,
     * text and button listeners again each time.
     */
    private NameInputDialog nid;

    public NewFolderManager(Activity act, UiStateAdapter ui, DataStateAdapter data,
            FileOperationCompleteListener listener,
            int negative, int positive,
            boolean isOnlySupportOtgPath) {
        super(act, ui, data, listener, false);

        // The text watcher reports bad characters and overflow back here as toasts, and storage
        // path changes are ignored because the path is read from the dialog only when the user
        // confirms.
        this.nid = new NameInputDialog(this.mActivity, this.mId,
                50,
                new NameInputDialog.TextWatcherListener() {
                    @Override
                    public void onInvalidInput(int invalidCount,
                            int overflowCount,
                            boolean isAnotherExceptionHandled) {
                        // Both counts lead to the same invalid-character toast.
                        if (invalidCount == 1) {
                            NewFolderManager.this.showToast(NewFolderManager.this.resource
                                            .getString(R.string.sp_invalid_character_NORMAL));
                        } else {
                            NewFolderManager.this.showToast(NewFolderManager.this.resource
                                            .getString(R.string.sp_invalid_character_NORMAL));
                        }
                    }

                    @Override
                    public void onOverflowed(int overFlowBytes,
                            int invalidCount,
                            boolean isAnotherExceptionHandled) {
                        // The overflow toast is shown only when no other input error was already
                        // reported for the same edit, so the user sees one message.
                        if (!isAnotherExceptionHandled) {
                            NewFolderManager.this.showToast(NewFolderManager.this.resource
                                            .getString(R.string.sp_no_more_letters_NORMAL));
                        }
                    }
                }, this.mIsStorageSupported,
                new NameInputDialog.StoragePathChangeListener() {
                    @Override
                    public void onChange(String storagePath) {
                    }
                }, negative, positive,
                isOnlySupportOtgPath, true, true);
        this.AB_PREFIX = this.resource.getString(R.string.sp_album_NORMAL) + "_";
    }

    /**
     * Convenience form with zero button ids and the OTG-only path option off.
     */
    public NewFolderManager(Activity act, UiStateAdapter ui, DataStateAdapter data,
            FileOperationCompleteListener listener) {
        this(act, ui, data, listener, 0, 0, false);
    }

    @Override
    protected boolean execute(Uri[] uris, String[] mPaths, String to,
            boolean makeUniqueName) {
        // Stays false for any call that passes uris or paths, so the caller learns that no dialog
        // was opened.
        boolean submitted = false;

        // new folder
        if (uris == null && mPaths == null) {
            submitted = true;
            // Lets the base class learn when the dialog's job finishes.
            this.nid.addDoneListener(this.mJobDoneListener);
            this.nid.setTitle(R.string.sp_new_album_SHORT);

            // Runs after the dialog exists because it reads the dialog's storage path.
            String defaultName = getDefaultName();
            if (defaultName != null) {
                this.nid.setText(defaultName);
                // Selecting the suggestion lets the first keystroke replace it.
                this.nid.selectAll();
            }
            this.nid.setPositiveListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    NewFolderManager.this.toFileName = NewFolderManager.this.nid.getText();
                    String path = NewFolderManager.this.nid.getStoragePath();
                    // A storage path that is no longer mounted shows a toast and leaves the dialog
                    // open; a null path skips this check and goes on to validation.
                    if (path != null && !StorageStateManager.isMountStorage(NewFolderManager.this.mActivity, path)) {
                        Log.i(NewFolderManager.TAG, "SD card may be removed.");
                        NewFolderManager.this.showToast(NewFolderManager.this.resource
                                
                                        .getString(R.string.sp_sdcard_removed_NORMAL));
                    } else {
                        // trim
                        NewFolderManager.this.toFileName = NewFolderManager.this.toFileName.trim();

                        Log.i(NewFolderManager.TAG, "return="
                                + NewFolderManager.this.toFileName);

                        // The path is built by plain concatenation, so storage path "/storage/x/"
                        // and name "Trip" give "/storage/x/Gallery/Trip".
                        NewFolderManager.this.toPath = path + "Gallery" + StringUtil.PATH_SEPERATER + NewFolderManager.this.toFileName;

                        // Each failed check below shows a toast and leaves the dialog open with
                        // the user's text.
                        if (NewFolderManager.this.toFileName == null) {
                            NewFolderManager.this.showToast(NewFolderManager.this.resource
                                            .getString(R.string.sp_invalid_name_NORMAL));
                        } else if (NewFolderManager.this.toFileName.trim()
                                .equals("")) { // empty or only spaces
                            NewFolderManager.this.showToast(NewFolderManager.this.resource
                                            .getString(R.string.sp_invalid_name_NORMAL));
                        } else if (StringUtil.getInvalidStringIndex(NewFolderManager.this.toFileName, true) != -1) {
                            NewFolderManager.this.showToast(NewFolderManager.this.resource
                                            .getString(R.string.sp_invalid_character_NORMAL));
                        } else if (NewFolderManager.this.toFileName.startsWith(".")) {
                            NewFolderManager.this.showToast(NewFolderManager.this.resource
                                            .getString(R.string.invalid_characters_removed));
                            String processName = NewFolderManager.this.toFileName
                                    .replaceFirst("\\.+", "");
                            NewFolderManager.this.nid.setText(processName);
                        } else {
                            // makeUniqueName reaches FileOperationUtil.makeDir as its tempOnly
                            // argument.
                            makeDir(makeUniqueName);
                        }
                    }
                }

                // A false return or a caught error keeps the dialog open, except an existing
                // folder with no gallery items, which counts as success.
                protected void makeDir(boolean tempOnly) {
                    /* new Gallery folder */
                    try {
                        if (!FileOperationUtil.makeDir(NewFolderManager.this.mActivity,
                                NewFolderManager.this.toPath,
                                tempOnly)) {
                            Log.e(NewFolderManager.TAG, "[jdoe] New folder is failed.");
                            NewFolderManager.this.showToast(NewFolderManager.this.resource
                                            .getString(R.string.sp_cannot_create_album_NORMAL));
                            return;
                        } else {
                            NewFolderManager.this.nid.dismiss();
                            NewFolderManager.this.notifyResult(true, 0, 0);
                        }
                    } catch (FileAlreadyExistException e) {
                        // An existing folder that already holds gallery items is a real duplicate;
                        // an existing empty one is taken as the new album.
                        if (DBUtil.hasGalleryItem(
                                NewFolderManager.this.mActivity,
                                NewFolderManager.this.toPath)) {
                            NewFolderManager.this.nid.selectAll();
                            NewFolderManager.this.showToast(NewFolderManager.this.resource
                                            .getString(R.string.sp_album_already_exists_NORMAL));
                            return;
                        } else {
                            NewFolderManager.this.nid.dismiss();
                            NewFolderManager.this.notifyResult(true, 0, 0);
                        }
                    } catch (NotEnoughSpaceException e) {
                        // A memory-full dialog is shown over the name dialog, which stays open.
                        NewFolderManager.this
                                .showMemFullDialog(NewFolderManager.this.toPath);
                        return;
                    } catch (IllegalArgumentException e) {
                        // An IllegalArgumentException from makeDir is reported as an invalid name,
                        // with the text selected for retyping.
                        NewFolderManager.this.nid.selectAll();
                        NewFolderManager.this.showToast(NewFolderManager.this.resource
                                        .getString(R.string.sp_invalid_name_NORMAL));
                        return;
                    }
                    // Reached only through the success branches, since every failure branch
                    // returns first.
                    NewFolderManager.this.nid.dismiss();
                }
            });
            this.nid.setNegativeListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    NewFolderManager.this.nid.dismiss();
                }

            });
            // Opens the dialog with the soft keyboard shown.
            this.nid.showWithSoftInput();
        }

        return submitted;
    }

    /**
     * Forwards button labels as strings to the dialog.
     */
    public void setButtonTitle(String negative, String positive) {
        if (this.nid != null) {
            this.nid.setButtonTitle(negative, positive);
        }
    }

    /**
     * Same as the string form, but with resource ids.
     */
    public void setButtonTitle(int negative, int positive) {
        if (this.nid != null) {
            this.nid.setButtonTitle(negative, positive);
        }
    }

    @Override
    protected boolean rollBackSilently(String[] toPath, String[] origin) {
        return true;
    }

    @Override
    public void forceCancel() {
        // Cancels the base job first, then closes the dialog.
        super.forceCancel();

        Log.i(TAG, "Job cancelled.");
        if (this.nid != null) {
            this.nid.dismiss();
        }
    }

    /**
     * Tries "<prefix>1", "<prefix>2" and so on under the Gallery directory and returns the first
     * name whose path is not a directory, or is a directory that lists as empty or cannot be
     * listed. For example, if album_1 holds files and album_2 does not exist, it returns album_2.
     * Only the name is returned, not the path. The result is null only if the counter reaches
     * Integer.MAX_VALUE.
     */
    private String getDefaultName() {
        String ret = null;
        String postfixPath = this.nid.getStoragePath() + "Gallery" + StringUtil.PATH_SEPERATER + this.AB_PREFIX;

        int index = 1;
        boolean done = false;
        while (!done && index < Integer.MAX_VALUE) {
            File f = new File(postfixPath + index);
            if (f.exists() && f.isDirectory()) {
                String[] content = f.list();

                // File.list returns null when the directory cannot be read, and that case also
                // counts as free.
                if (content == null || content.length <= 0) {
                    done = true;
                    ret = this.AB_PREFIX + index;
                } else {
                    index++;
                }
            } else {
                done = true;
                ret = this.AB_PREFIX + index;
            }
        }
        return ret;
    }

    @Override
    public void pause() {
        if (this.nid != null) {
            this.nid.pause();
        }
    }

    @Override
    public void resume() {
        if (this.nid != null) {
            this.nid.resume();
        }
    }

    /**
     * Ignores the context and always returns true.
     */
    private boolean isStorageSelectionSupported(Context context) {
        return true;
    }
}
