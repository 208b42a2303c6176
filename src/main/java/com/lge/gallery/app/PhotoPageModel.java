/*
 * Contract for the photo page's view model: jumping to a path, reporting loading and adaptor
 * state, switching slideshow mode, and following pause, resume and destroy.
 */
package com.lge.gallery.app;

import com.lge.gallery.data.Path;
import com.lge.gallery.ui.PhotoView;

public interface PhotoPageModel extends PhotoView.Model {

    public void setCurrentPhoto(Path path, int indexHint);


    public boolean isFullLoaded();

    public boolean isSingleAdaptor();

    public void setMode(boolean inSlideshow);

    public boolean isEmpty();

    public void pause();

    public void resume();

    public void destroy();
}
