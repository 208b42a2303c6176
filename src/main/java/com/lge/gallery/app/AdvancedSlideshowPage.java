/*
 * Full-screen photo slideshow state that loops between fetching the next slide from a model and
 * showing it on a GL slideshow view. A SynchronizedHandler drives the cycle: loadNextBitmap asks
 * the model for a slide, its callback stores it in mPendingSlide and posts a show message, and
 * showPendingBitmap displays it and schedules the next load after SLIDESHOW_DELAY. onResume starts
 * or re-enters the loop, and onPause cancels both messages and ends the state if it is on top. The
 * result intent keeps the path and index of the slide last shown, and the system bars are hidden
 * or shown around split-window mode.
 */
package com.lge.gallery.app;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.android.gallery3d.app.ActivityState;
import com.android.gallery3d.app.FilterUtils;
import com.lge.gallery.appbase.StateManager;
import com.lge.gallery.data.MediaSet;
import com.lge.gallery.data.Path;
import com.lge.gallery.data.SlideshowModel;
import com.lge.gallery.data.SlideshowSlide;
import com.lge.gallery.sys.CleanViewHelper;
import com.lge.gallery.sys.ZdiSplitWindowManagerAdapter;
import com.lge.gallery.ui.GLCanvas;
import com.lge.gallery.ui.GLRoot;
import com.lge.gallery.ui.GLView;
import com.lge.gallery.ui.SlideshowView;
import com.lge.gallery.ui.SlideshowViewFactory;
import com.lge.gallery.ui.SynchronizedHandler;
import com.lge.gallery.util.Future;
import com.lge.gallery.util.FutureListener;

public class AdvancedSlideshowPage extends ActivityState {
  private static final String TAG = "AdvancedSlideshowPage";
  public static final String KEY_ITEM_PATH = "media-item-path";
  public static final String KEY_PHOTO_INDEX = "photo-index";
  public static final String KEY_RANDOM_ORDER = "random-order";
  public static final String KEY_REPEAT = "repeat";
  public static final String KEY_SET_PATH = "media-set-path";
  public static final String KEY_SLIDESHOW_EFFECT = "mEffectMode";
  public static final String KEY_PLAYBACK_SPEED = "playback-speed";
  // These are in in ms.
  private static final long SLIDESHOW_DELAY_FAST = 2500L;
  private static final long SLIDESHOW_DELAY_MEDIUM = 5000L;
  private static final long SLIDESHOW_DELAY_SLOW = 9000L;

  /**
   * Handler message codes; any other code reaching the handler raises AssertionError.
   */
  private static final int MSG_LOAD_NEXT_BITMAP = 1;
  private static final int MSG_SHOW_PENDING_BITMAP = 2;

  /**
   * Static, so the value chosen by initializeData is shared by every instance and stays until the
   * next initializeData.
   */
  private static long SLIDESHOW_DELAY = SLIDESHOW_DELAY_FAST;;

  private SlideshowView mSlideshowView;
  private SlideshowModel mModel;
  private Handler mHandler;
  /**
   * Last slide handed back by the model. It is not cleared after display, so a resume re-shows it
   * before loading more.
   */
  private SlideshowSlide mPendingSlide = null;
  private ZdiSplitWindowManagerAdapter mSplitManager;
  private boolean mIsActive = false;

  /**
   * Reused for every setStateResult call; each put overwrites the previous path and index.
   */
  private Intent mResultIntent = new Intent();
  private SystemUiVisibilityListener mSysUiVisibilityListener = new SystemUiVisibilityListener();

  @Override
  public void onCreate(Bundle data, Bundle restoreState) {
      mIsPreventBackgroundCaching = true;
      super.onCreate(data, restoreState);
      setSysbarState(false);

      if (mActivity.isHdmiConnected()) {
          mFlags |= 1;
      } else {
          mFlags |= 5;
      }

      // Both loop steps run through this handler, so the model callback never draws on the view
      // itself.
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
      // Views come first, since mSlideshowView and the content pane must exist before the model
      // starts producing slides in onResume.
      initializeViews(data);
      initializeData(data);

      mSplitManager = new ZdiSplitWindowManagerAdapter(mActivity.getAndroidContext());

      if (mGLRootView != null)
          mGLRootView.setOnSystemUiVisibilityChangeListener(mSysUiVisibilityListener);
  }

