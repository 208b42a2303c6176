/*
 * Keeps at most one callback object per listener interface and forwards client events to it.
 * Listeners are stored in a concurrent map keyed by the interface's class name, each wrapped in a
 * SoftReference, and every typed setter and getter goes through setListener and getListener. Each
 * on... method fetches the listener for its interface and, when one is present, passes its
 * arguments through unchanged. When none is registered or the reference has been cleared, the
 * event is dropped silently, so a listener must be registered before an event is fired for that
 * event to be delivered.
 */
package com.lge.cloudhub.client;

import android.net.Uri;

import com.lge.cloudhub.client.iface.ICloudHubClient;
import com.lge.cloudhub.client.iface.ICloudHubClient.OnDownloadRequestedListener;
import com.lge.cloudhub.client.iface.ICloudHubClient.OnFileListener;
import com.lge.cloudhub.client.iface.ICloudHubClient.OnFolderListener;
import com.lge.cloudhub.client.iface.ICloudHubClient.OnRefreshRequestedListener;
import com.lge.cloudhub.client.iface.ICloudHubClient.OnSyncedListener;
import com.lge.cloudhub.client.iface.ICloudHubClient.OnThumbnailListener;
import com.lge.cloudhub.client.iface.ICloudHubClient.OnUploadListener;
import com.lge.cloudhub.iface.CloudHubError;

