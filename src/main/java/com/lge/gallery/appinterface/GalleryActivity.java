/*
 * Extends GalleryContext with what a page needs from its host: the page stack, the GL root it
 * draws into, the action bar and drawer, and helpers for sharing, accessibility, maps,
 * transitions, image processing, soft keys and media sessions. It also reports host-wide flags
 * such as HDMI connection, guest mode and secure mode.
 */
package com.lge.gallery.appinterface;

import android.app.Activity;
import android.content.res.Resources;

import com.android.gallery3d.app.GalleryActionBar;
import com.android.gallery3d.app.GalleryMediaSessionManager;
import com.lge.gallery.app.GoogleMapAPI2Manager;
import com.lge.gallery.app.TalkBackHelper;
import com.lge.gallery.appbase.StateManager;
import com.lge.gallery.data.DataManager;
import com.lge.gallery.instantview.InstantView;
import com.lge.gallery.smartshare.SmartShareHelper;
import com.lge.gallery.sys.ClipTrayHelper;
import com.lge.gallery.ui.GLRoot;
import com.lge.gallery.ui.PositionRepository;
import com.lge.gallery.ui.TransitionManager;
import com.lge.gallery.ui.filter.ImageProcessingManager;
import com.lge.gallery.util.GallerySoftKeyManager;

/**
 * The host of the pages (an activity, or the service showing a slideshow on an external
 * display): its GL root, page stack and per-screen helpers.
 */
public interface GalleryActivity extends GalleryContext {
    /**
     * An overload beside the inherited no-argument getDataManager; the flag has the meaning of the
     * GalleryApp method with the same signature.
     */
    public DataManager getDataManager(boolean connectService);

    public GalleryApp getGalleryApplication();

    /**
     * Gives the Android Activity itself, for calls that need one rather than a Context.
     */
    public Activity getActivity();

    public Resources getResources();

    public StateManager getStateManager();

    public GLRoot getGLRoot();

    public PositionRepository getPositionRepository();

    public GalleryActionBar getGalleryActionBar();

    public GalleryDrawer getGalleryDrawer();

    /**
     * The storage type is a plain int that can be both read and set through the host, so every
     * page sees the same value.
     */
    public int getStorageType();

    public void setStorageType(int storageType);

    public SmartShareHelper getSmartShareHelper();

    public boolean isSmartShareHelperCreated();

    public TalkBackHelper getTalkBackHelper();

    public ClipTrayHelper getClipTrayHelper();

    public boolean isHdmiConnected();

    public GoogleMapAPI2Manager getGoogleMapManager();

    public boolean isGuestMode();

    public boolean isSecureMode();

    public TransitionManager getTransitionManager();

    public InstantView getInstantViewForViewAction();

    public ImageProcessingManager getImageProcessor();

    public GallerySoftKeyManager getGallerySoftKeyManager();

    public GalleryMediaSessionManager getGalleryMediaSessionManager();
}
