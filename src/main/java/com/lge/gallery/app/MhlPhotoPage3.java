/*
 * Shows the photos of a media set, or a single item, full screen on a GL root pane, with a film
 * strip along the bottom and a row of slideshow and settings buttons over it. onCreate builds the
 * photo view and a data adapter. The adapter's listener keeps mCurrentIndex, the state bundle and
 * the result intent in step with the shown photo, and it creates the film strip lazily once
 * loading starts. Taps, drags, keys and film-strip interaction call showButtons or hideButtons,
 * and a delayed handler message hides the buttons again after a timeout. The slideshow runs as a
 * child state, and an external settings activity returns shuffle, repeat, effect and speed values
 * that are stored in the state data for the next slideshow.
 */
package com.lge.gallery.app;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.android.gallery3d.app.ActivityState;
import com.android.gallery3d.app.FilterUtils;
import com.lge.gallery.LGConfig;
import com.lge.gallery.R;
import com.lge.gallery.data.MediaItem;
import com.lge.gallery.data.MediaSet;
import com.lge.gallery.data.Path;
import com.lge.gallery.drm.DrmProcess;
import com.lge.gallery.sys.ActivityHelper;
import com.lge.gallery.sys.CleanViewHelper;
import com.lge.gallery.sys.MessageReceiveHelper;
import com.lge.gallery.sys.NavigationBarHelper;
import com.lge.gallery.sys.ZdiSplitWindowManagerAdapter;
import com.lge.gallery.ui.Config;
import com.lge.gallery.ui.FilmStripView;
import com.lge.gallery.ui.GLCanvas;
import com.lge.gallery.ui.GLView;
import com.lge.gallery.ui.PhotoView;
import com.lge.gallery.ui.PositionRepository;
import com.lge.gallery.ui.SynchronizedHandler;
import com.lge.gallery.ui.UndoBarView;
import com.lge.gallery.ui.UserInteractionListener;
import com.lge.gallery.util.GalleryUtils;

