/*
 * Arranges gallery photos in a chosen collage layout and writes the result as a new picture,
 * either to return to the caller or to hand to a share target. On each resume while loading is
 * unfinished, initializeData resolves the photo list and submits one decode job per photo to the
 * thread pool. The jobs report back only through mMainHandler, so all view updates and finishing
 * happen on the main thread. Saving runs SaveOutput on the pool: it compresses the collage bitmap
 * to a file and registers it with MediaStore, and the resulting URI ends up in the activity result
 * or a share intent. In shake mode a sensor shake clears the view and reloads up to three random
 * photos from the album in KEY_MEDIA_PATH.
 */
package com.lge.gallery.app;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.android.gallery3d.app.GalleryCommonActivity;
import com.lge.gallery.LGConfig;
import com.lge.gallery.R;
import com.lge.gallery.appinterface.GalleryApp;
import com.lge.gallery.collage.CollageLayoutListBar;
import com.lge.gallery.collage.CollageView;
import com.lge.gallery.common.Utils;
import com.lge.gallery.contentmanager.SaveFileUtils;
import com.lge.gallery.contentmanager.ShareForDownloadManager;
import com.lge.gallery.data.DataManager;
import com.lge.gallery.data.DataUtils;
import com.lge.gallery.data.MediaItem;
import com.lge.gallery.data.MediaSet;
import com.lge.gallery.data.MemoriesMergeAlbum;
import com.lge.gallery.data.MergeAlbum;
import com.lge.gallery.data.Path;
import com.lge.gallery.sys.MltHelper;
import com.lge.gallery.sys.ViewHelper;
import com.lge.gallery.ui.GalleryShareActionProvier;
import com.lge.gallery.util.Future;
import com.lge.gallery.util.FutureListener;
import com.lge.gallery.util.GalleryUtils;
import com.lge.gallery.util.InterruptableOutputStream;
import com.lge.gallery.util.NotEnoughSpaceException;
import com.lge.gallery.util.ShakeDetector;
import com.lge.gallery.util.StorageStateManager;
import com.lge.gallery.util.ThreadPool;
import com.lge.gallery.util.ThreadPool.CancelListener;
import com.lge.gallery.util.ThreadPool.Job;
import com.lge.gallery.util.ThreadPool.JobContext;
import com.lge.leap.app.BasicProgressDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