  /**
   * Asynchronous: the result arrives in the callback, which passes it to showPendingBitmap through
   * MSG_SHOW_PENDING_BITMAP instead of calling it directly.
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

  private class SystemUiVisibilityListener implements View.OnSystemUiVisibilityChangeListener {
      @Override
      public void onSystemUiVisibilityChange(int visibility) {
          // Runs only when the fullscreen flag has been cleared, that is when the bars came back;
          // hiding is then re-applied if the mode calls for it.
          if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
              hideNavigationBarIfNeeded();
          }
      }
  }

  /**
   * Does nothing unless the page is active and clean view is enabled. In split mode it brings the
   * bars back if clean view hid them; outside split mode it hides them if they are showing; in the
   * other two combinations it leaves them as they are.
   */
  private void hideNavigationBarIfNeeded() {
      if (mIsActive && mSplitManager != null && CleanViewHelper.ENABLED) {
          if (mSplitManager.isSplitMode() && CleanViewHelper.isInCleanView(mGLRootView)) {
              CleanViewHelper.showNavigationBarWithStatusBar(mGLRootView, true);
          } else if (!mSplitManager.isSplitMode() && !CleanViewHelper.isInCleanView(mGLRootView)) {
              CleanViewHelper.hideNavigationBarWithStatusBar(mGLRootView, true);
          }
      }
  }

  private void showPendingBitmap() {
      SlideshowSlide slide = mPendingSlide;
      // A null slide means the model has nothing more to give, so the slideshow ends, but only
      // while the page is active.
      if (slide == null) {
          if (mIsActive)
              mActivity.getStateManager().finishState(this);
      } else {
          mSlideshowView.next(slide.bitmap, slide.item.getRotation());
          // The caller learns which item was on screen last, by path and by index.
          setStateResult(Activity.RESULT_OK, mResultIntent.putExtra(KEY_ITEM_PATH, slide.item.getPath().toString()).putExtra(KEY_PHOTO_INDEX, slide.index));
          // Closes the loop: the next fetch starts SLIDESHOW_DELAY ms after this slide appears,
          // for example 5000 ms at speed 2.
          mHandler.sendEmptyMessageDelayed(MSG_LOAD_NEXT_BITMAP, SLIDESHOW_DELAY);
      }
  }

  @Override
  public void onPause() {
      super.onPause();
      mIsActive = false;
      mModel.pause();
      mSlideshowView.release();
      // Removing both codes stops the loop; a model callback that finishes later may still set
      // mPendingSlide, which onResume then shows.
      mHandler.removeMessages(MSG_LOAD_NEXT_BITMAP);
      mHandler.removeMessages(MSG_SHOW_PENDING_BITMAP);
      if (CleanViewHelper.ENABLED) {
          CleanViewHelper.showNavigationBarWithStatusBar(mGLRootView, true);
      }
      GLRoot root = mActivity.getGLRoot();
      // The state stack is changed under the render-thread lock. Only the top state is finished,
      // so pausing ends the slideshow without popping some other state.
      root.lockRenderThread();
      try {
          StateManager sManager = mActivity.getStateManager();
          if (sManager != null && sManager.getStateCount() != 0 &&
                  sManager.getTopState().equals(this))
              mActivity.getStateManager().finishState(this);
      } finally {
          root.unlockRenderThread();
      }
  }

  @Override
  public void onResume() {
      super.onResume();
      mIsActive = true;
      if (CleanViewHelper.ENABLED && !mSplitManager.isSplitMode())
          CleanViewHelper.hideNavigationBarWithStatusBar(mGLRootView, true);
      setSystemColor(0, 0, 0);
      setLightStatusBar(mGLRootView, false);
      mModel.resume();
      // Re-enters the loop where it stopped: the held slide is shown again, otherwise a fresh
      // fetch begins.
      if (mPendingSlide != null)
          showPendingBitmap();
      else
          loadNextBitmap();
  }

  @Override
  public void onDestroy() {
      // Detached before teardown so no visibility callback reaches a destroyed page.
      if (mGLRootView != null)
          mGLRootView.setOnSystemUiVisibilityChangeListener(null);

      super.onDestroy();
  }

