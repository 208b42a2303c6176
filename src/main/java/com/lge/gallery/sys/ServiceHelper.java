/*
 * Fetches vendor system services by name through an imported context wrapper, returning null and
 * logging on any failure.
 */
package com.lge.gallery.sys;

import android.content.Context;
import android.util.Log;

import com.lge.systemservice.core.LGContext;

/**
 * this class is to reduce "getting system service object" without some special consideration for exposure.
 */
final class ServiceHelper {
    private static final String TAG = "ServiceHelper";


    /**
     * Asks getServiceManager for the service named "cliptray"; the result is null on failure.
     */
    static Object getClipTrayService(Context context) {
        Object ct = null;
        try {
            ct = getServiceManager(context, "cliptray");
        } catch (Throwable t) {
            Log.w(TAG, "fail to get CLIPTRAY_SERVICE : ", t);
        }
        return ct;
    }


    /**
     * Returns null without any lookup when either argument is null.
     */
    static Object getServiceManager(Context context, String serviceName) {
        Object service = null;
        if (context != null && serviceName != null) {
            try {
                LGContext lc = new LGContext(context);
                service = lc.getLGSystemService(serviceName);
            } catch (Throwable t) {
                Log.w(TAG, "fail to getSystemService(" + serviceName + ") : ", t);
            }
        }
        return service;
    }

}
