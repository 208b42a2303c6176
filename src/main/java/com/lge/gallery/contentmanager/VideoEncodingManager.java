/*
 * Renders a slideshow of the images in a media set onto a virtual display whose surface feeds an
 * H.264 MediaCodec encoder. It writes the encoded frames, plus an optional looped music track,
 * into an MPEG-4 file under the Gallery/Memories folder. The constructor reads the Intent extras,
 * and execute starts an AsyncTask that shows a progress dialog and then runs encodeVirtualDisplay
 * on a background thread. That method posts a Presentation to the main thread and drains the
 * encoder until mInputDone is set. The Presentation and the drain loop share mInputDone,
 * mStartPresent, mPresentCount and mOnePresentationSize across threads: the UI side sets them and
 * the encoder side reads them. On success the temporary file is renamed to .mp4 and scanned; on
 * cancel or failure it is deleted.
 */
package com.lge.gallery.contentmanager;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Presentation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.gallery3d.app.FilterUtils;
import com.android.gallery3d.app.SlideshowPage;
import com.lge.gallery.LGConfig;
import com.lge.gallery.R;
import com.lge.gallery.app.SlideshowDataAdapter;
import com.lge.gallery.app.SlideshowSequentialSource;
import com.lge.gallery.appinterface.GalleryActivity;
import com.lge.gallery.data.MediaSet;
import com.lge.gallery.data.SlideshowModel;
import com.lge.gallery.data.SlideshowSlide;
import com.lge.gallery.sys.LanguageHelper;
import com.lge.gallery.ui.FadeSlidingSlideshowView;
import com.lge.gallery.ui.GLCanvas;
import com.lge.gallery.ui.GLRootView;
import com.lge.gallery.ui.GLView;
import com.lge.gallery.ui.ShoveSlideshowView;
import com.lge.gallery.ui.SlideshowViewBase;
import com.lge.gallery.ui.SynchronizedHandler;
import com.lge.gallery.ui.dialog.ThemeDialogHelper;
import com.lge.gallery.util.Future;
import com.lge.gallery.util.FutureListener;
import com.lge.gallery.util.NotEnoughSpaceException;
import com.lge.gallery.util.StorageStateManager;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Calendar;

public class VideoEncodingManager {
    private static final String TAG = "VideoEncodingManager";
    private static final boolean VERBOSE = false;
    private Context mContext;
    private String mFileName;
    private String mTitle;
    private String mDate;
    private SlideshowModel mModel;
    private int mBitRate;
    private int mFrameRate;
    private int mWidth;
    private int mHeight;
    private String mMusicSourcePath;
    private EncodingTask mTask;
    /**
     * Set by the presentation when slides run out or space is short, by cancel and by release; the
     * drain loop polls it to signal end of input, and cancel does nothing while it is true.
     */
    private boolean mInputDone;
    public static final int FRAME_RATE = 25; // 25fps
    public static final int IFRAME_INTERVAL = 1; // 1 second between I-frames
    public static final int BIT_RATE = 6000000; // 6Mbps
    public static final int WIDTH = 1280;
    public static final int HEIGHT = 720;
    public static final String KEY_BIT_RATE = "bit_rate";
    public static final String KEY_FRAME_RATE = "frame_rate";
    public static final String KEY_WIDTH = "width";
    public static final String KEY_HEIGHT = "height";
    public static final String KEY_DATE = "date";
    public static final String KEY_TITLE = "title";
    public static final String KEY_FILE_NAME = "file_name";
    /**
     * Evaluated once when the class loads, so it keeps whatever external storage directory existed
     * at that moment.
     */
    private static final String EXTERNAL_STORAGE_PATH = Environment.getExternalStorageDirectory()
            + File.separator + "Gallery" + File.separator;
    private static final String SAVE_FOLDER = "Memories";
    private static final int UI_TIMEOUT_MS = 2000;
    private static final int STATE_MUXER_STARTED = 1;
    private static final int STATE_MUXER_STOPPED = 2;
    /**
     * Becomes STATE_MUXER_STARTED only after muxer.start, and release frees the muxer only in that
     * state, which also keeps it from being freed twice.
     */
    private int mMuxerState;
    private static final String MIME_TYPE = "video/avc"; // H.264 Advanced Video
    private static final int INVALID_VALUE = -1;
    /**
     * 256 * 1024 = 262,144 bytes, the single reusable buffer for each audio sample read in
     * muxAudio.
     */
    private static final int MAX_SAMPLE_SIZE = 256 * 1024;
    private static final int DENSITY = 240;
    /**
     * Progress is count * 100 / (total + 1), so with 5 slides the third slide reports 3 * 100 / 6
     * = 50 and the final audio step reaches 6 * 100 / 6 = 100.
     */
    private static final int PERCENTAGE = 100;
    /**
     * 20 * 1024 * 1024 = 20,971,520 bytes; the long suffix keeps the product in long arithmetic.
     */
    public static final long MIN_NEEDED_MEMORY_SIZE = 20 *1024* 1024L; // min mem for creating slideshow is 20 MB
    /**
     * Only assigned when the selected-slideshow feature is on and the media set exists; otherwise
     * it stays 0 and execute starts nothing.
     */
    private int mTotalSlideCount;
    /**
     * One-based index of the slide currently on screen; onCreate resets it to 1 and
     * showPendingBitmap advances it.
     */
    private int mPresentCount;
    /**
     * Sum of encoded video bytes written while the first slide is shown; it serves as a per-slide
     * size estimate in the free-space checks.
     */
    private int mOnePresentationSize;
    /**
     * Delay in ms between slides; initializeViews overrides it to 2000 for the shove animation.
     */
    private long mSpeed;
    private GalleryActivity mActivity;
    private SlidePresentation mSlidePresentation;
    private VirtualDisplay mVirtualDisplay;
    private int mAnimationType = 0;
    private AlertDialog mProgressDialog;
    private Handler mUiHandler;

