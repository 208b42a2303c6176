/*
 * Contract for a photo-view model that tracks a current media item and index, can jump to a path
 * with an index hint, and follows pause, resume and destroy.
 */
package com.lge.gallery.app;

import com.lge.gallery.data.MediaItem;
import com.lge.gallery.data.Path;
import com.lge.gallery.ui.PhotoView;

public interface MhlModel extends PhotoView.Model {

    public MediaItem getCurrentMediaItem();

    public int getCurrentIndex();

    public boolean isEmpty();

    public void setCurrentPhoto(Path path, int indexHint);

    public void pause();

    public void resume();

    public void destroy();
}
