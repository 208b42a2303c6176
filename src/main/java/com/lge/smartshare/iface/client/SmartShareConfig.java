/*
 * Holds process-wide static switches, one per log level and all on at start, that SmartShareLog
 * checks before each write.
 */
package com.lge.smartshare.iface.client;

class SmartShareConfig {
    static class Log {    
        public static boolean verbose = true;
        public static boolean debug = true;
        public static boolean info = true;
        public static boolean warn = true;
        public static boolean error = true;
     
        /**
         * Overwrites all five switches in one call, so pass true for any level that should stay
         * on.
         */
        public static void setLogLevel(boolean v, boolean d, boolean i, boolean w, boolean e) {
            verbose = v;
            debug = d;
            info = i;
            warn = w;
            error = e;
        }      
    }
}
