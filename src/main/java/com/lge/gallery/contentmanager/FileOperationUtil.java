/*
 * Static helpers that rename, copy, move, and DRM lock or unlock gallery files, and that keep
 * MediaStore paths in step with folder renames. A folder rename first moves the folder on disk.
 * Then makeUpdateList queues one MediaStore update per affected row into the shared
 * sBulkUpdateList, and updateDB applies that queue in size-limited batches and clears it. On
 * failure the disk rename is undone. File copies stream in 2,048,000-byte chunks, poll a cancel
 * flag between chunks, delete the partial target on failure or cancel, and report int result
 * codes, while exceptions carry the missing-file, existing-target and out-of-space cases.
 * moveToPath renames on the same storage and stream-copies otherwise, and the copy methods are
 * class-synchronized, so only one of them runs at a time.
 */
package com.lge.gallery.contentmanager;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.RemoteException;
import android.os.StatFs;
import android.os.TransactionTooLargeException;
import android.provider.MediaStore;
import android.util.Log;

import com.lge.gallery.LGConfig;
import com.lge.gallery.drm.DrmProcess;
import com.lge.gallery.sys.DrmHelper;
import com.lge.gallery.util.NotEnoughSpaceException;
import com.lge.gallery.util.StorageStateManager;
import com.lge.lgdrm.DrmFileLockClient;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

/**
 * Holds no instance state: every member is static, so sBulkUpdateList and the direct buffer are
 * shared by all callers in the process.
 */
public class FileOperationUtil {
    private static final boolean DEBUG = false;

    private static final String TAG = "FileOperationUtil";

    /**
     * Result codes of the copy, lock and move methods: zero is success, and negative values are
     * failure kinds or cancellation.
     */
    public static final int RET_CODE_OK = 0;
    public static final int RET_CODE_FAIL = -1;
    public static final int RET_CODE_CANCEL = -2;
    public static final int RET_CODE_NOT_ENOUGH_SPACE = -3;
    public static final int RET_CODE_FILE_ERROR = -4;

    /**
     * Positive success codes, returned only by moveToPath, that tell which route the file took to
     * its target.
     */
    public static final int RET_CODE_MOVE_BY_RENAME = 1;
    public static final int RET_CODE_MOVE_BY_STREAM = 2;

    /**
     * 125 * 32 * 512 = 2,048,000 bytes per read/write step, used both for the byte array and for
     * the direct buffer.
     */
    private static final int BUFFER_CHUNK = (125 * 32) * 512;   

    private static final int EOF = -1;

    private static final String TEMP_EXT = ".tmp";

    private static final String EXTERNAL_MEDIA = "external";

    private static final String CMD_SYNC = "sync";

    /**
     * Lazily created direct buffer reused across native-buffer copies. It is reached only through
     * getBuffer from the class-synchronized copyStreamByNativeBuffer, so one copy at a time uses
     * it.
     */
    private static ByteBuffer buffer = null;

    /**
     * With both flags true, USE_BUFFER_COPYING is true and copyToPathByBuffer takes the byte-array
     * branch, because USE_JAVA_BUFFER is tested first.
     */
    private static final boolean USE_FAST_MOVING = true;
    private static final boolean USE_JAVA_BUFFER = true;
    private static final boolean USE_BUFFER_COPYING = (USE_FAST_MOVING
            || USE_JAVA_BUFFER);

    /**
     * Pending MediaStore updates for an album rename. makeUpdateList appends to it and updateDB
     * applies and then clears it, so the two calls must run as a pair.
     */
    private static ArrayList<ContentProviderOperation> sBulkUpdateList =
            new ArrayList<ContentProviderOperation>();

    /**
     * Column indices into the projection built in makeUpdateList; they must follow its order.
     */
    private static final int RENAME_ALBUM_PROJ_DATA = 0;
    private static final int RENAME_ALBUM_PROJ_BUCKET_DISP_NAME = 1;
    /**
     * Starting number of operations per applyBatch call; updateDB halves it whenever a batch is
     * rejected as too large.
     */
    private static final int ALBUM_RENAME_DB_UPDATE_JOB_UNIT = 512;

    /**
     * Creates the direct buffer on the first call and returns that same instance on every later
     * call.
     */
    private static ByteBuffer getBuffer() {
    	if (buffer == null) {
    		buffer = ByteBuffer.allocateDirect(BUFFER_CHUNK);
        }

    	return buffer;
    }

