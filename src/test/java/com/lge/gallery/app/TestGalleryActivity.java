package com.lge.gallery.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.os.Looper;
import android.provider.MediaStore.Images;

import com.android.gallery3d.app.GalleryAppImpl;
import com.android.providers.media.MediaProvider;
import com.lge.gallery.appinterface.GalleryActivity;
import com.lge.gallery.appinterface.GalleryApp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.Callable;

/**
 * For the photo page tests: a GalleryActivity of a plain activity and the application's data
 * and threads, with no GL root (so handlers run unlocked) and no helpers, over the media provider
 * stand-in; and a wait for work done on other threads and handed to the main looper.
 */
public final class TestGalleryActivity {
    /**
     * Paths and their objects outlive a test while the provider starts empty in each, so rows
     * get ids no other test uses.
     */
    private static int sNextId = 70000;

    private TestGalleryActivity() {
    }

    /**
     * Registers the media provider stand-in and makes a GalleryActivity of a new activity, in a
     * test run with the gallery's application (GalleryAppImpl).
     */
    public static GalleryActivity create() {
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        final GalleryApp app = (GalleryAppImpl) RuntimeEnvironment.getApplication();
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        return (GalleryActivity) Proxy.newProxyInstance(GalleryActivity.class.getClassLoader(),
                new Class<?>[] {GalleryActivity.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        switch (method.getName()) {
                            case "getActivity":
                                return activity;
                            case "getAndroidContext":
                                return activity;
                            case "getDataManager":
                                return app.getDataManager(false);
                            case "getGalleryApplication":
                                return app;
                            case "getThreadPool":
                                return app.getThreadPool();
                            case "isSecureMode":
                            case "isGuestMode":
                                return false;
                            default:
                                return null;
                        }
                    }
                });
    }

    /** Adds a row for an image file to the media provider; returns its id. */
    public static long insertImage(ContentResolver resolver, String file, long dateTaken) {
        ContentValues values = new ContentValues();
        values.put("_id", sNextId++);
        values.put("_data", file);
        values.put("datetaken", dateTaken);
        return ContentUris.parseId(resolver.insert(Images.Media.EXTERNAL_CONTENT_URI, values));
    }

    /** Runs the main looper until the condition holds; fails after five seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(10);
        }
    }
}
