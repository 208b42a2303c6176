/*
 * Pages are named by class plus a Bundle of arguments rather than passed as instances, so building
 * each page happens on the manager's side. The start, switch and finish calls change the stack,
 * and getTopState, getStateCount and isEmptyStateStack read it. The remaining methods are the
 * host's callbacks passed on to the pages.
 */
package com.lge.gallery.appbase;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.accessibility.AccessibilityEvent;

import com.android.gallery3d.app.ActivityState;

/**
 * The stack of pages (ActivityStates) of a gallery activity: starts, switches and finishes them
 * and hands them the activity's lifecycle, menu, key, touch and message events.
 */
public interface StateManager {
    public void startState(Class<? extends ActivityState> klass, Bundle data);

    /**
     * The requestCode given here is the one notifyActivityResult later receives with the result
     * code and Intent.
     */
    public void startStateForResult(Class<? extends ActivityState> klass, int requestCode,
            Bundle data);

    /** Finishes every page on the stack, then starts the given one. */
    public void startStateWithClearAllState(Class<? extends ActivityState> klass, Bundle data);

    /**
     * Takes the page being replaced as well as the class of its successor, so the caller names
     * which stack entry goes.
     */
    public void switchState(ActivityState oldState, Class<? extends ActivityState> klass,
            Bundle data);

    public void finishState(ActivityState state);

    public ActivityState getTopState();

    public int getStateCount();

    public boolean isEmptyStateStack();

    public void setLaunchGalleryOnTop(boolean onTop);

    public boolean isShowActionBar();

    public void clearActionBar();

    public boolean createOptionsMenu(Menu menu);

    public boolean prepareOptionMenu(Menu menu);

    public boolean itemSelected(MenuItem item);

    public void closeOptionMenu(Menu menu);

    public void onBackPressed();

    /**
     * The boolean results mirror the Activity and View callbacks these stand in for.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event);

    public boolean onKeyUp(int keyCode, KeyEvent event);

    public boolean onKeyLongPress(int keyCode, KeyEvent event);

    public boolean onTouchDown(MotionEvent event);

    public void onReceiveMessage(String message);

    public void onConfigurationChange(Configuration config);

    public void notifyActivityResult(int requestCode, int resultCode, Intent data);

    public void readoutContent(AccessibilityEvent event);

    /**
     * resume, pause and destroy carry the host's lifecycle to the pages.
     */
    public void resume();

    public void pause();

    public void destroy();

    /**
     * outState is the Bundle to fill; restoreFromState gets the Bundle to read back from as
     * inState.
     */
    public void saveState(Bundle outState);

    public void restoreFromState(Bundle inState);
}