    /**
     * Renames a file or a folder. A missing target goes straight to File.renameTo, or to renameDir
     * for folders. An existing folder target is accepted only when DBUtil.hasGalleryItem reports
     * nothing for it, and an existing file target is rejected.
     */
    public static final boolean renameTo(Activity act, String fromName,
            String toName, boolean useTempFileName)
            throws FileAlreadyExistException, NotEnoughSpaceException,
            FileNotFoundException, AlbumAlreadyExistException,
            IllegalArgumentException {
        File fromFile = new File(fromName);
        if (fromFile.exists() == false) {
            throw new FileNotFoundException("No such file : " + fromName);
        }

        File toFile = new File(toName);
        if (toFile.exists() == false) {
            if (fromFile.isDirectory()) {
                return renameDir(act, fromName, toName, fromFile, toFile);
            } else {
                // When the plain rename fails, the checks below turn the failure into the most
                // specific exception they can; false comes back only when the target is still
                // absent, the name is valid and space suffices.
                if (fromFile.renameTo(toFile)) {
                    return true;
                }
                if (toFile.exists()) {
                    throw new FileAlreadyExistException(toName
                            + " is already exist");
                }
                if (!isValidName(toName)) {
                    throw new IllegalArgumentException();
                }

                if (!checkStorageSpace(act, fromFile, toFile)) {
                    throw new NotEnoughSpaceException("Storage is not enough.");
                }

                return false;
            }
        } else {
            if (toFile.isDirectory()) {
                if (!DBUtil.hasGalleryItem(act, toName)) {
                    return renameDir(act, fromName, toName, fromFile, toFile);
                } else {
                    throw new AlbumAlreadyExistException(toName
                            + " is already exist");
                }
            } else {
                throw new FileAlreadyExistException(toName
                        + " is already exist");
            }
        }
    }

    /**
     * Rejects renaming a folder onto its own path, then delegates. On failure it reports an
     * invalid target name as IllegalArgumentException and otherwise returns false.
     */
    protected static boolean renameDir(Activity act, String fromName,
            String toName, File fromFile, File toFile)
            throws FileAlreadyExistException, NotEnoughSpaceException,
            IllegalArgumentException {
        if (fromName.equals(toName)) {
            throw new FileAlreadyExistException(toName + " is already exist");
        }
        if (renameDirTo(act, fromFile, toFile)) {
            return true;
        } else {
            if (!isValidName(toName)) {
                throw new IllegalArgumentException();
            }

            return false;
        }
    }

    /**
     * Renames the folder on disk first and the MediaStore rows second. If the database step
     * reports failure, the folder is renamed back and restoreRenaming rewrites the rows. If it
     * throws SQLiteException, only the disk rename is reversed.
     */
    private static final boolean renameDirTo(Activity act, File fromName,
            File toName) throws FileAlreadyExistException,
            NotEnoughSpaceException {
        // MediaStore is touched only after the disk rename has succeeded.
        boolean isRenameSuccedded = fromName.renameTo(toName);
        if (isRenameSuccedded) {
            FileData fileData = new FileData();
            fileData.mPrevPath = fromName.getAbsolutePath();
            fileData.mTargetPath = toName.getAbsolutePath();

            try {
                if (updateDirectoryWithChildren(act, fileData)) {
                    Log.d(TAG, "Renamming album has been completed");
                    return true;
                } else {
                    Log.d(TAG, "Renamming album hasn't been completed");
                    toName.renameTo(fromName);
                    restoreRenaming(act, fileData);
                }
            } catch (SQLiteException e) {
                toName.renameTo(fromName);
                Log.w(TAG, "fail to rename album : ", e);
            }
        }

        return false;
    }

    private static boolean updateDirectoryWithChildren(Activity act,
            FileData renameData) throws SQLiteException {

        // An empty source path would turn the LIKE pattern into '/%', which matches every absolute
        // path, so it is refused.
        if (renameData.mPrevPath.length() == 0) {
            return false;
        }

        // makeUpdateList must run first, because updateDB only applies what is already queued in
        // sBulkUpdateList.
        makeUpdateList(act, renameData);

        return updateDB(act);
    }

    /**
     * Undoes the MediaStore side of a failed album rename. Every row already moved under
     * mTargetPath is rewritten back to paths under mPrevPath, with the old folder name.
     */
    private static void restoreRenaming(Activity act, FileData renameData)
            throws SQLiteException {
        FileData data = new FileData();
        // Swapping source and target lets the same query-and-rewrite logic run in reverse.
        data.mPrevPath = renameData.mTargetPath;
        data.mTargetPath = renameData.mPrevPath;
        makeUpdateList(act, data);
        updateDB(act);
    }

