/*
 * Keeps the pages of one gallery activity on a stack of entries, each pairing a page with its
 * start Bundle. Starting, switching and finishing all go through pushAndStart and destroyOrKeep,
 * which either reuse a kept page or create a new one, and either keep or destroy a removed one.
 * mIsResumed follows the activity's resume and pause, and pages get resume or onPause only while
 * it is set. Menu, key, touch, result and accessibility calls reach the top page; messages and
 * configuration changes reach every page. saveState and restoreFromState carry the stack through
 * saved instance state.
 */
package com.android.gallery3d.app;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.accessibility.AccessibilityEvent;

import com.lge.gallery.appbase.StateManager;
import com.lge.gallery.appinterface.GalleryActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;

/**
 * The page stack of a gallery activity. Only the top page is resumed; the pages below it are
 * paused and get their result when the page they started finishes. Single-instance pages that
 * another page replaces are kept and reused by the next start of their class.
 */
public class StateManagerImpl implements StateManager {
    private static final String TAG = "StateManagerImpl";

    private static final String KEY_MAIN = "activity-state";
    private static final String KEY_DATA = "data";
    private static final String KEY_STATE = "bundle";
    private static final String KEY_CLASS = "class";

    private final GalleryActivity mActivity;
    private final Stack<StateEntry> mStack = new Stack<StateEntry>();
    /**
     * Holds at most one kept page per class. A kept page has left the stack without onDestroy, and
     * pushAndStart removes it from the map before reusing it, so no page is both kept and stacked.
     */
    private final HashMap<Class<? extends ActivityState>, ActivityState> mKeptStates =
            new HashMap<Class<? extends ActivityState>, ActivityState>();
    /**
     * The request of the bottom page when it was started for a result on an empty stack. When the
     * last page closes, finishState hands its code and data to the calling activity, but only
     * after setLaunchGalleryOnTop(true). startStateWithClearAllState clears it.
     */
    private ActivityState.ResultEntry mResult;
    private boolean mIsResumed = false;
    private boolean mLaunchGalleryOnTop = false;

    public StateManagerImpl(GalleryActivity activity) {
        mActivity = activity;
    }

    @Override
    public void startState(Class<? extends ActivityState> klass, Bundle data) {
        Log.v(TAG, "startState " + klass);
        // The current top is paused before the new page can resume, so at most one page is resumed
        // at a time.
        pauseTop();
        pushAndStart(klass, data, null);
    }

    @Override
    public void startStateForResult(Class<? extends ActivityState> klass, int requestCode,
            Bundle data) {
        Log.v(TAG, "startStateForResult " + klass + ", " + requestCode);
        // The same ResultEntry is stored on the caller as mReceivedResults and on the new page as
        // mResult, so what the new page writes into it is what the caller reads back; on an empty
        // stack the activity itself is the caller.
        ActivityState.ResultEntry result = new ActivityState.ResultEntry();
        result.requestCode = requestCode;
        if (!mStack.isEmpty()) {
            ActivityState top = getTopState();
            top.mReceivedResults = result;
            if (mIsResumed) {
                top.onPause();
            }
        } else {
            mResult = result;
        }
        pushAndStart(klass, data, result);
    }

    @Override
    public void startStateWithClearAllState(Class<? extends ActivityState> klass, Bundle data) {
        Log.v(TAG, "startStateWithClearAllState " + klass);
        pauseTop();
        // Pops from the top down; single-instance pages go to the kept map instead of being
        // destroyed, so a later start of their class skips onCreate.
        while (!mStack.isEmpty()) {
            destroyOrKeep(mStack.pop().activityState);
        }
        mResult = null;
        pushAndStart(klass, data, null);
    }

    @Override
    public void switchState(ActivityState oldState, Class<? extends ActivityState> klass,
            Bundle data) {
        Log.v(TAG, "switchState " + oldState + ", " + klass);
        if (mStack.isEmpty() || oldState != getTopState()) {
            throw new IllegalArgumentException("The stateview to be switched is not at the top of"
                    + " the stack: " + oldState + ", " + getTopState());
        }
        // The old page is popped and paused before the new one is pushed. Example: switching a
        // single-instance page to its own class keeps it in the map, and pushAndStart at once
        // takes it back and calls onNewData rather than onCreate.
        mStack.pop();
        if (mIsResumed) {
            oldState.onPause();
        }
        destroyOrKeep(oldState);
        // The new page answers the request of the page it replaces.
        pushAndStart(klass, data, oldState.mResult);
    }

    private void pauseTop() {
        if (!mStack.isEmpty() && mIsResumed) {
            getTopState().onPause();
        }
    }

