/*
 * Downloads one URL into the download bucket on a ThreadPool worker, then has the media scanner
 * index the file and returns its content Uri. run picks an unused file name, copies the stream
 * while reporting progress and checking cancellation, then connects a MediaScannerConnection and
 * polls every 200 ms until onScanCompleted stores the Uri or the job is cancelled. The scanner
 * callbacks and clear share mCandidate, mConnection and mReturnUri with run. On every exit, clear
 * disconnects the scanner on a separate thread and deletes the file when no Uri was obtained.
 */
package com.lge.gallery.contentmanager;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.lge.gallery.common.Utils;
import com.lge.gallery.data.DownloadUtils;
import com.lge.gallery.data.MediaObject;
import com.lge.gallery.util.ThreadPool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadTask implements ThreadPool.Job<Uri>,
        MediaScannerConnection.MediaScannerConnectionClient {
    private static final String TAG = "DownloadTask";
    private final Context mContext;
    private final String mName;
    private final String mContentUrl;
    private final String mContentType;
    /**
     * The file created by getCandidate; clear deletes it if the scan produced no Uri.
     */
    private File mCandidate = null;
    /**
     * Set by onScanCompleted; null means failure or cancellation, both to run's wait loop and to
     * clear.
     */
    private Uri mReturnUri;
    private MediaScannerConnection mConnection;
    private MediaObject.ProgressListener mProgressListener;

    public DownloadTask(Context context, String name,
            String url, String mime, MediaObject.ProgressListener progress) {
        mContext = context;
        mName = name;
        mContentUrl = url;
        mContentType = mime;

        mProgressListener = progress;
    }

    /**
     * Returns null when no file name can be claimed, the length is unknown, the copy fails or the
     * job is cancelled at any stage; otherwise returns the scanner's Uri.
     */
    @Override
    public Uri run(ThreadPool.JobContext jc) {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        URLConnection connection = null;

        try {
            // The scanner connection is created first, so clear can disconnect it on every exit
            // path.
            mConnection = new MediaScannerConnection(mContext, this);
            Log.i(TAG, "download picasa file (name : " + mName + ", mime : "
                    + mContentType + ")");

            URL url = new URL(mContentUrl);
            connection = url.openConnection();
            // The header lookups use this connection, while the body comes from the separate
            // openStream call below.
            mCandidate = getCandidate(mName, connection);
            if (mCandidate == null) {
                return null;
            }

            inputStream = url.openStream();
            if (jc.isCancelled()) {
                return null;
            }
            outputStream = new FileOutputStream(mCandidate);

            // getContentLength reports -1 when the length is unknown, which aborts; the empty
            // candidate file already exists by then and is deleted by clear.
            long realSize = getRealSize(connection);
            if (realSize < 0) {
                return null;
            }

            dump(jc, inputStream, outputStream, realSize);

            // onScanCompleted does not call notify, so wait(200) acts as a timed poll, rechecking
            // the Uri and cancellation every 200 ms.
            synchronized (this) {
                mConnection.connect();
                while (mReturnUri == null && !jc.isCancelled()) {
                    wait(200);
                }
            }

            // Cancellation during the scan discards the Uri, which also makes clear delete the
            // scanned file.
            if (jc.isCancelled()) {
                mReturnUri = null;
            }

            return mReturnUri;

        } catch (Throwable t) {
            Log.i(TAG, "fail to download: " + mName);
            mReturnUri = null;
        } finally {
            Utils.closeSilently(inputStream);
            Utils.closeSilently(outputStream);
            Utils.disconnectSilently(connection);
            clear();
        }

        return null;
    }

    /**
     * Passing a null MIME type leaves the scanner to work out the type from the file.
     */
    @Override
    public void onMediaScannerConnected() {
        mConnection.scanFile(mCandidate.getAbsolutePath(), null);
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        mReturnUri = uri;
    }

    /**
     * Creates the bucket directory if it is missing and builds the name with the same extension
     * rules as the request manager, falling back to the connection's content type. Every name gets
     * a numeric suffix starting at 1: "photo.jpg" becomes "photo-1.jpg", or "photo-2.jpg" if that
     * exists, and a null name gives "-1.jpg".
     */
    private File getCandidate(String filename, URLConnection connection) {
        if (!DownloadUtils.DOWNLOAD_BUCKET.isDirectory()) {
            if (!DownloadUtils.DOWNLOAD_BUCKET.mkdirs()) {
                return null;
            }
        }

        if (filename == null) {
            filename = "";
        }
        filename = new File(filename).getName();

        // the filename does not have extension (rarely happens), use the type information
        String extension = null;
        String pureFilename = null;
        int lastDot = filename.lastIndexOf(".");
        MimeTypeMap mtm = MimeTypeMap.getSingleton();
        if (lastDot > 0 && lastDot + 1 < filename.length()) {
            extension = filename.substring(lastDot + 1);
            if (mtm.hasExtension(extension.toLowerCase()) == false) {
                pureFilename = filename;
                extension = mtm.getExtensionFromMimeType(mContentType);
            } else {
                pureFilename = filename.substring(0, lastDot);
            }
        } else {
            pureFilename = filename;
            extension = mtm.getExtensionFromMimeType(mContentType);
        }

        if (extension == null || extension.length() <= 0) {
            extension = getExtFromConnection(connection);
        }

        // Find a filename which is not used yet
        File candidate = null;
        String fullName = null;

        if (extension == null) {
            Log.w(TAG, "Fail to download : invalid extension");
            return candidate;
        }

        // createNewFile claims a name atomically, so the first suffix from 1 to 999 that is free
        // wins.
        for (int i = 1; i < 1000; i++) {
            fullName = pureFilename + "-" + i
                    + (extension != null ? "." + extension : "");
            candidate = new File(DownloadUtils.DOWNLOAD_BUCKET, fullName);
            try {
                if (candidate.createNewFile()) {
                    break;
                }
            } catch (IOException e) {
                Log.e(TAG, "fail to create new file: " + candidate.getAbsolutePath(), e);
                return null;
            }
        }

        // The claimed file is made readable and writable for all users, not only the owner.
        if (candidate.exists() && candidate.isFile()) {
            candidate.setReadable(true, false);
            candidate.setWritable(true, false);
            return candidate;
        }

        return null;
    }

    /**
     * Copies in 4 KB chunks and reports bytes written against totalSize after each chunk. A read
     * of 0 bytes ends the copy, as end of stream does, and cancellation is checked before each
     * write and surfaces as InterruptedException.
     */
    private void dump(ThreadPool.JobContext jc, InputStream is, OutputStream os,
            long totalSize) throws IOException, InterruptedException {

        int rc;
        long written;
        byte[] buffer = new byte[4096];

        rc = is.read(buffer, 0, buffer.length);
        written = 0;
        MediaObject.ProgressListener listener = mProgressListener;

        while (rc > 0) {
            if (jc.isCancelled()) {
                throw new InterruptedException();
            }
            os.write(buffer, 0, rc);
            written += rc;
            rc = is.read(buffer, 0, buffer.length);
            if (listener != null) {
                listener.onProgress(written, totalSize);
            }
        }
    }

    /**
     * Runs on a new thread so run can return without waiting for the disconnect or the delete;
     * mReturnUri is read when that thread runs.
     */
    private void clear() {
        new Thread() {
            @Override
            public void run() {
                try {
                    if (mConnection != null) {
                        mConnection.disconnect();
                    }
                    // if downloading failed, delete partial download always
                    if (mReturnUri == null && mCandidate != null) {
                        String name = mCandidate.getName(); // for logging purpose
                        mCandidate.delete();
                        Log.i(TAG, "delete temp file: " + name);
                    }
                } catch (Throwable ignore) {
                    Log.e(TAG, "fail to finish download");
                }
            }
        }.start();
    }

    /**
     * Maps the Content-Type header to an extension; any failure is logged and returns null.
     */
    private String getExtFromConnection(URLConnection connection) {
        String type = null;

        try {
            MimeTypeMap mtm = MimeTypeMap.getSingleton();
            String mimeType = connection.getContentType();
            Log.i(TAG, "get mimetype from Url : " + mimeType);
            type = mtm.getExtensionFromMimeType(mimeType);
        } catch (Throwable e) {
            Log.w(TAG, "fail to get ext from Url : " + e.toString());
        }
        return type;
    }

    /**
     * Returns the content length, or -1 when it is unknown or cannot be read.
     */
    private long getRealSize(URLConnection connection) {
        long type = -1;

        try {
            type = connection.getContentLength();
            Log.i(TAG, "get size from Url : " + type);
        } catch (Throwable e) {
            Log.w(TAG, "fail to get size from Url : " + e.toString());
        }
        return type;
    }
}