    /**
     * Queries every MediaStore file row whose DATA lies below mPrevPath and queues one update per
     * row, plus one for the folder's own row. Nothing is applied here.
     */
    private static void makeUpdateList(Activity act, FileData renameData)
            throws SQLiteException {
        final Uri uri = MediaStore.Files.getContentUri(EXTERNAL_MEDIA);

        final String[] prjection = {
                MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME
        };

        final String selection =
                MediaStore.Files.FileColumns.DATA + " LIKE ?";
        // The trailing slash keeps sibling folders with longer names out: for '/sdcard/A' it
        // matches '/sdcard/A/x.jpg' but not '/sdcard/AB/x.jpg'.
        final String[] selectionArgs = {
                renameData.mPrevPath + "/%"
        };

        Cursor cursor = null;

        try {
            cursor = act.getContentResolver().query(uri, prjection, selection,
                    selectionArgs, null);

            ContentValues values = new ContentValues();

            final String prevPath = renameData.mPrevPath;
            final String targetPath = renameData.mTargetPath;
            final String newAlbumName = StringUtil
                    .pickFolderName(targetPath);
            final String prevAlbumName = StringUtil
                    .pickFolderName(prevPath);

            final String whereClause =
                    MediaStore.Files.FileColumns.DATA + "=?";

            // The first queued operation moves the folder's own row, matched by its exact path, to
            // the new path.
            values.put(MediaStore.Files.FileColumns.DATA,
                    renameData.mTargetPath);
            sBulkUpdateList.add(ContentProviderOperation.newUpdate(uri)
                    .withValues(values)
                    .withSelection(whereClause,
                            new String[] {
                                renameData.mPrevPath
                            }).build());

            while (cursor.moveToNext()) {
                String prevFullPath = cursor
                        .getString(RENAME_ALBUM_PROJ_DATA);
                String bucketDisplayName = cursor
                        .getString(RENAME_ALBUM_PROJ_BUCKET_DISP_NAME);
                // Rewrites the path prefix. For example, '/sdcard/A/sub/y.jpg' with prevPath
                // '/sdcard/A' and targetPath '/sdcard/B' becomes '/sdcard/B/sub/y.jpg'.
                String targetFullPath = prevFullPath.replace(prevPath,
                        targetPath);

                // The one ContentValues object is reused for every row, so it is cleared first to
                // keep columns from the previous row out of this update.
                values.clear();
                values.put(MediaStore.Files.FileColumns.DATA,
                        targetFullPath);
                if (prevFullPath.equals(prevPath)) {
                    values.put(MediaStore.Files.FileColumns.TITLE,
                            newAlbumName);
                } else if (bucketDisplayName != null
                        && bucketDisplayName.equals(prevAlbumName)) {
                    values.put(MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME,
                            newAlbumName);
                }

                sBulkUpdateList.add(ContentProviderOperation
                        .newUpdate(uri)
                        .withValues(values)
                        .withSelection(
                                whereClause,
                                new String[] {
                                    prevFullPath
                                }).build());
            }
        } catch (SQLiteException e) {
            // A query failure is rethrown as a new SQLiteException whose message names the Uri and
            // the selection; the original exception is not attached.
            throw new SQLiteException(
                    "SQLiteException occured - Query with "
                            + "Uri : " + uri + ", "
                            + "selection : " + selection);
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
    }

    /**
     * Applies sBulkUpdateList in chunks of jobUnit operations through applyBatch on the MediaStore
     * authority, then clears the list after the loop, whatever the outcome of each chunk.
     */
    private static boolean updateDB(Activity act) {
        boolean successed = true;
        final int totalSize = sBulkUpdateList.size();
        int jobUnit = ALBUM_RENAME_DB_UPDATE_JOB_UNIT;

        final ContentResolver resolver = act.getApplicationContext()
                .getContentResolver();
        Uri uri = MediaStore.Files.getContentUri(EXTERNAL_MEDIA);
        final String authority = uri.getAuthority();

        Log.d(TAG, "updateDB - totalSize : " + totalSize);

        // Chunk boundaries: with 1,100 operations and a unit of 512, the batches cover indices
        // 0-511, 512-1023 and 1024-1099.
        for (int i = 0; i < totalSize; i += jobUnit) {
            Log.d(TAG, String.format("start index : %d", i));

            final int lastIndex = Math.min(i + jobUnit, totalSize);
            final ArrayList<ContentProviderOperation> updateTransaction =
                    new ArrayList<ContentProviderOperation>(
                            sBulkUpdateList.subList(i, lastIndex));

            try {
                resolver.applyBatch(authority, updateTransaction);
            } catch (TransactionTooLargeException e) {
                Log.d(TAG, "TransactionTooLargeException ", e);

                Log.d(TAG, "jobUnit : " + jobUnit);

                // Halving retries the same start index with a smaller batch. At i = 0 with unit
                // 512, the unit becomes 256, i becomes -256, and the loop increment brings it back
                // to 0. Once the unit reaches zero, the whole update is abandoned.
                jobUnit = jobUnit / 2;
                if (jobUnit == 0) {
                    successed = false;
                    break;
                } else {
                    // restore index
                    i -= jobUnit;
                }
            } catch (RemoteException e) {
                // These failures mark the result false but do not stop the loop, so the later
                // chunks are still applied.
                Log.e(TAG, "RemoteException ", e);
                successed = false;
            } catch (OperationApplicationException e) {
                Log.e(TAG, "OperationApplicationException ", e);
                successed = false;
            } catch (ClassCastException e) {
                Log.e(TAG, "fail to cast ", e);
                successed = false;
            }
        }

        sBulkUpdateList.clear();

        return successed;
    }

    /**
     * Creates the target folder when it is missing, then copies the file into it under the
     * source's file name, extension included.
     */
    public static final int copyToDir(Activity activity, String fromPath,
            String toDir, boolean useTempFileName,
            ContentsOperationOptions options)
            throws FileAlreadyExistException,
            NotEnoughSpaceException, FileNotFoundException {
        // make dir.
        File file = new File(toDir);
        if (file.exists() == false || file.isDirectory() == false) {
            file.mkdirs();
        }

        // make copied file path
        String toPath = toDir + StringUtil.PATH_SEPERATER
                + StringUtil.pickFileNameIncludeEXT(fromPath);

        return copyToPathByBuffer(activity, fromPath, toPath, useTempFileName,
                options);
    }

    /**
     * Delegates to copyToPathByBuffer with the same arguments.
     */
    public static final int copyToPath(Activity activity, String fromPath,
            String toPath, boolean useTempFileName,
            ContentsOperationOptions options)
            throws FileAlreadyExistException,
            NotEnoughSpaceException, FileNotFoundException {
        return copyToPathByBuffer(activity, fromPath, toPath,
                    useTempFileName, options);
    }

    /**
     * Copies through the shared direct buffer via file channels. It returns true at end of input
     * and false once options.mCancel becomes true; a null options never cancels. Both channels are
     * closed on every return.
     */
    private static final synchronized boolean copyStreamByNativeBuffer(FileInputStream fis,
            FileOutputStream fos, ContentsOperationOptions options) throws IOException {

        if (fis == null || fos == null) {
            return false;
        }

        final ByteBuffer buffer = getBuffer();

        FileChannel inChannel = null;
        FileChannel outChannel = null;
        try {
            inChannel = fis.getChannel();
            outChannel = fos.getChannel();

            while (options == null || options.mCancel == false) {
                if (inChannel.read(buffer) == -1) {
                    return true;
                }
                // flip exposes the bytes just read for writing, and clear readies the buffer for
                // the next read.
                buffer.flip();
                outChannel.write(buffer);
                buffer.clear();
            }

            return false;
        } finally {
            closeSilently(inChannel);
            closeSilently(outChannel);
        }
    }

    /**
     * Same loop with a fresh 2,048,000-byte array per call. The cancel flag is polled once per
     * chunk, so cancellation only takes effect between chunks. The streams are left open for the
     * caller to close.
     */
    private static final synchronized boolean copyStreamByJavaBuffer(InputStream fis,
            FileOutputStream fos, ContentsOperationOptions options) throws IOException {

        if (fis == null || fos == null) {
            return false;
        }

        final byte[] buffer = new byte[BUFFER_CHUNK];

        while (options == null || options.mCancel == false) {
            int read = fis.read(buffer);
            if (read == EOF) {
                return true;
            }
            fos.write(buffer, 0, read);
        }

        return false;
    }

    /**
     * Copies one regular file to toPath and returns RET_CODE_OK, RET_CODE_CANCEL, RET_CODE_FAIL or
     * RET_CODE_FILE_ERROR. A source that is missing or is a folder, a forbidden existing target,
     * or an IOException on full storage is thrown instead.
     */
    public static final synchronized int copyToPathByBuffer(Activity act,
            String fromPath, String toPath, boolean useTempFileName,
            ContentsOperationOptions options) throws FileAlreadyExistException,
            NotEnoughSpaceException, FileNotFoundException {
        File fromFile = new File(fromPath);
        if (fromFile.exists() == false) {
            throw new FileNotFoundException("" + fromPath + " is not found.");
        } else if (fromFile.isDirectory() == true) {
            throw new FileNotFoundException("" + fromPath + " is not a file.");
        }

        // Returns before any target file is opened, so nothing needs cleaning up.
        if (StorageStateManager.isFileSizeAvailable(act.getApplicationContext(),
                toPath, fromFile.length()) == false) {
            return RET_CODE_FILE_ERROR;
        }

        File toFile = new File(toPath);
        // With useTempFileName true, an existing target is overwritten, since FileOutputStream
        // truncates it.
        if (toFile.exists() == true && useTempFileName == false) {
            throw new FileAlreadyExistException("" + toPath
                    + " is already exist.");
        }

        int ret = RET_CODE_OK;
        boolean isCanceled = false;

        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            fis = new FileInputStream(fromFile);
            fos = new FileOutputStream(toFile);

            if (USE_BUFFER_COPYING) {
                if (USE_JAVA_BUFFER) {
                    if (copyStreamByJavaBuffer(fis, fos, options) == false) {
                        isCanceled = true;
                    }
                } else if (USE_FAST_MOVING) {
                    if (copyStreamByNativeBuffer(fis, fos, options) == false) {
                        isCanceled = true;
                    }
                }
            }

        } catch (FileNotFoundException fnfe) {
            // ret is set before the throw so that the finally block still deletes the partially
            // created target.
            ret = RET_CODE_FAIL;
            throw new FileNotFoundException("Exception while open stream.");
        } catch (IOException ioe) {
            ioe.printStackTrace();
            // An IOException counts as out-of-space when the target storage cannot hold the
            // source's full length; otherwise it becomes RET_CODE_FILE_ERROR.
            if (checkStorageSpace(act, fromFile, toFile) == false) {
                ret = RET_CODE_FAIL;
                throw new NotEnoughSpaceException("Storage is not enough.");
            } else {
                ret = RET_CODE_FILE_ERROR;
            }
        } catch (Exception e) {
            e.printStackTrace();
            ret = RET_CODE_FAIL;
        } finally {
            // close streams.
            closeSilently(fis);
            closeSilently(fos);

            // delete some broken files.
            if (ret != RET_CODE_OK || isCanceled == true) {
                // This runs on every exit, including the thrown cases, so a half-written target is
                // deleted on failure or cancellation.
                Log.e(TAG, "Invalid file is deleted.");
                toFile.delete();
            }

            // canceled case
            if (isCanceled == true)
                ret = RET_CODE_CANCEL;
        }

        return ret;
    }

