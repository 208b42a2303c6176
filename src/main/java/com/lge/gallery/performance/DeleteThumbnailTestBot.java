/*
 * Scripts a delete test: after the album set and first album load, it opens the action-bar delete
 * action, selects all items, confirms on the button view and then on a popup dialog, and times the
 * deletion. doNextStep performs each UI action when the base class schedules it, and the
 * PerformanceAnalyzer snapshot opens only once the popup confirmation finishes, so the report
 * covers the delete operation. The dialog to click is supplied through setConfirmDialog before
 * that step runs.
 */
package com.lge.gallery.performance;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;

import com.lge.gallery.R;
import com.lge.gallery.appinterface.GalleryActivity;
import com.lge.gallery.performance.PerformanceAnalyzer.Result;
import com.lge.gallery.performance.TestConstant.Step;

public class DeleteThumbnailTestBot extends AbstractTestBot {
    private static final String TAG = "DeleteThumbnailTestBot";

    /**
     * Markers accepted by addCurrent; case is ignored when matching.
     */
    private static final String[] KEYS_DELETE = new String[] {"trace-started",
            "delete-task-started","delete-task-finished",
            "trace-finished"};
    private static final String[] TAGS_DELETE = new String[] {
            "[Query] Delete item",
            "Delete dng item"};
    /**
     * Order defines the script: each finished step leads to the next entry, and reaching
     * STEP_SNAPSHOT_TEST_DONE ends the snapshot and reports.
     */
    private static final Step[] STEPS_DELETE = new Step[] {
            Step.STEP_GALLERY_START,
            Step.STEP_ALBUMSET_LOAD,
            Step.STEP_ALBUM_SELECT,
            Step.STEP_ALBUM_LOAD,
            Step.STEP_ACTIONBAR_DELETE_SELECT,
            Step.STEP_ACTIONBAR_SELECTALL_SELECT,
            Step.STEP_BUTTONVIEW_POSITIVE_SELECT,
            Step.STEP_POPUP_POSITIVE_SELECT,
            Step.STEP_DELETE_OPERATION,
            Step.STEP_SNAPSHOT_TEST_DONE
            };
    /**
     * Markers are recorded only after the popup is confirmed and during the delete operation
     * itself.
     */
    private static final Step[] TRACESTEPS_DELETE = new Step[] {
            Step.STEP_POPUP_POSITIVE_SELECT,
            Step.STEP_DELETE_OPERATION,
    };

    private AlertDialog mConfirmDialog;

    public DeleteThumbnailTestBot(GalleryActivity activity) {
        super(activity);
    }

    @Override
    public Debug.DebugMode getMode() {
        return Debug.DebugMode.DELETE;
    }

    /**
     * A null dialog is ignored and keeps any earlier one; a later non-null dialog replaces it.
     */
    @Override
    public void setConfirmDialog(AlertDialog dialog) {
        if (dialog == null) {
            Log.d(TAG, "setConfirmDialog dialog is null.");
            return;
        }

        if (mConfirmDialog != null) {
            Log.d(TAG, "mConfirmDialog already set. It will be changed.");
        }
        mConfirmDialog = dialog;
    }

    @Override
    protected String[] initSupportedTags() {
        return TAGS_DELETE;
    }

    @Override
    protected String[] initSupportedKeys() {
        return KEYS_DELETE;
    }

    @Override
    protected Step[] initSupportedSteps() {
        return STEPS_DELETE;
    }

    @Override
    protected Step[] initTraceSteps() {
        return TRACESTEPS_DELETE;
    }

    @Override
    protected void processStepEventIfNeeded(Step currentStep) {
        // Album selection switches the tracker to thumbnails so the album load step can finish;
        // popup confirmation starts a fresh analyzer snapshot named after DELETE mode.
        switch (currentStep) {
            case STEP_ALBUM_SELECT:
                mItemDisplayTracker.start(ItemDisplayTracker.ITEM_KIND_THUMBNAIL);
                break;
            case STEP_ITEM_SELECT:
                mItemDisplayTracker.start(ItemDisplayTracker.ITEM_KIND_SCREENNAIL);
                break;
            case STEP_POPUP_POSITIVE_SELECT:
                PerformanceAnalyzer.getNewInstance()
                        .beginSnapshot(Debug.DebugMode.DELETE.getMode());
                break;
            default:
                break;
        }
    }

    @Override
    protected void doNextStep(Step nextStep) {
        // With enabled() returning false in the base class, this returns before any UI action.
        if (!enabled()) {
            Log.w(TAG, "doNextStep not enabled. step : " + nextStep.getName());
            return;
        }
        Log.d(TAG, "doNextStep step : " + nextStep.getName());

        Activity activity = mActivity.getActivity();
        switch (nextStep) {
            case STEP_ALBUM_SELECT:
                TestUtils.singleTapFirstItem(activity, true);
                break;
            case STEP_ITEM_SELECT:
                TestUtils.singleTapFirstItem(activity, false);
                break;
            case STEP_POPUP_POSITIVE_SELECT:
                // Passes the dialog last stored by setConfirmDialog.
                TestUtils.clickPositiveButtonOnDialog(mConfirmDialog);
                break;
            case STEP_ACTIONBAR_DELETE_SELECT:
                TestUtils.clickMenuItemOnActionBar(activity, R.id.action_delete);
                break;
            case STEP_ACTIONBAR_SELECTALL_SELECT:
                TestUtils.clickSelectAllOnActionBar(mActivity.getActivity());
                break;
            case STEP_BUTTONVIEW_POSITIVE_SELECT:
                TestUtils.clickPositiveButtonOnButtonView(mActivity.getActivity());
                break;
            // STEP_DELETE_OPERATION and the load steps need no action here; they end when
            // onStepFinished is called for them.
            default:
                break;
        }
    }

    @Override
    protected String makeSuspectionReport(Result result) {
        // Delete time is execution time minus overhead; e.g. mExec 1500 and mOverhead 300 give
        // 1200 ms.
        long delete = result.mExec - result.mOverhead;

        String report = "";
        report += "The Delete job may be done at "
                + delete + " ms after start delete operation.\n";

        return report;
    }
}
