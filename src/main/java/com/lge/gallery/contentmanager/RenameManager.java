/*
 * Renames one media file or one album folder: it asks for the new name in a dialog, checks the
 * name, then renames on a worker thread. execute reads the source path and opens the dialog, whose
 * confirm actions run performPositiveAction. That method writes the target into the inherited
 * toPath field and, if the name passes its checks, starts the worker thread. The worker renames
 * the file and any companion DNG, then updates the preferred-album data or the media database,
 * moving a file back if the database update fails. For album renames, mProgressHandler shows and
 * hides a spinner, because the worker thread cannot touch dialogs directly.
 */
package com.lge.gallery.contentmanager;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.lge.gallery.R;
import com.lge.gallery.data.PreferredAlbumManager;
import com.lge.gallery.sys.SystemHelper;
import com.lge.gallery.util.NotEnoughSpaceException;
import com.lge.leap.app.BasicProgressDialog;

import java.io.File;
import java.io.FileNotFoundException;

public class RenameManager extends FileManagerBase {

    private static final String TAG = "RenameUtil";

    /**
     * Created once in the constructor and set to null after each dismissal, so the show case below
     * must check for null before using it.
     */
    BasicProgressDialog mDialog = null;
    /**
     * Holds the current name dialog. Both the UI thread and the worker thread use it, and the
     * pause, resume and cancel methods forward to it.
     */
    private NameInputDialog nid;

    private static final int MSG_PROGRESS_DIAG_SHOW = 1;
    private static final int MSG_PROGRESS_DIAG_DISMISS = 2;