    /**
     * Copies content read through the ContentResolver from a Uri. Space is checked up front
     * against the caller-supplied fileSize in toDir. Unlike copyToPathByBuffer, every I/O error
     * during the copy becomes RET_CODE_FAIL with no space check.
     */
    public static final synchronized int copyToPathUsingUri(Activity act,
            Uri from, long fileSize, String toPath, String toDir,
            boolean useTempFileName, ContentsOperationOptions options)
            throws FileAlreadyExistException,
            NotEnoughSpaceException, FileNotFoundException {
        // file check
        File toFile = new File(toPath);
        if (toFile.exists() == true && useTempFileName == false) {
            throw new FileAlreadyExistException(toPath + " is already exist.");
        }

        // storage space check
        if (!StorageStateManager.hasAvailableSpaceForSize(act, toDir, fileSize)) {
            throw new NotEnoughSpaceException("Storage is not enough.");
        }

        int ret = RET_CODE_OK;
        boolean isCanceled = false;

        InputStream is = null;
        FileOutputStream os = null;
        try {
            is = act.getContentResolver().openInputStream(from);
            os = new FileOutputStream(toFile);

            if (USE_BUFFER_COPYING) {
                // copyStreamByNativeBuffer takes a FileInputStream, so this plain InputStream can
                // only go through the byte-array copier.
                if (copyStreamByJavaBuffer(is, os, options) == false) {
                    isCanceled = true;
                }
            }
        } catch (FileNotFoundException fnfe) {
            ret = RET_CODE_FAIL;
            throw new FileNotFoundException("Exception while open stream.");
        } catch (IOException e) {
            Log.w(TAG, "Exception while copy(I/O). " + e);
            ret = RET_CODE_FAIL;
        } catch (Exception e) {
            Log.w(TAG, "Exception while copy. " + e);
            ret = RET_CODE_FAIL;
        } finally {
            // close streams.
            closeSilently(is);
            closeSilently(os);

            // delete some broken files.
            if (ret != RET_CODE_OK || isCanceled == true) {
                Log.w(TAG, "Invalid file is deleted.");
                toFile.delete();
            }

            // canceled case
            if (isCanceled == true)
                ret = RET_CODE_CANCEL;
        }

        return ret;
    }