    public VideoEncodingManager(GalleryActivity activity, Intent data) {
        mActivity = activity;
        mContext = activity.getAndroidContext();
        // The parent folder is created first because File.mkdir creates only one directory level.
        makeDirectory(EXTERNAL_STORAGE_PATH);
        makeDirectory(EXTERNAL_STORAGE_PATH + SAVE_FOLDER);
        // Bound to the main looper so runOnUiThread can reach the UI thread from the encoding
        // thread.
        mUiHandler = new Handler(Looper.getMainLooper());
        initializeData(activity, data);
    }

    private static void makeDirectory(String path) {
        File file = new File(path);
        if (!file.exists()) {
            file.mkdir();
        }
    }

    private void initializeData(GalleryActivity activity, Intent data) {
        String setPath = data.getStringExtra("media-set-path");
        // Narrows the set path to images only, so videos in the set are not turned into slides.
        setPath = FilterUtils.newFilterPath(setPath, FilterUtils.FILTER_IMAGE_ONLY);
        MediaSet mediaSet = activity.getDataManager().getMediaSet(setPath);
        if (LGConfig.Feature.SELECTED_SLIDE_SHOW && mediaSet != null) {
            // The selected items passed in the extras are registered with the set before it is
            // counted, so the count reflects them.
            mediaSet.addSelectedList(data.getExtras());
            mTotalSlideCount = mediaSet.getMediaItemCount();
        }
        mSpeed = SlideshowPage.SLIDESHOW_DELAY_3SECS;
        mModel = new SlideshowDataAdapter(activity,
                new SlideshowSequentialSource(mediaSet, false), 0, null, 3, true);
        // Each encoder setting falls back to the class default when the extra is absent.
        mBitRate = data.getIntExtra(KEY_BIT_RATE, BIT_RATE);
        mFrameRate = data.getIntExtra(KEY_FRAME_RATE, FRAME_RATE);
        mWidth = data.getIntExtra(KEY_WIDTH, WIDTH);
        mHeight = data.getIntExtra(KEY_HEIGHT, HEIGHT);
        mMusicSourcePath = data.getStringExtra("source-path");
        mDate = data.getStringExtra(KEY_DATE);
        mTitle = data.getStringExtra(KEY_TITLE);
        // Without the extra the animation stays 0, which selects the fade-sliding view in
        // initializeViews.
        if (data.hasExtra("animation-type")) {
            mAnimationType = data.getIntExtra("animation-type", 0);
        }
        Log.d(TAG, "mBitRate= " + mBitRate);
        Log.d(TAG, "mFrameRate= " + mFrameRate);
        Log.d(TAG, "mWidth= " + mWidth);
        Log.d(TAG, "mHeight= " + mHeight);
        Log.d(TAG, "slide count=" + mTotalSlideCount);
        Log.d(TAG, "mAnimationType=" + mAnimationType);
    }

    public void execute() {
        // An empty or unresolved set starts no task, so no dialog appears and no file is created.
        if (mTotalSlideCount != 0) {
            mTask = new EncodingTask();
            mTask.execute(mModel);
        }
    }

    private void dismissDialog(Dialog dialog) {
        if (dialog != null)
            dialog.dismiss();
    }

