package com.lge.systemservice.core;

import android.content.Context;
import android.hardware.display.DisplayManager;

/**
 * Stand-in for LG's WfdManager (com.lge.systemservice.core): the Wi-Fi Display (screen mirroring)
 * session. A connected Wi-Fi Display is a presentation display of the DisplayManager; the
 * platform does not tell it apart from a cable display, so any presentation display counts as a
 * paired sink.
 */
public class WfdManager {
    private static final int RTSP_STATE_IDLE = 0;
    private static final int RTSP_STATE_PAIRED = 5;

    private final Context mContext;

    WfdManager(Context context) {
        mContext = context;
    }

    public int getRtspState() {
        DisplayManager displayManager =
                (DisplayManager) mContext.getSystemService(Context.DISPLAY_SERVICE);
        if (displayManager != null && displayManager.getDisplays(
                DisplayManager.DISPLAY_CATEGORY_PRESENTATION).length > 0) {
            return RTSP_STATE_PAIRED;
        }
        return RTSP_STATE_IDLE;
    }
}