    /**
     * Locks a file through DrmFileLockClient, or unlocks it when whoMode is 2, writing the result
     * to toPath. getTempFile runs before the try, so its FileAlreadyExistException reaches the
     * caller with no cleanup. The client and the session id are handed to proxy as soon as they
     * exist.
     */
    public static final int lockToPath(final Activity activity, String fromPath, String toPath,
            boolean useTempFileName, String mimeType, int lockType, int whoMode, LockOperationProxy proxy)
            throws FileAlreadyExistException, NotEnoughSpaceException,
            FileNotFoundException {
        File fromFile = new File(fromPath);
        if (fromFile.exists() == false) {
            throw new FileNotFoundException(fromPath + " is not found.");
        } else if (fromFile.isDirectory() == true) {
            throw new FileNotFoundException(fromPath + " is not a file.");
        }

        int ret = RET_CODE_OK;
        File toFile = getTempFile(toPath);
        DrmFileLockClient client = null;
        long sessionID = 0;

        try {
            try {
                // Account info from FileLockAuthHelper is set through the static setUserInfo
                // before the client is created.
                final String userInfo = (new FileLockAuthHelper(activity)).getAccountInfo();
                // The previous and new user info are logged only on non-user builds.
                if (!LGConfig.BuildType.IS_USER_BUILD) {
                    Log.d(TAG, "setUserInfo:" + DrmFileLockClient.getUserInfo() + "->" + userInfo);
                }
                DrmFileLockClient.setUserInfo(userInfo);

                client = new DrmFileLockClient();
                proxy.setLockClient(client);

                // mode 2 requests unlocking
                if (whoMode == 2) {
                    if (!DrmFileLockClient.isFileUnlockAllowed(fromPath)) {
                        Log.w(TAG, "This file is not allowd for file unlocking. [" + fromPath + "]");
                        ret = RET_CODE_FAIL;
                    } else {
                        ret = unlockToPath(fromPath, toPath, client, proxy);
                    }
                } else {
                    if (!DrmFileLockClient.isFileLockAllowed(fromPath, mimeType, lockType)) {
                        Log.w(TAG, "This file is not allowd for file locking."
                                + " [" + fromPath + "]"
                                + " [" + mimeType + "]"
                                + " [" + lockType + "]");
                        ret = RET_CODE_FAIL;
                    } else {
                        // The session is opened only once locking is allowed. Otherwise sessionID
                        // stays 0, which the finally block uses to decide whether to close a
                        // session.
                        sessionID = client.openFileLockSession(fromPath, toPath, mimeType, lockType);
                        proxy.setSessionId(sessionID);
                        ret = client.fileLock(sessionID);
                    }
                }
            } catch (Exception e) {
                Log.w(TAG, "Error while lock operation.");
                // Any exception from the DRM calls becomes RET_CODE_FAIL, which also deletes the
                // target below.
                ret = RET_CODE_FAIL;
            }
        } finally {
            // Only lock sessions are closed here; unlockToPath closes its own session.
            if (client != null && sessionID != 0) {
                client.closeFileLockSession(sessionID);
            }
        
            // delete some broken files.
            if (ret != RET_CODE_OK) {
                Log.e(TAG, "Invalid file is deleted.");
                toFile.delete();
            }
        }

        return ret;
    }