    /**
     * Stops an active encode: it closes the progress dialog, sets mInputDone so the drain loop
     * signals end of stream, deletes the partial file and cancels the task. Passing true also
     * dismisses the presentation. Because it returns at once when mInputDone is already true,
     * repeated calls and calls after release are no-ops.
     */
    public void cancel(boolean flag) {
        if (!mInputDone) {
            Log.d(TAG, "cancel " + flag);
            dismissDialog(mProgressDialog);
            mProgressDialog = null;
            mInputDone = true;
            if (mFileName != null) {
                File file = new File(mFileName);
                if (file.exists())
                    file.delete();
                // Clearing the name makes onPostExecute skip the rename and scan.
                mFileName = null;
            }
            if (flag) {
                dismissDialog(mSlidePresentation);
                mSlidePresentation = null;
            }
            if (mTask != null) {
                // Interrupts the background thread; encodeVirtualDisplay's finally block then sees
                // isCancelled and shows the not-saved toast.
                mTask.cancel(true);
            }
            done(null);
        }
    }

    /**
     * Creates the MediaCodec encoder based on the configured Mediaformat
     */
    private MediaCodec prepareEncoder() throws IOException {
        MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, mWidth, mHeight);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, mBitRate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, mFrameRate);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, IFRAME_INTERVAL);
        MediaCodec codec = MediaCodec.createEncoderByType(MIME_TYPE);
        codec.setVideoScalingMode(MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        return codec;
    }

    private void encodeVirtualDisplay(SlideshowModel model) {
        MediaCodec encoder = null;
        OutputSurface surface = null;
        MediaMuxer muxer = null;
        try {
            encoder = prepareEncoder();
            // An input surface must be created after configure and before start, hence this order.
            Surface surface2 = encoder.createInputSurface();
            encoder.start();
            DisplayManager dm = (DisplayManager) mContext.getSystemService(Context.DISPLAY_SERVICE);
            // The virtual display draws straight into the encoder's input surface at the same
            // width and height, so anything shown on it becomes encoder input.
            mVirtualDisplay = dm.createVirtualDisplay("VideoEncodingManager", mWidth, mHeight,
                    DENSITY, surface2, 0);
            surface = new OutputSurface(mWidth, mHeight);
            // Reset before the presentation is posted, so a value left over from an earlier run
            // cannot end the drain loop at once.
            mInputDone = false;
            // Returns null when the file cannot be opened; the drain loop then checks for null and
            // writes nothing.
            muxer = createMuxer();
            // Blocks for up to UI_TIMEOUT_MS while the main thread creates and shows the
            // presentation on the virtual display.
            runOnUiThread(new SlideShowThread(mContext, mVirtualDisplay.getDisplay(), model));
            // Runs until the input is marked done, then muxes audio and reports final progress.
            doEncodeVirtual(encoder, muxer);
        } catch (Exception e) {
            // Picks the message by estimating the space still needed: first-slide bytes times
            // remaining slides.
            if (StorageStateManager.hasAvailableSpaceForSize(mContext,
                    StorageStateManager.isExternalPrimary(mContext), mOnePresentationSize
                            * (mTotalSlideCount - mPresentCount))) {
                doCatchException(mContext.getString(R.string.msg_fail));
            } else {
                doCatchException(mContext.getString(R.string.sp_internal_mem_full_NORMAL));
            }
            Log.w(TAG, "fail to encode video: " + e.getMessage());
        } finally {
            // Runs on success, failure and cancel alike, so the presentation, display, codec and
            // muxer are always torn down.
            dismissDialog(mSlidePresentation);
            mSlidePresentation = null;
            release(muxer, encoder, surface);
            if (mTask != null && mTask.isCancelled()) {
                runOnUiThread(new Thread() {
                    public void run() {
                        Toast.makeText(mContext, mContext.getString(R.string.sp_video_not_saved),
                                Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }

    /**
     * Removes the partial output and shows the message as a toast on the main thread. mFileName is
     * kept, but since the file no longer exists onPostExecute skips the rename.
     */
    private void doCatchException(String string) {
        if (mFileName != null) {
            File file = new File(mFileName);
            if (file.exists()) {
                file.delete();
            }
        }
        final String msg = string;
        runOnUiThread(new Thread() {
            public void run() {
                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Marks input done so a later cancel is a no-op. The virtual display is released before the
     * encoder is stopped, so nothing is drawn into the encoder surface after it stops.
     */
    private void release(MediaMuxer muxer, MediaCodec encoder, OutputSurface surface) {
        Log.d(TAG, "releasing codecs, surfaces, and virtual display");
        mInputDone = true;
        if (mVirtualDisplay != null) {
            mVirtualDisplay.release();
            mVirtualDisplay = null;
        }
        if (surface != null) {
            surface.release();
        }
        if (encoder != null) {
            encoder.stop();
            encoder.release();
        }
        // The muxer is released only after muxer.start has run in the drain loop; the state flip
        // prevents a second release.
        if (muxer != null && mMuxerState == STATE_MUXER_STARTED) {
            mMuxerState = STATE_MUXER_STOPPED;
            try {
                muxer.release();
            } catch (IllegalStateException e) {
                Log.e(TAG, "IllegalStateException stop muxer");
            }
        }
    }

    private MediaMuxer createMuxer() {
        MediaMuxer muxer = null;
        try {
            String path = EXTERNAL_STORAGE_PATH + SAVE_FOLDER;
            // The name is a yyyyMMdd_HHmmss timestamp followed by _Memories.tmp. It is assigned
            // before the muxer is built, so even a failed open leaves a name that the cleanup code
            // can delete.
            mFileName = path + File.separator
                    + DateFormat.format("yyyyMMdd_HHmmss",
                    Calendar.getInstance().getTimeInMillis()).toString()
                    + "_Memories" + ".tmp";
            muxer = new MediaMuxer(mFileName, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (IOException e) {
            Log.e(TAG,e.getMessage());
        }
        return muxer;
    }

    /**
     * Prepares the music track, if any selected by the user
     *
     * @param muxer The initialized muxer to which the audio track will be added.
     * @param mediaExtractor The extractor that will be initialized with the user selected
     *            audio source
     * @return The index of the audio track once it has been added to the muxer
     */
    private int prepareAudioTrack(MediaMuxer muxer, MediaExtractor mediaExtractor) {
        // Only track 0 of the source is used. The index stays -1 for a missing or empty path, a
        // missing file or any extractor or muxer error, and the caller must run this before
        // muxer.start, since tracks cannot be added afterwards.
        int audioTrackIndex=INVALID_VALUE;
        if (mMusicSourcePath != null && !mMusicSourcePath.isEmpty()) {
            try {
                File file = new File(mMusicSourcePath);
                if (!file.exists()) {
                    return audioTrackIndex;
                }
                mediaExtractor.setDataSource(mMusicSourcePath);
                MediaFormat audioFormat = mediaExtractor.getTrackFormat(0);
                mediaExtractor.selectTrack(0);
                audioTrackIndex = muxer.addTrack(audioFormat);
            } catch (Exception e) {
                Log.w(TAG, "Exception in prepareAudioTrack()," + e.getMessage());
            }
        }
        return audioTrackIndex;
    }

    /**
     * Actual video encoder loop. The input surface is fed with frames so the loop does
     * not have to fill in any input buffers. The loop will break once the input surface
     * indicates an end of stream (signalEndOfInputStream)
     *
     * @param encoder The initialized encoder
     * @param muxer The initialized muxer without any tracks (no audio track untill now)
     */
    private void doEncodeVirtual(MediaCodec encoder, MediaMuxer muxer) {
        boolean outputEOS = false;
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        boolean videoDone = false;
        boolean inputEOS = false;
        int videoTrackIndex = -1;
        int audioTrackIndex = -1;
        long realTime = 0, videoTime = 0;
        MediaExtractor audioExtractor = null;
        boolean isEncodeStart = false;
        while (!outputEOS) {
            // Once input is done, end of stream is signalled a single time and outputEOS ends the
            // outer loop after the inner loop below stops draining.
            if (!inputEOS && mInputDone) {
                Log.d(TAG, "signaling input EOS");
                encoder.signalEndOfInputStream();
                inputEOS = true;
                outputEOS = true;
            }
            boolean continueEncoding = !videoDone;
            while (continueEncoding) {
                // Reads the flags left by the previous dequeue, so an end-of-stream buffer already
                // seen stops the drain.
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    Log.d(TAG, "output EOS");
                    outputEOS = true;
                    continueEncoding = false;
                }
                if (!videoDone) {
                    // Waits at most 10,000 microseconds, which is 10 ms, for an encoded buffer.
                    int index = encoder.dequeueOutputBuffer(info, 10000);
                    if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                        // No output is ready yet, so control returns to the outer loop to re-check
                        // mInputDone.
                        continueEncoding = false;
                    } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED && null != muxer) {
                        MediaFormat format = encoder.getOutputFormat();
                        videoTrackIndex = muxer.addTrack(format);
                        audioExtractor = new MediaExtractor();
                        audioTrackIndex = prepareAudioTrack(muxer, audioExtractor);
                        muxer.start();
                        mMuxerState = STATE_MUXER_STARTED;
                    } else if (index >= 0) {
                        // Also checked here, so a done flag set while buffers keep coming still
                        // signals end of stream.
                        if (!inputEOS && mInputDone) {
                            Log.d(TAG, "signaling input EOS");
                            encoder.signalEndOfInputStream();
                            inputEOS = true;
                            outputEOS = true;
                        }
                        ByteBuffer encodedData = encoder.getOutputBuffer(index);
                        if (encodedData == null) {
                            Log.e(TAG, "encoderOutputBuffer " + (index) +
                                    " was null");
                            continue;
                        }
                        // Limits the buffer to the bytes the encoder reported for this frame.
                        encodedData.position(info.offset);
                        encodedData.limit(info.offset + info.size);
                        // Frames produced before the first slide is shown are drained but dropped,
                        // so the file starts on the first slide.
                        if (null != muxer && mSlidePresentation != null
                                && mSlidePresentation.mStartPresent) {
                            if (!isEncodeStart) {
                                realTime = 0;
                                isEncodeStart = true;
                                // Timestamps come from uptime: the first written frame gets 0, and
                                // a frame 1,500 ms later gets (1500) * 1000 = 1,500,000
                                // microseconds.
                                realTime = SystemClock.uptimeMillis() ;
                                info.presentationTimeUs = 0;
                            } else {
                                info.presentationTimeUs = (SystemClock.uptimeMillis() - realTime)*1000;
                            }
                            // The last written timestamp becomes the cut-off for the audio track.
                            videoTime = info.presentationTimeUs;
                            muxer.writeSampleData(videoTrackIndex, encodedData, info);
                            // Only bytes from the first slide feed the per-slide size estimate.
                            if (mPresentCount == 1) {
                                mOnePresentationSize += info.size;
                            }
                        }
                        if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                            videoDone = true;
                            continueEncoding = false;
                        }
                        encoder.releaseOutputBuffer(index, false);
                    }
                }
            }
        }
        // Audio muxing and the final progress step happen only when a music track was added. With
        // 5 slides, mPresentCount goes from 5 to 6 and the bar reaches 6 * 100 / 6 = 100.
        if (audioTrackIndex != -1) {
            muxAudio(audioTrackIndex, audioExtractor, muxer, videoTime);
            mPresentCount += 1;
            mTask.updateProgress(mPresentCount * PERCENTAGE / (mTotalSlideCount +1));
        }
    }

    /**
     * Copies audio samples up to videoTime. When the source ends, it seeks back to the start and
     * adds the last timestamp to totalAudioTimeUs, so the repeated audio continues the timeline.
     */
    private void muxAudio(int audioTrackIndex, MediaExtractor audioExtractor, MediaMuxer muxer, long videoTime) {
        // Loop to cater for a case where the single audio source does not
        // fill entire video (Audio is too small)
        if (null != muxer && audioExtractor != null) {
            Log.d(TAG, "muxAudio videoTime:" + videoTime);
            int offset = 100;
            int sampleSize = MAX_SAMPLE_SIZE;
            ByteBuffer mediaBuffer = ByteBuffer.allocate(sampleSize);
            boolean sawEOS = false;
            MediaCodec.BufferInfo audioInfo = new MediaCodec.BufferInfo();
            int totalAudioTimeUs = 0;
            do {
                // Samples are read into the buffer starting at byte 100, and the same offset tells
                // the muxer where the data starts.
                audioInfo.offset = offset;
                audioInfo.size = audioExtractor.readSampleData(mediaBuffer, offset);
                // A negative size means the source is exhausted. A zero videoTime, meaning no
                // video was written, or a previous sample past the video end stops the loop.
                if (audioInfo.size < 0 || videoTime == 0
                        || (audioInfo.presentationTimeUs > 0 && audioInfo.presentationTimeUs > videoTime)) {
                    if (audioInfo.size < 0) {
                        audioExtractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                        totalAudioTimeUs += audioInfo.presentationTimeUs;
                    } else {
                        sawEOS = true;
                        audioInfo.size = 0;
                    }
                } else {
                    long presentationTimeUs = audioExtractor.getSampleTime();
                    audioInfo.presentationTimeUs = totalAudioTimeUs + presentationTimeUs;
                    // A sample past the video end is not written; its timestamp, kept in
                    // audioInfo, ends the loop on the next pass through the check above.
                    if (audioInfo.presentationTimeUs >= videoTime) {
                        continue;
                    }
                    audioInfo.flags = audioExtractor.getSampleFlags();
                    muxer.writeSampleData(audioTrackIndex, mediaBuffer, audioInfo);
                    audioExtractor.advance();
                }
            } while (!sawEOS);
            audioExtractor.release();
        }
    }

    /**
     * Posts the runnable and then a notifier to the main looper, and waits up to 2000 ms. Messages
     * run in order, so the notifier fires only after the runnable. The posts happen while the lock
     * is held, so the notify cannot come before wait releases it.
     */
    private void runOnUiThread(Runnable runnable) {
        final Runnable ui_notification_runnable = new Runnable() {
            @Override
            public void run() {
                synchronized (this) {
                    this.notifyAll();
                }
            }
        };
        synchronized (ui_notification_runnable) {
            mUiHandler.post(runnable);
            // Posted after the runnable, so the wait ends once the runnable has run
            mUiHandler.post(ui_notification_runnable);
            try {
                ui_notification_runnable.wait(UI_TIMEOUT_MS);
            } catch (InterruptedException e) {
                Log.e(TAG,e.getMessage());
            }
        }
    }

    /**
     * Hook that runs with null after cancel and with the scanned Uri after a successful save; a
     * subclass can override it.
     */
    public void done(Uri videoUri) {
    }

    /**
     * onPreExecute shows the dialog on the main thread, doInBackground encodes, and
     * publishProgress carries percentages to the dialog. Per AsyncTask rules, onPostExecute is
     * skipped once the task is cancelled.
     */
    private class EncodingTask extends AsyncTask<SlideshowModel,Integer,Void> {
        private ProgressBar mProgress;
        private TextView mProgressText;
        private String progressFormat = "(%d%%)";

        @Override
        protected void onProgressUpdate(Integer... progress) {
            // After cancel the dialog is gone, so late progress updates are ignored.
            if (mProgressDialog == null)
                return;

            if (mProgress != null && mProgressText != null) {
                mProgressText.setText(getPercentText(progress[0]));
                mProgress.setProgress(progress[0]);
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            Log.d(TAG, "onPostExecute");
            dismissDialog(mProgressDialog);
            mProgressDialog = null;
            // The name is null after cancel, and the file is missing after a failure, so only a
            // finished encode is renamed and scanned.
            if (mFileName != null) {
                File filePath = new File(mFileName);
                if (filePath.exists()) {
                    StringBuilder tmpFile = new StringBuilder(mFileName);
                    // Everything from the first "tmp" to the end becomes "mp4", turning
                    // ..._Memories.tmp into ..._Memories.mp4.
                    int index = tmpFile.indexOf("tmp");
                    tmpFile.replace(index, tmpFile.length(), "mp4");
                    mFileName = tmpFile.toString();
                    File mp4File = new File(mFileName);
                    filePath.renameTo(mp4File);
                    // The scan callback may arrive off the main thread, so done and the toast are
                    // posted through runOnUiThread.
                    MediaScannerConnection.scanFile(mContext, new String[]{mFileName}, null,
                            new MediaScannerConnection.OnScanCompletedListener() {
                                public void onScanCompleted(String path, final Uri uri) {
                                    runOnUiThread(new Thread() {
                                        public void run() {
                                            done(uri);
                                            Toast.makeText(mContext,
                                                    mContext.getString(R.string.sp_saved_to_Normal,SAVE_FOLDER),
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            });
                }
            }
        }

        protected void onPreExecute() {
            showProgressDialog();
        }

        /**
         * The dialog cannot be dismissed with Back; its cancel button calls cancel(false) and
         * leaves the presentation for encodeVirtualDisplay's finally block to dismiss.
         */
        private void showProgressDialog() {
            DialogInterface.OnClickListener buttonNegativeClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    VideoEncodingManager.this.cancel(false);
                }
            };
            mProgressDialog = new AlertDialog.Builder(mContext).setCancelable(false)
                    .setNegativeButton(mContext.getString(R.string.cancel), buttonNegativeClickListener).create();
            final ScrollView sc = (ScrollView) ThemeDialogHelper.inflateFrame2(mContext);
            final LinearLayout layout = (LinearLayout) sc.findViewById(android.R.id.content);
            View progressView = ThemeDialogHelper.inflateProgressView(layout);
            TextView progressText1 = (TextView) progressView.findViewById(android.R.id.message);
            progressText1.setText(R.string.sp_saving_progress_title_SHORT);
            mProgressText = (TextView) progressView.findViewById(android.R.id.text1);
            mProgress = (ProgressBar) progressView.findViewById(android.R.id.progress);
            if (mProgress != null) {
                mProgressText.setText(getPercentText(0));
                mProgress.setMax(PERCENTAGE);
            }
            layout.addView(progressView);
            mProgressDialog.setView(sc);
            mProgressDialog.show();
        }

        /**
         * Called from the encoding thread and from the presentation handler; publishProgress
         * delivers the value to onProgressUpdate on the main thread.
         */
        public void updateProgress(int progress) {
            publishProgress(progress);
        }

        @Override
        protected Void doInBackground(SlideshowModel... params) {
            // Uses the field, which is the same model that execute passed in.
            encodeVirtualDisplay(mModel);
            return null;
        }

        /**
         * Formats a value such as 50 as "(50%)". When LanguageHelper reports direction 2, it
         * prepends the right-to-left mark.
         */
        private String getPercentText(int percent) {
            final StringBuilder percentText = new StringBuilder();
            if (LanguageHelper.getLanguageDirection() == 2) {
                percentText.append(VideoEncodingManager.RLM);
            }
            percentText.append(String.format(progressFormat, Integer.valueOf(percent)));
            return percentText.toString();
        }
    }

    /**
     * Unicode RIGHT-TO-LEFT MARK (U+200F).
     */
    private final static String RLM = "\u200F";

    /**
     * A plain Runnable posted to the main thread; it builds the presentation on the virtual
     * display and stores it where the drain loop can read mStartPresent.
     */
    private class SlideShowThread implements Runnable {
        SlideshowModel mModel;
        Display mDisplay;
        Context mContext;
        public SlideShowThread(Context context, Display display, SlideshowModel model) {
            mDisplay = display;
            mModel = model;
            mContext = context;
        }

        @Override
        public void run() {
            mSlidePresentation = new SlidePresentation(mContext, mDisplay, mModel);
            try {
                mSlidePresentation.show();
            } catch (WindowManager.InvalidDisplayException e) {
                // Only logged, so encoding carries on even though the presentation was not shown.
                Log.w(TAG, "WindowManager.InvalidDisplayException occured");
            }
        }
    }

    /**
     * Drives the slides on the virtual display through one handler cycle. A load runs the model's
     * future, whose callback posts a show; each show schedules the next load after mSpeed. After
     * the last slide come the end scene and a show with no slide, which marks input done.
     */
    private class SlidePresentation extends Presentation {
        private static final int MSG_LOAD_NEXT_BITMAP = 1;
        private static final int MSG_SHOW_PENDING_BITMAP = 2;
        private static final int MSG_SHOW_LAST = 3;
        private SlideshowViewBase mSlideshowView;
        private SlideshowSlide mPendingSlide;
        private GLRootView mSurfaceView;
        private SlideshowModel mSlideModel;
        private static final int DELAY_LAST_SCENE = 2000;
        /**
         * Written on the UI thread and read by the encoding thread; the drain loop writes frames
         * only after it becomes true.
         */
        private boolean mStartPresent;
        private SynchronizedHandler mSyncHandler;

        private final GLView mRootPane = new GLView() {
            @Override
            protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
                mSlideshowView.layout(0, 0, right - left, bottom - top);
            }

            @Override
            protected void renderBackground(GLCanvas view) {
                // Clears the frame buffer on each render.
                view.clearBuffer();
            }
        };

        public SlidePresentation(Context context, Display display, SlideshowModel model) {
            super(context, display);
            mSlideModel = model;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            // Views are built before the handler because the handler is bound to mSurfaceView.
            initializeViews();
            setContentView(mSurfaceView);
            mSyncHandler = new SynchronizedHandler(mSurfaceView) {
                @Override
                public void handleMessage(Message message) {
                    switch (message.what) {
                        case MSG_LOAD_NEXT_BITMAP:
                            try {
                                loadNextBitmap();
                            } catch (NotEnoughSpaceException e) {
                                // Running out of space mid-show stops input and the recording,
                                // dismisses the presentation, deletes the file and toasts the
                                // full-memory message.
                                mInputDone = true;
                                mStartPresent = false;
                                VideoEncodingManager.this.cancel(true);
                                doCatchException(mContext
                                        .getString(R.string.sp_internal_mem_full_NORMAL));
                            }
                            break;

                        case MSG_SHOW_PENDING_BITMAP:
                            if (!mStartPresent) {
                                // The first shown slide switches the encoder from dropping frames
                                // to writing them.
                                mStartPresent = true;
                            }
                            showPendingBitmap();
                            break;

                        case MSG_SHOW_LAST:
                            // Draws the closing scene with title and date. Nulling mPendingSlide
                            // makes the delayed show find no slide, which ends the input.
                            mSlideshowView.last(mContext,mTitle, mDate);
                            mSyncHandler.sendEmptyMessageDelayed(MSG_SHOW_PENDING_BITMAP, DELAY_LAST_SCENE);
                            mPendingSlide = null;
                            break;

                        default:
                            throw new AssertionError();
                    }
                }
            };
            // Counting restarts at the first slide, and the model resumes before the first load
            // asks it for a slide.
            mPresentCount = 1;
            if (mSlideModel != null) {
                mSlideModel.resume();
            }
            try {
                loadNextBitmap();
            } catch (NotEnoughSpaceException e) {
                Log.w(TAG, "NotEnoughSpaceException at first loading");
            }
        }

        /**
         * Removes pending load and show messages and nulls the model, so a later loadNextBitmap
         * does nothing before the view is released.
         */
        @Override
        public void dismiss() {
            super.dismiss();
            mSurfaceView.onPause();
            mSyncHandler.removeMessages(MSG_LOAD_NEXT_BITMAP);
            mSyncHandler.removeMessages(MSG_SHOW_PENDING_BITMAP);
            SlideshowModel model = mSlideModel;
            mSlideModel = null;
            if (model != null) {
                model.pause();
            }
            mSlideshowView.release();
        }

        /**
         * Requires space for first-slide bytes times remaining slides; for example, 3,000,000
         * bytes with 10 slides at count 4 needs 18,000,000 bytes. The fetched slide is handed back
         * through a handler message, so it is shown on the handler thread.
         */
        private void loadNextBitmap() throws NotEnoughSpaceException {
            SlideshowModel model = mSlideModel;
            if (model != null) {
                if (!StorageStateManager.hasAvailableSpaceForSize(mContext,
                        StorageStateManager.isExternalPrimary(mContext), mOnePresentationSize
                                * (mTotalSlideCount - mPresentCount))) {
                    throw new NotEnoughSpaceException("");
                }
                model.nextSlide(new FutureListener<SlideshowSlide>() {
                    @Override
                    public void onFutureDone(Future<SlideshowSlide> future) {
                        mPendingSlide = future.get();
                        mSyncHandler.sendEmptyMessage(MSG_SHOW_PENDING_BITMAP);
                    }
                });
            }
        }

        private void showPendingBitmap() {
            SlideshowSlide slide = mPendingSlide;
            Log.d(TAG, "showPendingBitmap ");
            // Computed before the count advances; with 4 slides, showing slide 2 reports 2 * 100 /
            // 5 = 40.
            int percent = mPresentCount * PERCENTAGE / (mTotalSlideCount +1);
            // A missing or recycled slide ends the input, and the drain loop then closes the file.
            if (slide == null || slide.item == null || slide.bitmap == null
                    || slide.bitmap.isRecycled()) {
                Log.d(TAG, "slide is null");
                mInputDone = true;
                mStartPresent = false;
                mTask.updateProgress(percent);
                return;
            } else {
                mTask.updateProgress(percent);
                mSlideshowView.next(slide.bitmap, slide.item.getRotation());
                // After the last slide the count is not incremented, and the end scene is
                // scheduled instead of another load.
                if (mPresentCount == mTotalSlideCount) {
                    mSyncHandler.sendEmptyMessageDelayed(MSG_SHOW_LAST, DELAY_LAST_SCENE);
                } else {
                    mSyncHandler.sendEmptyMessageDelayed(MSG_LOAD_NEXT_BITMAP, mSpeed);
                    mPresentCount++;
                }
            }
        }

        private void initializeViews() {
            // A private presentation window type, which allows drawing on a virtual display owned
            // by this app.
            getWindow().setType(WindowManager.LayoutParams.TYPE_PRIVATE_PRESENTATION);
            mSurfaceView = new GLRootView(mContext);
            if (mAnimationType == 0) {
                mSlideshowView = new FadeSlidingSlideshowView();
            } else {
                mSlideshowView = new ShoveSlideshowView();
                // Changes the outer delay, so every later slide in this run advances every 2000
                // ms.
                mSpeed = 2000;
            }
            mSlideshowView.initLoadingAnimation(mActivity);
            mRootPane.addComponent(mSlideshowView);
            mSurfaceView.setContentPane(mRootPane);
        }
    }
}