  private GLView mRootPane = new GLView() {
      @Override
      protected void onLayout(
              boolean changed, int left, int top, int right, int bottom) {
          // The slideshow view always fills the whole pane, in coordinates local to the pane.
          mSlideshowView.layout(0, 0, right - left, bottom - top);
          ((Activity) mActivity).runOnUiThread(mNavigationChecker);
      }

      @Override
      protected void renderBackground(GLCanvas view) {
          view.clearBuffer();
      }

      @Override
      protected boolean onTouch(MotionEvent event) {
          // Every touch is consumed, but only the release of a touch plays a click and leaves the
          // slideshow.
          if (event.getAction() == MotionEvent.ACTION_UP) {
              mAudioManager.playSoundEffect(AudioManager.FX_KEY_CLICK);
              onBackPressed();
          }
          return true;
      }
  };

  private Runnable mNavigationChecker = new Runnable() {
      @Override
      public void run() {
          hideNavigationBarIfNeeded();
      }
  };

  @Override
  protected void onSetUIComponents() {
      if (CleanViewHelper.ENABLED) {
          CleanViewHelper.setFullScreenLayoutWidthNavigation(mGLRootView, true);
      } else {
          CleanViewHelper.setFullScreenLayoutOnly(mGLRootView, true);
      }
      CleanViewHelper.setStableLayout(mGLRootView, true);
  }

  private void initializeData(Bundle data) {
      String mediaPath = data.getString(KEY_SET_PATH);
      boolean random = data.getBoolean(KEY_RANDOM_ORDER);
      int speed = data.getInt(KEY_PLAYBACK_SPEED, 0);
      // A null filtered path leaves mModel and the delay as they were.
      mediaPath = FilterUtils.newFilterPath(mediaPath, 1);
      if (mediaPath == null)
          return;
        // Speeds 0 and 1 and any unknown value give 2500 ms; 2 gives 5000 ms and 3 gives 9000 ms.
        switch (speed) {
          case 0:
              SLIDESHOW_DELAY = SLIDESHOW_DELAY_FAST;
              break;
          case 1:
              SLIDESHOW_DELAY = SLIDESHOW_DELAY_FAST;
              break;
          case 2:
              SLIDESHOW_DELAY = SLIDESHOW_DELAY_MEDIUM;
              break;
          case 3:
              SLIDESHOW_DELAY = SLIDESHOW_DELAY_SLOW;
              break;
          default:
            SLIDESHOW_DELAY = SLIDESHOW_DELAY_FAST;
        }
      MediaSet mediaSet = mActivity.getDataManager().getMediaSet(mediaPath);

      // Shuffle mode always starts at index 0 with no item path; the sequential branch starts from
      // the index and item path the caller passed.
      if (random) {
          boolean repeat = data.getBoolean(KEY_REPEAT);
          mModel = new SlideshowDataAdapter(
                  mActivity, new SlideshowShuffleSource(mediaSet, repeat), 0, null);
          setStateResult(Activity.RESULT_OK,
                  mResultIntent.putExtra(KEY_PHOTO_INDEX, 0));
          Log.d(TAG,"initializeData ==> shuffleState : " + random + " repeat : " + repeat);
      } else {
          int index = data.getInt(KEY_PHOTO_INDEX);
          boolean repeat = data.getBoolean(KEY_REPEAT);
          String itemPath = data.getString(KEY_ITEM_PATH);
          Path path = itemPath != null ? Path.fromString(itemPath) : null;
          mModel = new SlideshowDataAdapter(
                  mActivity, new SlideshowSequentialSource(mediaSet, repeat), index, path);
          setStateResult(Activity.RESULT_OK,
                  mResultIntent.putExtra(KEY_PHOTO_INDEX, index));
          Log.d(TAG,"initializeData ==> shuffleState : " + random + " repeat : " + repeat);
      }
  }

  private void initializeViews(Bundle data) {
      int effectMode = data.getInt(KEY_SLIDESHOW_EFFECT);
      // The effect mode picks the view type; a null view leaves the pane with no child.
      mSlideshowView = SlideshowViewFactory.getSlideShowView(effectMode);
      if (mSlideshowView != null) {
          mSlideshowView.initLoadingAnimation(mActivity);
          mRootPane.addComponent(mSlideshowView);
      }

      setContentPane(mRootPane);
  }

  @Override
  protected void menuInvalidate(Activity activity) {
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
      super.onKeyDown(keyCode, event);
      if(event.getAction() == KeyEvent.ACTION_DOWN) {
          switch(keyCode) {
              // The media stop key ends the slideshow; every other key is left to the base class.
              // The method returns false in every case.
              case KeyEvent.KEYCODE_MEDIA_STOP: {
                  mActivity.getStateManager().finishState(this);
                  break;
              }
              default:
                  break;
          }
      }
      return false;
  }
}
