package com.android.gallery3d.app;

import android.app.Activity;

import com.lge.gallery.LGConfig;
import com.lge.gallery.appinterface.GalleryActivity;
import com.lge.gallery.smartshare.SmartShareHelper;

/**
 * What the device's helper applications let the gallery offer.
 */
public class HelpManager {
    private HelpManager() {
    }

    /**
     * Nearby devices can be browsed when the SmartShare provider is enabled and the installed
     * SmartShare app plays media of other devices (DMP).
     */
    public static boolean isSupportSmartShare(GalleryActivity activity) {
        Activity host = activity.getActivity();
        return LGConfig.Feature.SMART_SHARE
                && SmartShareHelper.isSupportSmartShareProvider(host)
                && SmartShareHelper.isDmpSupported(host);
    }
}
