package com.android.gallery3d.app;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;

/**
 * Provides the entries of the storage list (albums, timeline, videos, clouds...): each entry
 * knows its storage type, titles, icon, section and how to open its page.
 */
public abstract class AbstractActionItemProvider {

    /**
     * Opens the page of an entry.
     */
    public interface StorageRunner {
        void startPage();
    }

    public static class ActionItem {
        /** The storage type of the entry (4194304 for a section header). */
        public int action;
        public boolean visible;
        public boolean enabled;
        public int spinnerTitle;
        public int dialogTitle;
        public int clusterBy;
        public Drawable drawable;
        /** The section of the list the entry belongs to. */
        public int index;
        public StorageRunner storageRunner;

        public ActionItem(int action, boolean visible, boolean enabled, int spinnerTitle,
                int clusterBy) {
            this(action, visible, enabled, spinnerTitle, clusterBy, null, 0, null);
        }

        public ActionItem(int action, boolean visible, boolean enabled, int spinnerTitle,
                int clusterBy, Drawable drawable, int index, StorageRunner storageRunner) {
            this.action = action;
            this.visible = visible;
            this.enabled = enabled;
            this.spinnerTitle = spinnerTitle;
            this.dialogTitle = clusterBy;
            this.clusterBy = clusterBy;
            this.drawable = drawable;
            this.index = index;
            this.storageRunner = storageRunner;
        }
    }

    protected final LayoutInflater mInflater;
    protected ActionItem[] mClusterItems = new ActionItem[0];
    /** The position of the selected entry among the shown ones. */
    protected int mCurrentIndex;

    public AbstractActionItemProvider(Activity activity) {
        mInflater = LayoutInflater.from(activity);
    }

    /**
     * Builds the entries of the list.
     */
    protected abstract ActionItem[] initialize(Context context);
}
