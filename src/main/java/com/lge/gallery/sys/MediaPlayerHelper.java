/*
 * Probes two platform media extensions and turns every failure into a logged false instead of an
 * exception. At class load, it asks a MediaPlayerEx for a parcel parameter and treats a non-zero
 * profile version as DivX support. It then caches the result in DIVX_SUPPORT. It also reaches the
 * audio manager's dual-audio control through reflection and keeps the looked-up Method in a static
 * field, so later calls skip the lookup.
 */
package com.lge.gallery.sys;

import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Parcel;
import android.util.Log;

import com.lge.media.MediaPlayerEx;

import java.lang.reflect.Method;

public class MediaPlayerHelper {
    private static final String TAG = "MediaPlayerHelper";

    /**
     * Evaluated once, during class initialization, so every read sees the same probe result.
     */
    public static final boolean DIVX_SUPPORT = isDivXSupported();

    @ReflectionHelper.ReflectionInfo(type = ReflectionHelper.ReflectionInfo.Type.LGSF,
            value = "android.media.AudioManagerEx.setDSDPDualAudioControl(int)")
    private static Method sSetDSDPDualAudioControl = null;

    // Queries the DivX profile version; a non-zero version means DivX is supported.
    private static boolean isDivXSupported() {
        MediaPlayer mp = null;
        // Parameter key passed to getParcelParameter for the profile query.
        int DIVXSUPPORT = 9401;
        try {
            mp = new MediaPlayerEx();
            Parcel parcel = ((MediaPlayerEx) mp).getParcelParameter(DIVXSUPPORT);
            int profileversion = parcel.readInt();
            Log.i(TAG, "isDivXSupported : DIVXSUPPORT = " + DIVXSUPPORT
                    + ", profileversion = " + profileversion);
            return profileversion != 0;
        } catch (Throwable t) {
            Log.w(TAG, "fail to get isDivXSupported : " + t);
            // Any Throwable, such as a linkage error from the extension class or a failed parcel
            // read, is reported as no support.
            return false;
        } finally {
            // Runs on both the success and failure paths, so the probing player's native resources
            // are freed either way.
            if (mp != null) {
                mp.release();
            }
        }
    }

    public static int getUsageDsdpDualAudio() {
        return ReflectionHelper.getInt(AudioAttributes.class, "USAGE_DSDP_DUAL_AUDIO");
    }

    public static boolean setDualAudioControl(AudioManager audioManger, boolean on) {
        // -1 means the method was never invoked; only a returned 0 counts as success.
        int result = -1;
        Throwable exception = null;
        try {
            Method method = sSetDSDPDualAudioControl;
            // The lookup result is stored in the static cache, so reflection runs once per process
            // after it succeeds.
            if (method == null) {
                method = ReflectionHelper.getMethod(audioManger.getClass(), "setDSDPDualAudioControl",
                        int.class);
                sSetDSDPDualAudioControl = method;
            }
            if (method != null) {
                // true is passed as 1 and false as 0. If the result is not an Integer, the cast
                // throws and is caught below, leaving result at -1.
                result = (Integer) method.invoke(audioManger, on ? 1 : 0);
            }
        } catch (Throwable t) {
            exception = t;
        }
        if (result == 0 && exception == null) {
            Log.i(TAG, "setDualAudioControl : on = " + on);
        } else {
            Log.w(TAG, "fail to call setDSDPDualAudioControl : result = " + result
                    + ", exception = " + exception);
        }

        return result == 0;
    }
}
