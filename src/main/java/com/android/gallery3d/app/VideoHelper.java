package com.android.gallery3d.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.lge.gallery.R;
import com.lge.gallery.appinterface.GalleryActivity;
import com.lge.gallery.data.MediaItem;
import com.lge.gallery.iface.VideoInterface;
import com.lge.gallery.sys.ActivityHelper;
import com.lge.gallery.util.CommonDefine;
import com.lge.gallery.util.Future;
import com.lge.gallery.util.FutureListener;
import com.lge.gallery.util.ThreadPool;
import com.lge.gallery.webalbum.common.CloudHubHelper;
import com.lge.gallery.webalbum.common.CloudMediaItem;

/**
 * Starts the video player for a video of the photo page: the device's player (its secure one on
 * the lock screen), the 360-degree player for spherical videos, the streaming player for cloud
 * and network items. The player's result comes back to the page under the request code used.
 */
public class VideoHelper {
    private static final String TAG = "VideoHelper";

    /** Camera mode of a 360-degree video. */
    private static final int CAMERA_MODE_VR_VIDEO = 101;

    /**
     * @param state the page the player returns to
     * @param playUri the URI the player opens (a stream for network items)
     * @param bucketId the folder the player may browse next; not given in guest mode
     * @param isFloating start the player on its own, with no result to the page
     * @param tempRotation the rotation the page shows the video with
     */
    public static void playVideo(final GalleryActivity activity, ActivityState state,
            MediaItem item, Uri playUri, String bucketId, boolean isFloating,
            boolean isGuestMode, int tempRotation) {
        final Activity context = activity.getActivity();
        int sourceType = item.getSourceType();
        if (sourceType == CommonDefine.SOURCE_TYPE_CLOUD && item instanceof CloudMediaItem) {
            playCloudVideo(activity, (CloudMediaItem) item);
            return;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(playUri, item.getMimeType());
        intent.putExtra(VideoInterface.EXTRA_URI, item.getContentUri());
        intent.putExtra(VideoInterface.EXTRA_TEMP_ROTATION, (float) tempRotation);
        intent.putExtra(VideoInterface.EXTRA_FAVORITE, item.isFavorite());
        if (bucketId != null && !isGuestMode) {
            intent.putExtra(VideoInterface.EXTRA_BUCKET_ID, bucketId);
        }
        int requestCode = PhotoPage.REQUEST_NEW_VIDEO_IF_NEEDED;
        if (sourceType == CommonDefine.SOURCE_TYPE_SMARTSHARE_DMP
                || sourceType == CommonDefine.SOURCE_TYPE_SMARTSHARE_CLOUD) {
            intent.setClassName(VideoInterface.PACKAGE_NAME,
                    VideoInterface.STREAMINGPLAYER_CLASS_NAME);
            intent.putExtra(VideoInterface.EXTRA_SMARTSHARE_URI, item.getContentUri());
            intent.putExtra(VideoInterface.EXTRA_PLAYER_TYPE, VideoInterface.PLAYER_TYPE_STREAMING);
            requestCode = PhotoPage.REQUEST_LG_PLAY_SMARTSHARE_VIDEO;
        } else if (item.getCameraMode() == CAMERA_MODE_VR_VIDEO) {
            intent.setClassName(VideoInterface.VRVIDEO_PACKAGE_NAME,
                    VideoInterface.VRVIDEOPLAYER_CLASS_NAME);
            intent.putExtra(VideoInterface.VRVIDEO_EXTRA, true);
        } else if (activity.isSecureMode()) {
            intent.setClassName(VideoInterface.PACKAGE_NAME,
                    VideoInterface.SECURE_VIDEOPLAYER_CLASS_NAME);
            intent.putExtra(VideoInterface.EXTRA_SECURE_MODE, true);
            intent.putExtra(VideoInterface.EXTRA_PLAYER_TYPE, VideoInterface.PLAYER_TYPE_LOCAL);
        } else {
            intent.setClassName(VideoInterface.PACKAGE_NAME,
                    VideoInterface.VIDEOPLAYER_CLASS_NAME);
            intent.putExtra(VideoInterface.EXTRA_PLAYER_TYPE, VideoInterface.PLAYER_TYPE_LOCAL);
        }
        if (sourceType == CommonDefine.SOURCE_TYPE_LOCKLOCAL) {
            requestCode = PhotoPage.REQUEST_LG_PLAY_LOCKED_VIDEO;
        }
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        boolean started = isFloating
                ? ActivityHelper.checkNstartActivity(context,
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                : ActivityHelper.checkNstartActivityForResult(context, intent, requestCode);
        if (!started) {
            // without the device's player any player of the type will do
            Intent fallback = new Intent(Intent.ACTION_VIEW)
                    .setDataAndType(playUri, item.getMimeType())
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (!ActivityHelper.checkNstartActivity(context, fallback)) {
                Toast.makeText(context, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /** Asks the cloud for the stream of the video (a network call), then plays it. */
    private static void playCloudVideo(final GalleryActivity activity, final CloudMediaItem item) {
        final Activity context = activity.getActivity();
        final Handler handler = new Handler(Looper.getMainLooper());
        activity.getThreadPool().submit(new ThreadPool.Job<Intent>() {
            @Override
            public Intent run(ThreadPool.JobContext jc) {
                return item.getStreamingIntent(context, item.getStreamingUrl(context));
            }
        }, new FutureListener<Intent>() {
            @Override
            public void onFutureDone(Future<Intent> future) {
                final Intent intent = future.get();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (intent == null) {
                            CloudHubHelper.showNetworkUnavailableToast(context);
                            return;
                        }
                        try {
                            CloudHubHelper.playVideo(context, intent);
                        } catch (ActivityNotFoundException e) {
                            Log.w(TAG, "no streaming player : " + e);
                            Toast.makeText(context, R.string.activity_not_found,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }
}
