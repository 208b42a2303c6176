/*
 * Runs a slideshow on a second display by alternating two handler messages. onStart builds a
 * SlideshowDataAdapter from the saved bundle and the settings, resumes it and asks for the first
 * slide. When that slide's future completes, its listener stores the slide in mPendingSlide and
 * posts MSG_SHOW_PENDING_BITMAP; the handler shows the slide and, after the chosen delay, posts
 * MSG_LOAD_NEXT_BITMAP to ask for the next one. A null slide ends the show through
 * requestDestroyExternalSlideShow. onStop removes both messages before pausing the model, and
 * music, if enabled, plays from onStart until onStop.
 */
package com.lge.gallery.app;

import android.app.Presentation;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.Display;

import com.android.gallery3d.app.FilterUtils;
import com.lge.gallery.LGConfig;
import com.lge.gallery.appinterface.GalleryActivity;
import com.lge.gallery.data.MediaSet;
import com.lge.gallery.data.Path;
import com.lge.gallery.data.SlideshowModel;
import com.lge.gallery.data.SlideshowSlide;
import com.lge.gallery.drm.DrmProcess;
import com.lge.gallery.sys.DsdpHelper;
import com.lge.gallery.sys.MediaPlayerHelper;
import com.lge.gallery.ui.GLCanvas;
import com.lge.gallery.ui.GLRootView;
import com.lge.gallery.ui.GLView;
import com.lge.gallery.ui.SlideshowView;
import com.lge.gallery.ui.SlideshowViewFactory;
import com.lge.gallery.ui.SynchronizedHandler;
import com.lge.gallery.util.Future;
import com.lge.gallery.util.FutureListener;
import com.lge.gallery.util.Settings;

import java.io.IOException;

/**
 * The slideshow page of an external display: a Presentation that plays the slideshow of the data
 * given with setSlideShowData (the keys SlideshowPage takes: media-set-path, media-item-path,
 * photo-index) with the slideshow settings, and the music chosen in them through the dual audio
 * of the display when the device has it. The owner is told when the slideshow has ended.
 */
public abstract class SlideshowPageDialog extends Presentation {
    private static final String TAG = "SlideshowPageDialog";

    /**
     * Read only by createModel: the set path chooses the media set, and the item path and photo
     * index choose where a sequential slideshow starts.
     */
    private static final String KEY_SET_PATH = "media-set-path";
    private static final String KEY_ITEM_PATH = "media-item-path";
    private static final String KEY_PHOTO_INDEX = "photo-index";

    /**
     * Loading asks the model for a slide; showing displays the slide that arrived, then schedules
     * the next load.
     */
    private static final int MSG_LOAD_NEXT_BITMAP = 1;
    private static final int MSG_SHOW_PENDING_BITMAP = 2;

    // MediaItem.getProtectionType() of a DRM-protected item.
    private static final int PROTECTION_TYPE_DRM = 1;

    /**
     * The constructor casts the context to this type, so a page created with any other Context
     * throws ClassCastException.
     */
    private final GalleryActivity mActivity;
    /**
     * Never null, because setSlideShowData swaps a null bundle for an empty one, so createModel
     * reads keys without checks.
     */
    private Bundle mData = new Bundle();

    private GLRootView mGLRootView;
    private SlideshowView mSlideshowView;
    private SynchronizedHandler mHandler;
    private SlideshowModel mModel;
    /**
     * Set by the future listener and read by showPendingBitmap after the message it sends; null
     * means the source has no more slides.
     */
    private SlideshowSlide mPendingSlide;
    /**
     * Milliseconds between showing a slide and asking for the next one.
     */
    private long mDelay;
    /**
     * Cleared first in onStop, so a null slide delivered while the model pauses does not request
     * destroying the show.
     */
    private boolean mIsActive;

    private MediaPlayer mAudio;
    /**
     * True only once the music has actually started with dual-audio routing; stopMusic relies on
     * it to switch that routing off again.
     */
    private boolean mIsPlayingDualAudio;

    /**
     * Sizes the slideshow view to the whole pane and clears the buffer as the background.
     */
    private final GLView mRootPane = new GLView() {
        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            mSlideshowView.layout(0, 0, right - left, bottom - top);
        }