public class MhlPhotoPage3 extends ActivityState implements PhotoView.Listener,
        FilmStripView.Listener, UserInteractionListener {

    /**
     * Set at the end of each onResume and read by the root pane's layout; when true, the
     * navigation bar is given no space in that layout.
     */
    protected boolean mIsTouchExplorationEnabled;
    private static final String TAG = "MHLPhotoPage";

    /**
     * Delay in milliseconds, passed to sendEmptyMessageDelayed, before MSG_HIDE_BUTTONS hides the
     * buttons and film strip.
     */
    private static final int HIDE_BARS_TIMEOUT = 3500;
    private static final int REQUEST_SLIDESHOW = 1;
    public static final int MHLSETTING_RESULT = 2;

    private static final int MSG_HIDE_BUTTONS = 1;

    public static final String KEY_INDEX_HINT = "index-hint";
    public static final String KEY_MEDIA_SET_PATH = "media-set-path";
    public static final String KEY_MEDIA_ITEM_PATH = "media-item-path";
    public static final String KEY_AUTO_LAUNCH = "isAutoLaunched";
    public static final String KEY_STARTED_QTHEATER = "QTheater";
    public static final String KEY_STARTED_MEDIAHOME = "MultiMediaHOME";
    public static final String KEY_SHUFFLE_STATE = "shuffleState";
    public static final String KEY_REPEAT_STATE = "repeatState";
    public static final String KEY_BACK_SPEED = "playBackSpeed";
    public static final String KEY_SORT_ORDER = "sortorder";
    public static final String KEY_VIEW_MODE = "isFolderView";
    public static final String KEY_QTHEATER_MODE = "qTheaterMode";
    public static final String KEY_SLIDE_MODE = "SlideMode";
    private static final String QTHEATER_APP_PACKAGE = "com.lge.qtheater";
    private static final String QTHEATER_APP_MAIN_ACTIVITY = "com.lge.qtheater.settings.SettingsGalleryActivity";

    /**
     * The four values below are filled only from the settings activity's result and copied into
     * the state data that startSlideShow passes on.
     */
    private boolean shuffleState;
    private boolean repeatState;
    private int slideMode;
    private int playBackSpeed;

    /**
     * Result handed back through setStateResult; it carries the shown item's content URI and index
     * and is rewritten on every photo change.
     */
    private Intent mResultIntent = new Intent();
    private int mCurrentIndex = 0;
    private boolean mIsActive;

    private PhotoView mPhotoView;
    private MhlModel mModel;

    private ActionBar mActionBar;

    private MediaSet mMediaSet;

    private FilmStripView mFilmStripView;

    /**
     * True while the buttons and film strip are shown; hideButtons acts only when it is true, so
     * repeated hide calls do nothing.
     */
    private boolean mShowBars = true;
    private MediaItem mCurrentPhoto = null;

    private MessageReceiveHelper mMessageReceiverHelper = new MessageReceiveHelper();
    private ZdiSplitWindowManagerAdapter mSplitManager;
    private SystemUiVisibilityListener mSysUiVisibilityListener = new SystemUiVisibilityListener();

    /**
     * True between onUserInteractionBegin and onUserInteractionEnd; while set,
     * refreshHidingMessage schedules no auto-hide.
     */
    private boolean mIsInteracting;

    private View mButtonsLayout;
    private ImageButton mSlideShowButton;
    private Fragment mNowPlayingFragment;
    private ImageButton mSlideSettingButton;
    private ImageButton m3DTransitionButton;

    /**
     * Chosen in onCreate from the item path's prefix and used by launchMHLPhotoSetttings to choose
     * which settings activity to open.
     */
    private boolean mPlayFromQTheater;
    private boolean mIsMenuVisible;

    /**
     * Puts the navigation bar back into hidden mode when the system shows it while this page wants
     * its bars hidden.
     */
    private class SystemUiVisibilityListener implements View.OnSystemUiVisibilityChangeListener {

        @Override
        public void onSystemUiVisibilityChange(int visibility) {
            boolean needToRequest = false;
            // A cleared fullscreen flag, or a root view no longer in clean view, both count as the
            // system having brought the bars back.
            if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                needToRequest = true;
            }
            if (!needToRequest && !CleanViewHelper.isInCleanView(mGLRootView)) {
                needToRequest = true;
            }
            if (needToRequest && !mShowBars) {
                // In split mode the navigation bar is left alone, matching showButtons and
                // hideButtons.
                if (mSplitManager.isSplitMode()) {
                    return;
                }
                Log.d(TAG, "Hide Navigation keypad if needed.");
                CleanViewHelper.hideNavigationBar(mGLRootView);
            }
        }

    }

    private Handler mHandler;

    /**
     * Called lazily from the data listener, because the film strip needs mMediaSet and the current
     * index, which are ready only once loading has begun.
     */
    private void initFilmStripView() {
        Config.MhlPhotoPage config = Config.MhlPhotoPage.get((Context) mActivity);
        mFilmStripView = new FilmStripView(mActivity, mMediaSet,
                config.filmstripTopMargin,
                config.filmstripMidMargin,
                config.filmstripBottomMargin,
                config.filmstripContentSize,
                config.filmstripThumbSize,
                config.filmstripBarSize,
                config.filmstripGripSize,
                config.filmstripGripWidth);
        // Added after the photo view and undo bar in onCreate, so it is drawn above them.
        mRootPane.addComponent(mFilmStripView);
        mFilmStripView.setListener(this);
        mFilmStripView.setUserInteractionListener(this);
        mFilmStripView.setFocusIndex(mCurrentIndex);
        mFilmStripView.setStartIndex(mCurrentIndex);
        mRootPane.requestLayout();
        // If the page is already resumed, the new strip is resumed here, because onResume ran
        // while mFilmStripView was still null.
        if (mIsActive) {
            mFilmStripView.resume();
        }
        // Matches the current bar state, so a strip built while the buttons are hidden does not
        // appear on its own.
        if (!mShowBars) {
            mFilmStripView.setVisibility(GLView.INVISIBLE);
        }
    }

    /**
     * Root GL pane: it clears to the background and lays the photo view over the whole area, with
     * the film strip along the bottom edge.
     */
    private GLView mRootPane = new GLView() {

        @Override
        protected void renderBackground(GLCanvas view) {
            // The buffer is cleared on every frame before children draw.
            view.clearBuffer();
        }

        @Override
        protected void onLayout(
                boolean changed, int left, int top, int right, int bottom) {
            mPhotoView.layout(0, 0, right - left, bottom - top);
            PositionRepository rep = PositionRepository.getInstance(mActivity.getActivity());
            rep.setOffset(0, 0);
            if (mFilmStripView != null) {
                // Width is fixed to the pane width, and the height spec of 0 lets the strip report
                // its own height.
                mFilmStripView.measure(View.MeasureSpec.makeMeasureSpec(right - left, View.MeasureSpec.EXACTLY), 0);
                int filmStripHeight = mFilmStripView.getMeasuredHeight();
                boolean isPortrait = mActivity.getResources().getBoolean(R.bool.portrait_mode);

                int naviBarwidth = 0;
                int naviBarHeight = 0;

                // Space for the navigation bar is reserved only outside split mode and only when a
                // bar exists. In landscape on a phone it takes width on the right; on a tablet, or
                // in portrait, it takes height at the bottom.
                if ((!mSplitManager.isSplitMode()) && NavigationBarHelper.hasNavigationBar()) {
                    if (!isPortrait) {
                        if (mIsTouchExplorationEnabled) {
                            naviBarwidth = 0;
                        } else {
                            naviBarwidth = NavigationBarHelper
                                    .getNavigationBarWidth(mActivity
                                            .getAndroidContext());
                        }
                        if (LGConfig.Feature.IS_TABLET) {
                            // On a tablet in landscape the value read as width is used as the
                            // bottom inset. For example, 48 gives naviBarHeight 48 and
                            // naviBarwidth 0.
                            naviBarHeight = naviBarwidth;
                            naviBarwidth = 0;
                        } else {
                            naviBarHeight = 0;
                        }
                    } else {
                        if (mIsTouchExplorationEnabled) {
                            naviBarHeight = 0;
                        } else {
                            naviBarHeight = NavigationBarHelper.getNavigationBarHeight(mActivity
                                    .getAndroidContext());
                        }
                    }
                }
                // Example: on a 1080x1920 pane in portrait, with a strip height of 200 and a bar
                // height of 144, the strip spans y from 1576 to 1776 across the full width.
                mFilmStripView.layout(0, bottom - top - filmStripHeight - naviBarHeight, right - left - naviBarwidth, bottom - top - naviBarHeight);
                final int rightPadding = naviBarwidth;

                ((Activity) mActivity).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int Y = 0;
                        if (!mSplitManager.isSplitMode()) {
                            // Outside split mode the button row is pushed below the status bar; in
                            // split mode it sits at the top.
                            Y = GalleryUtils.getRealStatusBarHeight();
                        }
                        mButtonsLayout.setY(Y);
                        // In landscape the right padding keeps the buttons clear of a side
                        // navigation bar; in portrait none is applied.
                        mButtonsLayout.setPaddingRelative(0, 0, isPortrait? 0:rightPadding, 0);
                    }
                });
            }
        }
    };

    @Override
    public void onCreate(Bundle data, Bundle restoreState) {

        super.onCreate(data, restoreState);
        // This page always hides the action bar; onResume and onCreateActionBar hide it as well.
        mFlags |= FLAG_HIDE_ACTION_BAR;

        setSysbarState(true);

        mActionBar = ((Activity) mActivity).getActionBar();

        // The rest of the page is built only if the item path parses; with a null path none of the
        // views, the model or the handler is created.
        Path itemPath = Path.fromString(data.getString(KEY_MEDIA_ITEM_PATH));
        if (itemPath != null) {

            // Content coming from QTheater uses the QTheater settings screen
            int crtPlayingSource = GalleryUtils.getLocalSourceTypeFromPrefix(itemPath.getPrefix());
            mPlayFromQTheater = crtPlayingSource == 6;

            ((Activity) mActivity).setContentView(R.layout.mhl3);
            // The GL root view is taken as the first child of the content frame of the layout set
            // just above.
            mGLRootView = ((ViewGroup) ((Activity)mActivity).findViewById(android.R.id.content)).getChildAt(0);
            mSplitManager = new ZdiSplitWindowManagerAdapter(mActivity
                    .getAndroidContext());
            if (mGLRootView != null) {
                mGLRootView
                        .setOnSystemUiVisibilityChangeListener(mSysUiVisibilityListener);
            }
            UndoBarView undoBar = new UndoBarView(mActivity);
            mPhotoView = new PhotoView(mActivity, undoBar, false);
            mPhotoView.setListener(this);
            mRootPane.addComponent(mPhotoView);
            mRootPane.addComponent(undoBar);
            mButtonsLayout = ((Activity) mActivity).findViewById(R.id.btn_layout);
            mNowPlayingFragment = new Fragment();

            m3DTransitionButton = (ImageButton) ((Activity) mActivity)
                    .findViewById(R.id.transition_btn);
            mSlideShowButton = (ImageButton) ((Activity) mActivity)
                    .findViewById(R.id.slide_show_btn);
            mSlideSettingButton = (ImageButton) ((Activity) mActivity)
                    .findViewById(R.id.slide_setting_btn);

            // Only these two buttons get a click listener; the transition button is never wired.
            mSlideShowButton.setOnClickListener(new ButtonAction());
            mSlideSettingButton.setOnClickListener(new ButtonAction());

            String setPathString = data.getString(KEY_MEDIA_SET_PATH);
            // The set path is wrapped in an image-only filter, so the pager and film strip skip
            // non-image items.
            setPathString = FilterUtils.newFilterPath(setPathString,
                    FilterUtils.FILTER_IMAGE_ONLY);
            mActivity
                    .getAndroidContext()
                    .getContentResolver()
                    .notifyChange(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            null);

            if (setPathString != null) {
                mMediaSet = mActivity.getDataManager().getMediaSet(
                        setPathString);
                // The index hint from the caller is only the starting guess handed to
                // PhotoDataAdapter.
                mCurrentIndex = data.getInt(KEY_INDEX_HINT, 0);

                // This lookup replaces the set obtained above, and a null result stops onCreate
                // before the model, handler or listener are made.
                mMediaSet = (MediaSet) mActivity.getDataManager()
                        .getMediaObject(setPathString);
                if (mMediaSet == null) {
                    Log.w(TAG, "failed to restore " + setPathString);
                    return;
                }
                PhotoDataAdapter pda = new PhotoDataAdapter(mActivity,
                        mPhotoView, mMediaSet, itemPath,
                        mCurrentIndex, -1, false);
                mModel = pda;
                mPhotoView.setModel(mModel);
                // After the adapter is made, the index is recomputed from the item's real position
                // in the filtered set, searching from 0.
                mCurrentIndex = mMediaSet.getIndexOfItem(itemPath, 0);
                // If the item's content URI cannot be resolved, the hosting activity's own intent
                // data, when present, becomes the result URI instead.
                try {
                    mResultIntent.setData(mActivity.getDataManager()
                            .getContentUri(itemPath));
                } catch (RuntimeException e) {
                    Log.i(TAG, "Catch RuntimeException");
                    Uri uri = null;
                    Intent intent = ((Activity) mActivity).getIntent();
                    if (intent != null) {
                        uri = intent.getData();
                    }
                    Log.i(TAG, "mCurrentIndex:" +mCurrentIndex +" intent:" + intent + " uri:" + uri );
                    if (uri != null) {
                        mResultIntent.setData(uri);
                    }
                }
                // The index is stored in both the result intent and the state bundle, so the
                // caller and a restored page see the same position.
                mResultIntent.putExtra(KEY_INDEX_HINT, mCurrentIndex);
                mData.putInt(KEY_INDEX_HINT, mCurrentIndex);
                setStateResult(Activity.RESULT_OK, mResultIntent);

                // Callbacks from the adapter drive the film strip, the spinner and the result;
                // they are how this page learns which photo is current.
                pda.setDataListener(new PhotoDataAdapter.DataListener() {
                    @Override
                    public void onReloadFilmStrip(int index) {
                        if (mFilmStripView != null) {
                            mFilmStripView.forceContentChanged(index);
                        }
                    }

                    @Override
                    public void onPhotoChanged(int index, Path item) {
                        if (mFilmStripView != null) {
                            mFilmStripView.setFocusIndex(index);
                        }
                        mCurrentIndex = index;
                        mData.putInt(KEY_INDEX_HINT, mCurrentIndex);
                        mResultIntent.putExtra(KEY_INDEX_HINT, index);
                        if (item != null) {
                            mResultIntent.setData(mActivity
                                    .getDataManager().getContentUri(item));
                            mResultIntent.putExtra(KEY_MEDIA_ITEM_PATH,
                                    item.toString());
                            mData.putString(KEY_MEDIA_ITEM_PATH, item.toString());
                            MediaItem photo = mModel
                                    .getCurrentMediaItem();
                            if (photo != null) {
                                updateCurrentPhoto(photo);
                            }
                        } else {
                            // With no item at this index, a stale path extra is removed so the
                            // caller is not sent to the previous photo.
                            mResultIntent.removeExtra(KEY_MEDIA_ITEM_PATH);
                        }
                        setStateResult(Activity.RESULT_OK, mResultIntent);
                    }

                    @Override
                    public void onLoadingFinished() {
                        GalleryUtils.setSpinnerVisibility(
                                (Activity) mActivity, false);
                        if (!mModel.isEmpty()) {
                            MediaItem photo = mModel
                                    .getCurrentMediaItem();
                            if (photo != null) {
                                updateCurrentPhoto(photo);
                            }
                        } else if (mIsActive) {
                            mActivity.getStateManager().finishState(
                                    MhlPhotoPage3.this);
                        }
                    }

                    @Override
                    public void onLoadingStarted() {
                        GalleryUtils.setSpinnerVisibility(
                                (Activity) mActivity, true);
                        if (mFilmStripView == null) {
                            initFilmStripView();
                        }
                    }

                    @Override
                    public void onPhotoAvailable(long version,
                            boolean fullImage) {
                        if (mModel != null) {
                            mCurrentIndex = mModel.getCurrentIndex();
                        }

                        if (mFilmStripView == null) {
                            initFilmStripView();
                        } else {
                            mFilmStripView.setFocusIndex(mCurrentIndex);
                            mFilmStripView.setStartIndex(mCurrentIndex);
                            Log.d(TAG, "[TRACERT] MHL cnt IDX : " + mCurrentIndex);
                            mRootPane.requestLayout();
                        }
                    }
                });

            } else {
                // Without a set path only the single item is shown, so no data listener is
                // attached and no film strip is ever built.
                MediaItem mediaItem = (MediaItem) mActivity
                        .getDataManager().getMediaObject(itemPath);
                mModel = new SinglePhotoDataAdapter(mActivity,
                        mPhotoView, mediaItem);
                mPhotoView.setModel(mModel);
                updateCurrentPhoto(mediaItem);
            }

            // Bound to the GL root, so hiding runs in step with rendering. An unknown message code
            // throws AssertionError.
            mHandler = new SynchronizedHandler(mActivity.getGLRoot()) {
                @Override
                public void handleMessage(Message message) {
                    switch (message.what) {
                    case MSG_HIDE_BUTTONS:
                        // While TalkBack is on the buttons stay visible, so they remain reachable
                        // by accessibility focus.
                        if (!mTalkBackHelper.isTalkBackEnabled()) {
                            hideButtons();
                        }
                        break;
                    default:
                        throw new AssertionError(message.what);
                    }
                }
            };

            // The opening animation runs only on a fresh start, not when the state is rebuilt from
            // saved state.
            if (restoreState == null) {
                mPhotoView.setOpenAnimationRect((Rect) data
                        .getParcelable("open-animation-rect"));
            }

        }

    }

    /**
     * Records the photo whose DRM rights onBackPressed may consume; passing the same object again
     * returns at once.
     */
    private void updateCurrentPhoto(MediaItem photo) {
        if (mCurrentPhoto == photo) {
            return;
        }
        mCurrentPhoto = photo;

        if (mCurrentPhoto == null) {
            return;
        }
    }

    /**
     * Sets mShowBars first and clears systemUiVisibility to 0, which brings the status bar back;
     * the navigation bar is restored only outside split mode.
     */
    private void showButtons() {
        mShowBars = true;
        if (!mSplitManager.isSplitMode()) {
            CleanViewHelper.showNavigationBar(mGLRootView);
        }
        WindowManager.LayoutParams attrs = ((Activity) mActivity).getWindow()
                .getAttributes();
        attrs.systemUiVisibility = 0;
        ((Activity) mActivity).getWindow().setAttributes(attrs);
        if (mSlideShowButton != null && mSlideSettingButton != null && mButtonsLayout != null) {
            // The transition button is hidden even while the rest of the row is shown.
            m3DTransitionButton.setVisibility(View.INVISIBLE);
            mSlideShowButton.setVisibility(View.VISIBLE);
            mSlideSettingButton.setVisibility(View.VISIBLE);
            mButtonsLayout.setVisibility(View.VISIBLE);
        }
        if (mFilmStripView != null) {
            mFilmStripView.show();
        }
    }

    private void hideButtons() {
        if (mShowBars) {
            mShowBars = false;
            if (!mSplitManager.isSplitMode()) {
                CleanViewHelper.hideNavigationBar(mGLRootView);
            }
            mActionBar.hide();
            WindowManager.LayoutParams attrs = ((Activity) mActivity)
                    .getWindow().getAttributes();
            // Besides hiding the buttons, this hides the status bar through the window's
            // systemUiVisibility.
            attrs.systemUiVisibility = View.STATUS_BAR_HIDDEN;
            ((Activity) mActivity).getWindow().setAttributes(attrs);
            if (mSlideShowButton != null && mSlideSettingButton != null) {
                mSlideShowButton.setVisibility(View.INVISIBLE);
                mSlideSettingButton.setVisibility(View.INVISIBLE);
                mButtonsLayout.setVisibility(View.INVISIBLE);
            }
            if (mFilmStripView != null) {
                mFilmStripView.hide();
            }
        }
    }

    /**
     * Cancels any pending hide and, unless a menu is open or a touch interaction is in progress,
     * schedules a new one HIDE_BARS_TIMEOUT from now.
     */
    private void refreshHidingMessage() {
        mHandler.removeMessages(1);
        if (!mIsMenuVisible && !mIsInteracting) {
            mHandler.sendEmptyMessageDelayed(MSG_HIDE_BUTTONS,
                    HIDE_BARS_TIMEOUT);
        }
    }

    @Override
    public void onUserInteraction() {
        showButtons();
        refreshHidingMessage();
    }

    /**
     * Toggles the controls: hiding also cancels the timer, while showing re-arms it.
     */
    public void onUserInteractionTap() {
        if (mShowBars) {
            hideButtons();
            mHandler.removeMessages(MSG_HIDE_BUTTONS);
        } else {
            showButtons();
            refreshHidingMessage();
        }
    }

    @Override
    public void onUserInteractionBegin() {
        showButtons();
        mIsInteracting = true;
        refreshHidingMessage();
    }

    @Override
    public void onUserInteractionEnd() {
        mIsInteracting = false;
        // The timer is re-armed only while resumed, so a gesture ending after onPause does not
        // post a hide.
        if (mIsActive) {
            refreshHidingMessage();
        }
    }

    @Override
    protected void onBackPressed() {

        // Clearing the shared position repository before leaving keeps stale offsets from reaching
        // the next page that reads it.
        PositionRepository rep = PositionRepository.getInstance(mActivity
                .getActivity());
        rep.clear();
        ((Activity) mActivity.getAndroidContext()).setResult(mModel.getCurrentIndex());
        // For an item with protection type 1, leaving consumes one viewable right; in the listed
        // regions or operator, a warning about the remaining rights is shown too.
        if (mCurrentPhoto != null
                && mCurrentPhoto.getProtectionType() == 1) {
            String filepath = mCurrentPhoto.getFilePath();
            DrmProcess.consumeViewableRight(
                    mActivity.getAndroidContext(), filepath);
            if (LGConfig.getCountryCode().equals("BR")
                    || LGConfig.Operator.CURRENT == 7
                    || LGConfig.getRegionCode().equals("SCA")) {
                DrmProcess.warningRemainedRight(mActivity.getAndroidContext(),
                        filepath);
            }
        }
        super.onBackPressed();
    }

    @Override
    protected boolean onCreateActionBar(Menu menu) {
        mActionBar.hide();
        mShowBars = true;
        return true;
    }

    @Override
    protected boolean onItemSelected(MenuItem item) {
        // With no current item the selection counts as handled; otherwise false is returned for
        // every id.
        MediaItem current = mModel.getCurrentMediaItem();
        if (current == null) {
            return true;
        }
        switch (item.getItemId()) {
        }
        return false;
    }

    /**
     * The slideshow state gets the page's data bundle, with the chosen effect copied to
     * mEffectMode and the start photo set from the model's current index.
     */
    public void startSlideShow() {
        Bundle data = getData();
        if (mModel == null) {
            Log.e(TAG, "mModel is null");
            return;
        }
        data.putInt("mEffectMode", data.getInt("slideshow_effect"));

        int currentIndex = mModel.getCurrentIndex();
        data.putInt("photo-index", currentIndex);
        // The result comes back in onStateResult under REQUEST_SLIDESHOW with the item the
        // slideshow ended on.
        mActivity.getStateManager().startStateForResult(
                AdvancedSlideshowPage.class, REQUEST_SLIDESHOW, data);
    }

    @Override
    public void onSingleTapUp(int x, int y) {
        MediaItem item = mModel.getCurrentMediaItem();
        if (item == null) {
            return;
        }

        // Items with this operation bit get a central dead zone for taps. For example, with a
        // 1200-pixel-wide view, x must lie within 100 pixels of 600 (500 to 700), and y within
        // height/12 of the centre, for the tap to leave the controls alone.
        boolean playVideo = ((item.getSupportedOperations() & 0x80) != 0);
        if (playVideo) {
            // A tap on the play button area of a playable item doesn't toggle the buttons
            int w = mPhotoView.getWidth();
            int h = mPhotoView.getHeight();
            playVideo = (Math.abs(x - w / 2) * 12 <= w) && (Math.abs(y - h / 2) * 12 <= h);
        }

        // Any other tap, or any tap on an item without the bit, toggles the buttons and film
        // strip.
        if (!playVideo) {
            onUserInteractionTap();
        }
    }

    @Override
    public boolean onSlotSelected(int slotIndex) {
        // A key-click sound plays on every film-strip selection; whether the page actually moves
        // is up to jumpTo.
        mAudioManager.playSoundEffect(AudioManager.FX_KEY_CLICK);
        return mPhotoView.jumpTo(slotIndex);
    }

    @Override
    public boolean onSlotHovered(MediaItem hovereditem) {
        // Talkback
        mTalkBackHelper.requestTalkBack(hovereditem, 1);
        return true;
    }

    @Override
    public void lockOrientation() {
        // No-ops
    }

    @Override
    public void unlockOrientation() {
        // No-ops
    }

    @Override
    public void onFullScreenChanged(boolean full) {
        // No-ops
    }

    @Override
    public void onActionBarAllowed(boolean allowed) {
        // No-ops
    }

    @Override
    public void onActionBarWanted() {
        // No-ops
    }

    @Override
    public void onCurrentImageUpdated() {
        // No-ops
    }

    @Override
    public void onDeleteImage(Path path, int offset) {
        // No-ops
    }

    @Override
    public void onUndoDeleteImage() {
        // No-ops
    }

    @Override
    public void onCommitDeleteImage() {
        // No-ops
    }

    @Override
    public void onShareImage(Path path, int offset) {
        // No-ops
    }

    @Override
    public void onTouch(MotionEvent ev) {
        // No-ops
    }

    @Override
    public void onPlayInterrupt() {
        // No-ops
    }

    @Override
    protected void onStateResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_SLIDESHOW: {
                // The slideshow may have changed the window, so the action bar is hidden again
                // before anything else.
                mActionBar.hide();
                if (data == null) {
                    return;
                }
                String path = data.getStringExtra(KEY_MEDIA_ITEM_PATH);
                // The slideshow reports where it stopped, and the pager jumps to that path; a
                // result without a path leaves the current photo as is.
                int index = data.getIntExtra("photo-index", 0);
                if (path != null) {
                    mModel.setCurrentPhoto(Path.fromString(path), index);
                }
            break;
            }
            case MHLSETTING_RESULT: {
                // The booleans default to true when missing. Mode and speed go through
                // Integer.parseInt, so a missing or non-numeric extra throws
                // NumberFormatException.
                if (data != null) {
                    shuffleState = data.getBooleanExtra(KEY_SHUFFLE_STATE, true);
                    repeatState = data.getBooleanExtra(KEY_REPEAT_STATE, true);
                    slideMode = Integer.parseInt(data.getStringExtra(KEY_SLIDE_MODE));
                    playBackSpeed = Integer.parseInt(data.getStringExtra(KEY_BACK_SPEED));

                    // Values are written under the keys the slideshow reads, into the same
                    // getData() bundle that startSlideShow passes on.
                    Bundle b = getData();

                    b.putBoolean("random-order", shuffleState);
                    b.putBoolean("repeat", repeatState);
                    b.putInt("playback-speed", playBackSpeed);
                    b.putInt("slideshow_effect", slideMode);
                    Log.d("aa", "MenuStart ==> shuffleState : " + shuffleState
                            + ", repeatState : " + repeatState + ", sMode : "
                            + slideMode + ", bSpeed : " + playBackSpeed);
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onZoomMaxMin(boolean isMax, boolean isMin) {
        // No-ops
    }

    @Override
    public void onDestroy() {

        // The listener is detached before teardown so it cannot touch the root view after the page
        // is gone; the model is destroyed after super.onDestroy.
        if (mGLRootView != null) {
            mGLRootView.setOnSystemUiVisibilityChangeListener(null);
        }
        super.onDestroy();
        mModel.destroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared first, so data callbacks and interaction ends that arrive after this no longer
        // finish the page or re-arm the timer.
        mIsActive = false;

        if (mFilmStripView != null) {
            mFilmStripView.pause();
        }

        mPhotoView.pause();
        mModel.pause();
        // A pending hide is dropped so it cannot fire while paused; onResume shows the controls
        // and schedules a fresh one.
        mHandler.removeMessages(MSG_HIDE_BUTTONS);
        mMessageReceiverHelper.pause(mActivity.getAndroidContext());

        // The navigation bar is restored on leaving, whatever mShowBars says, so the next screen
        // does not inherit hidden bars.
        CleanViewHelper.showNavigationBar(mGLRootView);
    }

    @Override
    protected void onSetUIComponents() {
        // The root view is laid out behind the system bars, which is why the root pane's layout
        // subtracts the navigation bar itself.
        if (CleanViewHelper.ENABLED) {
            CleanViewHelper.setFullScreenLayoutWidthNavigation(mGLRootView,
                    true);
        } else {
            CleanViewHelper.setFullScreenLayoutOnly(mGLRootView, true);
        }
        CleanViewHelper.setStableLayout(mGLRootView, true);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The drawer is locked while this full-screen page is shown.
        mActivity.getGalleryDrawer().lockDrawer();

        setSystemColor(0, 0, 0);
        setLightStatusBar(mGLRootView, false);

        mActionBar.hide();

        mIsActive = true;
        // The root pane is installed before the model and views resume, so their first layout goes
        // to a live pane.
        setContentPane(mRootPane);
        mModel.resume();
        mPhotoView.resume();

        // Null until the first load callback; in that case initFilmStripView resumes the strip
        // when it is built.
        if (mFilmStripView != null) {
            mFilmStripView.resume();
        }
        mData.putInt(KEY_INDEX_HINT, mCurrentIndex);

        // Each resume starts with the controls shown and the hide timer running.
        onUserInteraction();
        mMessageReceiverHelper.resume(mActivity.getAndroidContext());

        // Computed after the controls are shown, so a layout that runs before this line still sees
        // the previous value; it stays false below KitKat.
        mIsTouchExplorationEnabled = !(LGConfig.Sdk.VERSION_2 < Build.VERSION_CODES.KITKAT) &&
                mActivity.getTalkBackHelper().isTouchExplorationEnabled();

    }

    /**
     * Routes clicks by view id. Only the slideshow and settings buttons are registered; any other
     * view falls through to the now-playing launch.
     */
    class ButtonAction implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.slide_show_btn) {
                // The buttons are hidden before the slideshow starts, so they are not visible when
                // the page is shown again.
                hideButtons();
                startSlideShow();
            } else if (v.getId() == R.id.slide_setting_btn) {
                launchMHLPhotoSetttings();
            } else {
                launchNowPlaying();
            }
        }
    }

    private void launchMHLPhotoSetttings() {
        // Opens the settings activity for one of two external packages, chosen by
        // mPlayFromQTheater; its result uses the MHLSETTING_RESULT request code.
        Intent intent = new Intent(Intent.ACTION_EDIT);

        if (!mPlayFromQTheater) {
            intent.setComponent(new ComponentName(
                    "com.lge.mhlmultimediahome",
                    "com.lge.mhlmultimediahome.settings.SettingsGalleryActivity"));
        } else {
            intent.setComponent(new ComponentName(QTHEATER_APP_PACKAGE,
                    QTHEATER_APP_MAIN_ACTIVITY));
        }
        ActivityHelper.checkNstartActivityForResult((Activity) mActivity,
                intent, MHLSETTING_RESULT);
    }

    private void launchNowPlaying() {
        // Starts the external playback activity without waiting for a result.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setComponent(new ComponentName(
                "com.lge.mhlmultimediahome",
                "com.lge.mhlmultimediahome.musicmodule.MhlPlaybackActivity"));
        ActivityHelper.checkNstartActivity((Activity) mActivity, intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only key-down events are handled, and false is always returned, so every key still
        // reaches the default handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                hideButtons();
                break;

            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
                // Up or down toggles between the button row and the photo: with a button focused,
                // focus is cleared and the row hidden; otherwise the row is shown and focused.
                if (isFocusedButton()) {
                    mSlideShowButton.clearFocus();
                    mSlideSettingButton.clearFocus();
                    mNowPlayingFragment.getView().clearFocus();
                    hideButtons();
                } else {
                    getCustomActionBarFocus();
                }

            break;

            case KeyEvent.KEYCODE_DPAD_LEFT:

                // Left and right page through photos only while no button has focus, so they move
                // between buttons when the row is focused.
                if (!isFocusedButton()) {
                    mPhotoView.processingKeyEvent(keyCode, event);
                }

            break;

            case KeyEvent.KEYCODE_DPAD_RIGHT:

                if (!isFocusedButton()) {
                    mPhotoView.processingKeyEvent(keyCode, event);
                }

            break;

            case KeyEvent.KEYCODE_ENTER:
                getCustomActionBarFocus();
            break;
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                // The slideshow starts before the buttons are hidden, mirroring the slideshow
                // button.
                startSlideShow();
                hideButtons();
                break;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                // A media pause key leaves the page the same way Back does, including the DRM
                // handling.
                onBackPressed();
                break;
            }
        }
        return false;
    }

    /**
     * True if any of the three controls holds focus; the fragment's view is included because
     * getCustomActionBarFocus puts focus there.
     */
    private boolean isFocusedButton() {
        return mNowPlayingFragment.getView().isFocused()
                || mSlideShowButton.isFocused()
                || mSlideSettingButton.isFocused();
    }

    private void getCustomActionBarFocus() {
        // The two buttons are made unfocusable while the row is shown, so focus lands on the
        // fragment's view; they are made focusable again afterwards so D-pad keys can reach them.
        mSlideShowButton.setFocusable(false);
        mSlideSettingButton.setFocusable(false);

        showButtons();

        mNowPlayingFragment.getView().requestFocus();
        mSlideShowButton.setFocusable(true);
        mSlideSettingButton.setFocusable(true);

        refreshHidingMessage();
    }
}
