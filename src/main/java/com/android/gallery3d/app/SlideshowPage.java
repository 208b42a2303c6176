/*
 * Runs a full-screen slideshow over a media set, with optional looping background music. onCreate
 * reads the shuffle, repeat, transition, speed and music settings, then initializeData builds the
 * slide model and initializeViews picks the slide view; this order matters because the view choice
 * and music flag depend on initializeData's results. Two handler messages then alternate:
 * MSG_LOAD_NEXT_BITMAP asks the model for a slide asynchronously, and MSG_SHOW_PENDING_BITMAP
 * displays it and schedules the next load after SLIDESHOW_DELAY. A touch release, most keys,
 * pausing, an empty slide or an external-display status change all finish the state.
 */
package com.android.gallery3d.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.widget.Toast;

import com.lge.gallery.LGConfig;
import com.lge.gallery.R;
import com.lge.gallery.app.SlideshowDataAdapter;
import com.lge.gallery.app.SlideshowSequentialSource;
import com.lge.gallery.app.SlideshowShuffleSource;
import com.lge.gallery.appbase.StateManager;
import com.lge.gallery.data.MediaSet;
import com.lge.gallery.data.Path;
import com.lge.gallery.data.SlideshowModel;
import com.lge.gallery.data.SlideshowSlide;
import com.lge.gallery.drm.DrmPopup;
import com.lge.gallery.drm.DrmProcess;
import com.lge.gallery.sys.DsdpHelper;
import com.lge.gallery.sys.MltHelper;
import com.lge.gallery.sys.ZdiSplitWindowManagerAdapter;
import com.lge.gallery.ui.FadeSlidingSlideshowView;
import com.lge.gallery.ui.GLCanvas;
import com.lge.gallery.ui.GLRoot;
import com.lge.gallery.ui.GLView;
import com.lge.gallery.ui.ShoveSlideshowView;
import com.lge.gallery.ui.SlideshowView;
import com.lge.gallery.ui.SlideshowViewFactory;
import com.lge.gallery.ui.SynchronizedHandler;
import com.lge.gallery.util.Future;
import com.lge.gallery.util.FutureListener;
import com.lge.gallery.util.GalleryUtils;
import com.lge.gallery.util.Settings;

import java.io.IOException;

/**
 * Listens for DsdpHelper status changes so that connecting an external display ends the slideshow.
 */
