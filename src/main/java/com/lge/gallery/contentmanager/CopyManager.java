/*
 * Supplies the copy behaviour for CopyMoveManagerBase. The file step delegates to
 * FileOperationUtil.copyToPath with the skip flag and cancel options. The database step delegates
 * to DBUtil.copyAndInsert, passing it the destination path, the original names and the type.
 */
package com.lge.gallery.contentmanager;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.lge.gallery.util.NotEnoughSpaceException;

import java.io.FileNotFoundException;

public class CopyManager extends CopyMoveManagerBase {
    public CopyManager(final Activity act, final UiStateAdapter ui,
            final DataStateAdapter data, final FileOperationCompleteListener done) {
        super(act, ui, data, done, 1);
    }

    @Override
    public int doCustomFileOperation(final Activity act, final String url,
        final String destPath, final boolean canSkip, final ContentsOperationOptions options) throws
            FileAlreadyExistException, NotEnoughSpaceException, FileNotFoundException {
        // Copy exceptions propagate unchanged to the base class, and copyToPath's int result is
        // returned as is.
        return FileOperationUtil.copyToPath(act, url, destPath, canSkip, options);
    }

    @Override
    public boolean doCustomDBOperation(final Context context, final Uri dest,
            final String fromPath, final String toPath, final String[] originNameList,
            final int type) {
        return DBUtil.copyAndInsert(context, dest, toPath, originNameList, type);
    }
}