    /**
     * Created with no Looper, so messages run on the thread that built this manager. The worker
     * thread reaches the spinner only by sending these messages.
     */
    private Handler mProgressHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_PROGRESS_DIAG_SHOW:
                    // The name dialog is closed before the spinner opens, so the two never show at
                    // once.
                    if (nid != null) {
                        nid.dismiss();
                    }
                    Resources res = mActivity.getResources();
                    if (mDialog != null) {
                        mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        mDialog.setCancelable(false);
                        mDialog.setMessage(res.getString(R.string.sp_saving_progress_title_SHORT));
                        mDialog.show();
                    }
                    break;
                case MSG_PROGRESS_DIAG_DISMISS:
                    dismissDialog(mDialog);
                    mDialog = null;
                    break;
                default:
                    break;
            }
        };
    };

    public RenameManager(Activity act, UiStateAdapter adapter, DataStateAdapter dAdapter,
            FileOperationCompleteListener listener) {
        super(act, adapter, dAdapter, listener, false);
        mDialog = new BasicProgressDialog(mActivity);
    }

    protected boolean execute(Uri[] contentUris, String[] filePaths, String toX,
            boolean isAlbumRename) {
        boolean retVal = false;
        // Rejects the call only when neither array has exactly one element. In every other case
        // only element 0 of each array is used.
        if (contentUris == null || filePaths == null || (contentUris.length != 1 && filePaths.length != 1)) {
            return false;
        }

        if (filePaths[0].equals("")) {
            return false;
        }

        Log.i(TAG, "fromFilePath=" + filePaths[0]);
        final Activity activity = mActivity;
        final Uri contentUri = contentUris[0];
        final String filePath = filePaths[0];

        // A file rename takes the file name and needs an extension. An album rename takes the
        // folder name, and its extension may be null because it is never appended.
        boolean checkExt = !isAlbumRename;
        String fileName = checkExt ? StringUtil.pickFileName(filePath) : StringUtil.pickFolderName(filePath);

        final String path = StringUtil.pickParentPath(filePath);
        // Kept apart from the editable name and appended again when the target path is built, so
        // the user edits the name without the extension.
        final String extStr = StringUtil.pickEXTName(filePath);

        if (fileName == null || path == null || checkExt && extStr == null) {
            return false;
        }

        NameInputDialog.TextWatcherListener mTextWatcherListener;

        // A ready-made target name is not supported. The rename only happens through the dialog.
        if (toX != null) {
            return false;
        }

        mTextWatcherListener = new NameInputDialog.TextWatcherListener() {

            public void onInvalidInput(int beforeIndex, int afterIndex, boolean hasComposingSpan) {
                if (beforeIndex == 1) {
                    showToast(resource.getString(R.string.sp_invalid_character_NORMAL));
                } else {
                    showToast(resource.getString(R.string.invalid_characters_removed));
                }
            }

            // The overflow toast is skipped while the input method still has a composing span, so
            // it does not fire during composition.
            public void onOverflowed(int beforeIndex, int afterIndex, boolean hasComposingSpan) {
                if (!hasComposingSpan) {
                    showToast(resource.getString(R.string.sp_no_more_letters_NORMAL));
                }
            }
        };

        // The dialog's button and its natural listener run the same confirm path, so either one
        // checks the name and renames the same way.
        View.OnClickListener positiveListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performPositiveAction(activity, filePath, path, extStr, contentUri, isAlbumRename);
            }
        };

        DialogInterface.OnClickListener naturalListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                performPositiveAction(activity, filePath, path, extStr, contentUri, isAlbumRename);
            }
        };
        // No negative listener is passed, so the dialog gets the default one that just dismisses
        // it. isAlbumRename sets the allowMoreInvalidCharacters flag.
        nid = getNameInputDialog(mActivity, mId, fileName, naturalListener, positiveListener, null,
                mTextWatcherListener, null, true, isAlbumRename);
        if (!isAlbumRename) {
            // Only file renames register the done listener.
            nid.addDoneListener(mJobDoneListener);
        }
        nid.showWithSoftInput();
        retVal = true;

        return retVal;
    }

    private void performPositiveAction(final Activity activity, final String filePath,
            final String path, final String extStr, final Uri contentUri, boolean isAlbumRename) {
        toFileName = nid.getText();
        toFileName = toFileName.trim();
        Log.i(TAG, "return=" + toFileName);

        // With parent P, typed name N and extension E, the target is P, the separator, N, then E
        // for files; albums get no E. It is stored in toPath before any check, and the worker and
        // renameDngFile read it later.
        StringBuilder sb = new StringBuilder(path);
        sb.append(StringUtil.PATH_SEPERATER).append(toFileName);
        if (!isAlbumRename) {
            sb.append(extStr);
        }
        toPath = sb.toString();

        // Checks run in this order: empty name, unchanged path (the dialog just closes), invalid
        // characters, leading dot. Only a name that passes all of them starts the rename thread.
        if (toFileName != null) {
            if (toFileName.trim().equals("")) {
                showToast(resource.getString(R.string.name_empty_error));
            } else if (filePath.equals(toPath)) {
                nid.dismiss();
            } else if (StringUtil.getInvalidStringIndex(toFileName, isAlbumRename) != -1) {
                showToast(resource.getString(R.string.sp_invalid_character_NORMAL));
            } else if (toFileName.startsWith(".")) {
                // Leading dots are not allowed: strip them and let the user confirm again
                showToast(resource.getString(R.string.invalid_characters_removed));
                // replaceFirst removes only the first run of dots, which here is the leading one.
                // For example, "..trip.v2" becomes "trip.v2". The dialog stays open with the
                // corrected text.
                String input = toFileName.replaceFirst("\\.+", "");
                nid.setText(input);
            } else {

                // Only album renames show the spinner. The worker's finally block sends the
                // matching dismiss message.
                if (isAlbumRename) {
                    mProgressHandler.sendEmptyMessage(MSG_PROGRESS_DIAG_SHOW);
                }

                Thread renameThread = createRenamingThread(activity, filePath, contentUri,
                        isAlbumRename);
                renameThread.start();
            }
        } else {
            showToast(resource.getString(R.string.sp_invalid_name_NORMAL));
        }
    }

    /**
     * Renames one path back to another as a plain file rename. Every checked exception is
     * swallowed, and the method returns false in those cases.
     */
    protected boolean rollBackSilently(String[] fromPaths, String[] toPaths) {
        boolean result = false;
        try {
            result = FileOperationUtil.renameTo(mActivity, fromPaths[0], toPaths[0], false);
        } catch (FileNotFoundException e) {
        } catch (FileAlreadyExistException e) {
        } catch (AlbumAlreadyExistException e) {
        } catch (NotEnoughSpaceException e) {
        }
        return result;
    }

    /**
     * Dismisses the spinner directly and drops any queued dismiss message, then clears mDialog so
     * later show messages find nothing to show.
     */
    public void forceCancel() {
        super.forceCancel();
        Log.i(TAG, "Job cancelled.");
        if (nid != null) {
            nid.dismiss();
        }
        mProgressHandler.removeMessages(MSG_PROGRESS_DIAG_DISMISS);
        dismissDialog(mDialog);
        mDialog = null;
    }

    public void pause() {
        if (nid != null) {
            nid.pause();
        }
    }

    public void resume() {
        if (nid != null) {
            nid.resume();
        }
    }

    /**
     * Dismissing only when the dialog is showing makes repeated dismissal calls harmless.
     */
    private void dismissDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Moves a DNG file paired with the renamed file to the DNG path for the new name. It reads
     * toPath, so it must run after the main rename. It does nothing when raw formats are
     * unsupported, when either DNG path is null, or when the source DNG does not exist.
     */
    private void renameDngFile(final Activity activity, final String filePath)
            throws FileNotFoundException, FileAlreadyExistException, NotEnoughSpaceException,
            AlbumAlreadyExistException {

        if (!SystemHelper.isRawFormatSupported(activity.getApplicationContext())) {
            return;
        }

        String fromPath = FileOperationUtil.getDngPath(filePath);
        String toDngPath = FileOperationUtil.getDngPath(toPath);

        if (fromPath != null && toDngPath != null) {
            File dngFile = new File(fromPath);
            if (dngFile.exists()) {
                FileOperationUtil.renameTo(activity, fromPath, toDngPath, false);
                // Both the old and the new path are sent to the media scanner, so it can drop the
                // old entry and index the new one.
                mActivity
                        .getApplicationContext()
                        .sendBroadcast(
                                new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
                                        .fromFile(new File(fromPath))));
                mActivity
                .getApplicationContext()
                .sendBroadcast(
                        new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
                                .fromFile(new File(toDngPath))));
                Log.i(TAG, "DNG file is renamed");
            }
        }
    }

    private Thread createRenamingThread(final Activity activity, final String filePath,
            final Uri contentUri, final boolean isAlbumRename) {
        // pauseBackgroundJob runs before the rename, and the finally block always resumes the
        // background job and, for albums, hides the spinner, whichever way the run exits.
        return new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    pauseBackgroundJob();
                    // If the rename returns false, the method returns early with a toast and the
                    // name dialog stays open.
                    if (!FileOperationUtil.renameTo(activity, filePath, toPath, isAlbumRename)) {
                        showToast(resource.getString(R.string.sp_cannot_rename_NORMAL));
                        return;
                    }

                    // Runs only after the main rename succeeds. Any exception it throws reaches
                    // the same handlers below.
                    renameDngFile(activity, filePath);

                } catch (FileNotFoundException e) {
                    Log.e(TAG, "Cannot find the source file.");
                    showToast(resource.getString(R.string.sp_cannot_rename_NORMAL));
                    return;
                } catch (FileAlreadyExistException e) {
                    // For conflicts and invalid names, the dialog is shown again with the text
                    // selected so the user can type a new name.
                    requestFocusOnInputField(activity);
                    showToast(resource.getString(R.string.sp_already_exists));
                    return;
                } catch (AlbumAlreadyExistException e) {
                    requestFocusOnInputField(activity);
                    showToast(resource.getString(R.string.sp_album_already_exists_NORMAL));
                    return;
                } catch (NotEnoughSpaceException e) {
                    showMemFullDialog(toPath);
                    return;
                } catch (IllegalArgumentException e) {
                    requestFocusOnInputField(activity);
                    showToast(resource.getString(R.string.sp_invalid_name_NORMAL));
                    return;
                } finally {
                    if (isAlbumRename) {
                        mProgressHandler.sendEmptyMessage(MSG_PROGRESS_DIAG_DISMISS);
                    }
                    resumeBackgroundJob();
                }

                // Reached only on success. The name dialog is closed after the result is handled.
                notifyResultIfNeeded(activity, filePath, contentUri, isAlbumRename);
                nid.dismiss();
            }
        });
    }

    /**
     * For albums, stores the old-to-new path mapping in the preferred-album data and saves it. For
     * files, writes toPath into the database row of contentUri. If that write fails, the file is
     * renamed back from toPath to filePath. notifyResult(true, 0, 0) is called at the end on every
     * path.
     */
    private void notifyResultIfNeeded(final Activity activity, final String filePath,
            final Uri contentUri, boolean isAlbumRename) {
        if (isAlbumRename) {
            PreferredAlbumManager pam = PreferredAlbumManager.getInstance(mActivity
                    .getApplicationContext());
            pam.updatePreferredAlbum(filePath, toPath);
            pam.savePreferredAlbum();
            showToast(resource.getString(R.string.sp_renamed_NORMAL));
        } else {
            if (toPath != null && DBUtil.updateFileName(activity, contentUri, toPath)) {
                showToast(resource.getString(R.string.sp_saved_NORMAL));
            } else if (!isAlbumRename) {
                rollBackSilently(new String[] {
                    toPath
                }, new String[] {
                    filePath
                });
                Log.e(TAG, "[ilovethesun] Error while DB operation.");
                showToast(resource.getString(R.string.sp_cannot_rename_NORMAL));
            }
        }

        notifyResult(true, 0, 0);
    }

    /**
     * Called from the worker thread, so the dialog work is posted to the UI thread.
     */
    private void requestFocusOnInputField(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                nid.showWithSoftInput();
                nid.selectAll();
            }
        });
    }

    /**
     * Builds a rename dialog for other callers, with their own listeners and no natural listener.
     * allowMoreInvalidCharacters is always false. It uses its own text watcher, because this
     * static context has no inherited toast helper.
     */
    public static NameInputDialog getCommonNameInputDialog(final Activity activity, int id,
            final String oldName, View.OnClickListener positiveListener,
            View.OnClickListener negativeListener,
            DialogInterface.OnCancelListener cancelListener,
            boolean allowInvalidCharacter) {

        final Resources res = activity.getResources();

        NameInputDialog.TextWatcherListener mTextWatcherListener = new NameInputDialog.TextWatcherListener() {

            private Toast mToast = null;

            public void onInvalidInput(int beforeIndex, int afterIndex, boolean hasComposingSpan) {
                if (beforeIndex == 1) {
                    showToast(res.getString(R.string.sp_invalid_character_NORMAL));
                } else {
                    showToast(res.getString(R.string.invalid_characters_removed));
                }
            }

            public void onOverflowed(int beforeIndex, int afterIndex, boolean hasComposingSpan) {
                if (!hasComposingSpan) {
                    showToast(res.getString(R.string.sp_no_more_letters_NORMAL));
                }
            }

            // Reuses one Toast, so a new message replaces the one on screen instead of queuing
            // behind it.
            private void showToast(String message) {
                if (mToast == null) {
                    mToast = Toast.makeText(activity, message, Toast.LENGTH_SHORT);
                } else {
                    mToast.setText(message);
                }
                mToast.show();
            }
        };

        return getNameInputDialog(activity, id, oldName, positiveListener, negativeListener,
                mTextWatcherListener, cancelListener, allowInvalidCharacter, false);
    }

    /**
     * Convenience overload with no cancel listener.
     */
    private static NameInputDialog getNameInputDialog(Activity activity, int id, String hintStr,
            View.OnClickListener positiveListener, View.OnClickListener negativeListener,
            NameInputDialog.TextWatcherListener mTextWatcherListener, boolean allowInvalidCharacter,
            boolean allowMoreInvalidCharacters) {
        return getNameInputDialog(activity, id, hintStr, positiveListener, negativeListener,
                mTextWatcherListener, null, allowInvalidCharacter, allowMoreInvalidCharacters);
    }

    /**
     * Convenience overload with no natural listener. Every overload ends in the full builder
     * below.
     */
    private static NameInputDialog getNameInputDialog(Activity activity, int id, String hintStr,
            View.OnClickListener positiveListener, View.OnClickListener negativeListener,
            NameInputDialog.TextWatcherListener mTextWatcherListener,
            DialogInterface.OnCancelListener cancelListener, boolean allowInvalidCharacter,
            boolean allowMoreInvalidCharacters) {
        return getNameInputDialog(activity, id, hintStr, null, positiveListener, negativeListener,
                mTextWatcherListener, cancelListener, allowInvalidCharacter,
                allowMoreInvalidCharacters);
    }

    private static NameInputDialog getNameInputDialog(Activity activity, int id, String hintStr,
            DialogInterface.OnClickListener naturalListener, View.OnClickListener positiveListener,
            View.OnClickListener negativeListener, NameInputDialog.TextWatcherListener mTextWatcherListener,
            DialogInterface.OnCancelListener cancelListener, boolean allowInvalidCharacter,
            boolean allowMoreInvalidCharacters) {

        // The natural listener and the two validation flags go to the dialog's constructor. The
        // buttons and the cancel listener are set afterwards.
        final NameInputDialog nid = new NameInputDialog(activity, id, 50, naturalListener,
                mTextWatcherListener, allowInvalidCharacter, allowMoreInvalidCharacters);

        nid.setTitle(R.string.sp_rename_SHORT);
        // Fills the field with the current name and selects it all, so typing replaces the old
        // name.
        nid.setText(hintStr);
        nid.selectAll();

        if (positiveListener != null) {
            nid.setPositiveListener(positiveListener);
        }

        // With no negative listener given, the negative action just closes the dialog.
        if (negativeListener != null) {
            nid.setNegativeListener(negativeListener);
        } else {
            nid.setNegativeListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    nid.dismiss();
                }
            });
        }

        if (cancelListener != null) {
            nid.setCancelListener(cancelListener);
        }

        return nid;
    }
}