    private void pushAndStart(Class<? extends ActivityState> klass, Bundle data,
            ActivityState.ResultEntry result) {
        // A null argument becomes an empty Bundle, so initialize, onCreate, onNewData and the
        // saved stack entry never get null.
        if (data == null) {
            data = new Bundle();
        }
        // A page kept earlier by destroyOrKeep is reused: it is not initialized again and gets
        // onNewData instead of onCreate.
        ActivityState state = mKeptStates.remove(klass);
        boolean isNew = (state == null);
        if (isNew) {
            try {
                state = klass.newInstance();
            } catch (Exception e) {
                // A page class without an accessible no-argument constructor cannot be started;
                // the failure surfaces as an AssertionError.
                throw new AssertionError(e);
            }
            state.initialize(mActivity, data);
        }
        // Set before onCreate or onNewData, so the page already holds the request it answers while
        // it sets itself up; a reused page's earlier request is overwritten, with null for a plain
        // start.
        state.mResult = result;
        // Pushed before onCreate, so getTopState already returns the new page while it is being
        // created.
        mStack.push(new StateEntry(data, state));
        if (isNew) {
            state.onCreate(data, null);
        } else {
            state.onNewData(data);
        }
        // While the activity is paused the page is only created; resume() brings up whichever page
        // is then on top.
        if (mIsResumed) {
            state.resume();
        }
    }

    private void destroyOrKeep(ActivityState state) {
        // A page is kept only if no page of its class is kept already; a second one is destroyed,
        // so the map never holds two pages of one class. Clearing mReceivedResults means it
        // carries no pending request into its next use.
        if (state.isSingleInstance() && !mKeptStates.containsKey(state.getClass())) {
            state.mReceivedResults = null;
            mKeptStates.put(state.getClass(), state);
        } else {
            state.onDestroy();
        }
    }

    @Override
    public void finishState(ActivityState state) {
        // Closing the last page also finishes the activity. The stored caller result is set only
        // when one exists and the gallery was launched on top of another application.
        if (mStack.size() == 1) {
            Activity activity = mActivity.getActivity();
            if (mResult != null && mLaunchGalleryOnTop) {
                activity.setResult(mResult.resultCode, mResult.resultData);
            }
            activity.finish();
            // isFinishing tells whether the finish took effect; when it did not, returning here
            // leaves the last page on the stack and running.
            if (!activity.isFinishing()) {
                Log.w(TAG, "finish is rejected, keep the last state");
                return;
            }
            Log.v(TAG, "no more state, finish activity");
        }

        // A finish for a page that is not on top is ignored if that page is already destroyed, as
        // on a second finish of the same page, and is rejected otherwise.
        if (mStack.isEmpty() || state != mStack.peek().activityState) {
            if (state.isDestroyed()) {
                Log.d(TAG, "The state is already destroyed");
                return;
            }
            throw new IllegalArgumentException("The stateview to be finished"
                    + " is not at the top of the stack: " + state + ", "
                    + (mStack.isEmpty() ? null : mStack.peek().activityState));
        }

        mStack.pop();
        if (mIsResumed) {
            state.onPause();
        }
        // The GL root drops its content pane before the page is destroyed.
        mActivity.getGLRoot().setContentPane(null);
        state.onDestroy();

        // The page underneath becomes the top again and is resumed only while the activity itself
        // is resumed.
        if (!mStack.isEmpty() && mIsResumed) {
            getTopState().resume();
        }
    }

    @Override
    public ActivityState getTopState() {
        return mStack.isEmpty() ? null : mStack.peek().activityState;
    }

    @Override
    public int getStateCount() {
        return mStack.size();
    }

    @Override
    public boolean isEmptyStateStack() {
        return mStack.isEmpty();
    }

    /**
     * The activity was launched by another application (view, pick...): the result of its bottom
     * page goes back to that caller when the page finishes.
     */
    @Override
    public void setLaunchGalleryOnTop(boolean onTop) {
        mLaunchGalleryOnTop = onTop;
    }

    @Override
    public boolean isShowActionBar() {
        ActivityState top = getTopState();
        ActionBar actionBar = mActivity.getActivity().getActionBar();
        // The bar counts as shown only when the top page lacks FLAG_HIDE_ACTION_BAR and the
        // activity's bar exists and is showing; an empty stack reads as hidden.
        return top != null && (top.mFlags & ActivityState.FLAG_HIDE_ACTION_BAR) == 0
                && actionBar != null && actionBar.isShowing();
    }

    /**
     * Takes the page decorations (selection or photo title) off the action bar.
     */
    @Override
    public void clearActionBar() {
        GalleryActionBar actionBar = mActivity.getGalleryActionBar();
        if (actionBar != null) {
            actionBar.clearSelectionModeTitle();
            actionBar.clearPhotoPageTitleBar();
        }
    }

    @Override
    public boolean createOptionsMenu(Menu menu) {
        ActivityState top = getTopState();
        return top != null && top.onCreateActionBar(menu);
    }

    @Override
    public boolean prepareOptionMenu(Menu menu) {
        ActivityState top = getTopState();
        return top != null && top.onPrepareActionBar(menu);
    }

