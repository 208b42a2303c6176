/*
 * Collects timing and memory figures for one performance snapshot and turns them into a summary.
 * One shared instance is reached through getInstance, and getNewInstance replaces it to reset
 * per-run state. beginSnapshot records baseline binder counts, real time and CPU time and opens a
 * timing session. During the run, addIteration pairs start and end calls by label into durations
 * and sums them by tag prefix, while addCurrent stamps labels with the time since the snapshot
 * began. endSnapshot closes the session and gathers memory, GC and binder figures into one Bundle,
 * and calculateResult reads that Bundle back into a Result. Snapshot, timing and measurement
 * events also go to a PerformanceResultsWriter when one is set.
 */
package com.lge.gallery.performance;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.SystemClock;
import android.util.Log;

import com.lge.gallery.LGConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class PerformanceAnalyzer {
    private static final String TAG = "PerformanceAnalyzer";
    private PerformanceResultsWriter mPerfWriter;

    /**
     * Divisor that turns byte counts into kilobytes; for example, 8,388,608 bytes become 8192.
     */
    private static final int KBYTES = 1024;
    public static final String PERFORMANCE_TESTER_PACKAGE = "com.lge.music";

    public static final String KEY_START = "start_time";
    public static final String KEY_ITERATIONS = "iterations";
    public static final String KEY_CURRENT_JAVA_SIZE = "java_current_heap_size";
    public static final String KEY_MAX_JAVA_SIZE = "java_max_heap_size";
    public static final String KEY_JAVA_ALLOCATED = "java_allocated";
    public static final String KEY_JAVA_PSS = "java_pss";
    public static final String KEY_JAVA_FREE = "java_free";
    public static final String KEY_NATIVE_SIZE = "native_size";
    public static final String KEY_NATIVE_ALLOCATED = "native_allocated";
    public static final String KEY_NATIVE_FREE = "native_free";
    public static final String KEY_NATIVE_PSS = "native_pss";
    public static final String KEY_NOW = "current_time [from_trace_start]";
    public static final String KEY_EXECUTION_TIME = "execution_time";
    public static final String KEY_CPU_TIME = "cpu_time";
    public static final String KEY_SYSTEM_CONSUME_TIME = "system_consume_time";
    public static final String KEY_APP_TIER = "system_tier";
    public static final String KEY_SENT_TRANSACTIONS = "sent_transactions";
    public static final String KEY_RECEIVED_TRANSACTIONS = "received_transactions";
    public static final String KEY_GC_INVOCATION_COUNT = "gc_invocation_count";
    public static final String KEY_LABEL = "label";
    public static final String KEY_OVERHEAD = "measurement_overhead";
    public static final String KEY_DEBUGMODE = "debugmode";
    public static final String KEY_QUERY = "Queries";
    public static final String KEY_DECODE = "Decodes";
    public static final String KEY_DATA = "Datas";
    public static final String KEY_FPS_LOGS = "fpslogs";

    public static final String TAG_QUERY = "[Query] ";
    public static final String TAG_DECODE = "[Decode] ";
    public static final String TAG_DATA = "[Data] ";
    public static final String TAG_FPS = "[FPS] ";

    private static PerformanceAnalyzer sPerfAnalyzer = null;
    /**
     * Order in which calculateResult reads and logs snapshot keys. KEY_CPU_TIME comes before
     * KEY_EXECUTION_TIME so the CPU time is already known when the usage rate is computed.
     */
    private static final String[] PREF_LIST = { KEY_LABEL, KEY_START, KEY_NOW,
            KEY_CPU_TIME, KEY_EXECUTION_TIME, KEY_OVERHEAD, KEY_QUERY,
            KEY_DECODE, KEY_GC_INVOCATION_COUNT, KEY_MAX_JAVA_SIZE,
            KEY_CURRENT_JAVA_SIZE, KEY_JAVA_ALLOCATED, KEY_JAVA_FREE,
            KEY_JAVA_PSS, KEY_NATIVE_SIZE, KEY_NATIVE_ALLOCATED,
            KEY_NATIVE_FREE, KEY_NATIVE_PSS };

    /**
     * Pending start times in uptime milliseconds, keyed by label. addIteration(label, false)
     * writes an entry and the matching addIteration(label, true) removes it; a second start with
     * the same label overwrites the first.
     */
    private HashMap<String, Long> mDataMap = new HashMap<String, Long>();

    /**
     * Static, so it survives getNewInstance. It is set through setInitialLoadingTime and copied
     * into both the snapshot and each Result.
     */
    private static long mInitialLaunchingTime;

    /**
     * Running sums of span durations, grouped by the label prefix passed to addIteration.
     */
    private long mTotalQueryTime;
    private long mTotalDecodeTime;
    private long mTotalDataTime;

    private String mThreadName;
    /**
     * Holds the uptime at snapshot start until endPerformanceSnapshot replaces it with the elapsed
     * time. mSnapshotCpuTime follows the same pattern for process CPU time.
     */
    private long mSnapshotExecTime;
    private long mSnapshotCpuTime;
    /**
     * Uptime of the last startTiming or addIteration call. A finished span with no recorded start
     * is measured from this value.
     */
    private long mExecTime;
    /**
     * mPerfSnapshot is the final result bundle, mPerfMeasurement holds the current timing
     * session's iteration list, and mPerfFpsInfo holds FPS arrays keyed by label.
     */
    private Bundle mPerfSnapshot = new Bundle();
    private Bundle mPerfMeasurement = new Bundle();
    private Bundle mPerfFpsInfo = new Bundle();
    private boolean isTimingStarted = false;
    /**
     * Milliseconds spent inside the analyzer's own recording calls; the test bots subtract this
     * from the execution time.
     */
    private long mTotalOverhead = 0L;
    /**
     * Wall-clock time at construction, unlike the uptime clock used for every duration. It is
     * stored as KEY_START and logged as a date.
     */
    private long mStartTime = System.currentTimeMillis();

    /**
     * Optional sink for the analyzer's events. Every call site checks it for null, so without a
     * writer the results stay only in Bundles and the log.
     */
    public static interface PerformanceResultsWriter {
        public void writeMeasurement(String key, long value);

        public void writeMeasurement(String key, float value);

        public void writeMeasurement(String key, String value);

        public void writeBeginSnapshot(String label);

        public void writeEndSnapshot(Bundle results);

        public void writeStartTiming(String label);

        public void writeStopTiming(Bundle results);
    }

    /**
     * Summary filled by calculateResult; mCPURate is CPU time as a percentage of execution time.
     */
    public static class Result {
        public float mCPURate;
        public long mExec;
        public long mOverhead;
        public long mInitialLaunchingTime;
        public long mQuery;
        public long mDecode;
        public Debug.DebugMode mMode;
    }

    private PerformanceAnalyzer() {
    };

    // Drops the current instance and returns a fresh one.
    public synchronized static PerformanceAnalyzer getNewInstance() {
        // Both this method and getInstance lock the class, so no caller sees the cleared instance
        // before getInstance creates its replacement.
        sPerfAnalyzer = null;
        return getInstance();
    }

    /**
     * Creates the instance lazily on first use.
     */
    public synchronized static PerformanceAnalyzer getInstance() {
        if (sPerfAnalyzer == null) {
            sPerfAnalyzer = new PerformanceAnalyzer();
        }
        return sPerfAnalyzer;
    }

    public void setPerformanceResultsWriter(PerformanceResultsWriter writer) {
        mPerfWriter = writer;
    }

    public String getThreadName() {
        return mThreadName;
    }

    /**
     * Must run before any timing calls: until startTiming has run, addIteration and addCurrent
     * return empty Bundles and record nothing.
     */
    public void beginSnapshot(String label) {
        Log.d(TAG, "beginSnapshot [" + label + "]");
        if (mPerfWriter != null) {
            mPerfWriter.writeBeginSnapshot(label);
        }
        startPerformanceSnapshot();
    }

    public Bundle endSnapshot() {
        Log.d(TAG, "endSnapshot");

        // stopTiming must run before endPerformanceSnapshot. Its final addCurrent measures from
        // mSnapshotExecTime, which holds the start uptime only until endPerformanceSnapshot turns
        // it into a duration.
        stopTiming("trace-finished");
        printIteration(mPerfMeasurement);
        endPerformanceSnapshot();
        if (mPerfWriter != null) {
            mPerfWriter.writeEndSnapshot(mPerfSnapshot);
        }
        return mPerfSnapshot;
    }

    public void startTiming(String label) {
        // startTime is taken before the writer call, so the writer's cost is also counted as
        // overhead.
        long startTime = SystemClock.uptimeMillis();
        if (mPerfWriter != null) {
            mPerfWriter.writeStartTiming(label);
        }
        // Clearing drops iterations from any earlier session before the fresh list is put in.
        mPerfMeasurement.clear();
        mPerfMeasurement.putParcelableArrayList(KEY_ITERATIONS,
                new ArrayList<Parcelable>());
        this.mExecTime = SystemClock.uptimeMillis();
        isTimingStarted = true;
        // Stamps the label with the time since snapshot start, which is near zero when called from
        // startPerformanceSnapshot.
        addCurrent(label);
        mTotalOverhead += SystemClock.uptimeMillis() - startTime;
    }

    /**
     * Before startTiming has run, this returns an empty Bundle. With saveResult false, it only
     * remembers the start uptime under the label and returns null. With saveResult true, the span
     * ends now: a start at 1000 and an end at 1030 give 30 ms, which is added to mTotalQueryTime
     * when the label begins with "[Query] " and stored as an iteration under KEY_EXECUTION_TIME.
     */
    public synchronized Bundle addIteration(String label, boolean saveResult) {
        if (!isTimingStarted) {
            return new Bundle();
        }
        Bundle iteration = null;
        long beforeCallTime = SystemClock.uptimeMillis();
        if (saveResult) {
            iteration = new Bundle();
            iteration.putString(KEY_LABEL, label);

            long start = 0;
            try {
                // Unboxing the null for a missing label throws NullPointerException, which selects
                // the fallback start: the uptime of the previous startTiming or addIteration call.
                start = mDataMap.remove(label);
            } catch (NullPointerException e) {
                start = this.mExecTime;
            }
            long end = beforeCallTime;
            long time = end - start;
            // Labels with none of the three prefixes are still recorded as iterations but added to
            // no total.
            if (label.startsWith(TAG_QUERY)) {
                mTotalQueryTime += time;
            } else if (label.startsWith(TAG_DECODE)) {
                mTotalDecodeTime += time;
            } else if (label.startsWith(TAG_DATA)) {
                mTotalDataTime += time;
            }
            iteration.putLong(KEY_EXECUTION_TIME, time);
            mPerfMeasurement.getParcelableArrayList(KEY_ITERATIONS).add(
                    iteration);
        } else {
            mDataMap.put(label, beforeCallTime);
        }

        // Refreshed on both paths, so the next unmatched span is measured from this call.
        this.mExecTime = SystemClock.uptimeMillis();
        // The overhead covers the work done here, from beforeCallTime until now.
        mTotalOverhead += SystemClock.uptimeMillis() - beforeCallTime;

        return iteration;
    }

    public synchronized Bundle addCurrent(String label) {

        if (!isTimingStarted) {
            return new Bundle();
        }

        long beforeCallTime = SystemClock.uptimeMillis();
        Bundle iteration = new Bundle();
        iteration.putString(KEY_LABEL, label);
        // KEY_NOW marks this entry as a point in time rather than a span; printIteration uses that
        // key to choose its format.
        iteration.putLong(KEY_NOW, beforeCallTime - this.mSnapshotExecTime);
        mPerfMeasurement.getParcelableArrayList(KEY_ITERATIONS).add(iteration);

        mTotalOverhead += SystemClock.uptimeMillis() - beforeCallTime;

        return iteration;
    }

    public synchronized Bundle addIteration(String label) {
        return addIteration(label, true);
    }

    /**
     * Copies the values into a primitive array stored under the label. A later call with the same
     * label replaces that array, while other labels accumulate in mPerfFpsInfo. A null element
     * throws NullPointerException on unboxing.
     */
    public synchronized Bundle addFpsInfoList(String label,
            ArrayList<Double> fpsInfo) {
        Bundle iteration = mPerfFpsInfo;
        if (iteration == null) {
            iteration = new Bundle();
        }

        double[] fpsArray = new double[fpsInfo.size()];
        int idx = 0;
        while (idx < fpsInfo.size()) {
            fpsArray[idx] = fpsInfo.get(idx);
            idx++;
        }

        iteration.putDoubleArray(label, fpsArray);

        mPerfFpsInfo = iteration;

        return iteration;
    }

    /**
     * Appends the closing time stamp and passes the whole session to the writer. The returned
     * Bundle is the mPerfMeasurement field itself.
     */
    public Bundle stopTiming(String label) {
        addCurrent(label);
        if (mPerfWriter != null) {
            mPerfWriter.writeStopTiming(mPerfMeasurement);
        }
        return mPerfMeasurement;
    }

    public void addMeasurement(String key, long value) {
        if (mPerfWriter != null) {
            mPerfWriter.writeMeasurement(key, value);
        }
    }

    public void addMeasurement(String key, float value) {
        if (mPerfWriter != null) {
            mPerfWriter.writeMeasurement(key, value);
        }
    }

    public void addMeasurement(String key, String value) {
        if (mPerfWriter != null) {
            mPerfWriter.writeMeasurement(key, value);
        }
    }

    private void startPerformanceSnapshot() {
        // Binder counts from before the run get a "pre_" prefix so the post-run counts written
        // under the bare keys in endPerformanceSnapshot do not overwrite them.
        mPerfSnapshot.clear();
        // Add Binder counts
        Bundle binderResults = getBinderCounts();
        for (String iterKey : binderResults.keySet()) {
            mPerfSnapshot.putLong("pre_" + iterKey,
                    binderResults.getLong(iterKey));
        }

        // The baselines are set before startTiming so the "trace-started" stamp measures from this
        // moment.
        this.mSnapshotExecTime = SystemClock.uptimeMillis();
        this.mSnapshotCpuTime = android.os.Process.getElapsedCpuTime();

        startTiming("trace-started");
    }

    private void endPerformanceSnapshot() {

        // Turns both baselines into elapsed values; after this, mSnapshotExecTime no longer holds
        // a start time.
        this.mSnapshotCpuTime = (android.os.Process.getElapsedCpuTime() - this.mSnapshotCpuTime);
        this.mSnapshotExecTime = (SystemClock.uptimeMillis() - this.mSnapshotExecTime);

        // Heap figures are in kilobytes. Java allocated is total minus free: 32768 KB total and
        // 8192 KB free give 24576 KB.
        long mNativeNative = android.os.Debug.getNativeHeapSize() / KBYTES;
        long mNativeAllocated = android.os.Debug.getNativeHeapAllocatedSize()
                / KBYTES;
        long mNativeFree = android.os.Debug.getNativeHeapFreeSize() / KBYTES;
        android.os.Debug.MemoryInfo memInfo = new android.os.Debug.MemoryInfo();
        android.os.Debug.getMemoryInfo(memInfo);

        Runtime runtime = Runtime.getRuntime();
        long mJavaMaxMemory = runtime.maxMemory() / KBYTES;
        long mJavaTotalMemory = runtime.totalMemory() / KBYTES;
        long mJavaFreeMemory = runtime.freeMemory() / KBYTES;
        long mJavaAllocatedMemory = mJavaTotalMemory - mJavaFreeMemory;

        // Add Binder counts
        Bundle binderResults = getBinderCounts();
        for (String iterKey : binderResults.keySet()) {
            mPerfSnapshot.putLong(iterKey, binderResults.getLong(iterKey));
        }

        // Add Allocation counts
        Bundle allocResults = getAllocCounts();
        for (String iterKey : allocResults.keySet()) {
            mPerfSnapshot.putLong(iterKey, allocResults.getLong(iterKey));
        }

        // Add other computed results
        mPerfSnapshot.putLong(KEY_START, mStartTime);
        mPerfSnapshot.putLong(KEY_EXECUTION_TIME, this.mSnapshotExecTime);
        mPerfSnapshot.putLong(KEY_CPU_TIME, this.mSnapshotCpuTime);
        // The system-consume key carries the static initial launching time.
        mPerfSnapshot.putLong(KEY_SYSTEM_CONSUME_TIME,
                mInitialLaunchingTime);
        mPerfSnapshot.putLong(KEY_OVERHEAD, mTotalOverhead);
        mPerfSnapshot.putLong(KEY_QUERY, mTotalQueryTime);
        mPerfSnapshot.putLong(KEY_DATA, mTotalDataTime);
        mPerfSnapshot.putLong(KEY_DECODE, mTotalDecodeTime);
        mPerfSnapshot.putLong(KEY_NATIVE_SIZE, mNativeNative);
        mPerfSnapshot.putLong(KEY_NATIVE_ALLOCATED, mNativeAllocated);
        mPerfSnapshot.putLong(KEY_NATIVE_FREE, mNativeFree);
        mPerfSnapshot.putLong(KEY_NATIVE_PSS, memInfo.nativePss);
        mPerfSnapshot.putLong(KEY_MAX_JAVA_SIZE, mJavaMaxMemory);
        mPerfSnapshot.putLong(KEY_CURRENT_JAVA_SIZE, mJavaTotalMemory);
        mPerfSnapshot.putLong(KEY_JAVA_ALLOCATED, mJavaAllocatedMemory);
        mPerfSnapshot.putLong(KEY_JAVA_FREE, mJavaFreeMemory);
        mPerfSnapshot.putLong(KEY_JAVA_PSS, memInfo.dalvikPss);

        mPerfSnapshot.putString(KEY_APP_TIER,
                LGConfig.Tier.getName(LGConfig.Tier.CURRENT));
        mPerfSnapshot.putString(KEY_DEBUGMODE, Debug.getCurrentMode().getMode());

        // The current session's iterations become part of the snapshot, so iterations must be
        // recorded before endSnapshot.
        mPerfSnapshot.putParcelableArrayList(KEY_ITERATIONS,
                mPerfMeasurement.getParcelableArrayList(KEY_ITERATIONS));

        mPerfSnapshot.putBundle(KEY_FPS_LOGS, mPerfFpsInfo);
    }

    private static Bundle getAllocCounts() {
        Bundle results = new Bundle();
        results.putLong(KEY_GC_INVOCATION_COUNT,
                android.os.Debug.getGlobalGcInvocationCount());
        return results;
    }

    private static Bundle getBinderCounts() {
        Bundle results = new Bundle();
        results.putLong(KEY_SENT_TRANSACTIONS,
                android.os.Debug.getBinderSentTransactions());
        results.putLong(KEY_RECEIVED_TRANSACTIONS,
                android.os.Debug.getBinderReceivedTransactions());
        return results;
    }

    /**
     * Logs each labelled iteration: stamps from addCurrent appear as "~N ms" since snapshot start,
     * and spans from addIteration appear as "N ms". Unlabelled entries, entries with neither key,
     * and a null bundle or list produce no line.
     */
    public static void printIteration(Bundle perfResult) {
        if (perfResult == null) {
            return;
        }
        ArrayList<Parcelable> iterations = perfResult
                .getParcelableArrayList(KEY_ITERATIONS);
        if (iterations == null) {
            return;
        }
        Log.d(TAG, "=========== print iterations ===========");
        Iterator<Parcelable> itr = iterations.iterator();
        while (itr.hasNext()) {
            Bundle b = (Bundle) itr.next();
            if (b.containsKey(KEY_LABEL)) {
                if (b.containsKey(KEY_NOW)) {
                    Log.d(TAG, b.getString(KEY_LABEL) + " : ~"
                            + b.getLong(KEY_NOW) + " ms");
                } else if (b.containsKey(KEY_EXECUTION_TIME)) {
                    Log.d(TAG, b.getString(KEY_LABEL) + " : "
                            + b.getLong(KEY_EXECUTION_TIME) + " ms");
                }
            }
        }
        Log.d(TAG, "========================================");
    }

    /**
     * Writes the static field, so every instance shares the value and it is kept across
     * getNewInstance.
     */
    public void setInitialLoadingTime(long time) {
        mInitialLaunchingTime = time;
    }

    /**
     * Summarises this instance's own snapshot, which holds the final figures only after
     * endSnapshot; before that it holds just the "pre_" binder counts.
     */
    public Result calculateResult(Context context) {
        return calculateResult(context, mPerfSnapshot);
    }

    public Bundle getMeasurement() {
        return mPerfMeasurement;
    }

    public Bundle getSnapshot() {
        return mPerfSnapshot;
    }

    /**
     * Returns a zero-valued Result with no mode when either argument is null. Otherwise it walks
     * PREF_LIST, logs every key present, and picks out the CPU, execution, query, decode and
     * overhead values; keys missing from data keep their zero defaults.
     */
    public Result calculateResult(Context context, Bundle data) {

        if (context == null || data == null) {
            return new Result();
        }
        long exec = 0L;
        long cpu = 0L;
        // Stays 1.0 when no nonzero CPU time was read.
        float cpurate = 1.0f;
        long overhead = 0L;
        long query = 0L;
        long decode = 0L;
        Log.d(TAG, "=========== calculate result ===========");
        for (String i : PREF_LIST) {
            if (data.containsKey(i)) {
                if (KEY_LABEL.equals(i)) {
                    Log.d(TAG, data.getString(i));
                } else if (KEY_START.equals(i)) {
                    long val = data.getLong(i);
                    Log.d(TAG, "Performance traced at "
                            + String.format("%tm-%td %tT.%tL", val, val, val,
                                    val));
                } else if (KEY_CPU_TIME.equals(i)) {
                    cpu = data.getLong(i);
                    Log.d(TAG, "Gallery took " + cpu + " ms of CPU");
                } else if (KEY_EXECUTION_TIME.equals(i)) {
                    exec = data.getLong(i);
                    long roundtrip = exec;
                    // Example: 450 ms of CPU over 900 ms of real time gives a rate of 50.0. The
                    // float division yields Infinity when the execution time is zero and the CPU
                    // time is not.
                    if (cpu != 0) {
                        Log.d(TAG, "Gallery took " + roundtrip
                                + " ms of real time.");
                        cpurate = ((float) cpu / roundtrip) * 100;
                        Log.d(TAG, "CPU usage rate = "
                                + String.format("%2.1f%%", cpurate));
                    }
                } else if (KEY_QUERY.equals(i)) {
                    query = data.getLong(i);
                    Log.d(TAG, "Query took " + query + " ms");
                } else if (KEY_DECODE.equals(i)) {
                    decode = data.getLong(i);
                    Log.d(TAG, "Decode took " + decode + " ms");
                } else if (KEY_DATA.equals(i)) {
                    long datac = data.getLong(i);
                    Log.d(TAG, "Data process took " + datac + " ms");
                } else if (KEY_OVERHEAD.equals(i)) {
                    overhead = data.getLong(i);
                    Log.d(TAG, "Testing overhead : " + overhead + " ms");
                } else {
                    Log.d(TAG, i + " = " + data.getLong(i));
                }
            }
        }
        Log.d(TAG, "========================================");

        Result result = new Result();
        result.mExec = exec;
        result.mCPURate = cpurate;
        result.mOverhead = overhead;
        result.mQuery = query;
        result.mDecode = decode;
        // Taken from the static field rather than from data, so it reflects the latest
        // setInitialLoadingTime call, not the bundle passed in.
        result.mInitialLaunchingTime = mInitialLaunchingTime;
        result.mMode = Debug.DebugMode.getDebugModeByName(data
                .getString(PerformanceAnalyzer.KEY_DEBUGMODE));
        return result;
    }
}
