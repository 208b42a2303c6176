/*
 * Bridges an app to a cloud service through broadcasts. Each request method packs a command, the
 * account id, the package name, a request code and its arguments into an intent and sends it
 * through the application context. Replies arrive as "com.lge.cloudhub.action.RESPONSE"
 * broadcasts. A receiver registered in the constructor on the factory's shared handler filters
 * them by account and package and routes each command to the matching callback on a
 * CloudHubClientListener holder. getContentUrls is the one blocking call: it waits up to three
 * seconds for a reply and then reads the URLs from the content provider.
 */
package com.lge.cloudhub.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.lge.cloudhub.client.iface.ICloudHubClient;
import com.lge.cloudhub.helper.AccountInfo;
import com.lge.cloudhub.helper.Feature;
import com.lge.cloudhub.helper.Framework;
import com.lge.cloudhub.helper.ProviderInfo;
import com.lge.cloudhub.iface.CloudHubCommand;
import com.lge.cloudhub.iface.CloudHubCommand.Command;
import com.lge.cloudhub.iface.CloudHubError;
import com.lge.cloudhub.iface.CloudHubMediaStore;
import com.lge.cloudhub.log.Logger;
import com.lge.cloudhub.util.AppUtil;
import com.lge.cloudhub.util.FileUtil;
import com.lge.cloudhub.util.StopWatch;
import com.lge.cloudhub.util.StringUtil;
import com.lge.cloudhub.util.ThreadUtil;

import java.lang.ref.WeakReference;
import java.util.List;

public class CloudHubClient extends ICloudHubClient {

    /**
     * Account this client is bound to; its id is stamped on every outgoing request and compared
     * with every incoming reply.
     */
    private AccountInfo          accountInfo     = null;
    private ProviderInfo         providerInfo    = null;
    /**
     * Holder for the callbacks set through the setOn... methods; responseCommand dispatches every
     * matched reply into it.
     */
    private CloudHubClientListener listeners     = null;
    /**
     * The application context is held weakly, so every use reads it again and logs or skips when
     * it has been cleared.
     */
    private WeakReference<Context> referedContext  = null;
    /**
     * Long-lived receiver for all replies, created in the constructor and released in finish; it
     * is null after finish or when no context was available at registration.
     */
    private BroadcastReceiver      commandReceiver = null;
    
    /**
     * Logging is set up first, and only then is a null context or an account rejected by
     * AccountInfo.isValid refused by throwing; the factory catches that and hands out a null
     * client.
     */
    public CloudHubClient(final Context context, final long accountId) throws Exception {
        int logLevel = Framework.getLogLevel(context);
        Logger.W("Log Level: %d", Logger.setLogLevel(logLevel));
        String tag = "CloudHub Client";
        Logger.W("Tag Name: %s", Logger.setTagName(tag));
        int version = Framework.getClientVersionCode(context);
        Logger.W("Client Version: %d", version);
        if(context == null) {
            throw new Exception("Invalid context");
        }
        if(AccountInfo.isValid(context, accountId) == false) {
            throw new Exception("Invalid account");
        }
        this.accountInfo = AccountInfo.get(context, accountId);
        this.providerInfo = accountInfo.getProviderInfo();
        this.listeners = new CloudHubClientListener();
        // Keeping the application context rather than the caller's context avoids tying the client
        // to a shorter-lived component.
        this.referedContext = new WeakReference<Context>(context.getApplicationContext());
        // This must run after referedContext is set, since registerCommandReceiver reads it and
        // would otherwise log an invalid context and return null.
        this.commandReceiver = registerCommandReceiver();
        accountInfo.debug();
        providerInfo.debug();
    }
    
    /**
     * Tells the service this package is done with the account, using request code 0, then drops
     * the reply receiver so no later reply reaches the listeners; a second call finds a null
     * receiver and does nothing more.
     */
    @Override
    public void finish() {
        final Context context = referedContext.get();
        
        if(context != null) {
            final Intent intent = CloudHubCommand.Command.FINISH.request(
                    accountInfo.getAccountId(), context.getPackageName(), 0);
            context.sendBroadcast(intent);
        }
        unregisterCommandReceiver(commandReceiver);
        commandReceiver = null;
    }

