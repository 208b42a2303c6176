/*
 * Lets the user type a short signature and pick a font, previews it over the bottom-right corner
 * of the first image passed in EXTRA_STREAM, then stamps that text onto each of the passed images
 * and saves each result as a new file. On create, the text comes from saved instance state, else
 * from preferences, else from the user name or device model. A background job loads the preview
 * bitmap unless the layout already supplies a sample drawable. Text edits and font picks update
 * mPreviewText, whose text, paint and shadow become the template for the saved stamps. Pressing OK
 * stores the choices in preferences and runs SaveTask behind a progress dialog. That task decodes
 * each image within a heap-derived pixel budget, draws the text scaled to the image, saves it,
 * copies extended EXIF tags and finishes with the last new Uri as the result.
 */
package com.lge.gallery.app;

import android.app.ActionBar;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.os.UserManager;
import android.text.Editable;
import android.text.InputType;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextDirectionHeuristics;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.gallery3d.app.GalleryActionBar;
import com.android.gallery3d.app.GalleryCommonActivity;
import com.lge.gallery.R;
import com.lge.gallery.appinterface.GalleryApp;
import com.lge.gallery.common.BitmapUtils;
import com.lge.gallery.contentmanager.DataStateAdapter;
import com.lge.gallery.contentmanager.FileManagerBase;
import com.lge.gallery.contentmanager.FileOperationCompleteListener;
import com.lge.gallery.contentmanager.FileOperationUtil;
import com.lge.gallery.contentmanager.StringUtil;
import com.lge.gallery.contentmanager.UiStateAdapter;
import com.lge.gallery.contentmanager.WorkerWithDialog;
import com.lge.gallery.data.DataManager;
import com.lge.gallery.data.DataUtils;
import com.lge.gallery.data.DecodeUtils;
import com.lge.gallery.data.ExifInfo;
import com.lge.gallery.data.MediaItem;
import com.lge.gallery.data.Path;
import com.lge.gallery.sys.ViewHelper;
import com.lge.gallery.ui.SignatureTextView;
import com.lge.gallery.ui.common.GalleryFontAdapter;
import com.lge.gallery.util.CommonDefine;
import com.lge.gallery.util.Future;
import com.lge.gallery.util.FutureListener;
import com.lge.gallery.util.GalleryUtils;
import com.lge.gallery.util.StorageStateManager;
import com.lge.gallery.util.ThreadPool;

import java.io.File;
import java.util.ArrayList;

