/*
 * Shows a progress dialog on the UI thread while a background thread looks up the chosen audio
 * item's display name and size. The item is then copied into the app's private files directory
 * under a timestamped name. The dialog's cancel button only sets a flag on the shared
 * ContentsOperationOptions, which is handed to the copy routine. onPostExecute dismisses the
 * dialog and sends the integer result to exactly one listener callback: completion with the saved
 * path, cancellation, or failure with the code.
 */
package com.lge.gallery.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;

import com.lge.gallery.R;
import com.lge.gallery.contentmanager.ContentsOperationOptions;
import com.lge.gallery.contentmanager.FileAlreadyExistException;
import com.lge.gallery.contentmanager.FileOperationUtil;
import com.lge.leap.app.BasicProgressDialog;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Copies the user selected music file to the internal user data partition.
 */
public class SlideshowMusicCopyTask extends AsyncTask<Uri, Void, Integer> {

    private static final String TAG = "SlideshowMusicCopyTask";
    
    /**
     * Zero means success, and these negative codes reach the listener through onFailed.
     */
    public static final int RET_CODE_FAIL = -1;
    public static final int RET_CODE_NOT_ENOUGH_SPACE = -3;
    
    private Activity mActivity;
    private MusicCopyListener mListener;
    private BasicProgressDialog mProgressDialog;
    private ContentsOperationOptions mOption;
    
    private String mSavedPath;
    
    public interface MusicCopyListener {
        void onComplete(String path);
        void onCancel();
        void onFailed(int why);
    }
    
    public SlideshowMusicCopyTask(Activity context, MusicCopyListener listener) {
        mActivity = context;
        mListener = listener;
        mOption = new ContentsOperationOptions();
    }
    
    @Override
    protected void onPreExecute() {
        mProgressDialog = new BasicProgressDialog(mActivity);
        mProgressDialog.setMessage(mActivity.getString(R.string.sp_music_setting_up_SHORT));

        mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                mActivity.getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        mOption.requestCancel();
                    }
                });
        mProgressDialog.show();
        super.onPreExecute();
    }

    /**
     * Column order matters: doInBackground reads index 0 as the display name and index 1 as the
     * size.
     */
    static final String[] PROJECTION = new String[] {
        MediaStore.Audio.Media.DISPLAY_NAME,
        MediaStore.Audio.Media.SIZE,
    };
    
    @Override
    protected Integer doInBackground(Uri... params) {
        // The app's private files directory serves both as the parent of the saved file and as the
        // target directory argument to the copy routine.
        String modifiedDirPath = mActivity.getFilesDir().getAbsolutePath();
        Cursor cursor = null;
        long musicSize;
        int result;
        try {
            // Only the first Uri in params is used.
            cursor = mActivity.getContentResolver().query(params[0], PROJECTION, null, null, null);
            // A null cursor or an empty result returns RET_CODE_FAIL before mSavedPath is set, so
            // it stays null.
            if (cursor == null || (cursor != null && !cursor.moveToFirst())) {
                return RET_CODE_FAIL;
            }
            
            // build saved file path
            mSavedPath = modifiedDirPath
                    + File.separator
                    + baseNameOf(cursor.getString(0))
                    + "."
                    + System.currentTimeMillis();
            
            // The millisecond suffix makes repeated picks of the same track land in different
            // files, such as song.mp3 followed by a dot and the current time.
            Log.d(TAG, "music saved path = " + mSavedPath);
            musicSize = cursor.getLong(1);
        } catch (Exception e) {
            Log.w(TAG, "query failed.");
            return RET_CODE_FAIL;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        
        try {
            // The size read from the cursor and the cancel flag held in mOption are both passed to
            // the copy.
            result = FileOperationUtil.copyToPathUsingUri(mActivity, params[0], musicSize,
                    mSavedPath, modifiedDirPath, false, mOption);
        } catch (FileAlreadyExistException e) {
            Log.w(TAG, "Music already exist.");
            // An existing target counts as success, so onComplete still fires with mSavedPath.
            result = 0;
        } catch (NotEnoughSpaceException e) {
            Log.w(TAG, "Not enough space to copy music.");
            result = RET_CODE_NOT_ENOUGH_SPACE;
        } catch (FileNotFoundException e) {
            Log.w(TAG, "Source music file not found.");
            result = RET_CODE_FAIL;
        }
        
        return result;
    }
    
    private static String baseNameOf(String displayName) {
        // Strips any directory part, so "music/a.mp3" becomes "a.mp3"; a null name yields null,
        // which the path concatenation then writes as the text "null".
        return (displayName == null) ? null : new File(displayName).getName();
    }

    @Override
    protected void onPostExecute(Integer result) {
        // Errors from dismiss are logged rather than thrown, so the listener is still called.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            try {
                mProgressDialog.dismiss();
            } catch (Exception e) {
                Log.w(TAG, "error while dismissing progress dialog");
            }
        }

        // Any other value, including the named negative codes and whatever else the copy routine
        // returns, goes to onFailed.
        if (result == 0) {
            mListener.onComplete(mSavedPath);
        } else if (result == -2) {
            // cancelled by the user
            mListener.onCancel();
        } else {
            mListener.onFailed(result);
        }
        super.onPostExecute(result);
    }
}
