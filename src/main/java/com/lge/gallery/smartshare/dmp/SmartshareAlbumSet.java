package com.lge.gallery.smartshare.dmp;

import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.lge.gallery.appinterface.GalleryApp;
import com.lge.gallery.data.DataManager;
import com.lge.gallery.data.MediaSet;
import com.lge.gallery.data.Path;
import com.lge.gallery.smartshare.RemoteAlbumSet;
import com.lge.gallery.smartshare.SmartShareMediaStore;
import com.lge.gallery.smartshare.common.SmartShareUtil;

import java.util.ArrayList;

/**
 * The media servers found on the network ("/smartshare/all", "/smartshare/image"...), one album
 * per server under this set's path.
 */
public class SmartshareAlbumSet extends RemoteAlbumSet {
    private static final String TAG = "SmartshareAlbumSet";

    private final int mSourceType;

    public SmartshareAlbumSet(Path path, GalleryApp application, String name,
            RemoteAlbumSetData smartshareData, int sourceType) {
        super(path, application, name, smartshareData, true);
        mSourceType = sourceType;
    }

    @Override
    public int getSourceType() {
        return mSourceType;
    }

    /**
     * The server list of this set's source ("smartshare" or "homecloud").
     */
    @Override
    public Uri getBaseUri() {
        return SmartShareMediaStore.Servers.Media.getContentUri(mPath.getPrefix());
    }

    @Override
    protected ArrayList<MediaSet> configureAlbums(SmartShareUtil.BucketEntry[] entries) {
        DataManager dataManager = mApplication.getDataManager();
        ArrayList<MediaSet> albums = new ArrayList<MediaSet>();
        for (SmartShareUtil.BucketEntry entry : entries) {
            MediaSet album = dataManager.getMediaSet(mPath.getChild(entry.bucketId));
            if (album != null) {
                updateNameIfNeeded(album, entry.bucketName);
                albums.add(album);
            }
        }
        return albums;
    }

    /**
     * The name of a server of the source, or "" when it is not known.
     */
    static String getServerName(GalleryApp application, String prefix, int serverId) {
        return getBucketName(SmartShareMediaStore.Servers.Media.getContentUri(prefix),
                application.getContentResolver(), serverId);
    }

    /**
     * Whether a media server (DMS) is known now, asked of the provider and not of the loaded
     * albums.
     */
    public boolean isDMSExist() {
        Cursor cursor = null;
        try {
            cursor = mApplication.getContentResolver().query(getBaseUri(),
                    SmartShareUtil.PROJECTION_SERVERS, null, null, null);
            return cursor != null && cursor.getCount() > 0;
        } catch (Exception e) {
            Log.w(TAG, "fail to query the servers", e);
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
