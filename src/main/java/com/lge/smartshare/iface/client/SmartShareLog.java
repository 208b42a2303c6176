/*
 * Writes to the Android log only when the matching switch in SmartShareConfig.Log is on. The text
 * goes through String.format only when arguments are passed, and the caller's tag is prefixed in
 * brackets under one fixed tag.
 */
package com.lge.smartshare.iface.client;

import android.util.Log;

/**
 * Log wrapper with per-level on/off switches for the smartshare client.
 * 
 */
public class SmartShareLog {
    /**
     * Every level logs under this tag; for example d("Player", "vol %d", 5) writes "[Player] vol
     * 5" tagged SmartShareClient.
     */
    public static final  String TAG = "SmartShareClient";  
    
    public static void v(String tag, String fmt, Object... args) {
        if (SmartShareConfig.Log.verbose) {
            String msg = fmt;
            // With no arguments the text is used as is, so a plain message that contains a lone %
            // does not make String.format throw.
            if (args != null && args.length > 0)
                msg = String.format(fmt, args);
            Log.v(TAG, "[" + tag + "] " + msg);
        }
    }
    
    /**
     * Follows the same steps as v, gated by the debug switch; the remaining levels below follow
     * the same pattern.
     */
    public static void d(String tag, String fmt, Object... args) {        
        if (SmartShareConfig.Log.debug) {
            String msg = fmt;
            if (args != null && args.length > 0)
                msg = String.format(fmt, args);
            Log.d(TAG, "[" + tag + "] " + msg);
        }
    }

    public static void i(String tag, String fmt, Object... args) {
        if (SmartShareConfig.Log.info) {
            String msg = fmt;
            if (args != null && args.length > 0)
                msg = String.format(fmt, args);
            Log.i(TAG, "[" + tag + "] " + msg);
        }
    }

    public static void w(String tag, String fmt, Object... args) {
        if (SmartShareConfig.Log.warn) {
            String msg = fmt;
            if (args != null && args.length > 0)
                msg = String.format(fmt, args);
            Log.w(TAG, "[" + tag + "] " + msg);
        }
    }

    public static void e(String tag, String fmt, Object... args) {
        if (SmartShareConfig.Log.error) {
            String msg = fmt;
            if (args != null && args.length > 0)
                msg = String.format(fmt, args);
            Log.e(TAG, "[" + tag + "] " + msg);
        }
    }
}
