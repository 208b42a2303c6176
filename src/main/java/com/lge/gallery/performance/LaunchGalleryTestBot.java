/*
 * Measures gallery launch: no UI actions are scripted, the tracker reports the album-set load
 * after four album displays, and the next step is the done step, so the base class ends the
 * snapshot and asks this class for its report. The report compares the measured times against
 * three device tiers, a query-time limit and a minimum CPU rate, and says no problem was found
 * only when every check passes.
 */
package com.lge.gallery.performance;

import android.util.Log;

import com.lge.gallery.appinterface.GalleryActivity;
import com.lge.gallery.performance.PerformanceAnalyzer.Result;
import com.lge.gallery.performance.TestConstant.Step;

public class LaunchGalleryTestBot extends AbstractTestBot {
    private static final String TAG = "LaunchGalleryTestBot";

    /**
     * Limits for query time in ms and for Gallery's CPU rate in percent.
     */
    private static final long MAX_QUERY_TIME = 50;     // 50ms
    private static final float MIN_CPU_RATE = 50.0f; // 50%

    private static final String[] KEYS_LAUNCHING = new String[] { "trace-started",
            "oncreate-called", "oncreate-finished",
            "onresume-called", "onresume-finished",
            "onsurfacecreated-called", "onsurfacechanged-called",
            "data-load-started", "data-load-finished",
            "reload-task-started",
            "trace-finished" };
    private static final String[] TAGS_LAUNCHING = new String[] { "[Query] Query albums",
            "[Data] Creating albums", "[Data] Reload albums",
            "[Data] Load album item", "[Decode] Decode item" };
    private static final Step[] STEPS_LAUNCHING = new Step[] {
            Step.STEP_GALLERY_START,
            Step.STEP_ALBUMSET_LOAD,
            Step.STEP_SNAPSHOT_TEST_DONE
            };

    /**
     * Markers are accepted during both steps, from gallery start to the album-set load.
     */
    private static final Step[] TRACESTEPS_LAUNCHING = new Step[] {
            Step.STEP_GALLERY_START,
            Step.STEP_ALBUMSET_LOAD,
    };

    public LaunchGalleryTestBot(GalleryActivity activity) {
        super(activity);
    }

    @Override
    public Debug.DebugMode getMode() {
        return Debug.DebugMode.LAUNCHING;
    }

    @Override
    protected String[] initSupportedTags() {
        return TAGS_LAUNCHING;
    }

    @Override
    protected String[] initSupportedKeys() {
        return KEYS_LAUNCHING;
    }

    @Override
    protected Step[] initSupportedSteps() {
        return STEPS_LAUNCHING;
    }

    @Override
    protected Step[] initTraceSteps() {
        return TRACESTEPS_LAUNCHING;
    }

    @Override
    protected void processStepEventIfNeeded(Step currentStep) {
    }

    /**
     * Launch needs no injected input; steps advance only through display tracking.
     */
    @Override
    protected void doNextStep(Step nextStep) {
        Log.d(TAG, "ignore doNextStep next step is " + nextStep.getName());
    }

    // memory : 1G
    // cpu : quad core
    private static final long MAX_LOADING_TIME_FOR_QUAD = 1000;

    // memory : over 1G
    private static final long MAX_LOADING_TIME_FOR_OVER_1G = 1100;

    // low-tier device
    private static final long MAX_LOADING_TIME_FOR_UNDER_1G = 1700;

    @Override
    protected String makeSuspectionReport(Result result) {

        StringBuilder sb = new StringBuilder();
        boolean allOk = true;

        // Time to the fourth album is the measured span after overhead plus the system's start-up
        // time; the tier checks compare this sum, since each subtracts the start-up time from its
        // limit.
        long actionBarTime = result.mExec - result.mOverhead;
        long initialLaunchingTime = result.mInitialLaunchingTime;

        sb.append("The forth album may be seen at "
                + (actionBarTime + initialLaunchingTime)
                + " ms after launching.\n");
        sb.append("System consumes "
                + initialLaunchingTime
                + " ms to start Gallery.\n");

        // Only the first exceeded tier, strictest limit checked last, is reported. E.g. start-up
        // 300 ms and measured 900 ms give 1200 ms: not over 1700, but over 1100, so the 1G message
        // is added.
        if (actionBarTime > (MAX_LOADING_TIME_FOR_UNDER_1G - initialLaunchingTime)) {
            allOk = false;
            sb.append("This device may not meet low-tier specification(="
                    + MAX_LOADING_TIME_FOR_UNDER_1G + "ms).\n");
        } else if (actionBarTime > (MAX_LOADING_TIME_FOR_OVER_1G - initialLaunchingTime)) {
            allOk = false;
            sb.append("This device may not meet 1G specification(="
                    + MAX_LOADING_TIME_FOR_OVER_1G + "ms).\n");
            sb.append("If the device has a RAM equals to or under 1GB, ignore this message.\n");
        } else if (actionBarTime > (MAX_LOADING_TIME_FOR_QUAD - initialLaunchingTime)) {
            allOk = false;
            sb.append("This device may not meet 1G specification(="
                    + MAX_LOADING_TIME_FOR_QUAD + "ms).\n");
            sb.append("If the device doesn't have a quad-core CPU, ignore this message.\n");
        }

        /* Check for too long Query time */
        long queryTime = result.mQuery;
        if (queryTime > MAX_QUERY_TIME) {
            allOk = false;
            sb.append("Too long time took by query operation."
                    + queryTime + " ms\n");
        }

        /* Check for CPU rate of Gallery */
        final float cpuRate = result.mCPURate;
        // Float.compare flags any rate strictly below 50.
        if (Float.compare(cpuRate, MIN_CPU_RATE) < 0) {
            allOk = false;
            sb.append("Too low CPU usage."
                    + String.format("%2.1f%%", cpuRate) + "%\n");
        }

        /* Is it fine? */
        if (allOk) {
            sb.append("Problem is not detected.\n");
        }

        return sb.toString();
    }
}
