/*
 * Drives a scripted performance test through a fixed list of steps and turns the collected
 * measurements into a report. Each time onStepFinished is told a step ended, the bot lets the
 * subclass react, records that step as current and looks up the next step in its supported-step
 * list. For an ordinary step it posts a delayed message that makes the subclass perform it; for a
 * done step it closes the PerformanceAnalyzer snapshot, builds the subclass's report and hands it
 * back. An ItemDisplayTracker shared with subclasses turns item-display callbacks into load-step
 * completions, and iteration and current-value markers are forwarded only for listed tags or keys
 * during trace steps.
 */
package com.lge.gallery.performance;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Toast;

import com.lge.gallery.appinterface.GalleryActivity;
import com.lge.gallery.performance.PerformanceAnalyzer.Result;
import com.lge.gallery.performance.TestConstant.Condition;
import com.lge.gallery.performance.TestConstant.Step;

public abstract class AbstractTestBot implements TestBot {
    private static final String TAG = "AbtractTestBot";

    protected final GalleryActivity mActivity;
    protected static final boolean DEBUG = true;
    protected static final int MSG_RUN_NEXTSTEP = 1;
    private static final long THREAD_TIME = 1000;

    /**
     * Last step reported finished, or the done step once a result is being made; it decides which
     * display callbacks reach the tracker and which markers are recorded.
     */
    protected Step mCurrentStep = Step.STEP_NONE;
    protected ItemDisplayTracker mItemDisplayTracker;

    /**
     * Filled once by the subclass hooks in the constructor; lookups over these arrays are linear,
     * tags and keys match ignoring case, and steps compare by equals.
     */
    private final String[] mSupportedTag;
    private final String[] mSupportedKeys;
    private final Step[] mSupportedSteps;
    private final Step[] mTraceSteps;

    /**
     * The init hooks run here, before the subclass's own constructor body, so overrides must not
     * depend on subclass instance fields; the shown subclasses return static arrays. The tracker
     * starts waiting for album displays, and keep-screen-on is set, which needs a non-null
     * activity.
     */
    public AbstractTestBot(GalleryActivity activity) {
        mActivity = activity;

        mSupportedTag = initSupportedTags();
        mSupportedKeys = initSupportedKeys();
        mSupportedSteps = initSupportedSteps();
        mTraceSteps = initTraceSteps();

        mItemDisplayTracker = new ItemDisplayTracker(this);
        mItemDisplayTracker.start(ItemDisplayTracker.ITEM_KIND_ALBUM);

        setScreenOn(true);
    }

