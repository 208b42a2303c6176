/*
 * Tells whether any app is playing media by scanning the system's active media sessions. The
 * session manager comes from the application context, and destroy drops it, after which isPlaying
 * always returns false.
 */
package com.android.gallery3d.app;

import android.content.Context;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.util.Log;

import java.util.List;

public class GalleryMediaSessionManager {

    private static final String TAG = "GalleryMediaSessionManager";
    private MediaSessionManager mMediaSessionManager;

    public GalleryMediaSessionManager(Context context) {
        mMediaSessionManager = (MediaSessionManager) context.getApplicationContext().getSystemService(
                Context.MEDIA_SESSION_SERVICE);
    }

    public boolean isPlaying() {
        boolean result = false;
        if (mMediaSessionManager != null) {
            try {
                // This query can throw when the caller is not allowed to read other apps'
                // sessions; the catch below turns any such failure into false.
                List<MediaController> mediaSessionList = mMediaSessionManager.getActiveSessions(null);
                if (mediaSessionList != null && mediaSessionList.size() != 0) {
                    for (MediaController mc : mediaSessionList) {
                        if (mc != null) {
                            MediaMetadata mmd = mc.getMetadata();
                            PlaybackState ps = mc.getPlaybackState();
                            String packageName = mc.getPackageName();
                            // A session counts only when it has metadata and its state is playing;
                            // the first match ends the scan.
                            if (mmd != null && ps != null && PlaybackState.STATE_PLAYING == ps.getState()) {
                                result = true;
                                Log.d(TAG, "Is playing media by MediaController package : " + packageName);
                                break;
                            }
                        }
                    }
                }
            } catch (Throwable e) {
                result = false;
                Log.w(TAG, "Cannot get media controller status : ", e);
            }
        }
        return result;
    }

    public void destroy() {
        mMediaSessionManager = null;
    }
}
