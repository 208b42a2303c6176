/*
 * Runs a gallery performance test that opens the first album and then its first image, and reports
 * how long the detail image takes to appear. The static tables supply the step sequence, trace
 * keys, query/decode tags and traced steps through the init overrides. processStepEventIfNeeded
 * starts a fresh PerformanceAnalyzer snapshot when the item is selected, and doNextStep taps the
 * first item on screen. makeSuspectionReport turns the analyzer's Result into text and flags a
 * slow query or decode phase.
 */
package com.lge.gallery.performance;

import android.util.Log;

import com.lge.gallery.LGConfig;
import com.lge.gallery.appinterface.GalleryActivity;
import com.lge.gallery.performance.Debug.DebugMode;
import com.lge.gallery.performance.TestConstant.Step;

public class LoadDetailTestBot extends AbstractTestBot {
    private static final String TAG = "LoadDetailTestBot";

    /**
     * Labels expected in this run's trace. "trace-started" and "trace-finished" are the labels
     * PerformanceAnalyzer records itself when a snapshot begins and ends.
     */
    private static final String[] KEYS_LOAD_DETAIL = { "trace-started",
            "photo-oncreate-called", "photo-oncreate-finished",
            "data-load-started", "data-load-finished", "reload-task-started",
            "trace-finished" };

    /**
     * The TAG_QUERY and TAG_DECODE prefixes make PerformanceAnalyzer.addIteration add these spans'
     * durations to its query and decode totals, which the report then checks.
     */
    private static final String[] TAGS_LOAD_DETAIL = {
            PerformanceAnalyzer.TAG_QUERY + "Query items",
            PerformanceAnalyzer.TAG_DECODE + "Decode original" };

    private static final Step[] STEPS_LOAD_DETAIL = {
            Step.STEP_GALLERY_START, /* 0 */
            Step.STEP_ALBUMSET_LOAD, /* 1 */
            Step.STEP_ALBUM_SELECT, /* 2 */
            Step.STEP_ALBUM_LOAD, /* 3 */
            Step.STEP_ITEM_SELECT, /* 4 */
            Step.STEP_ITEM_LOAD, /* 5 */
            Step.STEP_SNAPSHOT_TEST_DONE, /* 6 */
    };

    /**
     * Only item selection and item load are traced, matching the step at which
     * processStepEventIfNeeded begins the snapshot.
     */
    private static final Step[] TRACESTEPS_LOAD_DETAIL = {
            Step.STEP_ITEM_SELECT, /* 4 */
            Step.STEP_ITEM_LOAD, /* 5 */
    };
    /**
     * Thresholds in milliseconds. A phase is flagged only when its total is strictly greater, so
     * exactly 50 ms of query time passes and 51 ms is flagged.
     */
    private static final long MAX_Q_TIME_FOR_DETAIL = 50;
    private static final long MAX_DECODE_ORIGIN_TIME_FOR_DETAIL = 200;

    public LoadDetailTestBot(GalleryActivity activity) {
        super(activity);
    }

    @Override
    public DebugMode getMode() {
        return DebugMode.LOAD_DETAIL;
    }

    @Override
    protected String[] initSupportedTags() {
        return TAGS_LOAD_DETAIL;
    }

    @Override
    protected String[] initSupportedKeys() {
        return KEYS_LOAD_DETAIL;
    }

    @Override
    protected Step[] initSupportedSteps() {
        return STEPS_LOAD_DETAIL;
    }

    @Override
    protected Step[] initTraceSteps() {
        return TRACESTEPS_LOAD_DETAIL;
    }

    @Override
    protected void processStepEventIfNeeded(Step step) {
        // Steps other than the two listed take no action here.
        switch (step) {
        case STEP_ALBUM_SELECT:
            mItemDisplayTracker.start(2);
            break;
        // getNewInstance runs before beginSnapshot so the snapshot starts with zeroed query,
        // decode and overhead totals. Only the static initial launching time carries over from the
        // earlier instance.
        case STEP_ITEM_SELECT:
            PerformanceAnalyzer.getNewInstance().beginSnapshot(
                    DebugMode.LOAD_DETAIL.getMode());
            mItemDisplayTracker.start(3);
            break;
        }
    }

    @Override
    protected void doNextStep(Step step) {
        // A disabled bot only logs the step and sends no tap.
        if (!enabled()) {
            Log.w(TAG, "doNextStep not enabled. step : " + step.getName());
            return;
        }

        Log.d(TAG, "doNextStep step : " + step.getName());

        switch (step) {
        case STEP_ALBUM_SELECT:
            // Album and item selection both tap the first item; the two steps differ only in the
            // boolean argument.
            TestUtils.singleTapFirstItem(mActivity.getActivity(), true);
            break;
        case STEP_ITEM_SELECT:
            TestUtils.singleTapFirstItem(mActivity.getActivity(), false);
            break;
        }
    }

    @Override
    protected String makeSuspectionReport(PerformanceAnalyzer.Result result) {
        boolean isOK = true;
        StringBuilder sb = new StringBuilder();
        // Subtracting the overhead removes the time the analyzer spent in its own bookkeeping
        // calls. Example: mExec 900, mOverhead 20 and mInitialLaunchingTime 100 give 900 - 20 +
        // 100 = 980 ms.
        long launtime = (result.mExec - result.mOverhead)
                + result.mInitialLaunchingTime;
        sb.append("The detail image may be seen at " + launtime
                + " ms after start select image.\n");
        if (result.mQuery > MAX_Q_TIME_FOR_DETAIL) {
            isOK = false;
            sb.append("Too long time took by query operation.");
            sb.append(result.mQuery + " ms\n");
        }
        if (result.mDecode > MAX_DECODE_ORIGIN_TIME_FOR_DETAIL) {
            isOK = false;
            sb.append("Too long time took by decode operation.");
            sb.append(result.mDecode + " ms\n");
        }
        // When neither threshold was exceeded, the closing line depends on the entering-transition
        // feature flag. With the flag on, the report says the total may not be meaningful instead
        // of saying no problem was found.
        if (isOK) {
            if (LGConfig.Feature.ENTERING_TRANSITION_EFFECT_IMAGE_CACHE) {
                sb.append("Use entering transition effect. So, the total time may not meaningful.\n");
            } else {
                sb.append("Problem is not detected.\n");
            }
        }

        return sb.toString();
    }
}
