/*
 * Implements TestBot with every callback empty and mode NONE, so callers can notify a bot
 * unconditionally when no performance test runs; it keeps no state, starts no tracker and never
 * touches the activity window.
 */
package com.lge.gallery.performance;

import android.app.AlertDialog;

import com.lge.gallery.performance.TestConstant.Condition;
import com.lge.gallery.performance.TestConstant.Step;

public class DummyTestBot implements TestBot {
    @Override
    public Debug.DebugMode getMode() {
        return Debug.DebugMode.NONE;
    }

    @Override
    public void onStepFinished(Step currentStep) {
    }

    @Override
    public void setConfirmDialog(AlertDialog confirmDialog) {
    }

    @Override
    public void setRenderModeListener(RenderModeListener listener) {
    }

    @Override
    public void onConditionChanged(Condition condition) {
    }

    @Override
    public void onItemDisplayed(int kind, int count) {
    }

    @Override
    public void onDestroy() {
    }
    @Override
    public void startIteration(String tag) {
    }
    @Override
    public void endIteration(String tag) {
    }
    @Override
    public void addCurrent(String key) {
    }
    @Override
    public void addFpsInfo(Double fps) {
    }
}
