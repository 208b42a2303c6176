/*
 * Drives a frame-rate test of the thumbnail grid. For each portrait column count from the resource
 * minimum to the maximum it runs a drag unit, then a flick unit for each count, replaying
 * synthetic touches on the GL root view and filing FPS samples under each unit's tag label. Step
 * callbacks set the order: the album-set step takes the next unit and saves its column count,
 * album selection taps the first item, and the drag/flick step starts a TouchTask thread that a
 * delayed handler message stops. The report flags any label whose samples after the first fall
 * below 50.
 */
package com.lge.gallery.performance;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.lge.gallery.R;
import com.lge.gallery.appinterface.GalleryActivity;
import com.lge.gallery.common.Utils;
import com.lge.gallery.sys.NavigationBarHelper;
import com.lge.gallery.util.GalleryUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

public class ThumbnailFpsTestBot extends AbstractTestBot {
    private static final boolean DEBUG = false;
    /**
     * Threshold for makeSuspectionReport: a label fails when any sample after its first is below
     * this value.
     */
    private static final double MIN_FPS = 50;
    private static final String TAG = "ThumbnailFpsTestBot";

    private static final String KEY_COLS_PORT = "colsPort"; // To save grid view information
    private static final String KEY_ALBUM_PAGE_CONFIG_PREF = "album_page";
    /**
     * No keys, tags or trace steps are declared for this bot, so the initSupported* and
     * initTraceSteps overrides return these empty arrays.
     */
    private static final String[] KEYS_FPS = new String[]{};
    private static final String[] TAGS_FPS = new String[]{};

    /**
     * Step order the base class walks through; STEP_ALBUM_DRAG_FLICK is handed to onStepFinished
     * only once the unit queue is empty.
     */
    private static final TestConstant.Step[] STEPS_FPS = new TestConstant.Step[]{
            TestConstant.Step.STEP_GALLERY_START,
            TestConstant.Step.STEP_ALBUMSET_LOAD,
            TestConstant.Step.STEP_ALBUM_SELECT,
            TestConstant.Step.STEP_ALBUM_LOAD,
            TestConstant.Step.STEP_ALBUM_DRAG_FLICK,
            TestConstant.Step.STEP_FPS_TEST_DONE
    };

    private static final TestConstant.Step[] TRACESTEPS_FPS = new TestConstant.Step[]{};

    /* Test Info */
    private HashMap<String, ArrayList<Double>> mFpsMap = new HashMap<String, ArrayList<Double>>();
    /**
     * Pending units, consumed from the front at each STEP_ALBUMSET_LOAD; an empty queue at timeout
     * means the whole run is done.
     */
    private LinkedList<TestUnit> mTestSequenceList = new LinkedList<TestUnit>();
    private TouchTask mTouchTask;
    private TestUnit mCurrentTest;
    private View mRootView;
    private RenderModeListener mRenderModeListener;
    private final SharedPreferences mPreferences;
    /**
     * Touch geometry cached by initRootViewEnv: a fixed x at mid-width and a y band inset 10% from
     * the usable top and bottom.
     */
    private int mTouchXPoint;
    private int mTouchYMinPoint;
    private int mTouchYMaxPoint;
    /**
     * Inclusive range of portrait column counts to test, read from resources before the unit queue
     * is built.
     */
    private int mSlotMinCol;
    private int mSlotMaxCol;
    /**
     * Set once the geometry has been measured, so later units reuse the first measurement.
     */
    private boolean isRootViewInitialized;
    /* Test Info */

    private static final int MSG_STOP_TOUCH_TASK = 1;