        @Override
        protected void renderBackground(GLCanvas canvas) {
            canvas.clearBuffer();
        }
    };

    /**
     * context is the GalleryActivity the slideshow runs for (a Service has no activity).
     */
    public SlideshowPageDialog(Context context, Display display) {
        super(context, display);
        mActivity = (GalleryActivity) context;
    }

    /**
     * Hands the GL root of the page to the owner, which serves it as its GalleryActivity's.
     */
    public abstract void setGLRoot(GLRootView glRoot);

    /**
     * Called when the slideshow has nothing more to show.
     */
    public abstract void requestDestroyExternalSlideShow();

    /**
     * Sets what the slideshow plays; it is read when the page starts.
     */
    public void setSlideShowData(Bundle data) {
        mData = (data == null) ? new Bundle() : data;
    }

    public boolean isPlayingDualAudio() {
        return mIsPlayingDualAudio;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = mActivity.getAndroidContext();
        mGLRootView = new GLRootView(getContext());
        setGLRoot(mGLRootView);

        // The effect is stored as a string, default "2"; a stored value that is not a number makes
        // parseInt throw NumberFormatException.
        int effect = Integer.parseInt(Settings.getStringValue(context, "transition_type", "2"));
        mSlideshowView = SlideshowViewFactory.getSlideShowView(effect);
        mSlideshowView.initLoadingAnimation(mActivity);
        mRootPane.addComponent(mSlideshowView);
        mGLRootView.setContentPane(mRootPane);
        setContentView(mGLRootView);

        mHandler = new SynchronizedHandler(mGLRootView) {
            @Override
            public void handleMessage(Message message) {
                switch (message.what) {
                    case MSG_LOAD_NEXT_BITMAP:
                        loadNextBitmap();
                        break;
                    case MSG_SHOW_PENDING_BITMAP:
                        showPendingBitmap();
                        break;
                    default:
                        // Only the two messages above are ever sent, so any other is a programming
                        // error.
                        throw new AssertionError();
                }
            }
        };
    }

    @Override
    protected void onStart() {
        super.onStart();
        Context context = mActivity.getAndroidContext();
        DsdpHelper.setDsdrActivated(context);
        mDelay = getSlideshowDelay(
                Integer.parseInt(Settings.getStringValue(context, "speed_type", "1")));
        // The model is built anew on every start, so data set after onCreate and changed settings
        // take effect at the next start.
        mModel = createModel(context, mData);
        mIsActive = true;
        mGLRootView.onResume();
        // The model must be resumed before the first request: on a paused adapter innerNextSlide
        // finds the queue empty and returns null at once, which would end the show.
        mModel.resume();
        loadNextBitmap();
        startMusic(context);
    }

    @Override
    protected void onStop() {
        mIsActive = false;
        // Pending messages go before the model is paused, so no further load or show is scheduled
        // by the handler after stop.
        mHandler.removeMessages(MSG_LOAD_NEXT_BITMAP);
        mHandler.removeMessages(MSG_SHOW_PENDING_BITMAP);
        // Cancels the adapter's loader and waits for it to finish.
        mModel.pause();
        mGLRootView.onPause();
        mSlideshowView.release();
        stopMusic();
        super.onStop();
    }

    private SlideshowModel createModel(Context context, Bundle data) {
        String mediaPath = FilterUtils.newFilterPath(data.getString(KEY_SET_PATH),
                FilterUtils.FILTER_IMAGE_ONLY);
        MediaSet mediaSet = mActivity.getDataManager().getMediaSet(mediaPath);
        if (LGConfig.Feature.SELECTED_SLIDE_SHOW && mediaSet != null) {
            mediaSet.addSelectedList(data);
        }
        // Repeat defaults to true when the setting is missing.
        boolean repeat = Settings.getBooleanValue(context, DsdpHelper.SLIDESHOW_REPEAT_STATE,
                true);
        // A shuffled show starts at position 0 with no initial path, so the item path and photo
        // index matter only to the sequential source.
        if (Settings.getBooleanValue(context, "shuffle_state", false)) {
            return new SlideshowDataAdapter(mActivity,
                    new SlideshowShuffleSource(mediaSet, repeat), 0, null);
        }
        String itemPath = data.getString(KEY_ITEM_PATH);
        return new SlideshowDataAdapter(mActivity, new SlideshowSequentialSource(mediaSet, repeat),
                data.getInt(KEY_PHOTO_INDEX), (itemPath != null) ? Path.fromString(itemPath) : null);
    }

    /**
     * The delay between slides for the speed setting, as SlideshowPage has it.
     */
    private static long getSlideshowDelay(int speed) {
        // Any value other than 2 or 3, including the default 1, falls back to 2500 ms.
        switch (speed) {
            case 2:
                return 5000;
            case 3:
                return 10000;
            default:
                return 2500;
        }
    }

    private void loadNextBitmap() {
        // The listener only stores the slide and posts a message; drawing happens in the handler.
        mModel.nextSlide(new FutureListener<SlideshowSlide>() {
            @Override
            public void onFutureDone(Future<SlideshowSlide> future) {
                mPendingSlide = future.get();
                mHandler.sendEmptyMessage(MSG_SHOW_PENDING_BITMAP);
            }
        });
    }

    private void showPendingBitmap() {
        SlideshowSlide slide = mPendingSlide;
        // A null slide is the adapter's end of source, or what a paused adapter returns; a
        // recycled bitmap cannot be drawn. Either ends the show, but only while active.
        if (slide == null || slide.bitmap == null || slide.bitmap.isRecycled()) {
            if (mIsActive) {
                requestDestroyExternalSlideShow();
            }
            return;
        }
        // A protected item is shown only when a right to view it could be used.
        if (slide.item.getProtectionType() != PROTECTION_TYPE_DRM
                || DrmProcess.consumeViewableRight(mActivity.getAndroidContext(),
                        slide.item.getFilePath())) {
            mSlideshowView.next(slide.bitmap, slide.item.getRotation());
        }
        // Scheduled whether the slide was shown or skipped, so a protected item without a usable
        // right just keeps the previous slide on screen for one more delay.
        mHandler.sendEmptyMessageDelayed(MSG_LOAD_NEXT_BITMAP, mDelay);
    }

    /**
     * Plays the music of the settings, through the dual audio of the external display when the
     * device has it.
     */
    private void startMusic(Context context) {
        String uri = Settings.getStringValue(context, "music_uri", null);
        // Music plays only when it is enabled and a track has been chosen.
        if (!Settings.getBooleanValue(context, "music_state", false) || uri == null) {
            return;
        }
        Context appContext = context.getApplicationContext();
        AudioManager audioManager = (AudioManager) appContext.getSystemService(
                Context.AUDIO_SERVICE);
        int dualUsage = MediaPlayerHelper.getUsageDsdpDualAudio();
        // A usage of 0 leaves dual audio off, and dual audio is used only if switching its control
        // on succeeds; otherwise the music plays as ordinary media.
        boolean dualAudio = (dualUsage != 0)
                && MediaPlayerHelper.setDualAudioControl(audioManager, true);
        mAudio = new MediaPlayer();
        try {
            mAudio.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(dualAudio ? dualUsage : AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build());
            mAudio.setDataSource(appContext, Uri.parse(uri));
            mAudio.setLooping(true);
            mAudio.prepare();
            mAudio.start();
            // Set only after start succeeds, so on failure it stays false and the catch below
            // undoes the routing itself.
            mIsPlayingDualAudio = dualAudio;
        } catch (IOException | IllegalStateException e) {
            Log.w(TAG, "cannot play the slideshow music : " + e);
            // The player is released on failure, so stopMusic has nothing to release.
            mAudio.release();
            mAudio = null;
            if (dualAudio) {
                MediaPlayerHelper.setDualAudioControl(audioManager, false);
            }
        }
    }

    private void stopMusic() {
        if (mAudio != null) {
            mAudio.release();
            mAudio = null;
        }
        // Routing is switched off only if this page switched it on and started music with it.
        if (mIsPlayingDualAudio) {
            MediaPlayerHelper.setDualAudioControl((AudioManager) mActivity.getAndroidContext()
                    .getApplicationContext().getSystemService(Context.AUDIO_SERVICE), false);
            mIsPlayingDualAudio = false;
        }
    }
}
