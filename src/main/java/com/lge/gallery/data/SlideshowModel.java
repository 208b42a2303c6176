/*
 * Contract for a slideshow source that delivers slides as futures and can pause and resume.
 */
package com.lge.gallery.data;

import com.lge.gallery.util.Future;
import com.lge.gallery.util.FutureListener;

public interface SlideshowModel {
    public Future<SlideshowSlide> nextSlide(FutureListener<SlideshowSlide> listener);
    public void pause();
    public void resume();
}