public class SlideshowPage extends ActivityState implements
		DsdpHelper.DsdrStatusChangeListener {

	/**
	 * Bundle keys read by initializeData; KEY_ITEM_PATH and KEY_PHOTO_INDEX are also written to
	 * the result intent so the caller learns which slide was last shown.
	 */
	public static final String KEY_SET_PATH = "media-set-path";
	public static final String KEY_ITEM_PATH = "media-item-path";
	public static final String KEY_PHOTO_INDEX = "photo-index";
	public static final String KEY_RANDOM_ORDER = "random-order";
	public static final String KEY_REPEAT = "repeat";
	public static final String KEY_HIGHLIGHT_SLIDE = "highlight-slide";
	public static final String KEY_SOURCE_RES_ID = "source-res-id";
	public static final String KEY_MUSIC_SOURCE_PATH = "source-path";
	public static final String KEY_RETURN_HDMI = "return-hdmi";
	public static final String KEY_PERMISSION_CANCEL = "permission-cancel";
	public static final String KEY_ANI_TYPE = "animation-type";
	static final String TAG = "SlideshowPage";
	private static final String MUSIC_BASE_PATH = "/system/media/gallery/";
	/**
	 * initializeData assigns this track to mMusicSourcePath on every run that gets past the
	 * media-path check.
	 */
	private static final String DEFAULT_MUSIC = MUSIC_BASE_PATH
			+ "DayAWeek_1.m4a";

	/**
	 * MSG_SHOW_PENDING_BITMAP is also reused on mDsdrHandler, where it finishes the page instead
	 * of showing a slide.
	 */
	public static final int MSG_LOAD_NEXT_BITMAP = 1;
	public static final int MSG_SHOW_PENDING_BITMAP = 2;
	/**
	 * Delays are in milliseconds; the 3SECS constant holds 2500.
	 */
	public static long SLIDESHOW_DELAY_10SECS = 10000;
	public static long SLIDESHOW_DELAY_5SECS = 5000;
	public static long SLIDESHOW_DELAY_3SECS = 2500;
	/**
	 * Static, so every instance shares it; initializeData sets it from the speed and
	 * initializeViews may overwrite it with 2000.
	 */
	private static long SLIDESHOW_DELAY = SLIDESHOW_DELAY_3SECS;

	private SlideshowModel mModel;
	private SlideshowView mSlideshowView;
	/**
	 * Set by the model's future callback and consumed by showPendingBitmap; onResume re-shows it
	 * instead of loading a new slide when it is non-null.
	 */
	private SlideshowSlide mPendingSlide = null;

	/**
	 * True between onResume and onPause; only an active page finishes itself when the model runs
	 * out of slides.
	 */
	private boolean mIsActive = false;

	/**
	 * Reused for every slide, so each putExtra overwrites the previous index and path.
	 */
	private final Intent mResultIntent = new Intent();
	private int mSourceResId = 0;
	private String mMusicSourcePath = null;
	private boolean mIsExistMusicResource;
	private boolean mIsExistMusicSourcePath;
	private boolean mExtDisplayConnected = false;
	private MediaPlayer mAudio;

	/**
	 * musicState guards every mAudio call in onPause, onResume and onDestroy; initAudio clears it
	 * when preparing the player throws.
	 */
	private boolean musicState, suffleState, repeatState;
	private boolean mMusicSettingState;
	private boolean mIsHighlightSlideshow;

	private String slideMode;
	private String playBackSpeed;
	private int sMode;
	private int bSpeed;
	private int mAnimationType = CURTAIN_UP_EFFECT;
	private static final int CURTAIN_UP_EFFECT = 0;

	private DsdpHelper mDsdrHelper;

	/**
	 * In highlight mode the slide view is a vertically centred 16:9 band, e.g. width 1080 and
	 * height 1920 give a band height of 607, top 960-303=657 and bottom 1263; otherwise it fills
	 * the pane.
	 */
	private final GLView mRootPane = new GLView() {
		@Override
		protected void onLayout(boolean changed, int left, int top, int right,
				int bottom) {
			if (mIsHighlightSlideshow) {
				int width = right - left;
				int height = bottom - top;
				int highlightPaneHeight = width * 9 / 16;
				mSlideshowView.layout(0, height / 2 - highlightPaneHeight / 2,
						right - left, height / 2 + highlightPaneHeight / 2);
			} else {
				mSlideshowView.layout(0, 0, right - left, bottom - top);
			}
		}

		@Override
		protected boolean onTouch(MotionEvent event) {
			// Any touch release clicks and exits; returning true consumes every touch event.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				mAudioManager.playSoundEffect(AudioManager.FX_KEY_CLICK);
				onBackPressed();
			}
			return true;
		}

		@Override
		protected void renderBackground(GLCanvas view) {
			view.clearBuffer();
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Volume, end-call and soft keys return false so the system still handles them; any other
		// key leaves the slideshow and is reported as handled.
		boolean bExit = true;
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP
				|| keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
				|| keyCode == KeyEvent.KEYCODE_ENDCALL
				|| keyCode == KeyEvent.KEYCODE_SOFT_LEFT
				|| keyCode == KeyEvent.KEYCODE_SOFT_RIGHT) {
			bExit = false;
		} else {
			onBackPressed();
		}
		return bExit;
	}

	@Override
	public void onConnectStatusChanged(int statusCode) {

	}

	/**
	 * Registered only on the initAudio path that builds its own MediaPlayer; the resource player
	 * from MediaPlayer.create never requests focus.
	 */
	private AudioManager.OnAudioFocusChangeListener mAudioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
		@Override
		public void onAudioFocusChange(int focusChange) {
			switch (focusChange) {
			case AudioManager.AUDIOFOCUS_GAIN:
				// resume playback
				mAudio.start();
				break;
			case AudioManager.AUDIOFOCUS_LOSS:
				// lost focus: pause playback
				mAudio.pause();
				break;
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
				// lost focus for a short time: pause playback
				mAudio.pause();
				break;
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
				// ducking is allowed, but playback is paused anyway
				mAudio.pause();
				break;
			case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
				// resume playback
				mAudio.start();
				break;
			case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
				// resume playback
				mAudio.start();
				break;
			default:
				break;
			}
		}

	};

	@Override
	public void onCreate(Bundle data, Bundle restoreState) {
		// always set to full screen for slide show
		setSysbarState(false);
		// Adds state flag bits before any other setup.
		mFlags |= 5;

		suffleState = Settings.getBooleanValue(mActivity.getAndroidContext(),
				"shuffle_state", false);
		repeatState = Settings.getBooleanValue(mActivity.getAndroidContext(),
				"repeat_state", true);

		slideMode = Settings.getStringValue(mActivity.getAndroidContext(),
				"transition_type", "2");
		playBackSpeed = Settings.getStringValue(mActivity.getAndroidContext(),
				"speed_type", "1");
		// Integer.parseInt throws NumberFormatException if a stored setting is not numeric;
		// defaults are transition "2" and speed "1".
		sMode = Integer.parseInt(slideMode);
		bSpeed = Integer.parseInt(playBackSpeed);
		mMusicSettingState = Settings.getBooleanValue(
				mActivity.getAndroidContext(), "music_state", false);
		// Saved music counts only when a music_uri is also stored.
		mMusicSettingState = mMusicSettingState
				&& (Settings.getStringValue(mActivity.getAndroidContext(),
						"music_uri", null) != null);

		// Bound to the GL root; any message code other than the two slideshow codes raises
		// AssertionError.
		mHandler = new SynchronizedHandler(mActivity.getGLRoot()) {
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
					throw new AssertionError();
				}
			}
		};

		mDsdrHelper = new DsdpHelper(mActivity.getAndroidContext());
		// Argument 2 must match the unregisterReceivers call in onDestroy.
		mDsdrHelper.registerReceivers(2);
		mDsdrHelper.setDsdrStatusChangeListener(this);

		initializeData(data);
		initializeViews();

		// Computed after initializeViews because highlight mode sets mIsExistMusicSourcePath
		// there.
		musicState = (mMusicSettingState || mIsExistMusicResource || mIsExistMusicSourcePath);

		mSplitManager = new ZdiSplitWindowManagerAdapter(
				mActivity.getAndroidContext());
		initAudio();

		MltHelper.sendMltLog(mActivity.getActivity(),
				MltHelper.Feature.SLIDESHOW_TYPE,
				mIsHighlightSlideshow ? "Highlight" : "Internal");
	}

	private Handler mHandler;

	/**
	 * Tries the bundle's resource track first; if creation fails it continues only when the music
	 * setting is on. Otherwise it requests focus and prefers mMusicSourcePath over the saved URI,
	 * and any failure clears musicState and releases focus.
	 */
	private void initAudio() {
		if (musicState) {
			if (mIsExistMusicResource) {
				mAudio = MediaPlayer.create(mActivity.getAndroidContext(),
						mSourceResId);
				if (mAudio != null) {
					mAudio.setLooping(true);
					return;
				}

				if (!mMusicSettingState) {
					return;
				}
			}

			// Read even when the source path is used, because the IOException toast checks this
			// URI.
			String uri = Settings.getStringValue(mActivity.getAndroidContext(),
					"music_uri", null);
			try {
				mAudioManager.requestAudioFocus(mAudioFocusListener,
						AudioManager.STREAM_MUSIC,
						AudioManager.AUDIOFOCUS_GAIN);
				mAudio = new MediaPlayer();
				if (mIsExistMusicSourcePath) {
					mAudio.setDataSource(mMusicSourcePath);
					mAudio.setAudioStreamType(AudioManager.STREAM_MUSIC);
					mAudio.prepare();
					mAudio.setLooping(true);
				} else if (uri != null) {
					Uri songUri = Uri.parse(uri);
					if (songUri != null) {
						mAudio.setDataSource(mActivity.getAndroidContext(),
								songUri);
						mAudio.setAudioStreamType(AudioManager.STREAM_MUSIC);
						mAudio.prepare();
						mAudio.setLooping(true);
					}
				}
			} catch (IllegalStateException e) {
				mAudioManager.abandonAudioFocus(mAudioFocusListener);
				musicState = false;
				Log.e(TAG, "[onCreate] Audio IllegalStateException");

			} catch (IOException e) {
				mAudioManager.abandonAudioFocus(mAudioFocusListener);
				musicState = false;
				Log.e(TAG, "[onCreate] Audio IOException");
				showPlayFailMsgIfNeeded(uri);
			}
		}
	}

	private void showPlayFailMsgIfNeeded(String uriString) {
		Context context = mActivity.getAndroidContext();
		// The toast appears only when the file behind the URI exists, so a missing song fails
		// silently.
		if (GalleryUtils.isFileExistsWithUriString(context, uriString)) {
			Toast.makeText(context, R.string.sp_ringtone_play_failed_NORMAL,
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected boolean onPrepareActionBar(Menu menu) {
		return false;
	}

	@Override
	protected void menuInvalidate(Activity activity) {

	}

	/**
	 * The model fills the slide off the handler; the callback only stores it and posts
	 * MSG_SHOW_PENDING_BITMAP so display happens on mHandler.
	 */
	private void loadNextBitmap() {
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

		// On the DRM skip flag the page pops a message, clears the flag, finishes itself and
		// broadcasts terminate_photopage; execution then continues to the checks below.
		if (DrmProcess.getSkipSlideFlag()) {
			new DrmPopup(mActivity.getAndroidContext(),
					R.string.sp_mutiple_files_locked_terminate_NORMAL, null)
					.showPopup();
			DrmProcess.setSkipSlideFlag(false);
			mActivity.getStateManager().finishState(SlideshowPage.this);
			mActivity.getStateManager().onReceiveMessage("terminate_photopage");
		}

		// A null or recycled slide marks the end of a non-repeating show, so an active page
		// finishes.
		if (slide == null || slide.item == null || slide.bitmap == null
				|| slide.bitmap.isRecycled()) {
			if (mIsActive) {
				mActivity.getStateManager().finishState(this);
			}
		} else {
			// protection type 1: DRM-protected item
			if (slide.item.getProtectionType() == 1) {
				// Each display of a protected item consumes one viewable right; the slide is drawn
				// only if the right was granted and no skip was flagged.
				String mFilePath = slide.item.getFilePath();
				boolean isViewable = DrmProcess.consumeViewableRight(
						mActivity.getAndroidContext(), mFilePath);
				if ((!DrmProcess.getSkipSlideFlag()) && isViewable) {
					mSlideshowView.next(slide.bitmap, slide.item.getRotation());
				}
			} else {
				mSlideshowView.next(slide.bitmap, slide.item.getRotation());
			}

			setStateResult(
					Activity.RESULT_OK,
					mResultIntent
							.putExtra(KEY_ITEM_PATH,
									slide.item.getPath().toString())
							.putExtra(KEY_PHOTO_INDEX, slide.index));
			// Scheduled even when a protected slide was not drawn, so the show advances past it.
			mHandler.sendEmptyMessageDelayed(MSG_LOAD_NEXT_BITMAP,
					SLIDESHOW_DELAY);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		mIsActive = false;
		// Pausing stops music, the model and both pending messages before finishing the page, so
		// leaving the app ends the slideshow rather than resuming it.
		if (musicState) {
			mAudio.pause();
		}

		mModel.pause();
		mHandler.removeMessages(MSG_LOAD_NEXT_BITMAP);
		mHandler.removeMessages(MSG_SHOW_PENDING_BITMAP);

		GLRoot root = mActivity.getGLRoot();
		// State changes are made while holding the render thread lock; the top-state check keeps a
		// page that is no longer on top from finishing another state.
		root.lockRenderThread();
		try {
			StateManager stateManager = mActivity.getStateManager();
			if (stateManager != null
					&& stateManager.getStateCount() != 0
					&& ((ActivityState) stateManager.getTopState()).equals(this)) {
				mActivity.getStateManager().finishState(this);
			}
		} finally {
			root.unlockRenderThread();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The drawer is locked and the system colours are set to black for the full-screen show.
		mActivity.getGalleryDrawer().lockDrawer();

		mIsActive = true;
		setSystemColor(0, 0, 0);
		setLightStatusBar(mGLRootView, false);

		mModel.resume();
		// A slide loaded just before a pause is shown now instead of being skipped.
		if (mPendingSlide != null) {
			showPendingBitmap();
		} else {
			loadNextBitmap();
		}
		if (musicState) {
			mAudio.start();
		}
	}

	@Override
	public void onDestroy() {
		if (mGLRootView != null) {
			mGLRootView.setOnSystemUiVisibilityChangeListener(null);
		}

		super.onDestroy();
		// Releases the player and focus only when music was set up, then the view and display
		// receivers.
		if (musicState) {
			mAudio.release();
			mAudioManager.abandonAudioFocus(mAudioFocusListener);
		}

		if (mDsdrHelper != null) {
			mDsdrHelper.setDsdrStatusChangeListener(null);
			mExtDisplayConnected = false;
		}

		mSlideshowView.release();

		if (mDsdrHelper != null)
			mDsdrHelper.unregisterReceivers(2);
	}

	private void initializeData(Bundle data) {
		String mediaPath = data.getString(SlideshowPage.KEY_SET_PATH);
		// Returns early on a null filtered path, leaving mModel unset and the highlight and music
		// fields at their defaults.
		mediaPath = FilterUtils.newFilterPath(mediaPath, 1);
		if (mediaPath == null) {
			return;
		}

		mIsHighlightSlideshow = data.getBoolean(KEY_HIGHLIGHT_SLIDE);

		// Highlight mode overrides the saved settings: speed 1 gives a 2500 ms delay, with no
		// shuffle and no repeat.
		if (mIsHighlightSlideshow) {
			// highlight slide show plays once, in order, at normal speed
			bSpeed = 1;
			suffleState = false;
			repeatState = false;

			if (data.containsKey(KEY_ANI_TYPE)) {
				mAnimationType = data.getInt(KEY_ANI_TYPE);
			}

		}

		SLIDESHOW_DELAY = getSlideshowDelay(bSpeed);
		MediaSet mediaSet = mActivity.getDataManager().getMediaSet(mediaPath);
		if (LGConfig.Feature.SELECTED_SLIDE_SHOW) {
			if (mediaSet != null) {

				mediaSet.addSelectedList(data);
			}
		}
		// A shuffled show always starts at index 0, so the result index is 0 too.
		if (suffleState) {
			boolean repeat = repeatState;
			mModel = new SlideshowDataAdapter(mActivity,
					new SlideshowShuffleSource(mediaSet, repeat), 0, null);
			setStateResult(Activity.RESULT_OK,
					mResultIntent.putExtra(KEY_PHOTO_INDEX, 0));
		} else {
			int index = data.getInt(SlideshowPage.KEY_PHOTO_INDEX);
			String itemPath = data.getString(SlideshowPage.KEY_ITEM_PATH);
			Path path = (itemPath != null) ? Path.fromString(itemPath) : null;

			boolean repeat = repeatState;

			// Highlight shows start from index 0 with no item path; regular shows start at the
			// bundle's index and item path.
			if (mIsHighlightSlideshow) {
				mModel = new SlideshowDataAdapter(mActivity,
						new SlideshowSequentialSource(mediaSet, false), 0,
						null, 3, false);
			} else {
				mModel = new SlideshowDataAdapter(mActivity,
						new SlideshowSequentialSource(mediaSet, repeat), index,
						path);
			}

			setStateResult(Activity.RESULT_OK,
					mResultIntent.putExtra(KEY_PHOTO_INDEX, index));
		}

		mSourceResId = data.getInt(SlideshowPage.KEY_SOURCE_RES_ID);
		// A resource id of 0 means the caller supplied no music resource.
		mIsExistMusicResource = (mSourceResId != 0);

		// the music source is always the bundled default track
		mMusicSourcePath = DEFAULT_MUSIC;
		// Always true here because DEFAULT_MUSIC is a non-empty constant.
		mIsExistMusicSourcePath = (mMusicSourcePath != null && !mMusicSourcePath
				.isEmpty());
	}

	/**
	 * Maps the speed setting to a delay: 0, 1 and unknown values give 2500 ms, 2 gives 5000 ms and
	 * 3 gives 10000 ms.
	 */
	private long getSlideshowDelay(int speed) {
		switch (speed) {
		case 0:
		case 1:
			return SLIDESHOW_DELAY_3SECS;
		case 2:
			return SLIDESHOW_DELAY_5SECS;
		case 3:
			return SLIDESHOW_DELAY_10SECS;
		default:
			return SLIDESHOW_DELAY_3SECS;
		}
	}

	private void initializeViews() {
		if (mIsHighlightSlideshow) {
			try {
				// Animation type 0 selects the fade-sliding view; any other type selects the shove
				// view with a 2000 ms delay that replaces the speed-based value.
				if (mAnimationType == CURTAIN_UP_EFFECT) {
					mSlideshowView = new FadeSlidingSlideshowView();
				} else {
					mSlideshowView = new ShoveSlideshowView();
					SLIDESHOW_DELAY = 2000;
				}
				// Highlight shows always enable music, which makes musicState true in onCreate.
				mIsExistMusicSourcePath = true;
			} catch (Exception e) {
				// fall back to the default highlight effect
				mSlideshowView = new FadeSlidingSlideshowView();
			}
		} else {
			mSlideshowView = SlideshowViewFactory.getSlideShowView(sMode);
		}

		// The factory result is null-checked before use; the pane is set as content either way.
		if (mSlideshowView != null) {
			mSlideshowView.initLoadingAnimation(mActivity);
			mRootPane.addComponent(mSlideshowView);
		}
		setContentPane(mRootPane);
	}

	@Override
	public void onDsdrStatusChanged(int statusCode) {
		// status 5: external display connected
		if (statusCode == 5) {
			Log.i(TAG, "[onDsdrStatusChanged] status : " + statusCode);
			// The flag limits the page to one delayed finish until onDestroy resets it.
			if (mExtDisplayConnected == false) {
				mDsdrHandler.sendEmptyMessageDelayed(MSG_SHOW_PENDING_BITMAP,
						100);
				mExtDisplayConnected = true;
			}
		}
	}

	/**
	 * Created with the no-argument constructor, so it uses the creating thread's looper; here
	 * MSG_SHOW_PENDING_BITMAP finishes the page if it is still the top state.
	 */
	public Handler mDsdrHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SHOW_PENDING_BITMAP:
				ActivityState topState = mActivity.getStateManager()
						.getTopState();
				if (topState.equals(SlideshowPage.this)) {
					mActivity.getStateManager().finishState(
							SlideshowPage.this);
				}
				break;
			}
		}
	};

	@Override
	protected void onSetUIComponents() {
	}
}