    /**
     * Built with the no-argument Handler, so messages run on the looper of the thread that creates
     * the bot; each MSG_RUN_NEXTSTEP carries the Step to perform in obj.
     */
    protected Handler mStepHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_RUN_NEXTSTEP) {
                doNextStep((Step) msg.obj);
            }
        }
    };

    protected abstract String[] initSupportedTags();
    protected abstract String[] initSupportedKeys();
    protected abstract Step[] initSupportedSteps();
    protected abstract Step[] initTraceSteps();

    protected abstract void processStepEventIfNeeded(Step currentStep);
    protected abstract void doNextStep(Step nextStep);
    protected abstract String makeSuspectionReport(Result result);

    /**
     * Returns the entry after currentStep in the supported-step list, or STEP_NONE when it is the
     * last entry or absent; e.g. for launching, STEP_GALLERY_START gives STEP_ALBUMSET_LOAD, which
     * gives STEP_SNAPSHOT_TEST_DONE.
     */
    private Step getNextStep(Step currentStep) {
        for (int i = 0; i < mSupportedSteps.length; i++) {
            if (currentStep == mSupportedSteps[i]) {
                if (i + 1 < mSupportedSteps.length) {
                    return mSupportedSteps[i + 1];
                }
            }
        }
        return Step.STEP_NONE;
    }

    /**
     * Trace steps are the window in which addIteration and addCurrent record anything.
     */
    private boolean isAvailableTraceStep(Step step) {
        boolean found = false;
        for (Step availableStep : mTraceSteps) {
            if (availableStep.equals(step)) {
                found = true;
                break;
            }
        }
        return found;
    }

    private boolean hasStep(Step target) {
        boolean found = false;
        for (Step step : mSupportedSteps) {
            if (step.equals(target)) {
                found = true;
                break;
            }
        }
        return found;
    }

    private boolean hasTag(String tag) {
        boolean found = false;
        for (String availableTag : mSupportedTag) {
            if (availableTag.equalsIgnoreCase(tag)) {
                found = true;
                break;
            }
        }
        return found;
    }

    private boolean hasKey(String key) {
        boolean found = false;
        for (String availableKey : mSupportedKeys) {
            if (availableKey.equalsIgnoreCase(key)) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * As written it returns false, which makes onStepFinished, addIteration and addCurrent return
     * early.
     */
    protected boolean enabled() {
        return false;
    }

    /**
     * Closes the current analyzer snapshot, derives a Result from its Bundle and reports the
     * subclass's text together with the raw data.
     */
    private void makeFpsResult() {
        if (mActivity == null) {
            Log.d(TAG, "makeFpsResult mActivity is null.");
            return;
        }
        final Activity activity = mActivity.getActivity();

        final Bundle data = PerformanceAnalyzer.getInstance()
                .endSnapshot();
        final Result result = PerformanceAnalyzer.getInstance()
                .calculateResult(mActivity.getAndroidContext(), data);
        final String report = makeSuspectionReport(result);
        report(activity, report, data);
    }

    /**
     * Same sequence as makeFpsResult; reached when the next step is the snapshot done step.
     */
    private void makeSnapShotResult() {
        if (mActivity == null) {
            Log.d(TAG, "makeSnapShotResult mActivity is null.");
            return;
        }
        final Activity activity = mActivity.getActivity();

        final Bundle data = PerformanceAnalyzer.getInstance()
                .endSnapshot();
        final Result result = PerformanceAnalyzer.getInstance()
                .calculateResult(mActivity.getAndroidContext(), data);
        final String report = makeSuspectionReport(result);
        report(activity, report, data);
    }

    /**
     * Everything runs on the UI thread: the report is logged and toasted, then the raw Bundle goes
     * back as the activity result when the caller is one specific package, or as a broadcast
     * otherwise; finally keep-screen-on is cleared and the activity finishes, ending the test.
     */
    private void report(final Activity activity, final String report,
            final Bundle data) {
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Log.d(TAG, "=======Suspection Report================");
                Log.w(TAG, report);
                Log.d(TAG, "========================================");

                Toast.makeText(activity, report, Toast.LENGTH_SHORT).show();

                // getCallingActivity is null unless the activity was started for a result, and
                // then the broadcast path is taken.
                ComponentName caller = activity.getCallingActivity();
                if (caller != null
                        && "com.lge.music"
                                .equals(caller.getPackageName())) {
                    activity.setResult(Activity.RESULT_OK, new Intent()
                            .putExtras(data));
                } else {
                    Intent i = new Intent("com.lge.gallery.performance.ACTION_WRITE_RESULT");
                    i.putExtras(data);
                    activity.sendBroadcast(i);
                }
                setScreenOn(false);
                activity.finish();
            }
        });
    }

    /**
     * endIt false opens and true closes an iteration under tag; the call is dropped with a warning
     * unless the bot is enabled, knows the tag and the current step is a trace step.
     */
    private void addIteration(String tag, boolean endIt) {
        if (!enabled() || !hasTag(tag) || !isAvailableTraceStep(mCurrentStep)) {
            Log.w(TAG, "addIteration. Not enabled or bot doesn't have tag["
                    + tag + "] or not available step ["
                    + mCurrentStep.getName() + "]" + ", addTime : " + endIt);
            return;
        }
        PerformanceAnalyzer.getInstance()
                .addIteration(tag, endIt);
    }

    /**
     * Ignored here; DeleteThumbnailTestBot overrides it to keep the dialog it must click.
     */
    @Override
    public void setConfirmDialog(AlertDialog dialog) {
        Log.d(TAG, "ignore setConfirmDialog. dialog is " + dialog);
    }

    @Override
    public void setRenderModeListener(RenderModeListener listener) {
        Log.d(TAG, "ignore setRenderModeListener. listener is " + listener);
    }

    @Override
    public void onConditionChanged(Condition condition) {
        Log.d(TAG, "ignore condition. condition is " + condition);
    }

    /**
     * Order matters: the subclass hook sees the step before mCurrentStep changes, and mCurrentStep
     * is updated before the next step is chosen so display callbacks and markers use the new step.
     */
    @Override
    public void onStepFinished(Step currentStep) {
        if (DEBUG) {
            Log.d(TAG, "onStepFinished step is " + currentStep.getName());
        }

        if (!enabled() || !hasStep(currentStep)) {
            Log.w(TAG,
                    "onStepFinished. Not enabled or bot doesn't have step["
                            + currentStep.getName() + "]");
            return;
        }

        processStepEventIfNeeded(currentStep);
        mCurrentStep = currentStep;

        /* get next step */
        Step nextStep = getNextStep(currentStep);
        if (DEBUG) {
            Log.d(TAG, "onStepFinished. next step is : " + nextStep.getName());
        }

        // A done step ends the run here, so no further message is posted.
        if (checkDoneAndMakeResult(nextStep)) {
            return;
        }

        // The next step runs THREAD_TIME (one second) later through mStepHandler; when the list is
        // exhausted STEP_NONE is still posted and reaches doNextStep.
        Message runNextStep = new Message();
        runNextStep.what = MSG_RUN_NEXTSTEP;
        runNextStep.obj = nextStep;
        mStepHandler
                .sendMessageDelayed(runNextStep, THREAD_TIME);
    }

    @Override
    public void onItemDisplayed(int itemKind, int count) {
        // Displays are forwarded only while the current step is none of the three load steps, so
        // once a load step is reported, further displays are ignored until another step finishes.
        if (mCurrentStep != Step.STEP_ALBUMSET_LOAD
                && mCurrentStep != Step.STEP_ALBUM_LOAD
                && mCurrentStep != Step.STEP_ITEM_LOAD) {
            mItemDisplayTracker.onItemDisplayed(itemKind, count);
        }
    }

    @Override
    public void onDestroy() {
        // Drops any pending next-step message so doNextStep does not fire after the activity is
        // gone.
        mStepHandler.removeMessages(MSG_RUN_NEXTSTEP);
    }

    /**
     * Sets or clears FLAG_KEEP_SCREEN_ON by bit operations on the window's current attributes,
     * then applies them.
     */
    private void setScreenOn(boolean switchOn) {
        final Window window = mActivity.getActivity().getWindow();
        LayoutParams params = window.getAttributes();
        if (switchOn) {
            params.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        } else {
            params.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        }
        window.setAttributes(params);
    }

    /**
     * Setting mCurrentStep to the done step first means later markers fall outside the trace steps
     * of the shown subclasses and are dropped. Returns true only for the two done steps.
     */
    private boolean checkDoneAndMakeResult(Step nextStep) {
        boolean isDone = false;

        if (nextStep == Step.STEP_FPS_TEST_DONE) {
            mCurrentStep = nextStep;
            makeFpsResult();
            isDone = true;
        } else if (nextStep == Step.STEP_SNAPSHOT_TEST_DONE) {
            mCurrentStep = nextStep;
            makeSnapShotResult();
            isDone = true;
        }

        return isDone;
    }

    @Override
    public void startIteration(String tag) {
        addIteration(tag, false);
    }

    @Override
    public void endIteration(String tag) {
        addIteration(tag, true);
    }

    @Override
    public void addCurrent(String key) {
        // Same gate as addIteration, using the key list instead of the tag list.
        if (!enabled() || !hasKey(key) || !isAvailableTraceStep(mCurrentStep)) {
            Log.w(TAG, "addCurrent. Not enabled or bot doesn't have key["
                    + key + "] or not available step ["
                    + mCurrentStep.getName() + "].");
            return;
        }
        PerformanceAnalyzer.getInstance().addCurrent(key);
    }

    /**
     * FPS samples are discarded by this base class.
     */
    @Override
    public void addFpsInfo(Double fps) {
        // do nothing
    }
}