public class PhotoCollageActivity extends GalleryCommonActivity implements
        CollageLayoutListBar.CollageLayoutChangeListener, ShareForDownloadManager.DownloadRequester {

    private static final String TAG = "PhotoCollageActivity";

    public static final String KEY_MEDIA_PATH = "media-path";
    public static final String COLLAGE_ATTACH_PHOTO_LIST = "attach_photo_list";
    public static final String COLLAGE_SELECTED_PHOTO_LIST = "selected_photo_list";
    /**
     * Bounds on how many photos a collage may hold; this class reads the count from the intent and
     * does not compare it with these values.
     */
    public static final int COLLAGE_PHOTO_MIN = 2;
    public static final int COLLAGE_PHOTO_MAX = 9;
    public static final String COLLAGE_SHAKE_PHOTO_LIST = "shake_photo_list";
    public static final String COLLAGE_SHAKE_PHOTO_COUNT = "shake_photo_count";
    /**
     * Photo count passed to the layout list bar in shake mode; it equals the cap of three picks in
     * getRandomSelect.
     */
    public static final int SHAKE_DEFAULT_LAYOUT = 3;

    /**
     * Optional intent extra naming the output format; when absent, getFileExtension derives the
     * format from the collage's default item.
     */
    public static final String KEY_OUTPUT_FORMAT = "outputFormat";
    private static final String CURRENT_LAYOUT_ID = "current_layout_id";
    private static final String IMAGE_URI_LIST = "item_list";
    private static final String SELECTED_VIEW_ID = "selected_view_id";
    private static final String REPLACE_VIEW_ID = "replace_view_id";
    private static final String COLLAGE_FILE_NAME = "_COLLAGE";
    private static final String COLLAGE_ALBUM_NAME = "Collage";
    private static final String COLLAGE_ALBUM_PATH = "Pictures/Collage";

    public static final int REQUEST_REPLACE_PHOTO = 1;

    private static final int MSG_BITMAP = 2;
    private static final int MSG_SAVE_COMPLETE = 3;
    private static final int MSG_SHOW_SAVE_ERROR = 4;
    private static final int MSG_LOADING_CANCEL = 6;
    private static final int MSG_LOADING_COMPLETE = 7;
    private static final int MSG_REPLACE_BITMAP = 8;
    private static final int MSG_SAHRE_BITMAP = 9;
    private static final int MSG_SAHRE_BITMAP_FOR_CHOOSER = 10;

    /**
     * Number of random draws getRandomSelect makes before it settles for fewer than three photos.
     */
    private static final int MAX_RANDOM_SELECTION = 50;

    /**
     * JPEG quality passed to Bitmap.compress; also the percentage used to estimate the needed free
     * space when compress fails.
     */
    private static final int DEFAULT_COMPRESS_QUALITY = 90;

    /**
     * MediaStore column names for the image dimensions, given as literal strings rather than
     * library constants.
     */
    private static final String WIDTH = "width";

    private static final String HEIGHT = "height";

    /**
     * Set by saveBitmapToOutputStream when compress fails for lack of space, and cleared when
     * space is enough; a non-null value, even an empty string, makes MSG_SHOW_SAVE_ERROR show the
     * memory-full toast instead of the generic save error.
     */
    private String mNotEnoughSpacePath = null;

    private CollageLayoutListBar mLayoutListBar;

    private CollageView mCollageView;

    private BasicProgressDialog mProgressDialog;

    private Future<Intent> mSaveTask;

    /**
     * One future per photo of the current load; its size is the number of images onBitmapAvailable
     * waits for before it posts MSG_LOADING_COMPLETE.
     */
    private ArrayList<Future<Bitmap>> mLoadBitmapTaskList;

    /**
     * The single replacement decode started by replacedImageData; each load listener sets it back
     * to null when its job ends.
     */
    private Future<Bitmap> mLoadBitmapTask;

    /**
     * Becomes true when every photo of the initial load has reached the view; until then onResume
     * reloads and replacement bitmaps are held back.
     */
    private boolean mLoadBitmapCompleted = false;

    /**
     * State bundle from onCreate, read later to restore the photo URIs, the layout id and the
     * replace target once loading finishes.
     */
    private Bundle mSavedInstance = null;

    private boolean mShakeMode = false;

    /**
     * Layout id applied when loading completes; changed by the layout bar and written to the saved
     * state.
     */
    private int mSelectLayouted = 0;

    private Sensor mAccelerometer;

    private ShakeDetector mShakeDetector;

    private SensorManager mSensorManager;

    /**
     * True from a shake until its reload completes, so the reload uses the intent's photo list and
     * the current layout instead of the saved bundle.
     */
    private boolean mShaked = false;

    /**
     * Attach mode swaps the OK label to "attach" and suppresses the share menu.
     */
    private boolean mAttachCollage = false;

    /**
     * Album to sample random photos from in shake mode; set only when shake mode is on and the
     * intent gives a path.
     */
    private Path mMediaSetPath;

    private GalleryShareActionProvier mShareActionProvider;

    /**
     * Single point where worker results touch the UI: decode and save listeners post messages
     * here, and each case dismisses the progress dialog and updates the view or finishes.
     */
    private Handler mMainHandler = new Handler() {

        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case MSG_BITMAP:
                case MSG_REPLACE_BITMAP:
                    onBitmapAvailable((ImageInfo) message.obj, message.what);
                    break;
                case MSG_SAVE_COMPLETE: {
                    dismissProgressDialog();
                    // Reached only after SaveOutput produced a URI; the Intent in message.obj
                    // carries that URI back to the caller as the result.
                    Toast.makeText(
                            PhotoCollageActivity.this,
                            getString(R.string.sp_saved_to_Normal,
                                    COLLAGE_ALBUM_NAME), Toast.LENGTH_SHORT)
                            .show();
                    setResult(Activity.RESULT_OK, (Intent) message.obj);
                    finish();
                }
                    break;
                case MSG_SHOW_SAVE_ERROR: {
                    dismissProgressDialog();
                    // mNotEnoughSpacePath is written on the worker thread during compress, before
                    // this message is posted.
                    if (mNotEnoughSpacePath == null) {
                        Toast.makeText(PhotoCollageActivity.this,
                                getString(R.string.save_error),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        StorageStateManager.showMemFullToast(
                                PhotoCollageActivity.this, mNotEnoughSpacePath);
                    }
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                }
                    break;
                case MSG_LOADING_CANCEL:
                    dismissProgressDialog();
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                    break;
                case MSG_LOADING_COMPLETE:
                    mLoadBitmapCompleted = true;
                    // A restored state keeps the user's earlier layout, but after a shake the
                    // layout the user has on screen stays.
                    if (mSavedInstance != null && mShaked == false) {
                        mSelectLayouted = mSavedInstance
                                .getInt(CURRENT_LAYOUT_ID);
                    }
                    mCollageView.setLayoutById(mSelectLayouted);
                    // Reset here so later reloads, such as after a rotation, go back to reading
                    // the saved bundle.
                    if (mShaked == true) {
                        mShaked = false;
                    }
                    dismissProgressDialog();
                    break;
                case MSG_SAHRE_BITMAP:
                    dismissProgressDialog();
                    try {
                        // Shares immediately and then closes the activity, passing the same share
                        // Intent as its result.
                        startActivity((Intent) message.obj);
                    } catch (ActivityNotFoundException e) {
                        Log.w(TAG, "fail to start activity : ", e);
                    }
                    setResult(RESULT_OK, (Intent) message.obj);
                    finish();
                    break;
                case MSG_SAHRE_BITMAP_FOR_CHOOSER:
                    // The chooser path leaves the activity open so the user can return to the
                    // collage.
                    startChooser((Intent) message.obj);
                    break;
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mSavedInstance = savedInstanceState;
        mAttachCollage = getIntent().getBooleanExtra(COLLAGE_ATTACH_PHOTO_LIST, false);
        mShakeMode = getIntent().getBooleanExtra(COLLAGE_SHAKE_PHOTO_LIST, false);

        setContentView(R.layout.collage_main);

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.sp_collage_NORMAL);
            ViewHelper.setDefaultActionBarState(actionBar, false);
        }

        findViewById(R.id.selection_cancel).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
        });

        Button okButton = (Button) findViewById(R.id.selection_ok);
        // The OK button always creates the collage; only its label differs between attach and make
        // modes.
        okButton.setText(mAttachCollage ? R.string.str_attach : R.string.sp_make_short);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createCollageImage();
            }
        });


        mCollageView = (CollageView) findViewById(R.id.collage_view_normal);
        mLayoutListBar = (CollageLayoutListBar) findViewById(R.id.collagelist_bar);
        ArrayList<Uri> collageList = getIntent().getParcelableArrayListExtra(
                COLLAGE_SELECTED_PHOTO_LIST);

        String mediaPath = getIntent().getStringExtra(KEY_MEDIA_PATH);
        // The album path matters only for random selection, so it is parsed only in shake mode.
        if (mShakeMode && mediaPath != null) {
            mMediaSetPath = Path.fromString(mediaPath);
        }

        // The layout bar offers layouts for the photo count; shake mode uses a fixed count of
        // three because random picks never exceed it.
        if (LGConfig.Feature.KDDI_PHOTO_COLLAGE_SHAKE && mShakeMode) {
            mLayoutListBar.createLayoutListBar(SHAKE_DEFAULT_LAYOUT, this);
            initializeShakeDetector();
        } else {
            // Outside shake mode the intent is expected to carry COLLAGE_SELECTED_PHOTO_LIST,
            // since its size is read here without a null check.
            mLayoutListBar.createLayoutListBar(collageList.size(), this);
        }

        if (savedInstanceState != null) {
            // Restores which layout thumbnail was highlighted; the layout itself is reapplied in
            // MSG_LOADING_COMPLETE.
            mLayoutListBar.setCurrentImageView(savedInstanceState.getInt(SELECTED_VIEW_ID));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Ignores menu taps while GalleryUtils reports another operation in progress, which keeps
        // rapid repeated taps from starting two shares.
        if (GalleryUtils.isDoingOperation(500)) {
            return false;
        }
        if (item != null && item.getItemId() == R.id.action_share && mShareActionProvider != null) {
            // The provider was registered in onCreateOptionsMenu with this activity as its
            // collage-saving requester, so sharing can first save the collage via
            // requestDownloadForShare.
            mShareActionProvider.startActivity();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No share menu in attach mode, because the collage is returned to the caller instead.
        if (!mAttachCollage) {
            getMenuInflater().inflate(R.menu.collage, menu);
            mShareActionProvider = GalleryShareActionProvier.getInstance(this);
            DataManager manager = getDataManager();
            ArrayList<Uri> collageList = getIntent().getParcelableArrayListExtra(
                    COLLAGE_SELECTED_PHOTO_LIST);
            Path path = null;
            MediaItem item = null;
            // The first selected photo stands in as the provider's current shareable item; if it
            // cannot be resolved the provider is still set up, just without an item.
            if (collageList != null && collageList.get(0) != null) {
                path = manager.findPathByUri(collageList.get(0));
                if (path != null) {
                    item = (MediaItem) manager.getMediaObject(path);
                }
            }
            if (mShareActionProvider != null) {
                if (item != null) {
                    mShareActionProvider.setCurrentShareableItem(item);
                }
                mShareActionProvider.setSaveCollageImageRequester(this, true);
            }
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        dismissProgressDialog();
        // Pending messages are dropped so no queued bitmap, share, save-complete, load-complete or
        // replace message reaches the view after clearData.
        mLoadBitmapTaskList.clear();
        mMainHandler.removeMessages(MSG_BITMAP);
        mMainHandler.removeMessages(MSG_SAHRE_BITMAP);
        mMainHandler.removeMessages(MSG_SAVE_COMPLETE);
        mMainHandler.removeMessages(MSG_LOADING_COMPLETE);
        mMainHandler.removeMessages(MSG_REPLACE_BITMAP);
        mCollageView.clearData();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        Future<Bitmap> task;
        for (int i = 0; i < mLoadBitmapTaskList.size(); i++) {
            task = mLoadBitmapTaskList.get(i);
            if (task != null && !task.isDone()) {
                task.cancel();
                task.waitDone();
            }
        }
        task = mLoadBitmapTask;
        if (task != null && !task.isDone()) {
            task.cancel();
            task.waitDone();
        }
        dismissProgressDialog();
        mCollageView.pause();
        // Unregistering the shake listener balances the registration in onResume.
        if (LGConfig.Feature.KDDI_PHOTO_COLLAGE_SHAKE && mShakeMode) {
            if (mAccelerometer != null) {
                mSensorManager.unregisterListener(mShakeDetector);
            }
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Safe to call on every resume: initializeData does nothing once mLoadBitmapCompleted is
        // true.
        initializeData();
        mCollageView.resume();
        if (LGConfig.Feature.KDDI_PHOTO_COLLAGE_SHAKE && mShakeMode) {
            if (mAccelerometer != null) {
                // The detector is registered only when a shake sensor was found in
                // initializeShakeDetector.
                mSensorManager.registerListener(mShakeDetector, mAccelerometer,
                        SensorManager.SENSOR_DELAY_NORMAL);
            }
        }
    }

    @Override
    public void onCollageLayoutChanged(int id) {
        // Stored so the choice survives a reload and a configuration change.
        mSelectLayouted = id;
        mCollageView.setLayoutById(id);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        // Every OK result is treated as a replacement photo pick, whatever the request code; the
        // picked image arrives as the Intent's data URI.
        if (resultCode == Activity.RESULT_OK) {
            Uri uri = data.getData();
            replacedImageData(uri);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean requestDownloadForShare(Intent shareIntent, boolean local) {
        saveCollageImageForShare(shareIntent);
        return false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Each value here is read back in a different place: the photo URIs in initializeData, the
        // layout id in MSG_LOADING_COMPLETE, the replace target in onBitmapAvailable and the
        // highlighted thumbnail in onCreate.
        outState.putInt(CURRENT_LAYOUT_ID, mSelectLayouted);
        outState.putInt(REPLACE_VIEW_ID, mCollageView.getReplaceViewId());
        ArrayList<Uri> list = new ArrayList<Uri>();
        // Empty slots are skipped, so the restored list can be shorter than the layout's slot
        // count.
        for (MediaItem item : mCollageView.getItemList()) {
            if (item != null) {
                list.add(item.getContentUri());
            }
        }
        outState.putParcelableArrayList(IMAGE_URI_LIST, list);
        outState.putInt(SELECTED_VIEW_ID, mLayoutListBar.getSelectedViewId());
        super.onSaveInstanceState(outState);
    }

    DataManager getDataManager() {
        return ((GalleryApp) getApplication()).getDataManager();
    }

    ThreadPool getThreadPool() {
        return ((GalleryApp) getApplication()).getThreadPool();
    }

    /**
     * Starts loading only while the collage is not yet complete. The photo source is the saved
     * bundle after recreation, except after a shake, when the intent list (rewritten by
     * getRandomSelect) is used. Each resolved item gets its own decode job. Results come back as
     * MSG_BITMAP, and onBitmapAvailable counts them against mLoadBitmapTaskList to find the end.
     */
    private void initializeData() {
        if (!mLoadBitmapCompleted) {
            // A fresh list per load, so the completion count in onBitmapAvailable covers only this
            // round's jobs.
            mLoadBitmapTaskList = new ArrayList<Future<Bitmap>>();
            DataManager manager = getDataManager();
            ArrayList<Uri> collageList = null;
            if (mSavedInstance != null && mShaked == false) {
                collageList = mSavedInstance.getParcelableArrayList(IMAGE_URI_LIST);
            } else {
                collageList = getIntent().getParcelableArrayListExtra(
                        COLLAGE_SELECTED_PHOTO_LIST);
            }
            // An already showing dialog is reused, so a shake during loading does not stack a
            // second dialog.
            if (mProgressDialog == null || mProgressDialog.isShowing() == false) {
                mProgressDialog = BasicProgressDialog.show(this, null, getString(R.string.loading),
                        true, false);
            }
            Future<Bitmap> loadBitmapTask = null;
            ArrayList<MediaItem> itemList = new ArrayList<MediaItem>();

            // Shake mode ignores the URI list and samples new photos each time; if none qualify
            // the dialog is closed and the view stays empty.
            if (mShakeMode) {
                itemList = getRandomSelect(itemList);
                if (itemList.isEmpty()) {
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                    return;
                }
            } else {
                if (collageList == null || collageList.isEmpty()) {
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                    return;
                }
                Path path = null;
                // URIs that no longer resolve are skipped, so three URIs with one deleted photo
                // give two jobs, and completion is reached at two images.
                for (int i = 0; i < collageList.size(); i++) {
                    path = manager.findPathByUri(collageList.get(i));
                    if (path != null) {
                        MediaItem item = (MediaItem) manager.getMediaObject(path);
                        itemList.add(item);
                    }
                }
            }
            for (int i = 0; i < itemList.size(); i++) {
                final MediaItem item = itemList.get(i);
                loadBitmapTask = getThreadPool().submit(
                        new LoadBitmapDataTask(item), new FutureListener<Bitmap>() {
                            @Override
                            public void onFutureDone(Future<Bitmap> future) {
                                // Runs when the job ends; any UI work is posted to mMainHandler
                                // instead of done here.
                                mLoadBitmapTask = null;
                                Bitmap bitmap = future.get();
                                if (future.isCancelled()) {
                                    if (bitmap != null) {
                                        bitmap.recycle();
                                    }
                                    Log.w(TAG, "Decoder is canceled");
                                    // Skips the cancel message once the activity is destroyed,
                                    // since it would only try to finish it again.
                                    if (isDestroyed() == false) {
                                        mMainHandler.sendEmptyMessage(MSG_LOADING_CANCEL);
                                    }
                                    return;
                                }
                                // A null bitmap is still posted; onBitmapAvailable then shows the
                                // read error and finishes.
                                ImageInfo imageData = new ImageInfo(item, bitmap);
                                mMainHandler.sendMessage(mMainHandler.obtainMessage(MSG_BITMAP,
                                        imageData));
                            }
                        });
                mLoadBitmapTaskList.add(loadBitmapTask);
            }
        }
    }

    /**
     * Draws up to MAX_RANDOM_SELECTION times: each draw picks a random subset, then one item at a
     * random index in it. An item is kept only if its media type is 2, its protection type is not
     * 1, and it is not already chosen, and drawing stops at three kept items. With few eligible
     * items in the album, all 50 draws may yield only one or two photos. The picks are written
     * back into the intent extra.
     */
    private ArrayList<MediaItem> getRandomSelect(ArrayList<MediaItem> itemList) {
        long start = SystemClock.uptimeMillis();

        DataManager manager = getDataManager();
        MediaSet set = manager.getMediaSet(mMediaSetPath);
        ArrayList<MediaSet> setlist = null;

        // A memories album is tested first and sampled as one set; other merge albums are split
        // into their image subsets so each draw first picks a subset.
        if (set instanceof MemoriesMergeAlbum) {
            setlist = new ArrayList<MediaSet>();
            setlist.add(set);
        } else if (set instanceof MergeAlbum) {
            setlist = ((MergeAlbum) set).getImageMediaSubset();
        } else {  //album
            setlist = new ArrayList<MediaSet>();
            setlist.add(set);
        }

        ArrayList<Uri> uris = new ArrayList<Uri>();

        int size;
        Random random = new Random();
        for (int i = 0; i < MAX_RANDOM_SELECTION; i++) {
            set = setlist.get(random.nextInt(setlist.size()));
            size = set.getMediaItemCount();

            ArrayList<MediaItem> items = set.getMediaItem(random.nextInt(size), 1);
            if (items != null && !items.isEmpty()) {
                MediaItem item = items.get(0);
                if (item.getMediaType() == 2 &&
                        item.getProtectionType() != 1 &&
                        itemList.contains(item) == false) {
                    itemList.add(item);
                    uris.add(item.getContentUri());
                    if (itemList.size() >= 3) {
                        break;
                    }
                }
            }
        }

        if (!itemList.isEmpty()) {
            // Overwriting the intent extra makes later reads of COLLAGE_SELECTED_PHOTO_LIST, such
            // as in onCreateOptionsMenu, see the random picks.
            getIntent().putParcelableArrayListExtra(COLLAGE_SELECTED_PHOTO_LIST, uris);
            if (mShareActionProvider != null) {
                mShareActionProvider.setCurrentShareableItem(itemList.get(0));
            }
        } else {
            Log.w(TAG, "fail to load random list");
        }

        Log.i(TAG, "getRandomSelect : " + (SystemClock.uptimeMillis() - start) + " ms");
        return itemList;
    }

    private void startChooser(Intent shareIntent) {
        dismissProgressDialog();
        if (shareIntent != null) {
            GalleryShareActionProvier.startChooser(this, shareIntent,
                    getString(R.string.sp_share_via_NORMAL));
        }
    }

    /**
     * Decodes the photo picked for replacement and posts it as MSG_REPLACE_BITMAP; a URI that no
     * longer resolves is ignored. It reuses the progress dialog created by initializeData.
     */
    private void replacedImageData(Uri uri) {
        DataManager manager = getDataManager();
        Path path = manager.findPathByUri(uri);
        if (path != null) {
            final MediaItem item = (MediaItem) manager.getMediaObject(path);
            mProgressDialog.show();
            mLoadBitmapTask = getThreadPool().submit(
                    new LoadBitmapDataTask(item), new FutureListener<Bitmap>() {
                        @Override
                        public void onFutureDone(Future<Bitmap> future) {
                            dismissProgressDialog();
                            mLoadBitmapTask = null;
                            Bitmap bitmap = future.get();
                            if (future.isCancelled()) {
                                if (bitmap != null) {
                                    bitmap.recycle();
                                }
                                Log.w(null, "Decoder is canceled");
                                mMainHandler.sendEmptyMessage(MSG_LOADING_CANCEL);
                                return;
                            }
                            ImageInfo imgInfo = new ImageInfo(item, bitmap);
                            mMainHandler.sendMessage(mMainHandler.obtainMessage(MSG_REPLACE_BITMAP,
                                    imgInfo));
                        }
                    });
        }
    }

    /**
     * Only one save runs at a time: while mSaveTask is pending a new call just shows a dialog
     * without starting a second save. On success the saved image's URI becomes the Intent's
     * EXTRA_STREAM, and the feature flag chooses between starting the Intent directly and showing
     * a chooser.
     */
    public void saveCollageImageForShare(final Intent intent) {
        int strId = R.string.sp_making_NORMAL;
        mProgressDialog = BasicProgressDialog.show(this, null, getString(strId),
                true, false);
        if (mSaveTask == null) {
            // The collage bitmap is taken on the calling thread before the job starts, so later
            // edits do not change what is saved.
            mSaveTask = getThreadPool().submit(
                    new SaveOutput(mCollageView.getSaveCollageImage()),
                    new FutureListener<Intent>() {
                        public void onFutureDone(Future<Intent> future) {
                            mSaveTask = null;
                            // A cancelled save posts nothing, so the dialog shown above stays
                            // until another dismissal.
                            if (future.isCancelled()) {
                                return;
                            }

                            Intent output = future.get();
                            if (output != null) {
                                intent.putExtra(Intent.EXTRA_STREAM, output.getData());
                                int msg = MSG_SAHRE_BITMAP;
                                if (LGConfig.Feature.USE_CHOOSER) {
                                    msg = MSG_SAHRE_BITMAP_FOR_CHOOSER;
                                }
                                mMainHandler.sendMessage(mMainHandler.obtainMessage(msg, intent));
                            } else {
                                mMainHandler.sendEmptyMessage(MSG_SHOW_SAVE_ERROR);
                            }
                        }
                    });
        }
    }

    /**
     * Same single-save rule as saveCollageImageForShare, but success ends in MSG_SAVE_COMPLETE,
     * which returns the saved URI as the result and finishes.
     */
    private void createCollageImage() {
        int strId = R.string.sp_making_NORMAL;
        mProgressDialog = BasicProgressDialog.show(this, null, getString(strId),
                true, false);
        if (mSaveTask == null) {
            mSaveTask = getThreadPool().submit(
                    new SaveOutput(mCollageView.getSaveCollageImage()),
                    new FutureListener<Intent>() {
                        public void onFutureDone(Future<Intent> future) {
                            mSaveTask = null;
                            if (future.isCancelled()) {
                                return;
                            }

                            Intent output = future.get();
                            if (output != null) {
                                mMainHandler.sendMessage(mMainHandler.obtainMessage(
                                        MSG_SAVE_COMPLETE, output));
                            } else {
                                mMainHandler.sendEmptyMessage(MSG_SHOW_SAVE_ERROR);
                            }
                        }
                    });
        }
    }

    /**
     * A missing bitmap aborts an initial load but only warns on a replacement. Initial bitmaps are
     * added until the view's image count matches the number of submitted jobs, for example the
     * third of three, and that triggers MSG_LOADING_COMPLETE. Replacements are applied only after
     * loading completes.
     */
    private void onBitmapAvailable(ImageInfo info, int what) {
        if (info == null || info.mBitmap == null) {
            Toast.makeText(this, R.string.sp_cannot_read_contents_NORMAL,
                    Toast.LENGTH_SHORT).show();
            if (what == MSG_BITMAP) {
                finish();
            }
            return;
        }

        if (what == MSG_BITMAP) {
            mCollageView.setImageBitmap(info.mItem, info.mBitmap);
            if (mCollageView.getImageCount() == mLoadBitmapTaskList.size()) {
                Log.d(TAG, "Selected Image and Loaded Image size are same, size = " + mCollageView.getImageCount());
                mMainHandler.sendMessage(mMainHandler.obtainMessage(MSG_LOADING_COMPLETE));
                return;
            }
        } else if (what == MSG_REPLACE_BITMAP) {
            if (!mLoadBitmapCompleted) {
                // Re-posted to the back of the queue until MSG_LOADING_COMPLETE sets the flag, so
                // a replacement picked before recreation lands after the restored photos.
                mMainHandler.sendMessage(mMainHandler.obtainMessage(MSG_REPLACE_BITMAP, info));
                return;
            }
            // After recreation the slot to replace comes from the saved state, because the view's
            // own replace id was reset with the view.
            if (mSavedInstance != null) {
                mCollageView.setReplaceViewId(mSavedInstance.getInt(REPLACE_VIEW_ID));
            }
            mCollageView.setMediaItemList(info.mItem);
            mCollageView.replaceImageBitmap(info.mBitmap);
        }
    }

    private void dismissProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Runs on the SaveOutput worker. It writes the image file, then inserts its MediaStore row,
     * and returns null if either step fails, which the callers turn into MSG_SHOW_SAVE_ERROR.
     */
    private Uri saveLocalImage(JobContext jc, Bitmap val) {
        Uri uri = null;
        File directory = new File(Environment.getExternalStorageDirectory(), COLLAGE_ALBUM_PATH);
        if (!directory.exists()) {
            directory.mkdirs();
        }

        File outputFile = saveMedia(jc, val, directory);
        if (outputFile != null) {
            // DATE_TAKEN is stored in milliseconds but DATE_MODIFIED and DATE_ADDED in seconds, so
            // 5,432 ms becomes 5 s in those two columns.
            long dateTaken = System.currentTimeMillis();
            ContentValues values = new ContentValues();
            values.put(Images.ImageColumns.TITLE,
                    DataUtils.getTitle(outputFile.getName()));
            values.put(Images.ImageColumns.DISPLAY_NAME,
                    outputFile.getName());
            values.put(Images.ImageColumns.DATE_TAKEN, dateTaken);
            values.put(Images.ImageColumns.DATE_MODIFIED, dateTaken / 1000);
            values.put(Images.ImageColumns.DATE_ADDED, dateTaken / 1000);
            values.put(Images.ImageColumns.MIME_TYPE, getOutputMimeType());
            values.put(Images.ImageColumns.ORIENTATION, 0);
            values.put(Images.ImageColumns.DATA,
                    outputFile.getAbsolutePath());
            values.put(Images.ImageColumns.SIZE, outputFile.length());
            values.put(WIDTH, val.getWidth());
            values.put(HEIGHT, val.getHeight());
            if (mCollageView != null && getApplication() instanceof ContextWrapper) {
                MltHelper.sendMltLog(getApplication(), MltHelper.Feature.COLLAGE_PHOTO_COUNTER,
                        mCollageView.getItemCount());
            }

            try {
                uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        values);
            } catch (Exception e) {
                StorageStateManager.checkMemFullState(this, true);
                return null;
            }
        }
        return uri;
    }

    /**
     * Names the file with a two-digit year, month, day, an underscore, then hour, minute and
     * second, followed by the collage suffix and the chosen extension. It creates the file through
     * SaveFileUtils, writes the bitmap into it, and deletes it on a write error, lack of space or
     * cancellation.
     */
    private File saveMedia(JobContext jc, Bitmap cropped, File directory) {
        String fileExtension = getFileExtension();
        long time = System.currentTimeMillis();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMdd_HHmmss");
        Date date = new Date(time);
        String strDate = dateFormat.format(date);
        String filename = strDate + COLLAGE_FILE_NAME;
        File outputFile = SaveFileUtils.createCandiate(directory, filename, fileExtension);
        if (outputFile == null) {
            return null;
        }

        // A returned candidate that is not an existing regular file is treated as fatal, not as a
        // null result.
        if (!outputFile.exists() || !outputFile.isFile()) {
            throw new RuntimeException("cannot create file: " + filename);
        }
        // Opens read and write access to all users, not only the owner.
        outputFile.setReadable(true, false);
        outputFile.setWritable(true, false);
        try {
            FileOutputStream fos = new FileOutputStream(outputFile);
            try {
                saveBitmapToOutputStream(jc, cropped,
                        convertExtensionToCompressFormat(fileExtension), fos,
                        outputFile.getAbsolutePath());
            } finally {
                fos.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "fail to save image: " + outputFile.getAbsolutePath(), e);
            outputFile.delete();
            return null;
        } catch (NotEnoughSpaceException e) {
            Log.e(TAG, "Not enough space : " + outputFile.getAbsolutePath());
            outputFile.delete();
            return null;
        }
        // A cancel that arrives after writing still discards the file, so a cancelled job never
        // leaves a half-saved collage.
        if (jc.isCancelled()) {
            outputFile.delete();
            outputFile = null;
        }
        return outputFile;
    }

    private String getOutputMimeType() {
        return "png".equals(getFileExtension()) ? "image/png" : "image/jpeg";
    }

    /**
     * Only PNG and JPEG are written: "PNG" or "GIF", in any case, map to "png", and any other
     * format, such as "webp", maps to "jpg".
     */
    private String getFileExtension() {
        String requestFormat = getIntent().getStringExtra(KEY_OUTPUT_FORMAT);
        String outputFormat = (requestFormat == null)
                ? DataUtils.determineCompressFormat(mCollageView.getDefaultImageItem())
                : requestFormat;
        outputFormat = outputFormat.toLowerCase();
        return ("png".equals(outputFormat) || "gif".equals(outputFormat)) ? "png"
                : "jpg"; // We use jpg for unknown format.
    }

    private CompressFormat convertExtensionToCompressFormat(String extension) {
        return "png".equals(extension) ? CompressFormat.PNG : CompressFormat.JPEG;
    }

    /**
     * Wraps the stream so a job cancel interrupts the compress in progress. Success returns true
     * unless the job was cancelled. When compress fails, the needed space is estimated as 90
     * percent of the bitmap's byte count, so a 1000 x 1000 ARGB_8888 bitmap of 4,000,000 bytes
     * needs 3,600,000.
     */
    private boolean saveBitmapToOutputStream(JobContext jc, Bitmap bitmap,
            CompressFormat format, OutputStream os, String path) throws NotEnoughSpaceException {
        final InterruptableOutputStream ios = new InterruptableOutputStream(os);
        jc.setCancelListener(new CancelListener() {
            @Override
            public void onCancel() {
                ios.interrupt();
            }
        });
        try {
            boolean result;
            Log.i(TAG, "Cropped image will be stored at " + path);
            result = bitmap.compress(format, DEFAULT_COMPRESS_QUALITY, ios);
            if (result) {
                return !jc.isCancelled();
            }
            long sizeForSave = ((long) bitmap.getByteCount() * DEFAULT_COMPRESS_QUALITY) / 100;
            if (!StorageStateManager.hasAvailableSpaceForSize(
                    getApplicationContext(), path, sizeForSave)) {
                Log.w(TAG, "Not enough space.");
                if (path != null) {
                    mNotEnoughSpacePath = path;
                } else {
                    // An empty string still marks the failure as memory-full, since
                    // MSG_SHOW_SAVE_ERROR tests only for null.
                    mNotEnoughSpacePath = "";
                }
                throw new NotEnoughSpaceException("Not enough space.");
            } else {
                mNotEnoughSpacePath = null;
            }
            return result;
        } finally {
            // The cancel listener is cleared so a later cancel of the job cannot interrupt a
            // stream that is already closed.
            jc.setCancelListener(null);
            Utils.closeSilently(os);
        }
    }

    /**
     * Looks up the shake sensor and builds the detector; registration and unregistration happen in
     * onResume and onPause. A missing sensor is only logged, and the shake feature then stays
     * inactive.
     */
    private void initializeShakeDetector() {
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mAccelerometer = mSensorManager.getDefaultSensor(ShakeDetector.SENSOR_TYPE_KDDI_SHAKING);
        mShakeDetector = new ShakeDetector(this);
        if (mAccelerometer == null) {
            Log.e(TAG, "fail to get kddi shake sensor : type = " + ShakeDetector.SENSOR_TYPE_KDDI_SHAKING);
        }
        mShakeDetector.setOnShakeListener(new ShakeDetector.OnShakeListener() {
            @Override
            public boolean onShake() {
                Log.d(TAG, "onShake");
                // Shakes are ignored during another operation or when a dialog or other window
                // holds focus, such as the loading dialog.
                if (GalleryUtils.isDoingOperation() || !hasWindowFocus()) {
                    Log.d(TAG, "[onShake] isDoingOperation or hasWindowFocus");
                    return false;
                }
                // Clearing mLoadBitmapCompleted makes initializeData run again; mShaked makes it
                // sample new random photos and keeps the current layout when loading completes.
                mShaked = true;
                mLoadBitmapCompleted = false;
                mCollageView.clearData();
                initializeData();
                return true;
            }
        });
    }

    /**
     * Pool job that saves the given collage bitmap and returns an Intent whose data is the new
     * image's content URI, or null on cancel or failure.
     */
    private class SaveOutput implements Job<Intent> {

        private final Bitmap mCollageImage;

        public SaveOutput(Bitmap bitmap) {
            mCollageImage = bitmap;
        }

        @Override
        public Intent run(JobContext jc) {
            if (jc.isCancelled()) {
                return null;
            }
            Intent intent = new Intent();
            Uri uri = saveLocalImage(jc, mCollageImage);
            if (uri != null) {
                intent.setData(uri);
                return intent;
            } else {
                return null;
            }
        }
    }

    /**
     * Decodes one item's image by running its image request inside this job's context, so
     * cancelling this job also reaches the decode; a null item yields a null bitmap.
     */
    private class LoadBitmapDataTask implements Job<Bitmap> {
        MediaItem mItem = null;

        public LoadBitmapDataTask(MediaItem item) {
            mItem = item;
        }

        @Override
        public Bitmap run(JobContext jc) {
            return mItem == null ? null
                    : (Bitmap) mItem.requestImage(1).run(jc);
        }
    }

    /**
     * Pairs a decoded bitmap with its source item so both travel in one Message.obj to the main
     * thread.
     */
    static class ImageInfo {
        MediaItem mItem;
        Bitmap mBitmap;

        ImageInfo(MediaItem item, Bitmap bitmap) {
            mItem = item;
            mBitmap = bitmap;
        }
    }

}