    @Override
    public AccountInfo getAccountInfo() {
        return accountInfo;
    }

    @Override
    public ProviderInfo getProviderInfo() {
        return providerInfo;
    }

    /**
     * Blocks the calling thread for up to 3000 ms waiting for the service's CONTENT_URL reply,
     * then queries the given URI whether or not the reply came. Returns an empty URLs when the
     * context is gone; any URL whose column is missing or unreadable stays null.
     */
    @Override
    public URLs getContentUrls(final Uri content) {
        Logger.D("getContentUrls (content=%s)", content);
        
        StopWatch sw = StopWatch.start();
        final Thread requestThread = Thread.currentThread();
        // The request code is the current time in milliseconds truncated to 32 bits, so two calls
        // in the same millisecond share a code.
        final int myRequestCode = (int) System.currentTimeMillis();
        
        // Register a reply receiver
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                final long accountId = CloudHubCommand.getLong(intent, "account.id");
                final String packageName = CloudHubCommand.getString(intent, "package.name");
                final int requestCode = CloudHubCommand.getInt(intent, "request.code");
                final String request = CloudHubCommand.getString(intent, "command");
                final Command command = Command.get(request);
    
                if((accountInfo.getAccountId() == accountId)
                && ((referedContext.get() == null) || referedContext.get().getPackageName().equals(packageName))
                && (Command.CONTENT_URL.equals(command))
                && (myRequestCode == requestCode)) {
                    ThreadUtil.notify(requestThread);
                }
            }
        };
        
        URLs urls = null;
        
        if (referedContext.get() == null) {
        	Logger.E("Invalid context");
        	urls = new URLs();
        } else {
            // Uses the factory's shared handler when one exists; otherwise a private scheduler is
            // made just for this call.
            Handler scheduler = CloudHubClientFactory.getScheduler();
            if(scheduler == null) {
                scheduler = ThreadUtil.createScheduler("URL Scheduler");
            }
            IntentFilter intentFilter = new IntentFilter("com.lge.cloudhub.action.RESPONSE");
            // The receiver is registered before the request is sent so that a quick reply cannot
            // arrive unheard.
            referedContext.get().registerReceiver(receiver, intentFilter, null, scheduler);

            // Request to update the content urls
            final Intent request = CloudHubCommand.Command.CONTENT_URL.request(
                    accountInfo.getAccountId(), referedContext.get().getPackageName(), myRequestCode, content);
            referedContext.get().sendBroadcast(request);

            // Wait 3 secs
            ThreadUtil.wait(requestThread, 3000);
            // Reached after a reply or after the 3000 ms wait runs out; in both cases the provider
            // is queried, so a timeout yields whatever values it already holds.
            referedContext.get().unregisterReceiver(receiver);
            // The factory is asked again, and the local scheduler is destroyed only if the factory
            // still reports none.
            if(CloudHubClientFactory.getScheduler() == null) {
                ThreadUtil.destoryScheduler(scheduler);
            }
            // Get the content urls from the content provider
            String[] urlArray = new String[6];
            // urlArray slots follow the query columns by index: 0 media_type, 1 local_path, 2
            // data, 3 thumbnail_url, 4 download_url, 5 caption_url. Unfilled slots stay null.
            Cursor cursor = null;
            try {
                // A null URI becomes an exception so that the catch logs it and every URL field
                // stays null.
                if(content == null) {
                    throw new NullPointerException("Invalid URI");
                }
                
                String[] columns;
                // Content type 4 adds caption_url as a sixth column; for other types slot 5, and
                // so caption, stays null.
                if (CloudHubMediaStore.Content.getContentType(content) == 4) {
                    columns = new String[]{
                                    "media_type", 
                                    "local_path",
                                    "data",
                                    "thumbnail_url",
                                    "download_url",
                                    "caption_url"
                    };
                } else {
                    columns = new String[]{
                            "media_type", 
                            "local_path",
                            "data",
                            "thumbnail_url",
                            "download_url"
                    };
                }
                
                cursor = referedContext.get().getContentResolver().query(content, columns,
                        null, null, null);
                // The null cursor is likewise thrown into the catch, leaving all slots null.
                if(cursor == null) {
                    throw new NullPointerException("Invalid cursor");
                }
                // Only the first row is read; with no rows the cursor is left before the first
                // row.
                if(cursor.getCount() > 0) {
                    cursor.moveToFirst();
                }
                // Each column index maps straight to the same urlArray slot; the loop stops at the
                // column count, which is at most six.
                for(int i=0; i<cursor.getColumnCount(); i++) {
                    urlArray[i] = cursor.getString(i);
                }
            } catch (Exception e) {
                Logger.E(e);
            } finally {
                if(cursor != null) {
                    cursor.close();
                }
            }
            
            // The result is built even when the query failed, with the fields taken from the fixed
            // slots.
            urls = new URLs();
            urls.streaming = urlArray[2];
            urls.thumbnail = urlArray[3];
            urls.download = urlArray[4];
            urls.caption = urlArray[5];
            
            // With no provider info the streaming feature counts as unsupported.
            urls.streamingFeature = (providerInfo != null) ? providerInfo.isSupportedFeature(Feature.STREAMING) : false;
            // downloaded is true when local_path names a file that FileUtil.exist reports as
            // present; a null path comes from slot 1 when the query failed.
            urls.downloaded = FileUtil.exist(urlArray[1]);
            
            // Clear the streaming url
            if(urls.streamingFeature == false && urls.downloaded == false) {
                Logger.W("No streaming feature and not downloaded");
                urls.streaming = null;
            }
            
            Logger.D("streaming=%s", urls.streaming);
            Logger.D("thumbnail=%s", urls.thumbnail);
            Logger.D("download=%s", urls.download);
            Logger.D("caption=%s", urls.caption);
            Logger.D("streamingFeature=%s", urls.streamingFeature);
            Logger.D("downloaded=%s", urls.downloaded);
            Logger.D("took=%d", sw.stop());
        }
        
        return urls;
    }

    /**
     * The listener setters only store callbacks in the holder and send nothing to the service.
     */
    @Override
    public void setOnSyncedListener(OnSyncedListener listener) {
        listeners.setOnSyncedListener(listener);
    }
    
    @Override
    public void setOnRefreshedRequestedListener(OnRefreshRequestedListener listener) {
        listeners.setOnRefreshedRequestedListener(listener);
    }
    
    @Override
    public void setOnDownloadRequestedListener(OnDownloadRequestedListener listener) {
        listeners.setOnDownloadRequestedListener(listener);
    }
    
    @Override
    public void setOnThumbnailListener(OnThumbnailListener listener) {
        listeners.setOnThumbnailListener(listener);
    }
    
    @Override
    public void setOnFolderListener(OnFolderListener listener) {
        listeners.setOnFolderListener(listener);

    }
    
    @Override
    public void setOnFileListener(OnFileListener listener) {
        listeners.setOnFileListener(listener);
    }
    
    @Override
    public void setOnUploadListener(OnUploadListener listener) {
        listeners.setOnUploadListener(listener);
    }

    /**
     * Each request method sends one broadcast through requestCommand and returns at once. Its
     * extra arguments go to Command.request in the order given, and the outcome arrives later
     * through a listener, carrying the same requestCode.
     */
    @Override
    public void requestRefresh(int contentType, int requestCode) {
        requestCommand(Command.REFRESH, requestCode, contentType);
    }
    
    @Override
    public void requestDownload(List<Uri> contents, int requestCode) {
        requestCommand(Command.DOWNLOAD, requestCode, contents);
    }
    
    @Override
    public void requestedThumbnail(List<Uri> contents, int kind, int requestCode) {
        // The thumbnail kind travels after the content list; results come back as
        // THUMBNAIL_REQUEST, THUMBNAIL_RECEIVE and THUMBNAIL_CANCEL replies.
        requestCommand(Command.THUMBNAIL_REQUEST, requestCode, contents, kind);
    }
    
    @Override
    public void cancelThumbnail(int requestCode) {
        requestCommand(Command.THUMBNAIL_CANCEL, requestCode);
    }
    
    @Override
    public void shareFolder(List<Uri> folders, int requestCode) {
        requestCommand(Command.FOLDER_SHARE, requestCode, folders);
    }
    
    @Override
    public void createFolder(Uri parentFolder, String folderName, int requestCode) {
        requestCommand(Command.FOLDER_CREATE, requestCode, parentFolder, folderName);
    }
    
    @Override
    public void deleteFolder(Uri folder, int requestCode) {
        requestCommand(Command.FOLDER_DELETE, requestCode, folder);
    }
    
    @Override
    public void renameFolder(Uri folder, String folderName, int requestCode) {
        requestCommand(Command.FOLDER_RENAME, requestCode, folder, folderName);
    }
    
    @Override
    public void copyFolder(Uri folder, Uri destinFolder, int requestCode) {
        requestCommand(Command.FOLDER_COPY, requestCode, folder, destinFolder);
    }
    
    @Override
    public void moveFolder(Uri folder, Uri destinFolder, int requestCode) {
        requestCommand(Command.FOLDER_MOVE, requestCode, folder, destinFolder);
    }
    
    @Override
    public void shareFile(List<Uri> files, int requestCode) {
        requestCommand(Command.FILE_SHARE, requestCode, files);
    }
    
    @Override
    public void deleteFile(List<Uri> files, int requestCode) {
        requestCommand(Command.FILE_DELETE, requestCode, files);
    }
    
    @Override
    public void renameFile(Uri file, String fileName, int requestCode) {
        requestCommand(Command.FILE_RENAME, requestCode, file, fileName);
    }
    
    @Override
    public void copyFile(List<Uri> files, Uri destinFolder, int requestCode) {
        requestCommand(Command.FILE_COPY, requestCode, files, destinFolder);
    }
    
    @Override
    public void moveFile(List<Uri> files, Uri destinFolder, int requestCode) {
        requestCommand(Command.FILE_MOVE, requestCode, files, destinFolder);
    }

    @Override
    public void startUpload(Uri localFile, Uri destinFolder, int requestCode) {
        // Progress comes back as POST_START, POST_UPDATE and POST_COMPLETE replies, all routed to
        // the upload listener with this request code.
        requestCommand(Command.POST_START, requestCode, localFile, destinFolder);
    }

    @Override
    public void cancelUpload(Uri localFile, int requestCode) {
        requestCommand(Command.POST_CANCEL, requestCode, localFile);
    }
    
    /**
     * Registers on the factory's scheduler handler, so replies are handled on that handler's
     * thread; if the factory has none yet, Android delivers them on the main thread.
     */
    private BroadcastReceiver registerCommandReceiver() {
        Logger.D("registerCommandReceiver");
        
        BroadcastReceiver commandReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Logger.D("Scheduler: id=%d, name=%s", Thread.currentThread().getId(), Thread.currentThread().getName());
                responseCommand(this, intent);
            }
        };

        // Without a context the receiver is discarded and null is returned, so this client never
        // gets replies.
        if(referedContext.get() != null) {
            IntentFilter filter = new IntentFilter("com.lge.cloudhub.action.RESPONSE");
            referedContext.get().registerReceiver(commandReceiver, filter, null, CloudHubClientFactory.getScheduler());
        } else {
        	Logger.E("Invalid context");
        	commandReceiver = null;
        }

        return commandReceiver;
    }
    
    /**
     * Does nothing when the context has been cleared or the receiver is null, as on a second
     * finish.
     */
    private void unregisterCommandReceiver(BroadcastReceiver receiver) {
        Logger.D("unregisterCommandReceiver");
        if((referedContext.get() != null) && (receiver != null)) {
            referedContext.get().unregisterReceiver(receiver);
        }
    }
    
    /**
     * Sends one command broadcast; when the context is gone the request is dropped with an error
     * log, and no listener callback ever follows.
     */
    private void requestCommand(Command command, int requestCode, Object... objects) {
        Logger.D("requestCommand (command=%s)", command);
        
        if(referedContext.get() != null) {        
            final Intent intent = command.request(accountInfo.getAccountId(),
                    AppUtil.getPackageName(referedContext.get()), requestCode, objects);
            referedContext.get().sendBroadcast(intent);
            Logger.D("Sending to service:\n" + StringUtil.toString(intent));
        } else {
        	Logger.E("Invalid context");
        }
    }
    
    /**
     * Every client's receiver hears every RESPONSE broadcast, so replies are first filtered by
     * account and then by package. The package check is skipped when the context is cleared. The
     * rest is dispatched by command name, with the error code converted through
     * CloudHubError.valueOf.
     */
    private void responseCommand(BroadcastReceiver receiver, Intent intent) {
        final long accountId = CloudHubCommand.getLong(intent, "account.id");
        final String packageName = CloudHubCommand.getString(intent, "package.name");
        final int requestCode = CloudHubCommand.getInt(intent, "request.code");
        final int errorCode = CloudHubCommand.getInt(intent, "error.code");
        final String request = CloudHubCommand.getString(intent, "command");
        final Command command = Command.get(request);
        
        Logger.D("responseCommand (command=%s)", command);
        Logger.D("Receiving from service:\n" + StringUtil.toString(intent));        
        
        // The account check comes first, so a reply meant for another account's client is dropped
        // here even when it is from the same package.
        if(accountInfo.getAccountId() != accountId) {
            Logger.D("Not my account (me=%d, owner=%d)", accountInfo.getAccountId(), accountId);
        } else if((referedContext.get() != null) && !referedContext.get().getPackageName().equals(packageName)) {
            Logger.D("Not my package (me=%s, owner=%s)", referedContext.get().getPackageName(), packageName);
        } else if(Command.REFRESH.equals(command)) {
            final boolean hasChanged = CloudHubCommand.getBoolean(intent, "has.changes");
            listeners.onRefreshRequested(accountId, CloudHubError.valueOf(errorCode),
                    hasChanged, requestCode);
        } else if(Command.DOWNLOAD.equals(command)) {
            final List<Uri> contents = CloudHubCommand.getList(intent, "content.list");
            listeners.onDownloadRequested(accountId, CloudHubError.valueOf(errorCode), 
                    contents, requestCode);
        } else if(Command.THUMBNAIL_REQUEST.equals(command)) {
            final List<Uri> contents = CloudHubCommand.getList(intent, "content.list");
            listeners.onThumbnailRequested(accountId, CloudHubError.valueOf(errorCode), 
                    contents, requestCode);
        } else if(Command.THUMBNAIL_RECEIVE.equals(command)) {
            final Uri content = CloudHubCommand.getUri(intent, "content.uri");
            final String thumbnailPath = CloudHubCommand.getString(intent, "thumbnail.path");
            listeners.onThumbnailReceived(accountId, CloudHubError.valueOf(errorCode), 
                    content, thumbnailPath, requestCode);
        } else if(Command.THUMBNAIL_CANCEL.equals(command)) {
            listeners.onThumbnailCanceled(accountId, CloudHubError.valueOf(errorCode), 
                    requestCode);
        } else if(Command.FOLDER_SHARE.equals(command)) {
            final List<Uri> shareLinks = CloudHubCommand.getList(intent, "sharelink.list");
            listeners.onFolderShared(accountId, CloudHubError.valueOf(errorCode),
                    shareLinks, requestCode);
        } else if(Command.FOLDER_CREATE.equals(command)) {
            final Uri createdFolder = CloudHubCommand.getUri(intent, "created.folder");
            listeners.onFolderCreated(accountId, CloudHubError.valueOf(errorCode),
                    createdFolder, requestCode);
        } else if(Command.FOLDER_DELETE.equals(command)) {
            final Uri deletedFolder = CloudHubCommand.getUri(intent, "deleted.folder");
            listeners.onFolderDeleted(accountId, CloudHubError.valueOf(errorCode),
                    deletedFolder, requestCode);
        } else if(Command.FOLDER_RENAME.equals(command)) {
            final Uri renamedFolder = CloudHubCommand.getUri(intent, "renamed.folder");
            listeners.onFolderRenamed(accountId, CloudHubError.valueOf(errorCode),
                    renamedFolder, requestCode);
        } else if(Command.FOLDER_COPY.equals(command)) {
            final Uri createdFolder = CloudHubCommand.getUri(intent, "created.folder");
            listeners.onFolderCopied(accountId, CloudHubError.valueOf(errorCode),
                    createdFolder, requestCode);
        } else if(Command.FOLDER_MOVE.equals(command)) {
            final Uri createdFolder = CloudHubCommand.getUri(intent, "created.folder");
            listeners.onFolderMoved(accountId, CloudHubError.valueOf(errorCode),
                    createdFolder, requestCode);
        } else if(Command.FILE_SHARE.equals(command)) {
            final List<Uri> shareLinks = CloudHubCommand.getList(intent, "sharelink.list");
            listeners.onFileShared(accountId, CloudHubError.valueOf(errorCode),
                    shareLinks, requestCode);
        } else if(Command.FILE_DELETE.equals(command)) {
            final List<Uri> deletedFiles = CloudHubCommand.getList(intent, "deleted.files");
            listeners.onFileDeleted(accountId, CloudHubError.valueOf(errorCode),
                    deletedFiles, requestCode);
        } else if(Command.FILE_RENAME.equals(command)) {
            final Uri renamedFile = CloudHubCommand.getUri(intent, "renamed.file");
            listeners.onFileRenamed(accountId, CloudHubError.valueOf(errorCode),
                    renamedFile, requestCode);
        } else if(Command.FILE_COPY.equals(command)) {
            final List<Uri> createdFiles = CloudHubCommand.getList(intent, "created.files");
            listeners.onFileCopied(accountId, CloudHubError.valueOf(errorCode),
                    createdFiles, requestCode);
        } else if(Command.FILE_MOVE.equals(command)) {
            final List<Uri> createdFiles = CloudHubCommand.getList(intent, "created.files");
            listeners.onFileMoved(accountId, CloudHubError.valueOf(errorCode),
                    createdFiles, requestCode);
        } else if(Command.POST_START.equals(command)) {
            final Uri localFile = CloudHubCommand.getUri(intent, "local.file");
            listeners.onUploadStarted(accountId, localFile, requestCode);
        } else if(Command.POST_UPDATE.equals(command)) {
            final Uri localFile = CloudHubCommand.getUri(intent, "local.file");
            final long sent = CloudHubCommand.getLong(intent, "sent");
            final long total = CloudHubCommand.getLong(intent, "total");
            final int percent = CloudHubCommand.getInt(intent, "percent");
            listeners.onUploadUpdated(accountId, localFile, sent, total, percent, requestCode);
        } else if(Command.POST_COMPLETE.equals(command)) {
            final Uri localFile = CloudHubCommand.getUri(intent, "local.file");
            final Uri createdFile = CloudHubCommand.getUri(intent, "created.file");
            listeners.onUploadCompleted(accountId, CloudHubError.valueOf(errorCode),
                    localFile, createdFile, requestCode);
        } else if(Command.POST_CANCEL.equals(command)) {
            final Uri localFile = CloudHubCommand.getUri(intent, "local.file");
            listeners.onUploadCanceled(accountId, CloudHubError.valueOf(errorCode),
                    localFile, requestCode);
        } else if(Command.SYNC_START.equals(command)) {
            listeners.onSyncStarted(accountId);
        } else if(Command.SYNC_UPDATE.equals(command)) {
            final int contentType = CloudHubCommand.getInt(intent, "content.type");
            final int insertedCount = CloudHubCommand.getInt(intent, "inserted.count");
            final int deletedCount = CloudHubCommand.getInt(intent, "deleted.count");
            listeners.onSyncUpdated(accountId, contentType, insertedCount, deletedCount);
        } else if(Command.SYNC_COMPLETE.equals(command)) {
            listeners.onSyncCompleted(accountId, CloudHubError.valueOf(errorCode));
        } else if(Command.CONTENT_URL.equals(command)) {
            Logger.D("Nothing to do (command=%s)", command);
        } else if(Command.FINISH.equals(command)) {
            Logger.D("Nothing to do (command=%s)", command);
        } else {
            Logger.W("Invalid command (command=%s)", command);
        }
    }
}
