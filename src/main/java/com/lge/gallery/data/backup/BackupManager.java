/*
 * Backs up the gallery's preferred-album settings and, when the memories feature is on, the
 * memories files, zipping them through the agent and reporting progress and a result code. Restore
 * walks an unpacked directory and copies each file back to the absolute path its location there
 * mirrors, triggering the preference and memories restores before deleting the directory. Memories
 * work is asynchronous: each direction sends a request with a listener, then polls a done flag
 * every 500 ms on the calling thread, so both doBackup and doRestore block.
 */
package com.lge.gallery.data.backup;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import com.lge.bnr.framework.IBNRFrameworkAPI;
import com.lge.bnr.framework.LGBackupErrorCode;
import com.lge.bnr.framework.LGBackupException;
import com.lge.bnr.model.BNRFailItem;
import com.lge.gallery.LGConfig;
import com.lge.gallery.common.Utils;
import com.lge.gallery.data.MemoriesConstants;
import com.lge.gallery.data.MemoriesOperations;
import com.lge.gallery.data.PreferredAlbumManager;
import com.lge.gallery.sys.MltHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BackupManager {

	private static final String TAG = "BackupManager";
    private boolean mIsMemoriesBackupDone = false;
    private boolean mIsMemoriesRestoreDone = false;

	/**
	 * Only paces the progress bar: after 30 s of waiting, the memories share of progress reaches
	 * its end value, but the wait continues until the done flag is set.
	 */
	private static final long MEMORIES_TIMEOUT_SEC = 30L;

    private static final String PREFERRED_ALBUM_PREF_NAME = "SET_PREFERRED_ALBUMS.xml";
    private static final String PREFERRED_ALBUM_PREF_BACKUP_NAME = "SET_PREFERRED_ALBUMS_backup.xml";
    private static final String PREFERRED_ALBUM_EXTERNAL_NAME = "PreferredAlbums.txt";

	private String mPkgName;

	public BackupManager(String pkgName) {
        mPkgName = pkgName;
	}

    /**
     * Reports progress 10 first, gathers the preferred-album files, lets memories fill 10 to 40,
     * and zips only if something was found; every path, exceptions included, ends in
     * setBackupComplete from the finally block.
     */
    public void doBackup(Context context, IBNRFrameworkAPI backupBinder, BackupAgent backupAgent) {

        ArrayList<File> fileList = new ArrayList<File>();
        BNRFailItem failItem = new BNRFailItem();
        if (context instanceof Application){
            MltHelper.sendMltLog(
                    (Application)context, MltHelper.Feature.BACKUP_AND_RESTORE, "Backup");
        }
        try {
            // preferred album
            int progressCount = 10;
            backupBinder.setBackupProgress(mPkgName, progressCount);

            fileList.addAll(doBackupPreferredAlbums(context));

			if (LGConfig.Feature.MEMORIES_ALBUM) {
				fileList.addAll(doMemoriesBackup(context, backupBinder, 10, 40));
			}

            // zipping file backup files for preferred album
			if (!fileList.isEmpty()) {
				// 80 and 90 are handed to writeZip as a progress range; with no files, no zip is
				// written and progress jumps straight to 100.
				backupAgent.writeZip(mPkgName, fileList, 80, 90);
			}

            backupBinder.setBackupProgress(mPkgName, 100);
            failItem.setFailCode(0);
        } catch (LGBackupException e) {
			Log.w(TAG, "Backup Exception = " + e.getErrorCode().value());
            failItem.setFailCode(e.getErrorCode().value());
        } catch (Throwable t) {
            Log.e(TAG, "Backup Exception = ", t);
            failItem.setFailCode(LGBackupErrorCode.ETC_UNKNOWN.value());
        } finally {
            failItem.setPackageNm(mPkgName);
            PackageManager pm = context.getPackageManager();
            try {
				PackageInfo pkgInfo = pm.getPackageInfo(mPkgName, 0);
                failItem.setPackageVersion(pkgInfo.versionName);
                failItem.setPackageVersionCode(pkgInfo.versionCode);
            } catch (PackageManager.NameNotFoundException e) {
				Log.v(TAG, "Backup Exception = NameNotFoundException");
            }
            backupBinder.setBackupComplete(mPkgName, failItem);
        }
    }

    /**
     * Returns zero, one or two files, each only if it exists: the internal shared-preferences XML
     * under the app data dir, and the external file whose path PreferredAlbumManager reports.
     */
    private List<File> doBackupPreferredAlbums(Context context) {
        List<File> fileList = new ArrayList<File>();

        // internal memory
        String mAppDataPath = context.getApplicationInfo().dataDir;
		String mPrefDataPath = new StringBuilder(mAppDataPath).append("/shared_prefs/").toString();
		File file = new File(mPrefDataPath + PREFERRED_ALBUM_PREF_NAME);
        if (file.exists()) {
            fileList.add(file);
			Log.i(TAG, "Added backup file: " + file.getAbsolutePath() + ", size: " + file.length());
        }
        // external memory
		String externalPath = PreferredAlbumManager.getInstance(context).getExternalPath();
        if (externalPath != null) {
            File external = new File(externalPath);
            if (external.exists()) {
                fileList.add(external);
    			Log.i(TAG, "Added backup file: " + external.getAbsolutePath() + ", size: " + external.length());
            }
        }
        return fileList;
    }

    private void exportMemoriesFiles(String[] srcFiles, List<File> fileList) {
		if (srcFiles == null || srcFiles.length <= 0) {
            return;
        }

		for (String filePath : srcFiles) {
			File memoriesFile = new File(filePath);
			if (memoriesFile != null && memoriesFile.exists() && memoriesFile.isFile()) {
				fileList.add(memoriesFile);
				Log.i(TAG, "Added memories backup file: " + memoriesFile.getAbsolutePath() + ",size: "
						+ memoriesFile.length());
			}
		}
	}

    /**
     * The list is final so the listener can fill it; it is returned only after the loop below sees
     * the done flag, so the listener has already added its files.
     */
    private List<File> doMemoriesBackup(Context context, final IBNRFrameworkAPI backupBinder, int startProgress, int endProgress) {
        final List<File> fileList = new ArrayList<File>();
		Log.i(TAG, "start Memories Backup");
        mIsMemoriesBackupDone = false;
        final long current = SystemClock.uptimeMillis();

		MemoriesOperations.requestBackup(context, current, new MemoriesConstants.ResultListener() {
			@Override
			public void done(boolean success, Bundle additionalResultInfo) {
                // Only a non-null result bundle sets the done flag; the success argument is not
                // checked, so any files listed in the bundle are added.
                if (additionalResultInfo != null) {
					String[] srcFiles = additionalResultInfo.getStringArray("BackupFiles");
					exportMemoriesFiles(srcFiles, fileList);

                    mIsMemoriesBackupDone = true;
                }
            }
		});

        int sizeOfProgress = endProgress - startProgress;
        long interval = 0;
        while (true) {
			interval = SystemClock.uptimeMillis() - current;
            if (mIsMemoriesBackupDone) {
                break;
            }
            // interval is in milliseconds, the timeout in seconds
            int progress = (int) Math.min(endProgress,
                    startProgress + (sizeOfProgress * interval / (MEMORIES_TIMEOUT_SEC * 1000L)));
            // Example with 10 and 40: after 15000 ms, progress is 10 + 30 × 15000 / 30000 = 25;
            // from 30000 ms on, Math.min holds it at 40.
            backupBinder.setBackupProgress(mPkgName, progress);
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
        }
		Log.i(TAG, "stop Memories Backup");
        return fileList;
    }

	/**
	 * When memories are enabled, findFile sets this to the target path of the last non-preference
	 * file it copies; doRestore reads it, and the restore callback clears it after a successful
	 * restore.
	 */
	public static String sMemoriesRestorePath;

	/**
	 * Does nothing unless the path names an existing directory. Files are restored first and the
	 * memories path recorded; the blocking memories restore follows, and only then is the unpacked
	 * directory deleted and the preferred albums saved.
	 */
	public void doRestore(final Context context, String lpff_path) {
		if (lpff_path == null || lpff_path.isEmpty()) {
			return;
		}

		File file = new File(lpff_path);
		if (!file.isDirectory()) {
			return;
		}
        if (context instanceof Service){
            MltHelper.sendMltLog(
                    (Service)context, MltHelper.Feature.BACKUP_AND_RESTORE, "Restore");
        }

		ArrayList<String> filePathList = new ArrayList<String>();
		findFile(context, file, filePathList, lpff_path);

		if (LGConfig.Feature.MEMORIES_ALBUM) {
			if (sMemoriesRestorePath != null) {
				doMemoriesRestore(context, new String[] { sMemoriesRestorePath });
			}
        }

		deleteDir(file);

        PreferredAlbumManager pm = PreferredAlbumManager.getInstance(context);
        pm.savePreferredAlbum();
    }

	/**
	 * Recurses into subdirectories with the same dir prefix, recording every regular file.
	 * Preference XML is copied to a temporary name and loaded by doRestoreInternal, the external
	 * album file is passed in place to doRestoreExternal, and any other file is copied to its
	 * mirrored target.
	 */
	private void findFile(Context context, File file, ArrayList<String> filePathList, String dir) {
		if (dir == null) {
			return;
		}
		File[] files = file.listFiles();
		if (files == null) {
			return;
		}
		for (int i = 0; i < files.length; i++) {
			if (files[i].isDirectory()) {
				findFile(context, files[i], filePathList, dir);
			} else {
				Log.d(TAG, "files " + files[i]);
				StringBuilder sb = new StringBuilder(files[i].getAbsolutePath());
				filePathList.add(sb.toString());
				PreferredAlbumManager pm = PreferredAlbumManager.getInstance(context);
				if (files[i].getName().contains(PREFERRED_ALBUM_PREF_NAME)) {
					// Stripping the dir prefix yields the target path: with dir "/x/y",
					// "/x/y/a/SET_PREFERRED_ALBUMS.xml" becomes "/a/SET_PREFERRED_ALBUMS.xml" and
					// then "/a/SET_PREFERRED_ALBUMS_backup.xml".
					sb.delete(0, dir.length());
					int index = sb.indexOf(PREFERRED_ALBUM_PREF_NAME);
					sb.replace(index, index + PREFERRED_ALBUM_PREF_NAME.length(), PREFERRED_ALBUM_PREF_BACKUP_NAME);
					File newfile = new File(sb.toString());

					boolean success = copyFile(files[i], newfile, (int) files[i].length());
					if (success) {
						pm.doRestoreInternal();
					}
					if (newfile.exists()) {
						newfile.delete();
					}
				} else if (files[i].getName().contains(PREFERRED_ALBUM_EXTERNAL_NAME)) {
					pm.doRestoreExternal(sb.toString());
				} else {
					sb.delete(0, dir.length());
					File newfile = new File(sb.toString());
					File parent = new File(newfile.getParent());
					if (!parent.exists()) {
						parent.mkdir();
					}
					boolean success = copyFile(files[i], newfile, (int) files[i].length());

					if (LGConfig.Feature.MEMORIES_ALBUM) {
						// Each such file overwrites the path, so the last one listed wins; it is
						// recorded regardless of the copy result.
						sMemoriesRestorePath = sb.toString();
					}
					Log.d(TAG, "copy path " + newfile + ", success= " + success + " " + sMemoriesRestorePath);
				}
			}
		}
	}

	/**
	 * Copies through a buffer as long as the caller's length (at least one byte), looping until
	 * end of stream. Returns false at once for a null or missing source, and true only when no
	 * IOException occurred.
	 */
	private boolean copyFile(File file, File save_file, int len) {
		boolean result = false;
		if (file == null || !file.exists()) {
			return false;
		}
		FileInputStream in = null;
		FileOutputStream out = null;
		try {
			// open the existing file for reading
			in = new FileInputStream(file);

			// open the new file for writing
			// write the bytes in file
			out = new FileOutputStream(save_file);
			// a zero-length buffer would never reach end of stream
			byte[] buff = new byte[Math.max(len, 1)];
			int readcount;

			while ((readcount = in.read(buff, 0, buff.length)) != -1) {
				out.write(buff, 0, readcount);
			}

			result = true;
		} catch (IOException e) {
			Log.i(TAG, "copyFile() IOException occured ");
		} finally {
			Utils.closeSilently(in);
			Utils.closeSilently(out);
		}
		return result;
	}

	/**
	 * Deletes depth-first so each directory is empty before its own delete; when listFiles returns
	 * null, as for a non-directory, nothing is deleted.
	 */
	private void deleteDir(File file) {
		File[] childFileList = file.listFiles();
		if (childFileList == null) {
			return;
		}
		for (File childFile : childFileList) {
			if (childFile.isDirectory()) {
				deleteDir(childFile);
			} else {
				childFile.delete();
				Log.d(TAG, "delete childFile " + childFile.getAbsolutePath());
			}
		}
		file.delete();
		Log.d(TAG, "deleteFile " + file.getAbsolutePath());
	}

	/**
	 * Blocks the calling thread, polling every 500 ms, until the listener reports back. The
	 * listener sets the flag on success or failure, but deletes the temporary memories file and
	 * clears the static path only on success.
	 */
	private void doMemoriesRestore(final Context context, String[] filePathList) {
		Log.i(TAG, "start Memories Restore");
		mIsMemoriesRestoreDone = false;
		final long current = SystemClock.uptimeMillis();

		MemoriesOperations.requestRestore(context, current, filePathList, new MemoriesConstants.ResultListener() {

			@Override
			public void done(boolean isSuccess, Bundle additionalResultInfo) {
				Log.i(TAG, "requestRestore done() called isSuccess: " + isSuccess);
				mIsMemoriesRestoreDone = true;

				// clean up temp file
				if (isSuccess && sMemoriesRestorePath != null) {
					File file = new File(sMemoriesRestorePath);
					if (file.exists() && file.isFile()) {
						file.delete();
					}
					sMemoriesRestorePath = null;
				}
			}
		});

		while (true) {
			if (mIsMemoriesRestoreDone) {
				break;
			}

			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}
		}
		Log.i(TAG, "stop Memories Restore");
	}
}