import java.lang.ref.SoftReference;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class CloudHubClientListener {

	/**
	 * Map from listener interface name to a soft reference of the registered listener; a
	 * SoftReference may be cleared by the garbage collector when memory runs low, so a caller that
	 * wants to keep receiving events must hold its own reference to the listener.
	 */
	private ConcurrentHashMap<String, SoftReference<ICloudHubClient.IListener>> referedListeners = null;

	public CloudHubClientListener() {
		this.referedListeners = new ConcurrentHashMap<String, SoftReference<ICloudHubClient.IListener>>();
	}

	/**
	 * Replaces any listener already stored under the same class, since the key is the class name;
	 * passing null removes the entry instead of storing an empty reference. Nothing here checks
	 * that listener implements clazz, and the typed getters cast whatever they find, so each
	 * listener must be stored under its own interface, as the typed setters below do, or the
	 * matching getter throws ClassCastException.
	 */
	public synchronized void setListener(Class<?> clazz, ICloudHubClient.IListener listener) {
		if(listener != null) {
			this.referedListeners.put(clazz.getName(), new SoftReference<ICloudHubClient.IListener>(listener));
		} else {
			this.referedListeners.remove(clazz.getName());
		}
	}

	/**
	 * Returns null both when nothing was registered for clazz and when the soft reference has
	 * already been cleared, so callers cannot tell the two cases apart.
	 */
	public synchronized ICloudHubClient.IListener getListener(Class<?>clazz) {
		SoftReference<ICloudHubClient.IListener> referedListener = this.referedListeners.get(clazz.getName());
		return referedListener!=null ? referedListener.get():null;
	}

	/**
	 * Each typed setter and getter pair uses the interface class itself as the key, so for example
	 * setOnSyncedListener(null) removes only the sync listener and leaves the others in place.
	 */
	public void setOnSyncedListener(OnSyncedListener listener) {
		setListener(OnSyncedListener.class, listener);
	}

	public OnSyncedListener getOnSyncedListener() {
		return (OnSyncedListener)getListener(OnSyncedListener.class);
	}

	public void setOnRefreshedRequestedListener(OnRefreshRequestedListener listener) {
		setListener(OnRefreshRequestedListener.class, listener);
	}

	public OnRefreshRequestedListener getOnRefreshedRequestedListener() {
		return (OnRefreshRequestedListener)getListener(OnRefreshRequestedListener.class);
	}

	public void setOnDownloadRequestedListener(OnDownloadRequestedListener listener) {
		setListener(OnDownloadRequestedListener.class, listener);
	}

	public OnDownloadRequestedListener getOnDownloadRequestedListener() {
		return (OnDownloadRequestedListener)getListener(OnDownloadRequestedListener.class);
	}

	public void setOnThumbnailListener(OnThumbnailListener listener) {
		setListener(OnThumbnailListener.class, listener);
	}

	public OnThumbnailListener getOnThumbnailListener() {
		return (OnThumbnailListener)getListener(OnThumbnailListener.class);
	}

	public void setOnFolderListener(OnFolderListener listener) {
		setListener(OnFolderListener.class, listener);
	}

	public OnFolderListener getOnFolderListener() {
		return (OnFolderListener)getListener(OnFolderListener.class);
	}

	public void setOnFileListener(OnFileListener listener) {
		setListener(OnFileListener.class, listener);
	}

	public OnFileListener getOnFileListener() {
		return (OnFileListener)getListener(OnFileListener.class);
	}

	public void setOnUploadListener(OnUploadListener listener) {
		setListener(OnUploadListener.class, listener);
	}

	public OnUploadListener getOnUploadListener() {
		return (OnUploadListener)getListener(OnUploadListener.class);
	}

	/**
	 * Sync events (started, updated, completed) all go to the single OnSyncedListener; the content
	 * type and counts in onSyncUpdated are passed through without checks.
	 */
	public void onSyncStarted(long accountId) {
		if(getOnSyncedListener() != null) {
			getOnSyncedListener().onSyncStarted(accountId);
		}
	}

	public void onSyncUpdated(long accountId, int contentType, int insertedCount, int deletedCount) {
		if(getOnSyncedListener() != null) {
			getOnSyncedListener().onSyncUpdated(accountId, contentType, insertedCount, deletedCount);
		}
	}

	public void onSyncCompleted(long accountId, CloudHubError error) {
		if(getOnSyncedListener() != null) {
			getOnSyncedListener().onSyncCompleted(accountId, error);
		}
	}

	/**
	 * The request queue id is passed along untouched, letting the receiver match this result to
	 * the request it issued.
	 */
	public void onRefreshRequested(long accountId, CloudHubError error, boolean result, int requestQueueId) {
		if(getOnRefreshedRequestedListener() != null) {
			getOnRefreshedRequestedListener().onRefreshRequested(accountId, error, result, requestQueueId);
		}
	}

	public void onDownloadRequested(long accountId, CloudHubError error, List<Uri> filePaths, int requestQueueId) {
		if(getOnDownloadRequestedListener() != null) {
			getOnDownloadRequestedListener().onDownloadRequested(accountId, error, filePaths, requestQueueId);
		}
	}

	/**
	 * All three thumbnail events share one OnThumbnailListener, so registering a new one redirects
	 * the requested, received and canceled callbacks together.
	 */
	public void onThumbnailRequested(long accountId, CloudHubError error, List<Uri> filePaths, int requestQueueId) {
		if(getOnThumbnailListener() != null) {
			getOnThumbnailListener().onThumbnailRequested(accountId, error, filePaths, requestQueueId);
		}
	}

	public void onThumbnailReceived(long accountId, CloudHubError error, Uri filePath, String thumbPath, int requestQueueId) {
		if(getOnThumbnailListener() != null) {
			getOnThumbnailListener().onThumbnailReceived(accountId, error, filePath, thumbPath, requestQueueId);
		}
	}

	public void onThumbnailCanceled(long accountId, CloudHubError error, int requestQueueId) {
		if(getOnThumbnailListener() != null) {
			getOnThumbnailListener().onThumbnailCanceled(accountId, error, requestQueueId);
		}
	}

	/**
	 * Folder events go to the OnFolderListener; only onFolderShared carries a list of folders,
	 * while the other folder events carry a single Uri.
	 */
	public void onFolderShared(long accountId, CloudHubError error, List<Uri> remoteFolders, int requestQueueId) {
		if(getOnFolderListener() != null) {
			getOnFolderListener().onFolderShared(accountId, error, remoteFolders, requestQueueId);
		}
	}

	public void onFolderCreated(long accountId, CloudHubError error, Uri remoteFolder, int requestQueueId) {
		if(getOnFolderListener() != null) {
			getOnFolderListener().onFolderCreated(accountId, error, remoteFolder, requestQueueId);
		}
	}

	public void onFolderDeleted(long accountId, CloudHubError error, Uri remoteFolder, int requestQueueId) {
		if(getOnFolderListener() != null) {
			getOnFolderListener().onFolderDeleted(accountId, error, remoteFolder, requestQueueId);
		}
	}

	public void onFolderRenamed(long accountId, CloudHubError error, Uri remoteFolder, int requestQueueId) {
		if(getOnFolderListener() != null) {
			getOnFolderListener().onFolderRenamed(accountId, error, remoteFolder, requestQueueId);
		}
	}

	public void onFolderCopied(long accountId, CloudHubError error, Uri remoteFolder, int requestQueueId) {
		if(getOnFolderListener() != null) {
			getOnFolderListener().onFolderCopied(accountId, error, remoteFolder, requestQueueId);
		}
	}

	public void onFolderMoved(long accountId, CloudHubError error, Uri remoteFolder, int requestQueueId) {
		if(getOnFolderListener() != null) {
			getOnFolderListener().onFolderMoved(accountId, error, remoteFolder, requestQueueId);
		}
	}

	/**
	 * File events go to the OnFileListener; rename carries one Uri while share, delete, copy and
	 * move carry lists.
	 */
	public void onFileShared(long accountId, CloudHubError error, List<Uri> remoteFiles, int requestQueueId) {
		if(getOnFileListener() != null) {
			getOnFileListener().onFileShared(accountId, error, remoteFiles, requestQueueId);
		}
	}

	public void onFileDeleted(long accountId, CloudHubError error, List<Uri> remoteFiles, int requestQueueId) {
		if(getOnFileListener() != null) {
			getOnFileListener().onFileDeleted(accountId, error, remoteFiles, requestQueueId);
		}
	}

	public void onFileRenamed(long accountId, CloudHubError error, Uri remoteFile, int requestQueueId){
		if(getOnFileListener() != null) {
			getOnFileListener().onFileRenamed(accountId, error, remoteFile, requestQueueId);
		}
	}

	public void onFileCopied(long accountId, CloudHubError error, List<Uri> remoteFiles, int requestQueueId) {
		if(getOnFileListener() != null) {
			getOnFileListener().onFileCopied(accountId, error, remoteFiles, requestQueueId);
		}
	}

	public void onFileMoved(long accountId, CloudHubError error, List<Uri> remoteFiles, int requestQueueId) {
		if(getOnFileListener() != null) {
			getOnFileListener().onFileMoved(accountId, error, remoteFiles, requestQueueId);
		}
	}

	/**
	 * Upload start and progress events carry no CloudHubError, unlike the completion and cancel
	 * events below.
	 */
	public void onUploadStarted(long accountId, Uri filePath, int requestQueueId) {
		if(getOnUploadListener() != null) {
			getOnUploadListener().onUploadStarted(accountId, filePath, requestQueueId);
		}
	}

	/**
	 * sentPercent arrives precomputed from the caller and is not derived here from sentSize and
	 * fileSize.
	 */
	public void onUploadUpdated(long accountId, Uri filePath, long sentSize, long fileSize, int sentPercent, int requestQueueId) {
		if(getOnUploadListener() != null) {
			getOnUploadListener().onUploadUpdated(accountId, filePath, sentSize, fileSize, sentPercent, requestQueueId);
		}
	}

	public void onUploadCompleted(long accountId, CloudHubError error, Uri localFiles, Uri remoteFile, int requestQueueId) {
		if(getOnUploadListener() != null) {
			getOnUploadListener().onUploadCompleted(accountId, error, localFiles, remoteFile, requestQueueId);
		}
	}

	public void onUploadCanceled(long accountId, CloudHubError error, Uri localFiles, int requestQueueId) {
		if(getOnUploadListener() != null) {
			getOnUploadListener().onUploadCanceled(accountId, error, localFiles, requestQueueId);
		}
	}

}
