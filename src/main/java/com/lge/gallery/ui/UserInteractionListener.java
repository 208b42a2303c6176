package com.lge.gallery.ui;

/**
 * Told about the user's touches on a view: each interaction, and the start and end of the
 * movement (a fling or a scroll) it sets going.
 */
public interface UserInteractionListener {
    public void onUserInteraction();

    public void onUserInteractionBegin();

    public void onUserInteractionEnd();
}
