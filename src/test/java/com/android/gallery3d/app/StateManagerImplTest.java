/*
 * Exercises the page stack of a launched Gallery with three small pages that record what they are
 * told in the static sEvents list. setUp clears the list and launches with a bare MAIN intent. One
 * test finishes a page started for result and checks that its starter gets the result before it
 * resumes. The other replaces a single-instance page and then switches back to its class. It
 * checks that the same object is reused, not destroyed, and handed the new data through onNewData.
 */
package com.android.gallery3d.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lge.gallery.appbase.StateManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The rules of the page stack the pages rest on: results of started pages, kept
 * single-instance pages.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StateManagerImplTest {
    /** What the test pages were told, in order. */
    static final List<String> sEvents = new ArrayList<String>();

    public static class ParentPage extends ActivityState {
        @Override
        protected void onStateResult(int requestCode, int resultCode, Intent data) {
            // Reads the "picked" extra straight from data, so the child must always set a result
            // intent or this throws.
            sEvents.add("result " + requestCode + " " + resultCode + " "
                    + data.getStringExtra("picked"));
        }

        @Override
        protected void onResume() {
            sEvents.add("resume parent");
        }
    }

    public static class ChildPage extends ActivityState {
        @Override
        protected void onCreate(Bundle data, Bundle storedState) {
            // The result is set at creation, so it is already in place when the page is finished.
            // RESULT_OK is -1, which is why the expected text holds "-1".
            setStateResult(Activity.RESULT_OK, new Intent().putExtra("picked", "red"));
        }
    }

    public static class LevelPage extends ActivityState {
        public LevelPage() {
            // Marked in the constructor, so every instance carries the flag before the manager
            // handles it.
            setSingleInstance();
        }

        @Override
        protected void onNewData(Bundle data) {
            super.onNewData(data);
            sEvents.add("new data " + data.getString("level"));
        }
    }

    private GalleryStart mStart;
    private StateManager mStateManager;

    @Before
    public void setUp() throws Exception {
        sEvents.clear();
        mStart = new GalleryStart();
        mStart.launch(new Intent(Intent.ACTION_MAIN));
        mStateManager = mStart.gallery().getStateManager();
    }

    @After
    public void tearDown() {
        mStart.close();
    }

    @Test
    public void finishedPageGivesItsResultToTheStarterBeforeItResumes() {
        mStateManager.startState(ParentPage.class, new Bundle());
        mStateManager.startStateForResult(ChildPage.class, 7, new Bundle());
        // Drops the events of starting both pages, leaving only those caused by the finish.
        sEvents.clear();

        mStateManager.finishState(mStateManager.getTopState());

        // Result first ("7" request code, "-1" RESULT_OK, "red" extra), then the parent's resume.
        assertEquals("[result 7 -1 red, resume parent]", sEvents.toString());
    }

    @Test
    public void replacedSingleInstancePageIsReusedWithTheNewData() {
        mStateManager.startState(LevelPage.class, new Bundle());
        ActivityState level = mStateManager.getTopState();
        mStateManager.switchState(level, ParentPage.class, new Bundle());
        Bundle data = new Bundle();
        data.putString("level", "day");

        mStateManager.switchState(mStateManager.getTopState(), LevelPage.class, data);

        // Sameness, not equality, proves the kept instance was reused rather than a new LevelPage
        // made.
        assertSame(level, mStateManager.getTopState());
        assertFalse(level.isDestroyed());
        assertTrue(sEvents.contains("new data day"));
    }
}
