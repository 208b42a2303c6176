/*
 * Declares the contract of a cloud hub client for one account: request methods that return
 * nothing, and listener interfaces through which their outcomes arrive. A caller sets listeners
 * for the replies it wants, issues requests with its own request code, and matches replies by the
 * requestQueueId that most callbacks carry. Callbacks carry the account id and, for most, a
 * CloudHubError. Apart from the account and provider info, getContentUrls is the only call that
 * returns its result directly, as a URLs holder.
 */
package com.lge.cloudhub.client.iface;

import android.net.Uri;

import com.lge.cloudhub.helper.AccountInfo;
import com.lge.cloudhub.helper.ProviderInfo;
import com.lge.cloudhub.iface.CloudHubError;

import java.util.List;

/**
 * A client of the cloud hub service for one account: it sends requests (refresh, download,
 * thumbnails, folder and file operations, upload) and reports their replies to the listeners
 * set on it. Each request carries a request code that its reply brings back.
 */
public abstract class ICloudHubClient {

    /** Base of the listeners a client reports to. */
    public interface IListener {
    }

    /**
     * Sync callbacks carry no requestQueueId, so they belong to the account rather than to one
     * request; onSyncUpdated gives inserted and deleted counts per content type, and only
     * onSyncCompleted reports an error.
     */
    public interface OnSyncedListener extends IListener {
        public void onSyncStarted(long accountId);

        public void onSyncUpdated(long accountId, int contentType, int insertedCount,
                int deletedCount);

        public void onSyncCompleted(long accountId, CloudHubError error);
    }

    public interface OnRefreshRequestedListener extends IListener {
        public void onRefreshRequested(long accountId, CloudHubError error, boolean result,
                int requestQueueId);
    }

    public interface OnDownloadRequestedListener extends IListener {
        public void onDownloadRequested(long accountId, CloudHubError error, List<Uri> filePaths,
                int requestQueueId);
    }

    /**
     * Pairs with requestedThumbnail and cancelThumbnail: onThumbnailRequested reports a whole
     * list, onThumbnailReceived one Uri at a time with its thumbPath, and onThumbnailCanceled
     * carries only the error and requestQueueId.
     */
    public interface OnThumbnailListener extends IListener {
        public void onThumbnailRequested(long accountId, CloudHubError error,
                List<Uri> filePaths, int requestQueueId);

        public void onThumbnailReceived(long accountId, CloudHubError error, Uri filePath,
                String thumbPath, int requestQueueId);

        public void onThumbnailCanceled(long accountId, CloudHubError error, int requestQueueId);
    }

    /**
     * Each callback answers the folder method of the same verb; only sharing works on a list,
     * matching shareFolder, while the others report a single folder Uri.
     */
    public interface OnFolderListener extends IListener {
        public void onFolderShared(long accountId, CloudHubError error, List<Uri> remoteFolders,
                int requestQueueId);

        public void onFolderCreated(long accountId, CloudHubError error, Uri remoteFolder,
                int requestQueueId);

        public void onFolderDeleted(long accountId, CloudHubError error, Uri remoteFolder,
                int requestQueueId);

        public void onFolderRenamed(long accountId, CloudHubError error, Uri remoteFolder,
                int requestQueueId);

        public void onFolderCopied(long accountId, CloudHubError error, Uri remoteFolder,
                int requestQueueId);

        public void onFolderMoved(long accountId, CloudHubError error, Uri remoteFolder,
                int requestQueueId);
    }

    /**
     * Each callback answers the file method of the same verb; renameFile is the only one taking a
     * single Uri, so onFileRenamed is the only callback with one remoteFile rather than a list.
     */
    public interface OnFileListener extends IListener {
        public void onFileShared(long accountId, CloudHubError error, List<Uri> remoteFiles,
                int requestQueueId);

        public void onFileDeleted(long accountId, CloudHubError error, List<Uri> remoteFiles,
                int requestQueueId);

        public void onFileRenamed(long accountId, CloudHubError error, Uri remoteFile,
                int requestQueueId);

        public void onFileCopied(long accountId, CloudHubError error, List<Uri> remoteFiles,
                int requestQueueId);

        public void onFileMoved(long accountId, CloudHubError error, List<Uri> remoteFiles,
                int requestQueueId);
    }

    /**
     * Answers startUpload and cancelUpload; onUploadUpdated gives progress as sentSize of fileSize
     * and as sentPercent, and only completion and cancellation carry an error.
     */
    public interface OnUploadListener extends IListener {
        public void onUploadStarted(long accountId, Uri filePath, int requestQueueId);

        public void onUploadUpdated(long accountId, Uri filePath, long sentSize, long fileSize,
                int sentPercent, int requestQueueId);

        public void onUploadCompleted(long accountId, CloudHubError error, Uri localFiles,
                Uri remoteFile, int requestQueueId);

        public void onUploadCanceled(long accountId, CloudHubError error, Uri localFiles,
                int requestQueueId);
    }

    /**
     * Where a cloud content can be read: its URLs, whether it is already downloaded and whether
     * the provider streams.
     */
    public static class URLs {
        /**
         * The class sets no defaults, so each string stays null and each flag false until
         * something fills it in.
         */
        public String thumbnail;
        public String streaming;
        public String download;
        public String caption;
        public boolean downloaded;
        public boolean streamingFeature;
    }

    /** Tells the service this client is done, and stops receiving its replies. */
    public abstract void finish();

    public abstract AccountInfo getAccountInfo();

    public abstract ProviderInfo getProviderInfo();

    /** Asks the service for the content's current URLs (waits for its reply a short while). */
    public abstract URLs getContentUrls(Uri content);

    public abstract void setOnSyncedListener(OnSyncedListener listener);

    public abstract void setOnRefreshedRequestedListener(OnRefreshRequestedListener listener);

    public abstract void setOnDownloadRequestedListener(OnDownloadRequestedListener listener);

    public abstract void setOnThumbnailListener(OnThumbnailListener listener);

    public abstract void setOnFolderListener(OnFolderListener listener);

    public abstract void setOnFileListener(OnFileListener listener);

    public abstract void setOnUploadListener(OnUploadListener listener);

    /**
     * Like the other request methods it returns nothing; its outcome comes only through
     * OnRefreshRequestedListener.
     */
    public abstract void requestRefresh(int contentType, int requestCode);

    public abstract void requestDownload(List<Uri> contents, int requestCode);

    public abstract void requestedThumbnail(List<Uri> contents, int kind, int requestCode);

    public abstract void cancelThumbnail(int requestCode);

    public abstract void shareFolder(List<Uri> folders, int requestCode);

    public abstract void createFolder(Uri parentFolder, String folderName, int requestCode);

    public abstract void deleteFolder(Uri folder, int requestCode);

    public abstract void renameFolder(Uri folder, String folderName, int requestCode);

    public abstract void copyFolder(Uri folder, Uri destinFolder, int requestCode);

    public abstract void moveFolder(Uri folder, Uri destinFolder, int requestCode);

    public abstract void shareFile(List<Uri> files, int requestCode);

    public abstract void deleteFile(List<Uri> files, int requestCode);

    public abstract void renameFile(Uri file, String fileName, int requestCode);

    public abstract void copyFile(List<Uri> files, Uri destinFolder, int requestCode);

    public abstract void moveFile(List<Uri> files, Uri destinFolder, int requestCode);

    /**
     * Progress and the end of the upload come through OnUploadListener; cancelUpload names the
     * upload by its local file.
     */
    public abstract void startUpload(Uri localFile, Uri destinFolder, int requestCode);

    public abstract void cancelUpload(Uri localFile, int requestCode);
}
