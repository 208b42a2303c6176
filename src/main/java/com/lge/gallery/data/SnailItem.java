package com.lge.gallery.data;

import android.graphics.Bitmap;

import com.lge.gallery.decoder.GalleryRegionDecoder;
import com.lge.gallery.ui.ScreenNail;
import com.lge.gallery.util.ThreadPool;

/**
 * An item shown only through the screen nail given to it (the camera's live preview); it has no
 * bitmap, file or size of its own.
 */
public class SnailItem extends MediaItem {
    private ScreenNail mScreenNail;

    public SnailItem(Path path) {
        super(path, nextVersionNumber());
    }

    @Override
    public ThreadPool.Job<Bitmap> requestImage(int type) {
        return new ThreadPool.Job<Bitmap>() {
            @Override
            public Bitmap run(ThreadPool.JobContext jc) {
                return null;
            }
        };
    }

    @Override
    public ThreadPool.Job<GalleryRegionDecoder> requestLargeImage() {
        return new ThreadPool.Job<GalleryRegionDecoder>() {
            @Override
            public GalleryRegionDecoder run(ThreadPool.JobContext jc) {
                return null;
            }
        };
    }

    public ScreenNail getScreenNail() {
        return mScreenNail;
    }

    @Override
    public String getMimeType() {
        return "";
    }

    @Override
    public int getWidth() {
        return 0;
    }

    @Override
    public int getHeight() {
        return 0;
    }

    /**
     * A null screen nail detaches the old one.
     */
    public void setScreenNail(ScreenNail screenNail) {
        mScreenNail = screenNail;
    }

    /**
     * Marks the item changed, so the views take its screen nail again.
     */
    public void updateVersion() {
        mDataVersion = nextVersionNumber();
    }
}