    /**
     * The default Handler constructor binds to the creating thread's looper, so the timeout runs
     * there rather than on the TouchTask thread.
     */
    private Handler mInterruptHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_STOP_TOUCH_TASK:
                    onTestUnitTimedOut();
                    break;
            }
        }
    };
    private final GalleryActivity mActivity;

    /**
     * Column info must be read before initializeTestList, which loops over that range; the
     * analyzer snapshot is opened under this bot's mode first.
     */
    public ThumbnailFpsTestBot(GalleryActivity galleryActivity) {
        super(galleryActivity);
        mActivity = galleryActivity;
        mPreferences = mActivity.getActivity().getSharedPreferences(KEY_ALBUM_PAGE_CONFIG_PREF, 0);
        PerformanceAnalyzer.getNewInstance().beginSnapshot(Debug.DebugMode.FPS_DRAG_FLICK.getMode());
        initializeColInfo();
        initializeTestList();
    }

    @Override
    public Debug.DebugMode getMode() {
        return Debug.DebugMode.FPS_DRAG_FLICK;
    }

    private void initializeColInfo() {
        Resources rs = mActivity.getActivity().getResources();
        mSlotMinCol = rs.getInteger(R.integer.lgalbum_cols_port_min);
        mSlotMaxCol = rs.getInteger(R.integer.lgalbum_cols_port_max);
        Log.d(TAG, "initializeColInfo minCol : " + mSlotMinCol + ", mMaxSlot : " + mSlotMaxCol);
    }

    /**
     * Drag units for every column count come first, then flick units. With min 3 and max 5 the
     * queue is Drag 3, Drag 4, Drag 5, Flick 3, Flick 4, Flick 5. If min exceeds max the queue
     * stays empty and the first album-set step aborts the test.
     */
    private void initializeTestList() {
        mTestSequenceList.clear();
        for (int col = mSlotMinCol; col <= mSlotMaxCol; col++) {
            mTestSequenceList.addLast(new TestUnit(TestUnit.TYPE_DRAG, col));
        }
        for (int col = mSlotMinCol; col <= mSlotMaxCol; col++) {
            mTestSequenceList.addLast(new TestUnit(TestUnit.TYPE_FLICK, col));
        }
    }

    /**
     * Runs at STEP_ALBUMSET_LOAD, after the root view has been laid out, since it needs its width
     * and height. Example: height 2000, status bar 80, action bar 160 gives upPoint 240;
     * navigation bar 120 gives downPoint 1880. dy = round(1640 * 0.1) = 164, so the band is 404 to
     * 1716.
     */
    private void initRootViewEnv() {
        if (!isRootViewInitialized) {
            Activity act = mActivity.getActivity();
            if (mRootView == null) {
                mRootView = act.findViewById(R.id.gl_root_view);
            }
            mTouchXPoint = mRootView.getWidth() / 2;
            int upPoint = GalleryUtils.getRealStatusBarHeight()
                    + TestUtils.getActionBarRealHeight(act);
            int downPoint = mRootView.getHeight()
                    - NavigationBarHelper.getNavigationBarHeight(mActivity.getActivity());
            int dy = Math.round((downPoint - upPoint) * 0.1f);
            mTouchYMaxPoint = downPoint - dy;
            mTouchYMinPoint = upPoint + dy;
            isRootViewInitialized = true;
        }
    }

    /**
     * Writes the unit's column count to the album_page preferences before the album is selected.
     * commit() writes synchronously; any failure is only logged and the unit still runs.
     */
    private void setThumbnailColumn(int col) {
        try {
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putInt(KEY_COLS_PORT, col);
            editor.commit();
        } catch (Throwable e) {
            Log.e(TAG, "Fail to save KEY_COLS_PORT");
        }
    }

    private void performTouchEvent(MotionEvent evt) {
        TestUtils.performMotionEvent(mActivity.getActivity(), mRootView, evt);
    }

    /**
     * Fires after the unit's test time. It stops the touch thread, then either ends the drag/flick
     * step when no units remain, or sends a back key and reports STEP_ALBUMSET_LOAD finished, the
     * step whose handling polls the next unit.
     */
    private synchronized void onTestUnitTimedOut() {
        if (mTouchTask != null) {
            mTouchTask.terminate();
        }
        if (mTestSequenceList.isEmpty()) {
            Log.d(TAG, "mTestSequenceList empty. touch test done.");
            onStepFinished(TestConstant.Step.STEP_ALBUM_DRAG_FLICK);
        } else {
            TestUtils.generateBackKeyEvent(mActivity.getActivity());
            onStepFinished(TestConstant.Step.STEP_ALBUMSET_LOAD);
        }
    }

    /**
     * Any earlier thread is stopped before a new one starts, so only one TouchTask injects events.
     * The timeout is posted with the unit's 20-second test time.
     */
    private synchronized void startTouchTask() {
        if (mTouchTask != null) {
            mTouchTask.terminate();
        }
        if (mCurrentTest == null) {
            Log.d(TAG, "startTouchTaskIfNeeded. mCurrentTest is null.");
            return;
        }
        mTouchTask = new TouchTask(mCurrentTest);
        mTouchTask.start();
        mInterruptHandler.sendEmptyMessageDelayed(MSG_STOP_TOUCH_TASK, mCurrentTest.getTestTime());
    }

    @Override
    public void setRenderModeListener(RenderModeListener listener) {
        mRenderModeListener = listener;
    }

    @Override
    protected String[] initSupportedTags() {
        return TAGS_FPS;
    }

    @Override
    protected TestConstant.Step[] initSupportedSteps() {
        return STEPS_FPS;
    }

    @Override
    protected String[] initSupportedKeys() {
        return KEYS_FPS;
    }

    @Override
    protected TestConstant.Step[] initTraceSteps() {
        return TRACESTEPS_FPS;
    }

    @Override
    protected void processStepEventIfNeeded(TestConstant.Step step) {
        switch (step) {
            case STEP_ALBUMSET_LOAD:
                mCurrentTest = mTestSequenceList.pollFirst();
                if (mCurrentTest == null) {
                    TestUtils.abortTestWithCallStack(mActivity.getActivity(),
                            new NullPointerException("mCurrentTest is null"));
                    return;
                }
                initRootViewEnv();
                // Touch lists depend on both the unit type and the measured band, so they are
                // built here rather than in the TestUnit constructor.
                mCurrentTest.initTouchYPositionLists(mTouchYMinPoint, mTouchYMaxPoint);
                setThumbnailColumn(mCurrentTest.getTestCol());
                break;
            case STEP_ALBUM_SELECT:
                mItemDisplayTracker.start(2);
                break;
            case STEP_ALBUM_DRAG_FLICK:
                // Hands every label's collected samples to the analyzer once the drag/flick step
                // is processed.
                for (String key : mFpsMap.keySet()) {
                    ArrayList<Double> fpsList = mFpsMap.get(key);
                    PerformanceAnalyzer.getInstance().addFpsInfoList(key, fpsList);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void doNextStep(TestConstant.Step step) {
        // Steps arriving while the bot is disabled are logged and skipped, so no taps or touch
        // threads start.
        if (!enabled()) {
            Log.w(TAG, "doNextStep not enabled. step : " + step.getName());
            return;
        }
        Log.d(TAG, "doNextStep step : " + step.getName());
        switch (step) {
            case STEP_ALBUM_SELECT:
                TestUtils.singleTapFirstItem(mActivity.getActivity(), true);
                break;
            case STEP_ALBUM_DRAG_FLICK:
                startTouchTask();
                break;
            default:
                break;
        }
    }

    @Override
    protected String makeSuspectionReport(PerformanceAnalyzer.Result result) {
        StringBuilder builder = new StringBuilder();
        boolean isAcceptableFps = true;
        for (String key : mFpsMap.keySet()) {
            ArrayList<Double> fpsList = mFpsMap.get(key);
            double lowFps = MIN_FPS;
            for (int i = 0; i < fpsList.size(); i++) {
                double curFps = fpsList.get(i);
                // The first sample is skipped
                if (i != 0 && curFps < lowFps) {
                    lowFps = curFps;
                }
            }
            if (lowFps < MIN_FPS) {
                builder.append("\n'" + key + "' contains low fps : " + lowFps);
                isAcceptableFps = false;
            }
        }
        String message = (isAcceptableFps) ? "Fps test Done. problem not detected."
                : builder.insert(0, "Problem detected.").toString();
        return message;
    }

    @Override
    public void onConditionChanged(TestConstant.Condition condition) {
        Log.d(TAG, "onConditionChanged. condition: " + condition.getName());
        switch (condition) {
            // The touch thread reverses its gesture direction on its next move step when the grid
            // cannot scroll further.
            case SCROLL_LIMIT_REACHED:
                if (mTouchTask != null) {
                    mTouchTask.notifyScrollLimitReached();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops a pending timeout so onTestUnitTimedOut cannot run after the bot is destroyed.
        mInterruptHandler.removeMessages(MSG_STOP_TOUCH_TASK);
    }

    @Override
    public void addFpsInfo(Double fps) {
        // Samples are kept only while the current step is STEP_ALBUM_LOAD; mCurrentTest, set at
        // STEP_ALBUMSET_LOAD, supplies the label.
        if (!mCurrentStep.equals(TestConstant.Step.STEP_ALBUM_LOAD)) {
            Log.d(TAG, "addFpsInfo. current : " + mCurrentStep.getName()
                    + " ignore add event.");
            return;
        }
        String key = mCurrentTest.getTagLabel();
        ArrayList<Double> fpsList = null;
        if (mFpsMap.containsKey(key)) {
            fpsList = mFpsMap.get(key);
        } else {
            fpsList = new ArrayList<Double>();
        }
        fpsList.add(fps);
        // put is needed for a newly created list; for an existing key it stores the same list
        // again.
        mFpsMap.put(key, fpsList);
    }

    /**
     * Each loop pass sends one gesture: a down at the first y, a move to each y in turn with the
     * unit's move interval between events, and an up. The render-mode listener is switched on for
     * the life of the loop and off after it.
     */
    private class TouchTask extends Thread {
        private static final int UP = 1;
        private static final int DOWN = 2;
        private int mDirection = DOWN;
        private TestUnit mTest;
        private boolean mIsActive = true;
        private boolean mIsDirectionChanged = false;

        public TouchTask(TestUnit test) {
            mTest = test;
        }

        @Override
        public void run() {
            if (mRenderModeListener != null) {
                mRenderModeListener.onRenderModeChanged(true);
            }
            long downEventTime, eventTime;

            // mIsActive is checked only here, so after terminate() the current gesture and its
            // job-interval sleep still finish.
            while (mIsActive) {
                int[] yArray = null;
                if (mDirection == DOWN) {
                    yArray = mTest.getTouchYListToDown();
                } else {
                    yArray = mTest.getTouchYListsToUp();
                }
                downEventTime = eventTime = SystemClock.uptimeMillis();
                // Down event
                MotionEvent downEvent = MotionEvent.obtain(downEventTime,
                        eventTime, MotionEvent.ACTION_DOWN, mTouchXPoint, yArray[0], 0);
                performTouchEvent(downEvent);
                sleepWithCatchingException(mTest.getMoveActionInterval());

                // Move Event with Loop
                int yListLen = yArray.length;
                for (int i = 0; i < yListLen; i++) {
                    int pos = yArray[i];
                    synchronized (this) {
                        // A scroll-limit notice ends the current pass early and flips direction.
                        // The up event below still uses the last entry of the array chosen for
                        // this pass.
                        if (mIsDirectionChanged) {
                            mIsDirectionChanged = false;
                            reverseTouchDirection();
                            break; // finish current action and start next loop.
                        }
                    }
                    eventTime = SystemClock.uptimeMillis();
                    MotionEvent event = MotionEvent.obtain(downEventTime,
                            eventTime, MotionEvent.ACTION_MOVE, mTouchXPoint, pos, 0);
                    performTouchEvent(event);
                    sleepWithCatchingException(mTest.getMoveActionInterval());
                }

                // Up Event
                MotionEvent upEvent = MotionEvent.obtain(downEventTime,
                        eventTime, MotionEvent.ACTION_UP, mTouchXPoint,
                        yArray[yArray.length - 1], 0);
                performTouchEvent(upEvent);
                sleepWithCatchingException(mTest.getJobInterval());
            }
            if (mRenderModeListener != null) {
                mRenderModeListener.onRenderModeChanged(false);
            }
        }

        /**
         * An interrupt only shortens the pause; the gesture loop continues.
         */
        private void sleepWithCatchingException(long sleepTime) {
            try {
                sleep(sleepTime);
            } catch (InterruptedException e) {
                Log.w(TAG, "sleepWithCatchingException interrupted. time["
                        + sleepTime + "]." + e);
            }
        }

        private synchronized void reverseTouchDirection() {
            mDirection = mDirection == DOWN ? UP : DOWN;
        }

        public synchronized void notifyScrollLimitReached() {
            mIsDirectionChanged = true;
            notifyAll();
        }

        public synchronized void terminate() {
            mIsActive = false;
            notifyAll();
        }
    }

    /**
     * Holds one drag or flick run for one column count. Every unit uses MAX_FLICK_TIME (20 s) as
     * its test time, whatever its type.
     */
    private class TestUnit {
        private static final int TYPE_DRAG = 1;
        private static final int TYPE_FLICK = 2;

        private final int mTestType;
        private final int mTestCol;
        private final long mTestTime;
        private final int mDragDistance;
        private final String mTagLabel;

        private int[] mTouchYListToDown;
        private int[] mTouchYListToUp;

        private static final long MAX_DRAG_TIME = 20 * 1000;
        private static final long MAX_FLICK_TIME = 20 * 1000;
        /**
         * The drag sends a move every 17 ms with 400 ms between gestures; the flick sends one
         * every 34 ms with 1 s between gestures.
         */
        private static final int INTERVAL_DRAG_MOVE_EVENT = 17;
        private static final int INTERVAL_DRAG_EVENT = 400;
        private static final int INTERVAL_FLICK_MOVE_EVENT = 34;
        private static final int INTERVAL_FLICK_EVENT = 1000;
        private static final int MOVE_COUNT_FOR_FLICK = 10;

        public TestUnit(int testType, int col) {
            mTestType = testType;
            mTestCol = col;
            mTestTime = MAX_FLICK_TIME;
            mTagLabel = makeTag();
            mDragDistance = (mTestType == TYPE_DRAG) ?
                    GalleryUtils.dpToPixel(10) : GalleryUtils.dpToPixel(20);
        }

        public int getTestType() {
            return mTestType;
        }

        public int getTestCol() {
            return mTestCol;
        }

        public long getTestTime() {
            return mTestTime;
        }

        public String getTagLabel() {
            return mTagLabel;
        }

        public long getMoveActionInterval() {
            return mTestType == TYPE_DRAG ?
                    INTERVAL_DRAG_MOVE_EVENT : INTERVAL_FLICK_MOVE_EVENT;
        }

        public long getJobInterval() {
            return mTestType == TYPE_DRAG ?
                    INTERVAL_DRAG_EVENT : INTERVAL_FLICK_EVENT;
        }

        public int[] getTouchYListToDown() {
            return mTouchYListToDown;
        }

        public int[] getTouchYListsToUp() {
            return mTouchYListToUp;
        }

        private String makeTag() {
            StringBuilder tag = new StringBuilder();
            tag.append((mTestType == TYPE_DRAG) ?
                    "[FPS] Drag thumbnail" : "[FPS] Flick thumbnail");
            // Labels read, for example, "[FPS] Drag thumbnail 4"; they key mFpsMap, so each type
            // and column pair gets its own sample list.
            tag.append(" " + String.valueOf(mTestCol));
            return tag.toString();
        }

        public void initTouchYPositionLists(int minPoint, int maxPoint) {
            int totalLen = maxPoint - minPoint;
            if (getTestType() == TYPE_DRAG) { // Drag case
                // Drag steps by mDragDistance over the band. If that distance is 30 px and the
                // band is 404 to 1716 (length 1312), maxStep = round(43.73) = 44. The down list
                // goes 1716, 1686, … 426, and the up list 404, 434, … 1694. A band shorter than
                // half the distance yields empty arrays, while run() needs at least one entry.
                int maxStep = Math.round((float) totalLen / mDragDistance);
                mTouchYListToDown = new int[maxStep];
                mTouchYListToUp = new int[maxStep];
                for (int i = 0; i < mTouchYListToDown.length; i++) {
                    mTouchYListToDown[i] = maxPoint - (mDragDistance * i);
                    mTouchYListToUp[i] = minPoint + (mDragDistance * i);
                }
            } else { // Flick Case
                // Move offsets grow exponentially, clamped to the touch range
                mTouchYListToDown = new int[MOVE_COUNT_FOR_FLICK];
                mTouchYListToUp = new int[MOVE_COUNT_FOR_FLICK];
                // terms = round(totalLen / 1024), and entry i moves terms * 2^(i+1) from the
                // starting edge. For length 1312, terms is 1, so the down list is 1714, 1712,
                // 1708, … 692. A band under 512 px makes terms 0, so every point stays at the
                // edge.
                int terms = Math.round((float) totalLen / (float) Math.pow(2
                        , MOVE_COUNT_FOR_FLICK));
                for (int i = 0; i < mTouchYListToDown.length; i++) {
                    mTouchYListToDown[i] = Utils.clamp(maxPoint - (int)
                            (terms * Math.pow(2, i + 1)), minPoint, maxPoint);
                    mTouchYListToUp[i] = Utils.clamp((int)
                            (terms * Math.pow(2, i + 1)) + minPoint,
                            minPoint, maxPoint);
                }
            }
            printTouchLists();
        }

        private void printTouchLists() {
        }
    }

}
