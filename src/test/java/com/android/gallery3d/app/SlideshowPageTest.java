/*
 * Sets the slideshow transition through the settings activity's list preference, then builds a
 * SlideshowPage outside any Gallery activity. Proxies stand in for the GL root and the gallery
 * activity. The check is that the content pane the page installs holds a WheelSlideshowView. The
 * value is set before the page is created, so the page finds it when it builds its view.
 */
package com.android.gallery3d.app;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;

import com.lge.gallery.app.SlideshowSettingsActivity;
import com.lge.gallery.appinterface.GalleryActivity;
import com.lge.gallery.appinterface.GalleryApp;
import com.lge.gallery.ui.GLRoot;
import com.lge.gallery.ui.GLView;
import com.lge.gallery.ui.SlideshowViewFactory;
import com.lge.gallery.ui.WheelSlideshowView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Proxy;

/**
 * The slideshow page with the slideshow settings.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GalleryAppImpl.class)
public class SlideshowPageTest {
    @Test
    public void transitionChosenInTheSettingsIsTheViewOfTheSlideshow() {
        SlideshowSettingsActivity settings =
                Robolectric.buildActivity(SlideshowSettingsActivity.class).setup().get();
        ListPreference transition = (ListPreference) ((PreferenceFragment) settings
                .getFragmentManager().findFragmentById(android.R.id.content))
                .findPreference("transition_type");
        // What the list dialog does with the entry tapped.
        transition.setValueIndex(
                transition.findIndexOfValue(String.valueOf(SlideshowViewFactory.WHEEL)));

        // A one-element array lets the lambda below store the pane, since a captured local cannot
        // be reassigned.
        final GLView[] contentPane = new GLView[1];
        // The proxy keeps the argument of setContentPane and answers every call with null. A
        // GLRoot method with a primitive return type called on it would throw NullPointerException
        // on unboxing.
        final GLRoot root = (GLRoot) Proxy.newProxyInstance(GLRoot.class.getClassLoader(),
                new Class<?>[] {GLRoot.class}, (proxy, method, args) -> {
                    if (method.getName().equals("setContentPane")) {
                        contentPane[0] = (GLView) args[0];
                    }
                    return null;
                });
        // A real activity set up by Robolectric gives the page a working context for getActivity
        // and getAndroidContext.
        final Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The cast holds because the Config names GalleryAppImpl as the application.
        final GalleryApp app = (GalleryApp) RuntimeEnvironment.getApplication();
        GalleryActivity activity = (GalleryActivity) Proxy.newProxyInstance(
                GalleryActivity.class.getClassLoader(), new Class<?>[] {GalleryActivity.class},
                (proxy, method, args) -> {
                    // Only these four methods get answers; any other method returns null, with the
                    // same primitive-return caveat as the root proxy.
                    switch (method.getName()) {
                        case "getActivity":
                        case "getAndroidContext":
                            return host;
                        case "getGLRoot":
                            return root;
                        case "getDataManager":
                            return app.getDataManager(false);
                        case "getThreadPool":
                            return app.getThreadPool();
                        default:
                            return null;
                    }
                });
        // The page plays its bundled track.
        ShadowMediaPlayer.addMediaInfo(
                DataSource.toDataSource("/system/media/gallery/DayAWeek_1.m4a"),
                new ShadowMediaPlayer.MediaInfo(1000, 0));

        Bundle data = new Bundle();
        // The page builds its slideshow from the set at this path.
        data.putString(SlideshowPage.KEY_SET_PATH, "/local/image");
        SlideshowPage page = new SlideshowPage();
        page.initialize(activity, data);
        page.onCreate(data, null);

        // If the page never called setContentPane, contentPane[0] is still null and this line
        // throws instead of failing the assertion.
        assertTrue(contentPane[0].getComponent(0) instanceof WheelSlideshowView);
    }
}