    /**
     * Checks that toPath may be written and returns it as a File. For a '.tmp' path such as
     * '/a/b.jpg.tmp', the final name '/a/b.jpg' must not exist. An existing '.tmp' file is
     * deleted, while any other existing target is an error.
     */
    private static File getTempFile(String toPath) throws FileAlreadyExistException {

        final String tempExt = ".tmp";
        File toFile;

        if (toPath.endsWith(tempExt)) {
            final StringBuilder sb = new StringBuilder(toPath);
            final int len = sb.length();
            // Strips exactly the four-character suffix: 'b.jpg.tmp' has length 9, so characters 5
            // to 8 are deleted, leaving 'b.jpg'.
            final String nameWithoutExtension = sb.delete(len - tempExt.length(), len).toString();
            toFile = new File(nameWithoutExtension);
            if (toFile.exists()) {
                throw new FileAlreadyExistException(toPath + " is already exist.");
            }
        }

        toFile = new File(toPath);
        if (toFile.exists() == true) {
            if (!toPath.endsWith(tempExt)) {
                throw new FileAlreadyExistException(toPath + " is already exist.");
            }
            toFile.delete();
        }

        return toFile;
    }

    /**
     * Opens an unlock session, publishes its id to proxy and runs fileUnlock. It returns the
     * client's result, or RET_CODE_FAIL on any exception. -1 marks that no session was opened, so
     * the finally block closes only a session with another id.
     */
    public static int unlockToPath(String fromPath, String toPath, DrmFileLockClient client,
            LockOperationProxy proxy) {

        long sessionID = -1;
        int ret = RET_CODE_OK;

        try {
            sessionID = client.openFileUnlockSession(fromPath, toPath);
            proxy.setSessionId(sessionID);
            ret = client.fileUnlock(sessionID);
        } catch (Exception e) {
            Log.w(TAG, "Error while unlock operation.");
            ret = RET_CODE_FAIL;
        } finally {
            if (client != null && sessionID != -1) {
                client.closeFileUnlockSession(sessionID);
            }
        }

        return ret;
    }

