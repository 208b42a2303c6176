/*
 * Turns the cloud client's callback-based delete and share-link requests into blocking calls.
 * doAsyncJob resolves the client for the account, resets the shared mErrorCode and mIsDone state,
 * registers this object as the file listener and sends the request; waitUntilDone then polls until
 * onFileDeleted or onFileShared sets mIsDone. Those callbacks record the error code, and
 * onFileShared also keeps the returned links, which getAsyncUrl hands back. A finished job with a
 * non-zero code ends in a CloudException carrying the message for that code. The other listener
 * callbacks do nothing.
 */
package com.lge.gallery.webalbum.common;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.lge.cloudhub.client.iface.ICloudHubClient;
import com.lge.cloudhub.iface.CloudHubError;

import java.util.List;

public class CloudHubAsyncWorker implements ICloudHubClient.OnFileListener {
	private static final int CLOUDHUB_ASYNCWORK_CHECK_PERIOD = 500;
	private static final int CLOUDHUB_ASYNCWORK_TIMEOUT  = 50000;
	private static final String TAG = "CloudHubAsyncWorker";
	private enum Command { DELETE, SHARELINK };
	/**
	 * Reset to 1 before each job and overwritten only when a callback carries a non-null error, so
	 * success requires an error object whose code is 0.
	 */
	private int mErrorCode = 1;
	/**
	 * Set by the listener callback and read by the polling loop in waitUntilDone.
	 */
	private boolean mIsDone = false;
	private List<Uri> mShareLinks;

	@Override
	public void onFileDeleted( long accountId, CloudHubError error,
	                           List<Uri> deletedFiles, int requestCode) {
		if ( deletedFiles != null && deletedFiles.size() > 0) {
			Log.i(TAG, "File delete done. "
					+ "(errorcode-" + mErrorCode + " / accountId-" + accountId + " / uri-" + deletedFiles.get(0).toString());
		}
		if ( null != error) {
			mErrorCode = error.getCode();
		}
		mIsDone = true;
	}

	@Override
	public void onFileShared( long accountId, CloudHubError error,
	                          List<Uri> shareLinks, int requestCode) {
		if ( shareLinks != null && shareLinks.size() > 0) {
			// Stored only when at least one link came back; getAsyncUrl returns this field after
			// the wait.
			mShareLinks = shareLinks;
			Log.i(TAG, "Get sharelink done. "
					+ "(errorcode-" + mErrorCode + " / accountId-" + accountId + " / uri-" + shareLinks.get(0).toString());
		}
		if ( null != error) {
			mErrorCode = error.getCode();
		}
		mIsDone = true;
	}
	
	@Override
	public void onFileRenamed( long accountId, CloudHubError error,
	                           Uri renamedFile, int requestCode) {
		
	}
	
	@Override
	public void onFileCopied( long accountId, CloudHubError error,
	                          List<Uri> createdFiles, int requestCode) {
		
	}
	
	@Override
	public void onFileMoved( long accountId, CloudHubError error,
	                         List<Uri> createdFiles, int requestCode) {
		
	}
	
	/**
	 * Checks every 500 ms until done or until the 50000 ms budget runs out, which allows 50000 /
	 * 500 = 100 checks; if the budget runs out first, the method returns without throwing.
	 */
	private void waitUntilDone(Context ctx) throws CloudException {
		int timeout = CLOUDHUB_ASYNCWORK_TIMEOUT;
		while ( true) {
			try {
				Thread.sleep(CLOUDHUB_ASYNCWORK_CHECK_PERIOD);
			}
			catch ( InterruptedException id) { }
			
			timeout -= CLOUDHUB_ASYNCWORK_CHECK_PERIOD;
			if ( timeout <= 0 || mIsDone) break;
		}

		if ( mIsDone) {
			if ( mErrorCode != 0) {
				showFailDialog(ctx, mErrorCode);
			}
		}
	}

	/**
	 * Despite the name, it shows nothing: it maps the code to a message through CloudUtil and
	 * throws, so the failure reaches the caller of doAsyncDelete or getAsyncUrl.
	 */
	private void showFailDialog(Context ctx, int err) throws CloudException {
		String msg = CloudUtil.getErrorMessage(err);
		throw new CloudException(msg);
	}

	public void doAsyncDelete(Context ctx, long accountId, List<Uri> uris) throws CloudException {
		doAsyncJob(ctx, accountId, uris, Command.DELETE);
	}

	public List<Uri> getAsyncUrl(Context ctx, long accountId, List<Uri> uris) throws CloudException {
		doAsyncJob(ctx, accountId, uris, Command.SHARELINK);
		return mShareLinks;
	}
	
	private void doAsyncJob(Context ctx, long accountId, List<Uri> uris, Command cmd) throws CloudException {
		ICloudHubClient client = CloudHubHelper.getCloudHubClient(ctx, accountId);
		// No client for this account id means no request is sent and no exception is thrown.
		if ( null == client) return;

		mErrorCode = 1;
		mIsDone = false;

		// The listener must be registered before the request so that the completion callback
		// reaches this instance.
		client.setOnFileListener(this);
		if ( cmd == Command.DELETE) {
			client.deleteFile(uris, 0);
		} else if ( cmd == Command.SHARELINK) {
			client.shareFile(uris, 0);
		}

		waitUntilDone(ctx);
	}
}
