/*
 * Counts display callbacks for one awaited item kind and, once enough have arrived, tells the
 * owning bot that the matching load step finished. start arms it for a kind and resets the count;
 * onItemDisplayed counts up to the threshold and then notifies once until the next start.
 */
package com.lge.gallery.performance;

import android.util.Log;

import com.lge.gallery.performance.TestConstant.Step;

public class ItemDisplayTracker {
    private static final String TAG = "ItemDisplayTracker";

    private static final int COUNT_UNKNOWN = -1;
    private static final int COUNT_FOR_LAUNCH = 4;
    private static final int COUNT_FOR_DETAIL = 1;

    public static final int ITEM_KIND_ALBUM = 1;
    public static final int ITEM_KIND_THUMBNAIL = 2;
    public static final int ITEM_KIND_SCREENNAIL = 3;

    /**
     * Starts true so nothing is counted before the first start call.
     */
    private boolean mNotified = true;
    private int mItemKind;
    private int mCountForDisplay = 0;

    private final TestBot mBot;

    ItemDisplayTracker(TestBot bot) {
        mBot = bot;
    }

    /**
     * Threshold per kind: albums need 4 in launching mode and otherwise the count passed in,
     * thumbnails the count passed in, screennails 1, and unknown kinds -1, which no count reaches.
     */
    private int getCountForItem(int itemKind, int maxCount) {
        int result;

        switch (itemKind) {
            case ITEM_KIND_ALBUM:
                result = Debug.DebugMode.LAUNCHING.equals(mBot.getMode()) ? COUNT_FOR_LAUNCH : maxCount;
                break;
            case ITEM_KIND_THUMBNAIL:
                result = maxCount;
                break;
            case ITEM_KIND_SCREENNAIL:
                result = COUNT_FOR_DETAIL;
                break;
            default:
                result = COUNT_UNKNOWN;
                break;
        }
        return result;
    }

    private Step getStepForItemDisplayed(int itemKind) {
        Step step;
        switch (itemKind) {
            case ITEM_KIND_ALBUM:
                step = Step.STEP_ALBUMSET_LOAD;
                break;
            case ITEM_KIND_THUMBNAIL:
                step = Step.STEP_ALBUM_LOAD;
                break;
            case ITEM_KIND_SCREENNAIL:
                step = Step.STEP_ITEM_LOAD;
                break;
            default:
                step = Step.STEP_NONE;
                break;
        }
        return step;
    }

    public synchronized void start(int itemKind) {
        mItemKind = itemKind;
        mNotified = false;
        mCountForDisplay = 0;
    }

    public synchronized void onItemDisplayed(int itemKind, int count) {
        if (mItemKind != itemKind || mNotified) {
            return;
        }
        // The threshold is recomputed on each call from the latest count. E.g. launching mode,
        // album kind: four calls raise the count from 1 to 4 and the fourth reports
        // STEP_ALBUMSET_LOAD; a reported count of 0 for thumbnails never triggers.
        int countForItem = getCountForItem(mItemKind, count);
        if (mCountForDisplay < countForItem) {
            mCountForDisplay++;
        } else {
            return;
        }
        Log.d(TAG, "onItemDisplayed : " + mCountForDisplay + " of "
                + countForItem);

        if (mCountForDisplay == countForItem) {
            Step nextStep = getStepForItemDisplayed(mItemKind);
            // Set before calling the bot, because onStepFinished may call start on this tracker,
            // which must be able to re-arm it.
            mNotified = true;
            mBot.onStepFinished(nextStep);
        }
    }
}
