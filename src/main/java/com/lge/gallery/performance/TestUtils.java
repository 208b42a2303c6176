/*
 * Drives the gallery UI on behalf of a test bot: it finds action-bar, button-view and dialog
 * controls, clicks them or injects synthetic touches, and reports each finished step to the bot
 * from TestManager.getTestBot(). Clicks through callOnClick run on the calling thread. Touch
 * injection and aborting are posted to the activity's UI thread, so a true result there means the
 * work was scheduled, not done. Failures either return false for the caller to handle or go
 * through abortTestWithCallStack, which finishes the activity with RESULT_CANCELED.
 */
package com.lge.gallery.performance;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.SystemClock;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Toast;

import com.lge.gallery.R;
import com.lge.gallery.util.GalleryUtils;

import java.util.ArrayList;

public class TestUtils {
    private static final String TAG = "TestUtils";
    /**
     * Pixel inset from the left edge and from the bottom of the action bar, used to place the
     * synthetic tap inside the first grid item.
     */
    private static final int TOUCH_PIXEL_OFFSET = 20;

    /**
     * Searches the touchable views under the action bar for one whose id equals action. The loop
     * does not stop at a match, so the last match wins. After the click it reports
     * STEP_ACTIONBAR_DELETE_SELECT, whatever action was passed.
     */
    public static boolean clickMenuItemOnActionBar(final Activity activity, final int action) {
        Log.d(TAG, "selectMenuItemOnActionBar. action : " + action);
        View actionBarView = getActionBarView(activity);
        ArrayList<View> actionBarViews = actionBarView.getTouchables();

        View actionButton = null;
        for (View view : actionBarViews) {
            if (view.getId() == action) {
                actionButton = view;
            }
        }
        if (actionButton == null) {
            Log.d(TAG, "cannot find actionButton.");
            return false;
        }
        actionButton.callOnClick();
        TestManager.getTestBot().onStepFinished(TestConstant.Step.STEP_ACTIONBAR_DELETE_SELECT);
        return true;
    }

    /**
     * Calls onBackPressed directly on the calling thread; returns false only for a null activity.
     */
    public static boolean generateBackKeyEvent(final Activity activity) {
        if (activity == null) {
            Log.d(TAG, "activty is null.");
            return false;
        }
        activity.onBackPressed();
        return true;
    }

    /**
     * Looks the action bar up in the window's decor view by an id that GalleryUtils resolves from
     * resources.
     */
    public static View getActionBarView(final Activity activity) {
        Window window = activity.getWindow();
        int resId = GalleryUtils.getActionBarId(activity.getResources());
        return window.getDecorView().findViewById(resId);
    }

