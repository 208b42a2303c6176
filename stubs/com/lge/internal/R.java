package com.lge.internal;

/**
 * Stand-in for LG's framework resource ids (com.lge.internal.R). They name resources of LG's
 * framework package, which this device does not have: Resources.getSystem() finds none of them.
 */
public final class R {
    public static final class bool {
        /** Whether the camera shoots bursts. */
        public static final int config_use_camera_burstshot = 0x02060000;
    }
}
