/*
 * Holds the single TestBot that UI code reports to through the static getTestBot(). The bot starts
 * as a DummyTestBot, so callers always get a non-null bot even when no test is running.
 * initializeBotIfNeeded reads the debug mode carried in the launching intent's data and swaps in
 * the bot for that test mode. In launch mode it also starts a timing snapshot before the first
 * step is reported.
 */
package com.lge.gallery.performance;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.lge.gallery.appinterface.GalleryActivity;

public class TestManager {

    private static final String TAG = "TestManager";

    /**
     * Shared by every caller; it is replaced only in initializeBotIfNeeded.
     */
    private static TestBot sTestBot = new DummyTestBot();

    public static TestBot getTestBot() {
        return sTestBot;
    }

    public static void initialize(final GalleryActivity galleryActivity) {
    }

    public static void setRenderModeListener(RenderModeListener listener) {
    }
    public static void destroy() {
    }

    private static void initializeBotIfNeeded(GalleryActivity galleryActivity) {

        // The mode and value come from the data URI of the intent that started the activity.
        Debug.DebugInfo info = Debug.getDebugInfo(galleryActivity.getActivity().getIntent().getData());

        switch (info.mode) {
            // This mode sets RESULT_OK and then clears the app's user data; the bot is left
            // unchanged.
            case DELETE_DATA: {
                final Activity activity = galleryActivity.getActivity();
                activity.setResult(Activity.RESULT_OK);
                ActivityManager manager = (ActivityManager) activity
                        .getSystemService(Context.ACTIVITY_SERVICE);
                manager.clearApplicationUserData();
            }
                break;

            // Launch time is measured from the uptime passed in the debug info.
            case LAUNCHING: {
                long currentUptime = SystemClock.uptimeMillis();
                // info.value must be a decimal uptime in milliseconds, or Long.parseLong throws
                // NumberFormatException. Both values use the uptime clock, so if the launch
                // started at 10000 and now is 10450, the initial loading time is 450 ms.
                long initialUpTime = Long.parseLong(info.value);
                PerformanceAnalyzer pa = PerformanceAnalyzer.getNewInstance();
                pa.setInitialLoadingTime(currentUptime - initialUpTime);
                pa.beginSnapshot("Gallery");
                pa.addCurrent(TestConstant.KEY_TIME_GALLERY_CREATE);
                // The bot is created only after the snapshot has begun, so the STEP_GALLERY_START
                // report that follows goes to the new bot.
                sTestBot = new LaunchGalleryTestBot(galleryActivity);
                sTestBot.onStepFinished(TestConstant.Step.STEP_GALLERY_START);
            }
                break;

            case LOAD_THUMBNAIL:
                // if mode is mode thumbnail test
                sTestBot = new LoadThumbnailTestBot(galleryActivity);
                break;

            case LOAD_DETAIL:
                // if mode is mode detail test
                sTestBot = new LoadDetailTestBot(galleryActivity);
                break;

            case FPS_DRAG_FLICK:
                sTestBot = new ThumbnailFpsTestBot(galleryActivity);
                break;

            case DELETE:
                sTestBot = new DeleteThumbnailTestBot(galleryActivity);
                break;

            // Any other mode keeps the current bot.
            default:
                break;
        }
        Log.d(TAG, "initializeByDebugInfo. test case is " + sTestBot + ", mode : "
                + info.mode);
    }
}
