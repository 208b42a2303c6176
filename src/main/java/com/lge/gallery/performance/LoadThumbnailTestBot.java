/*
 * Runs a gallery performance test that opens the first album and reports how long its thumbnails
 * take to appear. Like the detail bot, it returns fixed step, key, tag and trace-step tables from
 * its init overrides and starts a fresh analyzer snapshot when the album is selected. It taps the
 * first item for that step and builds a one-line report from the analyzer's Result, with no
 * threshold checks.
 */
package com.lge.gallery.performance;

import android.util.Log;

import com.lge.gallery.appinterface.GalleryActivity;
import com.lge.gallery.performance.Debug.DebugMode;
import com.lge.gallery.performance.TestConstant.Step;

public class LoadThumbnailTestBot extends AbstractTestBot {

    private static final String TAG = "LoadThumbnailTestBot";
    private static final String[] KEYS_LOAD_THUMBNAIL = { "trace-started",
            "set-singletapup-called",
            "data-load-started", "data-load-finished", "reload-task-started",
            "trace-finished" };

    private static final String[] TAGS_LOAD_THUMBNAIL = {
            PerformanceAnalyzer.TAG_QUERY + "Query items",
            PerformanceAnalyzer.TAG_DECODE + "Decode item" };
    /**
     * The run ends once the album has loaded; unlike the detail run, no item is opened.
     */
    private static final Step[] STEPS_LOAD_THUMBNAIL = {
            Step.STEP_GALLERY_START, /* 0 */
            Step.STEP_ALBUMSET_LOAD, /* 1 */
            Step.STEP_ALBUM_SELECT, /* 2 */
            Step.STEP_ALBUM_LOAD, /* 3 */
            Step.STEP_SNAPSHOT_TEST_DONE, /* 4 */
    };

    /**
     * Tracing covers album selection through album load, which is also where
     * processStepEventIfNeeded begins the snapshot.
     */
    private static final Step[] TRACESTEPS_LOAD_THUMBNAIL = {
            Step.STEP_ALBUM_SELECT, /* 2 */
            Step.STEP_ALBUM_LOAD, /* 3 */
    };

    public LoadThumbnailTestBot(GalleryActivity activity) {
        super(activity);
    }

    @Override
    public DebugMode getMode() {
        return DebugMode.LOAD_THUMBNAIL;
    }

    @Override
    protected String[] initSupportedTags() {
        return TAGS_LOAD_THUMBNAIL;
    }

    @Override
    protected String[] initSupportedKeys() {
        return KEYS_LOAD_THUMBNAIL;
    }

    @Override
    protected Step[] initSupportedSteps() {
        return STEPS_LOAD_THUMBNAIL;
    }

    @Override
    protected Step[] initTraceSteps() {
        return TRACESTEPS_LOAD_THUMBNAIL;
    }

    @Override
    protected void processStepEventIfNeeded(Step step) {
        // A new analyzer instance is taken before beginSnapshot so totals from an earlier run are
        // not counted. All other steps are ignored.
        if (step.equals(Step.STEP_ALBUM_SELECT)) {
            PerformanceAnalyzer.getNewInstance().beginSnapshot(
                    DebugMode.LOAD_THUMBNAIL.getMode());
            mItemDisplayTracker.start(2);
        }
    }

    @Override
    protected void doNextStep(Step step) {
        // A disabled bot logs the step and returns without tapping.
        if (!enabled()) {
            Log.w(TAG, "doNextStep not enabled. step : " + step.getName());
            return;
        }

        Log.d(TAG, "doNextStep step : " + step.getName());

        switch (step) {
        case STEP_ALBUM_SELECT:
            TestUtils.singleTapFirstItem(mActivity.getActivity(), true);
            break;
        }
    }

    @Override
    protected String makeSuspectionReport(PerformanceAnalyzer.Result result) {

        // Unlike the detail report, the initial launching time is not added. With mExec 700 and
        // mOverhead 15, the report says 685 ms.
        long launtime = result.mExec - result.mOverhead;
        String report = "The last thumbnail may be seen at " + launtime
                + " ms after start thumbnail view.\n";

        return report;
    }
}
