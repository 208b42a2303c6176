/*
 * Extends DataModel with item access, the active range bounds, the source set, a data version,
 * pause and resume calls and a loading listener.
 */
package com.lge.gallery.ui;

import com.lge.gallery.app.LoadingListener;
import com.lge.gallery.data.MediaItem;
import com.lge.gallery.data.MediaSet;

public interface DataModelEx extends DataModel {
    public MediaItem get(int index);
    public int getActiveStart();
    public int getActiveEnd();
    public MediaSet getSource();
    public long getDataVersion();
    public void pause();
    public void resume();
    public void setLoadingListener(LoadingListener l);

}