    /**
     * Copy-then-delete move. The source is deleted only when the copy returned RET_CODE_OK, so a
     * cancelled or failed copy leaves it in place, and the delete result is not checked.
     */
    public static final int moveToDir(Activity activity, String fromPath,
            String toDir, boolean useTempFileName,
            ContentsOperationOptions options)
            throws FileAlreadyExistException,
            NotEnoughSpaceException, FileNotFoundException {
        int ret = copyToDir(activity, fromPath, toDir, useTempFileName, options);
        if (ret == RET_CODE_OK) {
            new File(fromPath).delete();
        }
        return ret;
    }

    /**
     * Renames when StorageStateManager.hasSameStorageLocation reports the same storage for both
     * paths, and stream-copies otherwise. On the copy route the source is not deleted here, and
     * RET_CODE_OK becomes RET_CODE_MOVE_BY_STREAM.
     */
    public static final int moveToPath(Activity activity, String fromPath,
            String toPath, boolean useTempFileName,
            ContentsOperationOptions options)
            throws FileAlreadyExistException,
            NotEnoughSpaceException, FileNotFoundException,
            AlbumAlreadyExistException {
        int ret = RET_CODE_OK;

        if (StorageStateManager.hasSameStorageLocation(activity,
                fromPath, toPath)) {
            // renameTo may also throw; a false result becomes RET_CODE_FAIL.
            if (renameTo(activity, fromPath, toPath, useTempFileName)) {
                ret = RET_CODE_MOVE_BY_RENAME;
            } else {
                ret = RET_CODE_FAIL;
            }
        } else {
            ret = copyToPathByBuffer(activity, fromPath, toPath,
                    useTempFileName, options);

            if (ret == RET_CODE_OK) {
                ret = RET_CODE_MOVE_BY_STREAM;
            }
        }

        return ret;
    }

    /**
     * Builds a sibling path ending in '.dng' from a path whose extension is '.jpg' in any letter
     * case, joining StringUtil.pickParentPath and pickFileName. It returns null for other
     * extensions or when either part is null.
     */
    public static final String getDngPath(String jpgPath) {
        String dngPath = null;
        if (".jpg".equalsIgnoreCase(StringUtil
                .pickEXTName(jpgPath))) {
            String filePath = StringUtil.pickParentPath(jpgPath);
            String fileName = StringUtil.pickFileName(jpgPath);

            if (filePath != null && fileName != null) {
                StringBuilder builder = new StringBuilder(filePath);
                dngPath = builder
                        .append(
                                "/" + fileName
                                        + ".dng")
                        .toString();
            }
        }

        return dngPath;
    }

    /**
     * Creates a folder and its parents, and an existing path is always an error. When
     * isEnoughSpaceChecked is true, it returns true right after that check without creating
     * anything.
     */
    public static final boolean makeDir(Activity activity,
            String dir, boolean isEnoughSpaceChecked)
            throws FileAlreadyExistException,
            NotEnoughSpaceException {
        File dirFile = new File(dir);
        if (dirFile.exists() == true) {
            throw new FileAlreadyExistException(dir + " is already exist");
        }

        if (isEnoughSpaceChecked)
            return true;

        if (dirFile.mkdirs()) {
            return true;
        } else {
            // A failed mkdirs is diagnosed in order: created meanwhile, invalid name, then lack of
            // space. checkStorageSpace here uses the folder's own length as the required size.
            if (dirFile.exists()) {
                throw new FileAlreadyExistException(dir + " is already exist");
            }

            if (!isValidName(dir)) {
                throw new IllegalArgumentException();
            }

            if (!checkStorageSpace(activity, dirFile, dirFile)) {
                throw new NotEnoughSpaceException("Storage is not enough.");
            }

            return false;
        }
    }

