package com.lge.systemservice.core;

import android.content.Context;
import android.os.PowerManager;

/**
 * Stand-in for LG's LGPowerManagerHelper (com.lge.systemservice.core): boosts the device for a
 * heavy task. The platform gives apps no CPU boost; what it does give is keeping the CPU running,
 * which a boost does here for a few seconds (the app needs the WAKE_LOCK permission, or this
 * throws SecurityException).
 */
public class LGPowerManagerHelper {
    private static final long BOOST_DURATION_MS = 3000;

    private final Context mContext;

    LGPowerManagerHelper(Context context) {
        mContext = context;
    }

    public void boost(int mode) {
        PowerManager powerManager =
                (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(
                PowerManager.PARTIAL_WAKE_LOCK, "LGPowerManagerHelper:boost" + mode);
        wakeLock.acquire(BOOST_DURATION_MS);
    }
}
