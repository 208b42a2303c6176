/*
 * Collects profiling helpers: a pool of reusable Unit timers, insertion-ordered maps of per-key
 * counters and states, formatting helpers for a flag report, and an appender that writes to
 * stamp.tsv on external storage. The public calls such as start, step, stop and dump have empty
 * bodies, and both start overloads return null. Units are handed out from one shared vector and
 * handed back by clearing their id, so the next get reuses a released Unit. The static initializer
 * runs info() once, when the class loads.
 */
package com.lge.gallery.util;

import android.os.Environment;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.LinkedHashMap;
import java.util.Vector;

/**
 * Helper class for profiling.
 */
public final class Profiler {
    public static final boolean ENABLE = false;
    private static final String TAG = "LGProfiler";
    public static final Unit sStartUnit = new Unit("StartUnit");

    /**
     * Keyed by id; LinkedHashMap keeps entries in insertion order, so iteration follows first use.
     */
    private static LinkedHashMap<String, Data> profiles = new LinkedHashMap<String, Data>();
    private static LinkedHashMap<String, State> states = new LinkedHashMap<String, State>();
    private static SimpleDateFormat dateformat = new SimpleDateFormat("yyyy/MM/dd HH:mm.ss");

    static {
        info();
    }

    public static void mark(String text) {
    }

    public static Unit start(String id) {
        return null;
    }

    public static Unit start(String id, boolean prevent) {
        return null;
    }

    public static void restart(Unit unit) {
    }

    public static void step(Unit unit) {
    }

    public static void step(Unit unit, String index) {
    }

    public static void stop(Unit unit) {
    }

    public static void checkState(String path, int state, String name) {
    }

    public static void dump() {
    }

    /**
     * Appends tag followed by string to stamp.tsv, with no separator or newline added, so callers
     * must include their own. Nothing is written, and nothing is reported, when external storage
     * is not mounted.
     */
    private static void write(String tag, String string) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            String saveFile = Environment.getExternalStorageDirectory() + "/stamp.tsv";
            FileWriter fw = null;
            BufferedWriter out = null;
            try {
                // The true flag opens in append mode, so each call adds to the end of the file
                // instead of replacing it.
                fw = new FileWriter(saveFile, true);
                out = new BufferedWriter(fw);
                out.write(tag + string);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The buffered writer is closed first so its buffer is flushed into fw; fw is
                // closed as well in case the BufferedWriter was never built.
                closeSilently(out);
                closeSilently(fw);
            }
        }
    }

    private static void info() {
    }

    /**
     * Null is ignored and close failures are swallowed, so cleanup in a finally block cannot
     * throw.
     */
    private static void closeSilently(Writer closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException exception) {
            }
        }
    }

    /**
     * Adds a line only for true flags, so a report lists just the enabled ones.
     */
    private static void infoEnableOnly(StringBuffer sb, String name, boolean enabled) {
        if (enabled)
            sb.append(String.format("\n %s : %b", name, enabled));
    }

    /**
     * For name "X", actual true and expected false this appends "\n X : true (WARNING : THIS VALUE
     * MUST BE FALSE)"; when the values match, the warning is empty and only a trailing space
     * follows the value.
     */
    private static void infoWarning(StringBuffer sb, String name, boolean actual,
            boolean expected) {
        String warning = "";
        if (actual != expected)
            warning = "(WARNING : THIS VALUE MUST BE " + Boolean.toString(expected).toUpperCase()
                    + ")";
        sb.append(String.format("\n %s : %b %s", name, actual, warning));
    }

    private static class State {
        /**
         * Integer.MIN_VALUE marks a state that has not been recorded yet.
         */
        int state = Integer.MIN_VALUE;
        String name = "";
    }

    private static class Data {
        /**
         * Per-key totals start at zero.
         */
        int counter = 0;
        long first = 0;
        long total = 0;
    }

    public static class Unit {
        String id = null;
        LinkedHashMap<String, Data> stamps = null;
        long prev;
        long start;
        int step;
        boolean prevent;

        final static Vector<Unit> sUnitVector = new Vector<Unit>(10);

        Unit(String id) {
            this.id = id;
            this.start = System.currentTimeMillis();
        }

        /**
         * Locks the shared vector so two threads cannot claim the same free Unit. The first Unit
         * with a null id is reused; if there is none, a new one is appended. Only id and start are
         * reset, so prev, step, prevent and stamps keep their values from the Unit's previous use.
         */
        static Unit get(String id) {
            synchronized (sUnitVector) {
                Unit t = null;
                for (Unit u : sUnitVector) {
                    if (u.id == null) {
                        t = u;
                        break;
                    }
                }
                if (t == null) {
                    t = new Unit(id);
                    sUnitVector.add(t);
                }
                t.id = id;
                t.start = System.currentTimeMillis();
                return t;
            }
        }

        /**
         * Null and the shared sStartUnit are never returned to the pool; any other Unit becomes
         * reusable once its id is null.
         */
        static void release(Unit unit) {
            if (unit == null || unit == sStartUnit)
                return;
            unit.id = null;
        }
    }
}
