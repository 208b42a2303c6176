/*
 * Provides an activity base class whose floating-mode checks all return false and whose setter
 * does nothing, so subclasses always run as if in normal, non-floating mode.
 */
package com.android.gallery3d.app;

import com.lge.leap.app.BasicActivity;

/*
 * Floating mode is not supported; these methods are no-op stubs.
 */
public abstract class FloatableActivity extends BasicActivity {
    protected static final String EXTRA_LAUNCH_AS_FLOATING =
            "dummy-launch-as-floating";
    
    protected boolean isInFloatingMode() {
        return false;
    }

    protected void setDontFinishOnFloatingMode(boolean v) {
    }

    protected boolean isStartedAsFloating() {
        return false;
    }

    protected boolean isSwitchingToFloatingMode() {
        return false;
    }
    

}
