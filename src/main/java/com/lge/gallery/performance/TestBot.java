/*
 * Callbacks a test bot receives while the gallery runs a scripted performance test: finished
 * steps, timing keys, FPS samples, displayed item ranges, the confirm dialog, condition changes
 * and teardown.
 */
package com.lge.gallery.performance;

import android.app.AlertDialog;

public interface TestBot {
    /* Called on specific step finished for test */
    public void onStepFinished(TestConstant.Step step);
    public void addCurrent(String key);
    public void startIteration(String key);
    public void addFpsInfo(Double fps);
    public void endIteration(String keyEnd);
    public Debug.DebugMode getMode();

    public void onItemDisplayed(int first, int count);

    public void setConfirmDialog(AlertDialog confirmDialog);
    /**
     * Conditions come from TestConstant.Condition, for example SCROLL_LIMIT_REACHED.
     */
    public void onConditionChanged(TestConstant.Condition condition);

    public void onDestroy();

    public void setRenderModeListener(RenderModeListener listener);
}
