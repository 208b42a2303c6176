/*
 * Answers position probes sent by broadcast. resume registers the receiver for the probe action,
 * and pause unregisters it. When a probe arrives with non-negative pos_x and pos_y and the context
 * is a GalleryActivity, the point is rotated for landscape, mapped into the GL root view, and used
 * to find the media object under it. A file path is broadcast back with the update action only
 * when that object is a LocalMediaItem with a non-null path; in every other case no reply is sent.
 */
package com.lge.gallery.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.util.Log;
import android.view.Display;

import com.lge.gallery.appinterface.GalleryActivity;
import com.lge.gallery.common.Utils;
import com.lge.gallery.data.LocalMediaItem;
import com.lge.gallery.data.MediaObject;

public final class OspHelper extends BroadcastReceiver {
    private static final boolean DEBUG = false;

    private static final String TAG = "OspHelper";

    private static final String ACTION_CONTEXT_PROBE = "com.lge.osp.CONTEXT_PROBE";
    private static final String ACTION_CONTEXT_UPDATE = "com.lge.osp.CONTEXT_UPDATE";

    public void resume(Activity activity) {
        activity.registerReceiver(this,
            new IntentFilter(ACTION_CONTEXT_PROBE));
    }

    public void pause(Activity activity) {
        Utils.unregisterSilently(activity, this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(ACTION_CONTEXT_PROBE) && context instanceof GalleryActivity) {
            // -1 is the default for a missing extra, so a probe without both coordinates fails the
            // check below and is ignored.
            int x = intent.getIntExtra("pos_x", -1);
            int y = intent.getIntExtra("pos_y", -1);
            if (x >= 0 && y >= 0) {
                GalleryActivity activity = (GalleryActivity) context;

                int configOrientation = activity.getResources().getConfiguration().orientation;

                Display display = activity.getActivity().getWindowManager().getDefaultDisplay();
                int defWidth = display.getWidth();
                int defHeight = display.getHeight();
                // In landscape the incoming x becomes y, and y becomes the display's shorter side
                // minus the old x. For example, on a 1080x1920 display, a probe at (100, 500)
                // becomes (500, 980).
                if (configOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    int temp = x;
                    if (defWidth <= defHeight) {
                        x = y;
                        y = defWidth - temp;
                    } else {
                        x = y;
                        y = defHeight - temp;
                    }
                }

                Log.w(TAG, "receive probe request(" + x + ", " + y + ")");
                probeContextAndSend(activity, x, y, defWidth, defHeight);
            }
        }
    }

    /**
     * The root view can be shorter than the display, so the difference in height is taken off y.
     * For example, with a display height of 1920 and a root view height of 1800, y 980 becomes
     * 860. Roots that are not a GLRootView give no reply.
     */
    private static void probeContextAndSend(GalleryActivity activity, int x, int y, int defWidth, int defHeight) {
        GLRoot glRoot = activity.getGLRoot();
        if (glRoot != null && (glRoot instanceof GLRootView)) {
            GLRootView rootView = (GLRootView) glRoot;
            int offsetY = defHeight - rootView.getHeight();

            MediaObject mediaObject = getMediaObject(rootView, x, y - offsetY);
            if (mediaObject != null && mediaObject instanceof LocalMediaItem) {
                String filePath = ((LocalMediaItem) mediaObject).getFilePath();
                if (filePath != null) {
                    Log.w(TAG, "return probe result : path = " + filePath);

                    Intent intent = new Intent(ACTION_CONTEXT_UPDATE);
                    intent.putExtra("filepath", filePath);
                    activity.getActivity().sendBroadcast(intent);
                }
            }
        }
    }

    /**
     * Converts the point into the found view's local coordinates using its bounds before asking it
     * for a media object. Returns null when no view is at the point.
     */
    private static MediaObject getMediaObject(GLRootView rootView, int x, int y) {
        GLView glView = rootView.getGLViewByPoint(x, y);
        if (glView != null) {
            Rect rect = glView.bounds();

            return glView.getMediaObject(x - rect.left, y - rect.top);
        }
        return null;
    }
}