public class SignatureActivity extends GalleryCommonActivity
                               implements AdapterView.OnItemClickListener,
                                          View.OnClickListener,
                                          View.OnLayoutChangeListener,
                                          ViewTreeObserver.OnGlobalLayoutListener {
    private static final String TAG = "SignatureActivity";
    private static final boolean DEBUG = false;
    /**
     * Passed to DataUtils.saveLocalImage when each stamped copy is written, so new files carry
     * this suffix.
     */
    private static final String FILENAME_SUFFIX = "_Signature";
    /**
     * Used both as the SharedPreferences file name and, through the two keys below, as the prefix
     * of the stored text and font path.
     */
    private static final String KEY_SIGNATURE = "signature";
    private static final String KEY_SIGNATURE_TEXT = "signature_text";
    private static final String KEY_SIGNATURE_FONT = "signature_font";
    /**
     * Font size is this fraction of the image's shorter side, or of the wide-image formula in
     * getTargetFontSize.
     */
    private static final float FONT_RATIO = 0.05F;
    /**
     * Extra blank height, as a fraction of the text layout height, added below the text in the
     * offscreen stamp bitmap; drawSignature shifts the stamp down by the same amount.
     */
    private static final float FONT_HEIGHT_MARGIN_RATIO = 0.2f;
    private static final int MSG_SHOW_TOAST = 1;
    /**
     * A count of bytes (5 MiB), the lowest free-space requirement used by hasAvailableSpace.
     */
    private static final int MIN_SPACE_IN_MB = 5 * 1024 * 1024;
    /**
     * Length limit in chars, enforced by the TextWatcher in initializeEditText.
     */
    private static final int MAX_SIGNATURE_LENGTH = 20;
    /**
     * Bytes per ARGB_8888 pixel, used to turn heap size into a pixel budget.
     */
    private static final int BYTE_IN_PIXEL = 4;
    private static final int MAX_BITMAP_COUNT = 2; // one image + a copy for saving(rotated bitmap)
    /**
     * Hard cap on mMaxPixelCount, whatever the heap size.
     */
    private static final int MAX_PIXEL_COUNT_LIMIT = 24 * 1024 * 1024; // 24 mega pixel
    /**
     * A stamp whose computed text size is below this many pixels is not drawn, and that image is
     * counted as failed.
     */
    private static final int MIN_FONT_SIZE_LIMIT_IN_PIXEL = 20;

    /**
     * Handed to the DataStateAdapter of every SaveTask.
     */
    private final Object LOCK = new Object();
    private View mMainLayout;
    private EditText mEditText;
    private Button mOkButton;
    private ImageView mPreviewImage;
    private ListView mListView;
    private SignatureTextView mPreviewText;
    private GalleryFontAdapter mAdapter;
    private DataManager mDataManager;
    private SharedPreferences mPreference;
    /**
     * True when the layout's preview ImageView already has a drawable; then no image is loaded and
     * the preview matrix is never changed.
     */
    private boolean mUsePreviewSample;
    /**
     * Preview bitmap set on the main thread once LoadBitmapDataTask is done; null until then.
     */
    private Bitmap mPreviewBitamp;
    private Toast mToast;
    /**
     * Pending preview load, cancelled in onDestroy.
     */
    private Future<?> mTask;
    /**
     * Largest pixel count a decoded image may have for saving, computed once in onCreate by
     * getMaxPixelCount.
     */
    private int mMaxPixelCount;
    /**
     * Preview padding divided by preview text size, so padding on saved images scales with their
     * font in the same proportion.
     */
    private float mPaddingRatio;

    /**
     * Bound to the main looper, so both toasts and the Runnables posted from worker threads run on
     * the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_SHOW_TOAST:
                // Only String payloads are shown; one Toast is reused, so a new message replaces
                // the text of the one on screen.
                if (msg.obj instanceof String) {
                    if (mToast == null) {
                        mToast = Toast.makeText(SignatureActivity.this, "", Toast.LENGTH_SHORT);
                    }
                    mToast.setText((String) msg.obj);
                    mToast.show();
                }
                break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signature);

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.sp_add_signature_NORMAL);
            ViewHelper.setDefaultActionBarState(actionBar, false);
        }

        mDataManager =  ((GalleryApp) getApplication()).getDataManager();
        // Done before any decoding, because getTargetSampleSize reads this budget.
        mMaxPixelCount = getMaxPixelCount();

        Resources res = getResources();
        // Ratio of two dimension resources, e.g. 12 px padding for 40 px text gives 0.3, applied
        // later by getTargetPaddingSize.
        mPaddingRatio = res.getDimensionPixelSize(R.dimen.signature_preview_text_padding)
                / (float) res.getDimensionPixelSize(R.dimen.signature_preview_text_size);

        mPreference = getSharedPreferences(KEY_SIGNATURE, MODE_PRIVATE);
        mMainLayout = findViewById(R.id.main_layout);
        // Listens for layout passes so onGlobalLayout can grow the ime_space view when the
        // keyboard covers the content.
        mMainLayout.getViewTreeObserver().addOnGlobalLayoutListener(this);
        mOkButton = (Button) findViewById(R.id.selection_ok);
        mOkButton.setText(R.string.add);
        mOkButton.setOnClickListener(this);
        Button cancelBtn = (Button) findViewById(R.id.selection_cancel);
        cancelBtn.setOnClickListener(this);

        mPreviewImage = (ImageView) findViewById(R.id.signature_imageView);
        // A drawable set in the layout means the preview is a fixed sample; otherwise the first
        // shared image is loaded.
        mUsePreviewSample = (mPreviewImage.getDrawable() != null);
        Log.d(TAG, "use preview sample = " + mUsePreviewSample);
        // Each size change of the preview re-fits the loaded bitmap through
        // updatePreviewImagePosition.
        mPreviewImage.addOnLayoutChangeListener(this);

        mPreviewText = (SignatureTextView) findViewById(R.id.signature_prevTextView);

        mEditText = initializeEditText();

        mAdapter = createFontAdapter();

        mListView = (ListView) findViewById(android.R.id.list);
        mListView.setAdapter(mAdapter);
        mListView.setItemsCanFocus(false);
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mListView.setOnItemClickListener(this);

        // Runs after mListView is found, since it sets the list's down-focus target.
        controlHwKeyFocus();

        // Must follow adapter creation, because it sets the selected font path on mAdapter.
        initializeData(savedInstanceState);

        traceSystemStatus("onCreate");
    }

    private void controlHwKeyFocus() {
        // Moving down from the font list with hardware keys lands on the OK button.
        mListView.setNextFocusDownId(R.id.selection_ok);
    }

    private EditText initializeEditText() {
        EditText editText = (EditText) findViewById(R.id.signature_editText);
        editText.addTextChangedListener(new TextWatcher() {
            // Set after a truncation so the outer afterTextChanged call does not run
            // updateSignature a second time.
            private boolean mSkipUpdate = false;
            @Override
            public void onTextChanged(CharSequence str, int start, int before, int count) {
                String text = str.toString();
                int deleteCounter = 0;
                // Only the chars just inserted are trimmed. E.g. 18 chars, 5 pasted at the end:
                // start 18, count 5, length 23, so 3 are removed; the first 20 chars are kept plus
                // whatever followed the insert, which here is nothing.
                if (text.length() > MAX_SIGNATURE_LENGTH) {
                    int charactersToRemove = text.length() - MAX_SIGNATURE_LENGTH;
                    // When StringUtil.isSurrogatePair reports true at the last kept index, one
                    // more char is dropped from the kept prefix, and deleteCounter then includes
                    // that extra char.
                    String isRemovedSurrogatePair = StringUtil.isSurrogatePair(str,
                                 start + (count - charactersToRemove) - 1) ?
                            text.substring(0, start + (count - charactersToRemove) - 1) :
                            text.substring(0, start + (count - charactersToRemove));
                    // Text after the insertion (from start + count onward) is appended unchanged,
                    // so only the overflow of the new input is lost.
                    text = isRemovedSurrogatePair + (text.substring(start + (count - charactersToRemove) + charactersToRemove));
                    deleteCounter = str.length() - text.length(); // for surrogate pair
                }
                if (deleteCounter != 0) {
                    int deleteCount = str.length() - text.length();
                    // setText fires this watcher again synchronously; the nested pass sees a short
                    // enough text and updates the preview. mSkipUpdate, set afterwards, then makes
                    // the outer afterTextChanged skip.
                    editText.setText(text);
                    // Places the cursor at the end of the kept part of the insertion, e.g. 18 + 5
                    // - 3 = 20.
                    editText.setSelection(start + count - deleteCount);
                    mSkipUpdate = true;
                    showToast(getString(R.string.sp_no_more_letters_NORMAL));
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable s) {
                if (mSkipUpdate) {
                    mSkipUpdate = false;
                } else {
                    updateSignature(s.toString());
                }
            }
        });
        editText.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_PERSON_NAME
                            | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
                            | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);

        return editText;
    }

    private GalleryFontAdapter createFontAdapter() {
        // The third constructor argument and the font list content come from GalleryFontAdapter;
        // this subclass only changes how rows are drawn and what happens after data changes.
        return new GalleryFontAdapter(this, R.layout.signature_list_item, true) {
            @Override
            public void notifyDataSetChanged() {
                // Any data change re-applies the selected font to the preview on the next
                // main-loop pass.
                super.notifyDataSetChanged();
                requestUpdateTypeface();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                GalleryFont item = getItem(position);
                convertView = getConvertView(convertView, item);

                TextView ctv = (TextView) convertView.findViewById(android.R.id.text1);
                ctv.setText(item.getName());
                // Index items are section headers and keep the header layout's own typeface.
                if (!item.isIndex()) {
                    ctv.setTypeface(item.getTypeface());
                }
                // The checked state is read from the ListView on every bind, so recycled rows
                // never keep a stale check mark.
                boolean checked = (mListView.getCheckedItemPosition() == position);
                if (convertView instanceof Checkable) {
                    ((Checkable) convertView).setChecked(checked);
                }
                if (ctv instanceof Checkable) {
                    ((Checkable) ctv).setChecked(checked);
                }
                return convertView;
            }

            private View getConvertView(View convertView, GalleryFont item) {
                // A recycled view is reused only if its tag is the very same font object;
                // otherwise a fresh header or item layout is inflated, so header and item rows are
                // never mixed.
                if ((convertView == null) || (convertView.getTag() != item)) {
                    LayoutInflater inflater = LayoutInflater.from(SignatureActivity.this);
                    boolean isIndex = item.isIndex();
                    convertView = inflater.inflate(isIndex ? R.layout.signature_list_header : R.layout.signature_list_item
                            , null);
                    convertView.setTag(item);
                }
                return convertView;
            }
        };
    }

    private void initializeData(Bundle savedInstanceState) {
        String signature;
        String fontPath;
        // Saved instance state takes precedence over preferences; an empty saved text stays empty,
        // while missing or empty stored text falls back to the default signature.
        if (savedInstanceState != null) {
            signature = savedInstanceState.getString(KEY_SIGNATURE_TEXT, "");
            fontPath = savedInstanceState.getString(KEY_SIGNATURE_FONT);
        } else {
            signature = mPreference.getString(KEY_SIGNATURE_TEXT, null);
            fontPath = mPreference.getString(KEY_SIGNATURE_FONT, null);
            if ((signature == null) || (signature.isEmpty())) {
                signature = getDefaultSignature();
            }
        }

        mEditText.setText(signature);
        mEditText.requestFocus();
        // Selecting the whole text lets the first keystroke replace it.
        mEditText.selectAll();

        // The adapter only records the path here; the preview font is applied later through
        // notifyDataSetChanged and requestUpdateTypeface.
        mAdapter.setSelectedFontPath(fontPath);

        if (!mUsePreviewSample) {
            LoadBitmapDataTask task = new LoadBitmapDataTask();
            // The task is both the job and its listener, so onFutureDone receives the bitmap it
            // produced.
            mTask = ((GalleryApp) getApplication()).getThreadPool().submit(task, task);
        }
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
            int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (v == mPreviewImage) {
            updatePreviewImagePosition();
        }
    }

    @Override
    public void onGlobalLayout() {
        // Only a fullscreen window is adjusted here; otherwise the method returns at once.
        if ((getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0) {
            return;
        }

        View v = findViewById(R.id.ime_space);
        if (v == null) {
            Log.w(TAG, "fail to find ime_space view");
            return;
        }

        Rect r = new Rect();
        mMainLayout.getWindowVisibleDisplayFrame(r);

        int actionBarHeight = GalleryActionBar.getRealHeight(this);
        // Visible height below the action bar, e.g. a 1200 px frame minus a 150 px bar gives 1050.
        int activityHeight = r.bottom - r.top;
        activityHeight -= actionBarHeight;

        int requiredListHeight = mMainLayout.getHeight();
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        // The spacer takes up the part of the main layout that does not fit, e.g. 1800 - 1050 =
        // 750 px; it never goes negative.
        int newHeight = Math.max(0, requiredListHeight - activityHeight);
        // Layout params change only when the height differs, so the re-layout this triggers, which
        // calls back here, settles instead of looping.
        if (lp.height != newHeight) {
            lp.height = newHeight;
            v.setLayoutParams(lp);

            v.setVisibility((newHeight > 0) ? View.VISIBLE : View.GONE);
            mMainLayout.requestLayout();

            Log.d(TAG, "adjust layout for ime : " + lp.height);
        }
    }

    private void updateSignature(String text) {
        // The same spaced string is what createRenderer later draws on the images.
        mPreviewText.setText(" " + text +  " ");
        // A text of only spaces counts as empty, so OK cannot be pressed or focused for it.
        boolean isEmpty = text.replaceAll(" ", "").isEmpty();
        mOkButton.setEnabled(!isEmpty);
        mOkButton.setFocusable(!isEmpty);
    }

    private void updatePreviewImagePosition() {
        // The sample drawable keeps the layout's scaling.
        if (mUsePreviewSample) {
            return;
        }

        ImageView imageView = mPreviewImage;
        Bitmap bitmap = mPreviewBitamp;

        if ((bitmap == null) || bitmap.isRecycled()
                || (bitmap.getWidth() <= 0) || (bitmap.getHeight() <= 0)) {
            return;
        }

        try {
            float textSize = mPreviewText.getTextSize();
            // Font size the stamp would get on this bitmap, at least 1 so the ratio below cannot
            // divide by zero.
            float bitmapFontSize = Math.max(1.0F, getTargetFontSize(bitmap.getWidth(), bitmap.getHeight()));
            // Scale that makes the image's stamp font match the on-screen preview text, so the
            // overlay shows the real proportion.
            float ratio = textSize / bitmapFontSize;
            Matrix matrix = new Matrix();
            matrix.preScale(ratio, ratio);

            // After scaling, the overflow is shifted away so the bitmap's bottom-right corner
            // meets the view's bottom-right corner. E.g. 4000x3000 gives font 150; with 45 px text
            // the ratio is 0.3, the scaled size is 1200x900, and in a 1000x600 view the bitmap
            // moves by -200,-300.
            int moveX = ((int) (bitmap.getWidth() * ratio)) - imageView.getWidth();
            int moveY = ((int) (bitmap.getHeight() * ratio)) - imageView.getHeight();
            matrix.postTranslate(-moveX, -moveY);

            imageView.setScaleType(ImageView.ScaleType.MATRIX);
            imageView.setImageMatrix(matrix);
        } catch (Throwable e) {
            Log.w(TAG, "fail to update preview position");
        }
    }

    private void requestUpdateTypeface() {
        // Posted rather than run inline, so the list and adapter finish updating before the
        // selected position is looked up.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    GalleryFontAdapter.GalleryFont item = mAdapter.getSelected();
                    Log.i(TAG, "requestUpdateTypeface : selected item = " + item);
                    // The preview is only made visible and refreshed when a real, non-header font
                    // could be applied.
                    if (updateTypeface(mAdapter.getPosition(item))) {
                        updateSignature(mEditText.getText().toString());
                        mPreviewText.setVisibility(View.VISIBLE);
                        mListView.requestLayout();
                    }
                } catch (Throwable e) {
                    Log.w(TAG, "fail to handle requestUpdateTypeface : ", e);
                }
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putString(KEY_SIGNATURE_TEXT, mEditText.getText().toString());
        // With no checked row, no font path is saved and initializeData gets null on restore.
        int pos = mListView.getCheckedItemPosition();
        if (pos >= 0) {
            savedInstanceState.putString(KEY_SIGNATURE_FONT, mAdapter.getItem(pos).getPath());
        }
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Called from the SaveTask worker thread before rendering; commit writes synchronously, and
     * errors are only logged.
     */
    private void storeState() {
        try {
            Log.w(TAG, "store last status on reference");
            SharedPreferences.Editor editor = mPreference.edit();
            editor.putString(KEY_SIGNATURE_TEXT, mEditText.getText().toString());
            int pos = mListView.getCheckedItemPosition();
            if (pos >= 0) {
                editor.putString(KEY_SIGNATURE_FONT, mAdapter.getItem(pos).getPath());
            }
            editor.commit();
        } catch (Throwable e) {
            Log.w(TAG, "fail to store last status on reference");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The adapter is resumed and paused together with the activity.
        mAdapter.resume();
    }
    @Override
    protected void onPause() {
        super.onPause();
        mAdapter.pause();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with the registration in onCreate.
        mMainLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

        if (mTask != null) {
            // Stops the preview load; onFutureDone then recycles any bitmap it already made.
            mTask.cancel();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            Log.w(TAG, "onClick : invalid view");
            return;
        }

        // The keyboard is hidden for every click, even when the click is then ignored below.
        hideIme(mEditText);

        // Clicks are ignored while another gallery operation is running.
        if (GalleryUtils.isDoingOperation()) {
            return;
        }

        int id = v.getId();
        Log.d(TAG, "onClick : id = " + id);

        switch(id){
        case R.id.selection_cancel:
            finish();
            break;
        case R.id.selection_ok:
            ArrayList<Uri> uriList = getIntent().getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            // The completion callback is empty; the result Intent and finish() are handled inside
            // SaveTask.
            SaveTask saveTask = new SaveTask(new FileOperationCompleteListener() {
                @Override
                public void  FileOperationCompleted (boolean reloadDirectory, int focusRequest, int successCount) {
                }
            });
            // Only the Uri array matters here; SaveTask.execute does not use the file paths,
            // folder or delete flag.
            saveTask.execute(uriList.toArray(new Uri[0]), null, null, false);
            break;
        default:
            break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        updateTypeface(position);
    }

    private boolean updateTypeface(int position) {
        // Returns false for no selection (-1) or a header row, leaving the preview font unchanged.
        if (position < 0) {
            Log.w(TAG, "fail to update typeface : invalid position = " + position);
            return false;
        }

        GalleryFontAdapter.GalleryFont item = mAdapter.getItem(position);
        if ((item == null) || item.isIndex()) {
            Log.w(TAG, "fail to update typeface : " + position);
            return false;
        }

        mListView.setItemChecked(position, true);
        mAdapter.setSelectedFontPath(item.getPath());

        // Bold and italic of the current preview typeface are kept when the family changes.
        Typeface previous = mPreviewText.getTypeface();
        int style = Typeface.NORMAL;
        if (previous.isItalic()) {
            style |= Typeface.ITALIC;
        }
        if (previous.isBold()) {
            style |= Typeface.BOLD;
        }
        mPreviewText.setTypeface(item.getTypeface(), style);
        mPreviewText.setVisibility(View.VISIBLE);
        return true;
    }

    private String getDefaultSignature() {
        Log.d(TAG, "getDefaultSignature");
        String signature = null;
        try {
            UserManager userManager = (UserManager) getSystemService(Context.USER_SERVICE);
            // Falls back to Build.MODEL when the user name cannot be read or is empty.
            signature = userManager.getUserName();
        } catch (SecurityException e) {
            Log.w(TAG, "fail to get user name : " + e);
        } catch (Throwable e) {
            Log.e(TAG, "fail to get user name : ", e);
        }

        if ((signature == null) || signature.isEmpty()) {
            Log.e(TAG, "fail to get user name : null or empty");
            signature = Build.MODEL;
        }

        return signature;
    }

    private int getMaxPixelCount() {
        long maxMemory = Runtime.getRuntime().maxMemory();
        // Half the max heap, split into 4-byte pixels and shared by two bitmaps, capped at 24 M.
        // E.g. a 512 MB heap: 536870912/2/4/2 = 33554432 pixels, capped to 25165824; a 256 MB heap
        // gives 16 M pixels.
        int result = (int) Math.min(((maxMemory / (long) 2) / (long) BYTE_IN_PIXEL) / (long) MAX_BITMAP_COUNT , (long) MAX_PIXEL_COUNT_LIMIT);
        Log.i(TAG, "MaxAppHeap = " + (maxMemory >> 20) + " MB, MaxPixelCount = " + (result >> 20) + " MPixel");
        return result;
    }

    private int getTargetSampleSize(int originalW, int originalH) {
        int w = originalW;
        int h = originalH;
        // Sample size that keeps the decoded width times height within mMaxPixelCount.
        int sampleSize = BitmapUtils.computeSampleSize(w, h, -1, mMaxPixelCount);
        Log.d(TAG, "w = " + w + ", h = " + h + ", sampleSize = " + sampleSize);
        return sampleSize;
    }

    private float getTargetFontSize(int w, int h) {
        // Wider than 3:1 images use (w - 2h) * 0.05 instead of the shorter side; the result never
        // exceeds a quarter of the height (h / 4 is integer division). E.g. 4000x3000 gives 150,
        // while 10000x1000 gives 400, capped to 250.
        float min = (w > (3 * h)) ? (w - 2 * h) * FONT_RATIO : Math.min(w, h) * FONT_RATIO;
        return Math.min(min, h / 4);
    }

    private int getTargetPaddingSize(int w, int h) {
        // E.g. font 150 with a 0.3 ratio gives 45 px padding.
        return (int) (getTargetFontSize(w, h) * mPaddingRatio);
    }

    private void setTargetPaint(int w, int h, Paint paint) {
        float targetSize = getTargetFontSize(w, h);
        float srcSize = mPreviewText.getTextSize();
        // Shadow radius and offsets are scaled by the same factor as the text, so the stamp keeps
        // the preview's look.
        float ratio = targetSize / srcSize;
        TextView textView = mPreviewText;
        paint.setTextSize((float) targetSize);
        paint.setShadowLayer(textView.getShadowRadius() * ratio,
                textView.getShadowDx() * ratio,
                textView.getShadowDy() * ratio,
                textView.getShadowColor());
    }

    private MediaItem getMediaItem(Uri uri) {
        Path path = mDataManager.findPathByUri(uri);
        if (path == null) {
            Log.w(TAG, "fail to find path : " + uri);
            return null;
        }

        // Assumes the object at a found path is a MediaItem.
        MediaItem item = (MediaItem) mDataManager.getMediaObject(path);
        if (item == null) {
            Log.w(TAG, "fail to get media object : " + uri);
            return null;
        }

        return item;
    }

    private Bitmap decode(ThreadPool.JobContext jc, MediaItem item) {
        if (item == null) {
            Log.w(TAG, "media item is null");
            return null;
        }

        String path = item.getFilePath();
        if (path == null) {
            Log.w(TAG, "fail to get file path : " + item.getPath());
            return null;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // First pass reads only the dimensions, which the sample size below needs.
        options.inJustDecodeBounds = true;
        DecodeUtils.decodeFile(path, options);

        options.inJustDecodeBounds = false;
        // Mutable output is needed because SaveTask draws straight onto this bitmap; saveSignature
        // rejects immutable results.
        options.inMutable = true;
        options.inSampleSize = getTargetSampleSize(options.outWidth, options.outHeight);

        int rotation = item.getRotation();

        Bitmap result = DecodeUtils.requestDecode(jc, path, options);
        if (result == null) {
            Log.w(TAG, "fail to decode bitmap : " + item.getPath());
            return null;
        }

        // Rotated to the item's rotation, so the stamp lands at the displayed bottom-right corner.
        result = BitmapUtils.rotateBitmap(result, rotation, true);
        return result;
    }

    private class LoadBitmapDataTask implements ThreadPool.Job<Bitmap>, FutureListener<Bitmap> {
        @Override
        public Bitmap run(ThreadPool.JobContext jc) {
            ArrayList<Uri> uriList = getIntent().getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            Bitmap result = null;
            long startTime = SystemClock.uptimeMillis();

            // Tries the shared Uris in order; the first one that yields a bitmap is used, and
            // failures are logged and skipped.
            for (Uri uri : uriList) {
                try {
                    MediaItem item = getMediaItem(uri);
                    if (item == null) {
                        continue;
                    }

                    result = (Bitmap)item.requestImage(3).run(jc);
                    if (result == null) {
                        Log.w(TAG, "fail to load bitmap : " + item.getPath());
                        continue;
                    }

                    result = BitmapUtils.rotateBitmap(result, item.getRotation(), true);
                    break;
                } catch (Throwable t) {
                    Log.w(TAG, "fail to load bitmap : ", t);
                }
            }

            long elapsed = SystemClock.uptimeMillis() - startTime;
            Log.d(TAG, "load bitmap elapsed : " + elapsed + " msec");
            return result;
        }

        @Override
        public void onFutureDone(Future<Bitmap> future) {
            final Bitmap bitmap = future.get();
            // A cancelled load still frees any bitmap it produced and never touches the views.
            if (future.isCancelled()) {
                if (bitmap != null) {
                    bitmap.recycle();
                }
                Log.w(TAG, "decoder is canceled");
                return;
            }

            // Views and mPreviewBitamp are updated on the main thread.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mPreviewImage.setImageBitmap(bitmap);
                    mPreviewBitamp = bitmap;
                    traceSystemStatus("after load preview");
                    updatePreviewImagePosition();
                }
            });
        }
    }

    /**
     * Also acts as its own JobContext, so decode and saveLocalImage see the dialog's cancel state
     * through isCancelled.
     */
    private class SaveTask extends FileManagerBase implements ThreadPool.JobContext {
        WorkerWithDialog mDialog;

        public SaveTask(FileOperationCompleteListener fileOperationCompleteListener) {
            super(SignatureActivity.this, new UiStateAdapter(null),
                    new DataStateAdapter(LOCK), fileOperationCompleteListener);
        }

        @Override
        protected boolean execute(final Uri[] contentUri
                         , final String[] filePath, String folderPath, final boolean deleteAfterFinish) {
            // The whole batch runs as one job inside WorkerWithDialog, with numOfJob used for its
            // progress.
            pauseBackgroundJob();
            int count = contentUri.length;
            WorkerWithDialog.JobInformation info = createJobInformation();
            info.numOfJob = count;
            mDialog = new WorkerWithDialog(
                    mActivity, info, mUiAdapter, mId);
            mDialog.addDoneListener(mJobDoneListener);
            mDialog.setToastVisiblity(true);

            Runnable[] job = { new Runnable() {
                @Override
                public void run() {
                    // Access is blocked while saving and set back to NONE at the end of the job.
                    setBlockAccess(CommonDefine.BlockAccessType.SIGNATURE);
                    storeState();
                    Renderer render = createRenderer();
                    // The result Intent is only set on the activity when not cancelled and at
                    // least one image was saved.
                    Intent result = saveSignature(mDialog, contentUri, render);
                    render.recycle();
                    if (!isCancelled() && (result != null) && (result.getData() != null)) {
                        SignatureActivity.this.setResult(RESULT_OK, result);
                    }
                    // Dismissing the dialog and finishing happen on the main thread, whatever the
                    // outcome.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mDialog.dismissDialog();
                            SignatureActivity.this.finish();
                        }
                    });
                    setBlockAccess(CommonDefine.BlockAccessType.NONE);
                }
            } };

            mDialog.execute(job);
            return true;
        }

        private WorkerWithDialog.JobInformation createJobInformation() {
            WorkerWithDialog.JobInformation info = new WorkerWithDialog.JobInformation();
            info.title = resource.getString(R.string.adding);
            // jobDoneMessage comes from the base class; without it the default added message is
            // used for both single and multiple items.
            if (jobDoneMessage == null) {
                String defaultMessage = resource.getString(R.string.sp_gallery_signature_added_NORMAL);
                info.singleDoneMessage = defaultMessage;
                info.multiDoneMessage = defaultMessage;
            } else {
                info.singleDoneMessage = jobDoneMessage;
                info.multiDoneMessage = jobDoneMessage;
            }
            return info;
        }

        @Override
        protected boolean rollBackSilently(String[] filePath, String[] date) {
            return false;
        }

        private Renderer createRenderer() {
            TextPaint paint = new TextPaint(mPreviewText.getPaint());
            paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            String signature = mPreviewText.getText().toString();

            // The TextPaint is a copy of the preview paint, and this renderer resizes it for each
            // canvas; the Paint passed in is only used to blit the stamp.
            return new Renderer() {
                @Override
                boolean drawSignature(Canvas canvas, Paint p) {
                    int canvasWidth = canvas.getWidth();
                    int canvasHeight = canvas.getHeight();
                    setTargetPaint(canvasWidth, canvasHeight, paint);

                    // Small images produce tiny fonts, e.g. a 300x200 image gives 10 px, and are
                    // skipped.
                    if (paint.getTextSize() < MIN_FONT_SIZE_LIMIT_IN_PIXEL) {
                        Log.w(TAG, "fail to draw signature : too small font = " + paint.getTextSize());
                        return false;
                    }

                    // Fails when the text would need ellipsizing at canvas width instead of being
                    // cut.
                    if (!isValidSize(signature, paint, canvasWidth)) {
                        Log.w(TAG, "fail to draw signature : signature can be ellipsized");
                        return false;
                    }

                    Bitmap sign = null;
                    try {
                        StaticLayout layout = createStaticLayout(signature, paint, canvas.getWidth());
                        // The layout is as wide as the canvas with right-aligned text; the extra
                        // 20% height stays blank at the bottom of the stamp bitmap.
                        int heightMargin = (int) (layout.getHeight() * FONT_HEIGHT_MARGIN_RATIO);
                        sign = Bitmap.createBitmap(layout.getWidth(),
                                layout.getHeight() + heightMargin, Bitmap.Config.ARGB_8888);
                        Canvas c = new Canvas(sign);
                        layout.draw(c);
                        layout.draw(c);
                        int padding = getTargetPaddingSize(canvasWidth, canvasHeight);
                        // tx works out to -padding, so the right-aligned text ends padding pixels
                        // from the right edge.
                        int tx = canvasWidth - sign.getWidth() - padding;
                        // Adding heightMargin cancels the blank bottom of the stamp, so the text's
                        // layout bottom sits padding pixels above the image's bottom edge.
                        int ty = canvasHeight - sign.getHeight() - padding + heightMargin;
                        canvas.drawBitmap(sign, tx, ty, p);
                    } catch (Throwable e) {
                        Log.w(TAG, "fail to draw signature : ", e);
                        return false;
                    } finally {
                        // The stamp bitmap is temporary and freed whether drawing succeeded or
                        // not.
                        if (sign != null) {
                            sign.recycle();
                        }
                    }

                    return true;
                }
            };
        }

        private StaticLayout createStaticLayout(String signature, TextPaint paint, int width) {
            return StaticLayout.Builder.obtain(signature, 0, signature.length(), paint, width)
                    .setAlignment(Layout.Alignment.ALIGN_OPPOSITE)
                    .setTextDirection(TextDirectionHeuristics.LTR) // "No" to RTL
                    .build();
        }

        private Intent saveSignature(WorkerWithDialog dialog, Uri[] uriList, Renderer renderer) {
            int total = uriList.length;
            int count = 0;
            int succeedCount = 0;
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            Intent result = new Intent();

            // Each Uri is counted before processing, so count includes skipped and failed items.
            for (Uri uri : uriList) {
                if (isCancelled()) {
                    Log.d(TAG, "save signature : cancelled");
                    // Cancelled before this item: returns null, so no result is set on the
                    // activity.
                    notifyResult(count != 0, 6, count);
                    result = null;
                    return result;
                }

                count++;
                long startTime = SystemClock.uptimeMillis();
                try {
                    MediaItem item = getMediaItem(uri);
                    if ((item == null) || isCancelled()) {
                        continue;
                    }

                    // Stops the whole batch on the first image without enough free space, turns
                    // off the done toast and shows the storage-full toast instead.
                    if (!hasAvailableSpace(item.getFilePath())) {
                        setToastVisiblity(false);
                        dialog.setToastVisiblity(false);
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                StorageStateManager.showMemFullToast(mActivity, item.getFilePath());
                            }
                        });
                        notifyResult(succeedCount != 0, 3, count);
                        return null;
                    }

                    Uri newUri = saveSignature(item, renderer, paint);
                    if (newUri != null) {
                        succeedCount++;
                        // Only the last successful Uri is kept in the result Intent.
                        result.setData(newUri);

                        long elapsed = SystemClock.uptimeMillis() - startTime;
                        Log.d(TAG, "save signature elapsed(" + count + ") : " + elapsed + " msec");
                    }
                } catch (Throwable e) {
                    Log.w(TAG, "fail to save signature(" + count + ") : ", e);
                }

                // Progress moves for every processed item, failed ones included.
                if (!isCancelled()) {
                    dialog.updateProgress(count);
                }
            }

            if (isCancelled()) {
                notifyResult(count != 0, 6, count);
                result = null;
            } else {
                Log.i(TAG, "saveSignature : " + succeedCount + "/" + total + ", count = " + count);
                try {
                    // A fixed one-second pause before the final message and notifyResult; any
                    // interruption is ignored.
                    Thread.sleep(1000);
                } catch (Throwable e) {
                    // do nothing
                }
                // Sets the done message from the success count before the result is reported.
                setJobInformation(dialog, succeedCount, count);
                notifyResult(succeedCount > 0, 0, count - 1);
            }

            return result;
        }

        private void setJobInformation(WorkerWithDialog dialog, int successCount, int count) {
            WorkerWithDialog.JobInformation ji = dialog.getJobInformation();
            if (ji != null) {
                String message = null;
                // Message choice: one item failed gives the single fail text; several all failed
                // gives all-fail; several with exactly one failed, e.g. 5 with 4 saved, gives
                // single-fail; other partial results, e.g. 5 with 2 saved, give some-fail; full
                // success keeps the default message.
                if ((count <= 1) && (successCount <= 0)) {
                    message = SignatureActivity.this.getString(R.string.sp_add_signature_fail_NORMAL);
                } else if ((count > 1) && (successCount <= 0)){
                    message = SignatureActivity.this.getString(R.string.sp_add_signature_all_fail_NORMAL);
                } else if ((count > 1) && ((count - successCount) == 1)){
                    message = SignatureActivity.this.getString(R.string.sp_add_signature_single_fail_NORMAL);
                } else if (count > successCount) {
                    message = SignatureActivity.this.getString(R.string.sp_add_signature_some_fail_NORMAL);
                }

                if (message != null) {
                    ji.singleDoneMessage = message;
                    ji.multiDoneMessage = message;
                }
            }
        }

        private Uri saveSignature(MediaItem item, Renderer renderer, Paint paint) {
            traceSystemStatus("before save signature");
            Uri result = null;
            Bitmap bitmap = null;
            try {
                traceSystemStatus("decode bitmap");
                bitmap = decode(this, item);
                // A null or immutable bitmap cannot be drawn on, so this item fails.
                if ((bitmap == null) || !bitmap.isMutable()) {
                    Log.w(TAG, "invalid bitmap");
                    result = null;
                    return result;
                } else if (isCancelled()) {
                    result = null;
                    return result;
                }

                Canvas canvas = new Canvas(bitmap);
                Log.d(TAG, "output bitmap size : w = " + bitmap.getWidth() + ", h = " + bitmap.getHeight());

                // The renderer may refuse (font too small, text too long); then nothing is saved
                // for this item.
                if (!renderer.drawSignature(canvas, paint)) {
                    result = null;
                    return result;
                }

                if (isCancelled()) {
                    result = null;
                    return result;
                }

                // Writes the stamped bitmap as a new image; the source's extended data is then
                // copied to it when the new item can be looked up.
                result = DataUtils.saveLocalImage(SignatureActivity.this, this, item, bitmap, FILENAME_SUFFIX);
                MediaItem newItem = getMediaItem(result);
                if (newItem != null) {
                    copyExtentedData(SignatureActivity.this, this, item, newItem);
                }
            } catch (Throwable e) {
                Log.w(TAG, "fail to save signature : ", e);
            } finally {
                // The decoded bitmap is always recycled and storage synced, whatever the outcome.
                if (bitmap != null) {
                    bitmap.recycle();
                }
                FileOperationUtil.forceSyncStorage(true);
            }

            traceSystemStatus("after save signature");
            return result;
        }

        private Uri copyExtentedData(Context context, ThreadPool.JobContext jc, MediaItem srcItem, MediaItem destItem) {
            Uri result = null;
            try {
                int cameraMode = srcItem.getCameraMode();
                // For the two camera modes listed here, the scene capture type tag and the
                // camera_mode column are not copied.
                boolean skipCameraMode = (cameraMode == 0) || (cameraMode == 100);

                ExifInterface srcExif = new ExifInterface(srcItem.getFilePath());
                ExifInterface destExif = new ExifInterface(destItem.getFilePath());
                // Copies only the extended tags the source actually has, then writes them in one
                // saveAttributes call.
                for (String key : ExifInfo.EXIF_EXTENDED_TAGS) {
                    String value = srcExif.getAttribute(key);
                    if ((value != null) && (!skipCameraMode || !ExifInterface.TAG_SCENE_CAPTURE_TYPE.equals(key))) {
                        destExif.setAttribute(key, value);
                    }
                }
                destExif.saveAttributes();

                ContentValues values = new ContentValues();
                if (!skipCameraMode) {
                    values.put("camera_mode", cameraMode);
                }
                // The content values are only updated when camera_mode was added.
                if (values.size() > 0) {
                    destItem.updateContentValues(values);
                }

                result = destItem.getContentUri();
            } catch (Exception e) {
                Log.w(TAG, "fail to copy extented data : ", e);
                // Failure to copy is logged and the storage-full state is checked; the stamped
                // image itself stays saved.
                StorageStateManager.checkMemFullState(context, true);
            }

            return result;
        }

        private boolean isValidSize(String signature, TextPaint paint, int limit) {
            // Letters on both sides make the check include the padding spaces; if ellipsize
            // returns the same string, the whole text fits within limit.
            String text = "A" + signature + "A";
            CharSequence result = TextUtils.ellipsize(text, paint, limit, TextUtils.TruncateAt.END).toString();
            return text.equals(result);
        }

        private boolean hasAvailableSpace(String filePath) {
            boolean result = true;
            // A missing path does not block saving; the method returns true.
            if ((filePath == null) || (filePath.isEmpty())) {
                Log.w(TAG, "hasAvailableSpace : invalid filePath = " + filePath);
            } else {
                long fileSize = new File(filePath).length();
                // Needs twice the source size but at least 5 MiB, e.g. a 3 MB file needs 6 MB
                // while a 1 MB file needs 5 MiB.
                long available = Math.max(MIN_SPACE_IN_MB, fileSize * 2);
                result = StorageStateManager.hasAvailableSpaceForSize(SignatureActivity.this, filePath, available);
                if (!result) {
                    Log.w(TAG, "Not enough space : " + fileSize);
                }
            }

            return result;
        }

        @Override
        public boolean isCancelled() {
            // Before execute creates mDialog this reports not cancelled; afterwards a dialog
            // cancel or an interrupt both count.
            return (mDialog != null) && (mDialog.isCancelled() || mDialog.isInterrupted());
        }

        @Override
        public void setCancelListener(ThreadPool.CancelListener listener) {
            // do nothing
        }

        @Override
        public boolean setMode(int mode) {
            return false;
        }

        private void setBlockAccess(CommonDefine.BlockAccessType blockAccessType) {
            ((GalleryApp) SignatureActivity.this.getApplication()).setBlockAccess(blockAccessType);
        }
    }

    private abstract class Renderer {
        /**
         * Returns false when nothing was drawn, which makes saveSignature skip saving that image.
         */
        abstract boolean drawSignature(Canvas canvas, Paint paint);
        /**
         * Called by the save job after the batch; this base version frees nothing.
         */
        void recycle() {
            // do nothing
        }
    }

    private void showToast(String msg) {
        // Drops a toast still waiting in the queue, so only the latest message is shown.
        mHandler.removeMessages(MSG_SHOW_TOAST);
        Message message = mHandler.obtainMessage();
        message.what = MSG_SHOW_TOAST;
        message.obj = msg;
        mHandler.sendMessage(message);
    }

    private void hideIme(EditText editText) {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // Errors while hiding the keyboard are only logged, so a click always goes on.
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        } catch (Throwable e) {
            Log.w(TAG, "fail to hide ime : ", e);
        }
    }

    private void traceSystemStatus(String label) {
    }
}