    /**
     * Asks whether the storage holding toFile has room for fromFile's current length, and a null
     * argument counts as no room. Callers use it after a failure to choose between
     * NotEnoughSpaceException and other errors.
     */
    static boolean checkStorageSpace(Activity activity, File fromFile,
            File toFile) {
        if (fromFile != null && toFile != null) {
            long fileSize = fromFile.length();
            String filePath = toFile.getAbsolutePath();
            if (StorageStateManager.hasAvailableSpaceForSize(activity,
                    filePath, fileSize) == false) {
                Log.i(TAG, "Not enough space. filePath : " + filePath
                        + " fileSize : " + fileSize);

                return false;
            }
        } else {
            Log.e(TAG, "File parameter is null, fromFile : " + fromFile
                    + "toFile : " + toFile);

            return false;
        }

        return true;
    }

    /**
     * Null-tolerant close that discards any exception, so a failing close in a finally block
     * cannot replace the method's result.
     */
    public static void closeSilently(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (Exception t) {
            // do nothing
        }
    }

    /**
     * Runs the 'sync' command, and with isSync true it waits for the process to end. true means
     * the command was started and, if asked, awaited; the exit status is not read, and any
     * Throwable yields false.
     */
    public static boolean forceSyncStorage(boolean isSync) {
        Process proc = null;
        try {
            proc = Runtime.getRuntime().exec(CMD_SYNC);
            if (isSync) {
                proc.waitFor();
            }
            return true;
        } catch (IOException ex) {
            Log.w(TAG, "IOException from a sync command");
            return false;
        } catch (InterruptedException ex) {
            Log.w(TAG, "InterruptedException from a sync command");
            return false;
        } catch (Throwable e) {
            Log.w(TAG, "Unknown error : ", e);
            return false;
        }
    }

    /* 
     * Any return value added here should not be ERROR_NONE.
     */
    public static final int ERROR_NONE = 0;
    public static final int ERROR_NOT_ENOUGH_SPACE = 1;
    public static final int ERROR_NO_SUCH_FILE_EXIST = 2;
    public static final int ERROR_FILE_ALREADY_EXIST = 3;
    public static final int ERROR_FILE_SIZE_ZERO = 4;
    public static final int ERROR_FILELOCK_USERINFO_MISMATCH = 5;

    /**
     * Returns the first problem found, checked in this order: missing file, empty regular file,
     * then a file-lock DRM file that DrmProcess reports as not viewable. An empty folder is not
     * flagged, because isFile is false for it.
     */
    public static int getErrorCodeFromFile(Context context, String filePath) {

        File file = new File(filePath);

        if (!file.exists()) {
            // error - no such file exist.
            return ERROR_NO_SUCH_FILE_EXIST;
        }

        if (file.isFile() && file.length() == 0) {
            return ERROR_FILE_SIZE_ZERO;
        }

        // 145 is the file-lock DRM type
        if (DrmHelper.getDrmTypeByFileName(filePath) == 145) {
            boolean viewable = DrmProcess.isViewableWithoutNoti(context, filePath);
            if (!viewable) {
                return ERROR_FILELOCK_USERINFO_MISMATCH;
            }
        }

        return ERROR_NONE;
    }

	/**
	 * A name is valid only when a StatFs can be built for it. IllegalArgumentException from StatFs
	 * means invalid. Other exceptions are logged and also leave it invalid, because statFs stays
	 * null, and a null name is invalid.
	 */
	private static boolean isValidName(String toName) {
		boolean isValidName = false;

		if (toName != null) {
			StatFs statFs = null;

			try {
				statFs = new StatFs(toName);
			} catch (IllegalArgumentException e) {
				Log.w(TAG, "Invalid name : " + toName);
				return isValidName;
			} catch (Exception e) {
				Log.w(TAG, "check valid name : " + toName + ", " + e );
			}
			
			if (statFs != null) {
				isValidName = true;
			}
		}

		return isValidName;
	}

	/**
	 * Absolute source and target folder paths of one album rename, passed between renameDirTo,
	 * makeUpdateList and restoreRenaming.
	 */
	private static class FileData {
        private String mPrevPath;
        private String mTargetPath;
    }
}
