/*
 * Queues media items with the platform DownloadManager so they are saved into the public Downloads
 * directory. The two static entry points build an instance and register it with the file adapter.
 * startSingleRequest then downloads one item through excute; startMultipleRequest sets a
 * SelectionManager so that execute downloads the current selection. Both paths hand a list of
 * Paths to an inner AsyncTask, which resolves them through the DataManager off the UI thread and
 * expands a lone selected MediaSet into all of its items. Each target file name is rebuilt from
 * the item name plus an extension taken from the name, the MIME type or the URL's reported content
 * type, and a toast announces the count after the first request is enqueued.
 */
package com.lge.gallery.contentmanager;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.lge.gallery.R;
import com.lge.gallery.appinterface.GalleryActivity;
import com.lge.gallery.common.Utils;
import com.lge.gallery.data.DataManager;
import com.lge.gallery.data.MediaItem;
import com.lge.gallery.data.MediaObject;
import com.lge.gallery.data.MediaSet;
import com.lge.gallery.data.Path;
import com.lge.gallery.ui.SelectionManager;

import java.io.File;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class DownloadRequestManager extends FileManagerBase {

    private static final String TAG = "DownloadRequestManager";

    /**
     * Shared MIME map used both to check whether a name's extension is known and to turn MIME
     * types into extensions.
     */
    private static final MimeTypeMap MIME_TYPE_MAP = MimeTypeMap.getSingleton();

    // This table stores the priority when extracting extension from mime type

    private static final String[][] EXTENSION_TABLE = {
            {
                "video/mpeg4", "mp4"
            },
    };

    /**
     * The most recently started task, kept so forceCancel can cancel it; each call to execute or
     * excute replaces it.
     */
    private DownloadTask mTask = null;
    /**
     * Null unless setSelectionManager was called, in which case execute does nothing and returns
     * false.
     */
    private SelectionManager mSelectionManager = null;
    /**
     * Used by the background task to resolve each Path into a MediaItem or MediaSet.
     */
    private DataManager mDataManager = null;

    /**
     * The item's Path is wrapped in a one-element list, so a single download takes the same
     * background path as a selection.
     */
    public static void startSingleRequest(GalleryActivity activity,
            FileManagerServerAdapter fileAdapter, MediaItem item) {
        DataManager manager = activity.getDataManager();
        DownloadRequestManager dr = new DownloadRequestManager((Activity) activity, new UiStateAdapter(
                activity.getGLRoot()), new DataStateAdapter(
                activity.getDataManager()), manager);
        fileAdapter.addFileOperation(dr);
        dr.excute(item);
    }

    /**
     * The selection manager has to be set before doOperation, because execute reads the selection
     * when it runs; the null arguments are fine since execute ignores them.
     */
    public static void startMultipleRequest(GalleryActivity activity,
            FileManagerServerAdapter fileAdapter, SelectionManager selectionManager) {
        DataManager manager = activity.getDataManager();
        DownloadRequestManager dr = new DownloadRequestManager((Activity) activity, new UiStateAdapter(
                activity.getGLRoot()), new DataStateAdapter(
                activity.getDataManager()), manager);
        dr.setSelectionManager(selectionManager);
        fileAdapter.addFileOperation(dr);
        dr.doOperation((Uri) null, null, null, false);
    }

    public void setSelectionManager(SelectionManager manager) {
        mSelectionManager = manager;
    }

    /**
     * The completion listener is a no-op, so results surface only through the toast and the log.
     */
    public DownloadRequestManager(Activity activity, UiStateAdapter uiAdapter,
            DataStateAdapter dataAdapter, DataManager dataManager) {
        super(activity, uiAdapter, dataAdapter, new FileOperationCompleteListener() {

            // has no concern with this listener
            public void FileOperationCompleted(boolean isChanged, int errorCode, int stopIndex) {
            }
        });
        mDataManager = dataManager;
    }

    /**
     * Ignores all of its arguments and downloads whatever is selected at call time; returns true
     * once a task is started, false when there is no selection manager or the selection is empty.
     */
    @Override
    protected boolean execute(Uri[] contentUri, String[] filePath, String dest, boolean isAlbumSet) {
        boolean bResult = false;

        if (mSelectionManager != null) {
            ArrayList<Path> list = mSelectionManager.getSelected(false);

            if (list.size() > 0) {
                mTask = new DownloadTask();
                mTask.execute(list);

                bResult = true;
            }
        }

        return bResult;
    }

    /**
     * Returns false only for a null item; otherwise it returns true as soon as the task is
     * started, before any request is enqueued.
     */
    public boolean excute(MediaItem mediaItem) {
        boolean bResult = false;

        if (mediaItem != null) {
            mTask = new DownloadTask();
            ArrayList<Path> list = new ArrayList<Path>(1);
            list.add(mediaItem.getPath());
            mTask.execute(list);
            bResult = true;
        }

        return bResult;
    }

    /**
     * Nothing is rolled back, because the files are written by the system DownloadManager, not by
     * this class; always reports success.
     */
    @Override
    protected boolean rollBackSilently(String[] undoFiles, String[] backupFile) {

        return true;
    }

    /**
     * cancel(true) stops the background task, but requests it already passed to enqueue are not
     * removed here.
     */
    @Override
    public void forceCancel() {
        super.forceCancel();
        Log.e(TAG, "Job cancelled.");

        if (mTask != null) {
            mTask.cancel(true);
        }
    }

    /**
     * Receives a single list as the first vararg; the Boolean result goes to an empty
     * onPostExecute.
     */
    private class DownloadTask extends AsyncTask<ArrayList<Path>, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(ArrayList<Path>... arg0) {
            boolean bResult = false;
            DataManager dataManager = mDataManager;
            // A missing list or DataManager ends the task with false before any lookup.
            if (arg0 == null || arg0.length <= 0 || dataManager == null) {
                return bResult;
            }

            ArrayList<Path> list = arg0[0];
            int count = list.size();
            if (count <= 0) {
                return bResult;
            }

            MediaObject mediaObject = null;

            // A single path that resolves to a MediaSet is treated as an album and every item in
            // it is downloaded; true is returned whatever requestDownload reports.
            if (count == 1) {
                Path firstPath = list.get(0);
                mediaObject = mDataManager.getMediaObjectWrapper(firstPath);

                if (mediaObject != null && mediaObject instanceof MediaSet) {
                    MediaSet mediaSet = (MediaSet) mediaObject;
                    bResult = requestDownload(mediaSet);
                    return true;
                }
            }

            // Every other case treats each path as a single media item; true is returned whatever
            // requestDownload reports.
            requestDownload(list);
            bResult = true;

            return bResult;
        }

        /**
         * Each resolved object is cast to MediaItem. Any exception, including a failed cast, ends
         * the loop and is logged, while requests already enqueued stay queued.
         */
        private boolean requestDownload(ArrayList<Path> list) {
            boolean bResult = false;
            try {
                DownloadManager dlManager = (DownloadManager) mActivity
                        .getSystemService(Context.DOWNLOAD_SERVICE);

                String dirType = null;
                boolean bFirstRequest = true;
                for (Path path : list) {
                    MediaItem item = (MediaItem) mDataManager.getMediaObjectWrapper(path);
                    if (item == null) {
                        continue;
                    }
                    // The directory type is taken once, from the first item that resolves, and
                    // reused for the rest.
                    if (dirType == null) {
                        dirType = getDirType(item.getSourceType());
                    }
                    DownloadManager.Request request = createDownloadRequest(item, dirType);
                    if (request == null) {
                        continue;
                    }

                    dlManager.enqueue(request);

                    // The toast appears once, after the first successful enqueue, and shows
                    // list.size() rather than the number enqueued: 5 paths with one unresolved
                    // still show 5.
                    if (bFirstRequest) {
                        bFirstRequest = false;
                        showToast(R.string.sp_download_contents_NORMAL, list.size());
                    }

                }
                bResult = true;
                Log.w(TAG, "download request done");
            } catch (Throwable e) {
                Log.w(TAG, "fail to download request", e);
            }

            return bResult;
        }

        /**
         * Fetches the album's items in one call, from index 0 for the set's total count, and picks
         * the directory from the set's source type.
         */
        private boolean requestDownload(MediaSet mediaSet) {
            boolean bResult = false;
            try {
                DownloadManager dlManager = (DownloadManager) mActivity
                        .getSystemService(Context.DOWNLOAD_SERVICE);

                int itemCnt = mediaSet.getTotalMediaItemCount();
                ArrayList<MediaItem> list = mediaSet.getMediaItem(0, itemCnt);
                String dirType = getDirType(mediaSet.getSourceType());

                boolean bFirstRequest = true;
                for (MediaItem item : list) {
                    DownloadManager.Request request = createDownloadRequest(item, dirType);
                    if (request == null) {
                        continue;
                    }

                    dlManager.enqueue(request);

                    if (bFirstRequest) {
                        bFirstRequest = false;
                        // Here the count shown is the number of items fetched from the album.
                        showToast(R.string.sp_download_contents_NORMAL, list.size());
                    }
                }

                bResult = true;
                Log.w(TAG, "download request done");
            } catch (Throwable e) {
                Log.w(TAG, "fail to download request", e);
            }

            return bResult;
        }

        @Override
        protected void onPostExecute(Boolean result) {
        }

        @Override
        protected void onCancelled(Boolean result) {
            super.onCancelled(result);
        }

        /**
         * Returns null when the item, its URL, its name or the computed file name is missing, and
         * the callers skip that item. Otherwise the request saves to dirType under the computed
         * name, allows media scanning and keeps its notification visible after completion.
         */
        private DownloadManager.Request createDownloadRequest(MediaItem item,
                String dirType) {
            DownloadManager.Request request = null;

            if (item == null) {
                return request;
            }

            Uri url = item.getUrl();
            String plainFilename = item.getName();
            String fileFullFilename = getFilename(item);

            if (url != null && plainFilename != null && fileFullFilename != null) {
                request = new DownloadManager.Request(url);
                // The description is set to an empty string.
                request.setDescription("");
                request.allowScanningByMediaScanner();
                request.setDestinationInExternalPublicDir(dirType, fileFullFilename);
                request.setNotificationVisibility(
                        DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            } else {
                Log.w(TAG, "fail to create download request : name = " + plainFilename);
            }

            return request;
        }

        /**
         * sourceType is not consulted; every download goes to the public Downloads directory.
         */
        private String getDirType(int sourceType) {
            String dirType = null;

            dirType = Environment.DIRECTORY_DOWNLOADS;

            return dirType;
        }

        /**
         * Strips any directory part from the name. An extension known to the MIME map is kept;
         * otherwise the whole name is kept and an extension from the MIME type is appended, so
         * "clip" with video/mpeg4 becomes "clip.mp4" through EXTENSION_TABLE. Returns null when
         * the name is null or no extension can be found.
         */
        private String getFilename(MediaItem item) {
            String fileFullFilename = null;
            String plainFilename = item.getName();
            String mimeType = item.getMimeType();

            if (plainFilename != null) {
                plainFilename = new File(plainFilename).getName();

                String pureFilename = null, extension = null;
                int lastDot = plainFilename.lastIndexOf(".");
                // lastDot > 0 rejects names starting with a dot, such as ".hidden", and the second
                // test rejects a trailing dot, as in "name.", so both fall to the MIME type.
                if (lastDot > 0 && lastDot + 1 < plainFilename.length()) {
                    extension = plainFilename.substring(lastDot + 1);

                    // The lookup lowercases the extension, so "JPG" counts as known if "jpg" does,
                    // while the name itself keeps its original case.
                    if (MIME_TYPE_MAP.hasExtension(extension.toLowerCase()) == false) {
                        pureFilename = plainFilename;
                        extension = getExtensionFromMimeType(mimeType);
                    } else {
                        pureFilename = plainFilename.substring(0, lastDot);
                    }

                } else {
                    pureFilename = plainFilename;
                    extension = getExtensionFromMimeType(mimeType);
                }

                // if it can not get extension from name or mimetype
                if (extension == null || extension.length() <= 0) {
                    // Last resort: opens a connection to the item's URL on this background thread
                    // and uses the reported content type.
                    extension = getExtFromUrl(item.getUrl().toString());
                }

                // pureFilename is always set by this point, so a missing extension is the only way
                // to fail.
                if (pureFilename != null && extension != null) {
                    fileFullFilename = pureFilename + "." + extension;
                } else {
                    Log.w(TAG, "Fail to download : invalid filename(" + pureFilename
                            + ") or extension(" + extension + ")");
                }
            }

            return fileFullFilename;
        }

        /**
         * Returns the extension the MIME map gives for the connection's Content-Type header; any
         * failure is logged and yields null, and the connection is disconnected in every case.
         */
        private String getExtFromUrl(String urlString) {
            String type = null;
            URLConnection connection = null;
            try {
                MimeTypeMap mtm = MimeTypeMap.getSingleton();
                URL url = new URL(urlString);
                connection = url.openConnection();
                String mimeType = connection.getContentType();
                Log.i(TAG, "get mimetype from Url : " + mimeType);
                type = mtm.getExtensionFromMimeType(mimeType);
            } catch (Throwable e) {
                Log.w(TAG, "fail to get ext from Url : " + e.toString());
            } finally {
                Utils.disconnectSilently(connection);
            }
            return type;
        }
    }

    /**
     * The match is case-insensitive, so "VIDEO/MPEG4" also yields "mp4"; only two-element entries
     * are considered.
     */
    private static String getExtensionFromMimeType(String mimeType) {
        // entries in the table take precedence over the system mapping
        for (String[] entry : EXTENSION_TABLE) {
            if (entry.length == 2 && entry[0].equalsIgnoreCase(mimeType)) {
                return entry[1];
            }
        }
        // otherwise use default method.
        return MIME_TYPE_MAP.getExtensionFromMimeType(mimeType);
    }

    /**
     * Posts to the UI thread because the download methods call it from the AsyncTask's background
     * thread; the string resource is formatted with the count.
     */
    public void showToast(final int stringId, final int count) {
        final Activity activity = mActivity;
        activity.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(activity, activity.getString(stringId, count), Toast.LENGTH_SHORT)
                        .show();
            }
        });
    }
}
