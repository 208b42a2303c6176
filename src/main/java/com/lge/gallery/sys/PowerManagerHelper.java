/*
 * Requests a boost in the caller's mode from the lgpowermanagerhelper system service, and never
 * lets a failure reach the caller.
 */
package com.lge.gallery.sys;

import android.content.Context;
import android.util.Log;

import com.lge.systemservice.core.LGContext;
import com.lge.systemservice.core.LGPowerManagerHelper;

public class PowerManagerHelper {
    private static final String TAG = "PowerManagerHelper";

    /**
     * Every failure is caught and logged as a warning, including a null service whose boost call
     * then throws. SecurityException is logged on its own because it arises when the app may not
     * call the service.
     */
    public static void boost(Context context, int mode) {
        try {
            LGContext lgContext = new LGContext(context);
            LGPowerManagerHelper powerHelper = (LGPowerManagerHelper)
                    lgContext.getLGSystemService("lgpowermanagerhelper");
            powerHelper.boost(mode);

            Log.d(TAG, "boost(" + mode + ") called.");
        } catch (SecurityException e) {
            Log.w(TAG, "SecurityException occured. gallery may not installed as system app. " + e);
        } catch (Throwable th) {
            Log.w(TAG, "fail to boost(" + mode + ") : " + th);
        }
    }

}