    /**
     * A null exception is swapped for a new NullPointerException, so the logged trace is this call
     * site. The trace is logged first, so it is kept even when activity is null and nothing else
     * happens.
     */
    public static void abortTestWithCallStack(final Activity activity, Exception e) {
        if (e == null) {
            Log.w(TAG, "abortTestWithCallStack exception is null.");
            e = new NullPointerException();
        }
        final StringBuilder builder = new StringBuilder();
        for (StackTraceElement element : e.getStackTrace()) {
            builder.append(element.toString());
        }
        Log.w(TAG, builder.toString());

        if (activity == null) {
            Log.w(TAG, "abortTestWithCallStack activity is null.");
            return;
        }
        // The toast, the RESULT_CANCELED result and finish() all run on the UI thread, in that
        // order, so the cancelled result is set before the activity closes.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, builder.toString(), Toast.LENGTH_SHORT).show();
                activity.setResult(Activity.RESULT_CANCELED);
                activity.finish();
            }
        });
    }

    /**
     * Aborts, and returns false, if any argument is null. A null activity only gets the trace
     * logged because there is nothing to finish. On success the event is dispatched to target
     * later on the UI thread.
     */
    public static boolean performMotionEvent(final Activity activity, final View target,
            final MotionEvent event) {
        if (activity == null) {
            TestUtils.abortTestWithCallStack(null, new NullPointerException());
            return false;
        }
        if (target == null || event == null) {
            TestUtils.abortTestWithCallStack(activity, new NullPointerException());
            return false;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                target.dispatchTouchEvent(event);
            }
        });
        return true;
    }

    /**
     * The select-all checkbox is looked up inside the action bar container; on success it reports
     * STEP_ACTIONBAR_SELECTALL_SELECT.
     */
    public static boolean  clickSelectAllOnActionBar(final Activity activity) {
        Log.d(TAG, "selectSelectAllOnActionBar");
        int actionBarViewId = GalleryUtils.getActionBarContainerId(activity.getResources());

        CheckBox selectAll = (CheckBox) activity.findViewById(actionBarViewId).findViewById(
                R.id.selection_checkbox);
        if (selectAll == null) {
            Log.d(TAG, "selectSelectAllOnActionBar. selectAll is null.");
            return false;
        }
        selectAll.callOnClick();
        TestManager.getTestBot().onStepFinished(TestConstant.Step.STEP_ACTIONBAR_SELECTALL_SELECT);
        return true;
    }

    /**
     * Needs main_layout and its selection_ok button to exist; either missing returns false without
     * reporting a step.
     */
    public static boolean clickPositiveButtonOnButtonView(Activity activity) {
        Log.d(TAG, "clickPositiveButton");
        View root = activity.findViewById(R.id.main_layout);
        if (root == null) {
            Log.w(TAG, "root view is null. abort test.");
            return false;
        }

        Button positiveButton = (Button) root.findViewById(R.id.selection_ok);
        if (positiveButton == null) {
            Log.d(TAG, "clickPositiveButton. positiveButton is null.");
            return false;
        }
        positiveButton.callOnClick();
        TestManager.getTestBot().onStepFinished(TestConstant.Step.STEP_BUTTONVIEW_POSITIVE_SELECT);
        return true;
    }

    /**
     * The dialog must be non-null and currently showing; only then is its positive button clicked
     * and STEP_POPUP_POSITIVE_SELECT reported.
     */
    public static boolean clickPositiveButtonOnDialog(AlertDialog dialog) {
        if (dialog == null
                || !dialog.isShowing()) {
            Log.d(TAG, "clickPopupPositiveButton dialog is null. or not showing.");
            return false;
        }
        Button delete = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        delete.callOnClick();
        TestManager.getTestBot().onStepFinished(TestConstant.Step.STEP_POPUP_POSITIVE_SELECT);
        return true;
    }

    /**
     * Resolves the theme's actionBarSize attribute to a dimension resource and returns it in
     * pixels.
     */
    public static int getActionBarRealHeight(Activity activity) {
        TypedValue tv = new TypedValue();
        activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true);
        return activity.getResources().getDimensionPixelSize(tv.resourceId);
    }

    public static void singleTapFirstItem(final Activity activity, final boolean isAlbum) {
        Log.d(TAG, "onSingleTapTouch. isAlbum : " + isAlbum);
        final View root = activity.findViewById(R.id.main_layout);
        if (root == null) {
            Log.w(TAG, "root view is null. abort test.");
            return;
        }

        // The tap lands TOUCH_PIXEL_OFFSET pixels in from the left and below the status bar and
        // action bar. With a 24 px status bar and a 56 px action bar, the point is (20, 100).
        final long currentTime = SystemClock.uptimeMillis();
        final int x = TOUCH_PIXEL_OFFSET;
        final int y = GalleryUtils.getRealStatusBarHeight()
                + TestUtils.getActionBarRealHeight(activity) + TOUCH_PIXEL_OFFSET;

        // Down and up share one timestamp and one position, giving a zero-length tap with no
        // movement.
        final MotionEvent downEvent = MotionEvent.obtain(
                currentTime, currentTime, MotionEvent.ACTION_DOWN, x, y, 0);
        final MotionEvent upEvent = MotionEvent.obtain(
                currentTime, currentTime, MotionEvent.ACTION_UP, x, y, 0);

        // The step is reported before the touch is dispatched, so the bot sees album or item
        // selection before the gallery reacts to the tap.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (isAlbum) {
                    TestManager.getTestBot().onStepFinished(TestConstant.Step.STEP_ALBUM_SELECT);
                } else {
                    TestManager.getTestBot().onStepFinished(TestConstant.Step.STEP_ITEM_SELECT);
                }
                root.dispatchTouchEvent(downEvent);
                root.dispatchTouchEvent(upEvent);
            }
        });
    }
}
