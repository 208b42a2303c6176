/*
 * Moves files as the move case of the copy/move base, keeping which of two success results
 * FileOperationUtil.moveToPath returned so that rollback and store can act on it. The database
 * move happens after the file move, and the source file is deleted only once the database step
 * succeeds.
 */
package com.lge.gallery.contentmanager;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.lge.gallery.util.NotEnoughSpaceException;

import java.io.File;
import java.io.FileNotFoundException;

public class MoveManager extends CopyMoveManagerBase {

    public MoveManager(Activity activity, UiStateAdapter uiAdapter,
            DataStateAdapter dataAdapter,
            FileOperationCompleteListener listener) {
        super(activity, uiAdapter, dataAdapter, listener, 2);
    }

    @Override
    public int doCustomFileOperation(Activity activity, String sourcePath,
            String targetPath, boolean useTempFileName,
            ContentsOperationOptions options)
            throws FileAlreadyExistException, NotEnoughSpaceException,
            FileNotFoundException, AlbumAlreadyExistException {
        // Results 1 and 2 both reach the caller as 0; any other result is passed on unchanged.
        int ret = FileOperationUtil.moveToPath(activity, sourcePath, targetPath,
                useTempFileName, options);
        // remember how the move was done and report success
        if (ret == 1 || ret == 2) {
            mMoveMode = ret;
            return 0;
        }
        return ret;
    }

    @Override
    public boolean doCustomDBOperation(Context context, Uri mediaUri,
            String sourcePath, String targetPath, String[] options,
            int mediaType) {
        // A null sourcePath makes the result false even when the database was updated, and in that
        // case nothing is deleted.
        boolean databaseUpdated = DBUtil.moveAndInsert(context,
                mediaUri, targetPath, options,
                mediaType);
        if (databaseUpdated && sourcePath != null) {
            File f = new File(sourcePath);
            if (f.exists()) {
                f.delete();
            }
        }
        return databaseUpdated && sourcePath != null;
    }

    /**
     * Stays 0 until a move succeeds, and each success overwrites it, so it reflects only the
     * latest move.
     */
    private int mMoveMode = 0;

    @Override
    protected boolean rollBackSilently(String[] fromName, String[] toName) {
        // In mode 1, only a single pair is rolled back, by moving the target back to its source
        // with default options and no temporary name. Null arrays, arrays of different length,
        // more than one pair, or any exception give false.
        if (mMoveMode == 1) {
            if (fromName != null && toName != null && fromName.length == toName.length) {
                if (toName.length == 1) {
                    try {
                        int length = fromName.length;
                        ContentsOperationOptions options = new ContentsOperationOptions();
                        for (int i = 0; i < length; i++) {
                            FileOperationUtil.moveToPath(mActivity, toName[i],
                                    fromName[i], false, options);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        return false;
                    }
                    return true;
                }
            }
            return false;
        } else if (mMoveMode == 2) {
            super.rollBackSilently(fromName, toName);
        }
        return false;
    }

    @Override
    protected void store() {
        // Storage is synced only after a mode 2 move.
        if (mMoveMode == 2)
            FileOperationUtil.forceSyncStorage(true);
    }
}