    @Override
    public boolean itemSelected(MenuItem item) {
        ActivityState top = getTopState();
        if (top == null) {
            return false;
        }
        // The top page gets the first chance at every item; a home item it leaves unhandled still
        // counts as handled and goes to onHomeItemSelected with the activity's launching intent.
        if (top.onItemSelected(item)) {
            return true;
        }
        if (item.getItemId() == android.R.id.home) {
            top.onHomeItemSelected(mActivity.getActivity().getIntent());
            return true;
        }
        return false;
    }

    @Override
    public void closeOptionMenu(Menu menu) {
        ActivityState top = getTopState();
        if (top != null) {
            top.onCloseActionBar(menu);
        }
    }

    @Override
    public void onBackPressed() {
        ActivityState top = getTopState();
        if (top != null) {
            top.onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        ActivityState top = getTopState();
        return top != null && top.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        ActivityState top = getTopState();
        return top != null && top.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        ActivityState top = getTopState();
        return top != null && top.onKeyLongPress(keyCode, event);
    }

    @Override
    public boolean onTouchDown(MotionEvent event) {
        ActivityState top = getTopState();
        return top != null && top.onTouchDown(event);
    }

    /**
     * Every page on the stack gets the message, the bottom one first.
     */
    @Override
    public void onReceiveMessage(String message) {
        // A page may finish itself on a message, so the stack is copied first.
        for (StateEntry entry : new ArrayList<StateEntry>(mStack)) {
            entry.activityState.onReceive(message);
        }
    }

    @Override
    public void onConfigurationChange(Configuration config) {
        // Every page, paused ones included, hears the change, in stack order from the bottom.
        for (StateEntry entry : mStack) {
            entry.activityState.onConfigurationChanged(config);
        }
    }

    @Override
    public void notifyActivityResult(int requestCode, int resultCode, Intent data) {
        ActivityState top = getTopState();
        if (top != null) {
            top.onStateResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void readoutContent(AccessibilityEvent event) {
        ActivityState top = getTopState();
        if (top != null) {
            top.readoutContent(event);
        }
    }

    @Override
    public void resume() {
        // resume and pause both return early when already in the wanted state, so the activity
        // cannot give the top page two resumes or two pauses in a row.
        if (mIsResumed) {
            return;
        }
        mIsResumed = true;
        if (!mStack.isEmpty()) {
            getTopState().resume();
        }
    }

    @Override
    public void pause() {
        if (!mIsResumed) {
            return;
        }
        mIsResumed = false;
        if (!mStack.isEmpty()) {
            getTopState().onPause();
        }
    }

    @Override
    public void destroy() {
        // Stacked pages are destroyed top first, then every kept page, leaving both the stack and
        // the map empty.
        while (!mStack.isEmpty()) {
            mStack.pop().activityState.onDestroy();
        }
        for (ActivityState state : mKeptStates.values()) {
            state.onDestroy();
        }
        mKeptStates.clear();
    }

    @Override
    public void saveState(Bundle outState) {
        // Each entry becomes a Bundle of page class, start data and whatever onSaveState writes,
        // in stack order from the bottom. Example: a stack of albums under photo saves albums at
        // index 0 and photo at index 1, so restoring pushes them back in the same order.
        Parcelable[] list = new Parcelable[mStack.size()];
        int i = 0;
        for (StateEntry entry : mStack) {
            Bundle bundle = new Bundle();
            bundle.putSerializable(KEY_CLASS, entry.activityState.getClass());
            bundle.putBundle(KEY_DATA, entry.data);
            Bundle state = new Bundle();
            entry.activityState.onSaveState(state);
            bundle.putBundle(KEY_STATE, state);
            list[i++] = bundle;
        }
        outState.putParcelableArray(KEY_MAIN, list);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void restoreFromState(Bundle inState) {
        Parcelable[] list = inState.getParcelableArray(KEY_MAIN);
        if (list == null) {
            return;
        }
        // Each page is rebuilt bottom first with a fresh instance, initialize, push and then
        // onCreate given its saved state. No page is resumed here, and kept pages and the caller
        // result are not part of the saved data.
        for (Parcelable parcelable : list) {
            Bundle bundle = (Bundle) parcelable;
            Class<? extends ActivityState> klass =
                    (Class<? extends ActivityState>) bundle.getSerializable(KEY_CLASS);
            Bundle data = bundle.getBundle(KEY_DATA);
            Bundle state = bundle.getBundle(KEY_STATE);
            ActivityState activityState;
            try {
                activityState = klass.newInstance();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            activityState.initialize(mActivity, data);
            mStack.push(new StateEntry(data, activityState));
            activityState.onCreate(data, state);
        }
    }

    /**
     * The start data stays with the page because saveState writes it out and restoreFromState
     * hands it back to initialize and onCreate.
     */
    private static class StateEntry {
        public final Bundle data;
        public final ActivityState activityState;

        public StateEntry(Bundle data, ActivityState state) {
            this.data = data;
            this.activityState = state;
        }
    }
}
