/*
 * Plays a media item silently into an external OES texture so a subclass can draw it as a moving
 * thumbnail. acquireSurfaceTexture starts a new thread that builds a SurfaceTexture on mExtTexture
 * and a MediaPlayer rendering into it, then prepares asynchronously. The player callbacks move
 * state to PREPARE, AVAILABLE and DONE. Subclasses call startVideo and draw frames with drawVideo.
 * Failures during setup, start or drawing stop playback, release the player, surface texture and
 * external texture, and return state to INIT.
 */
package com.lge.gallery.ui;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.Surface;

import com.lge.gallery.data.MediaItem;

import java.io.IOException;

public abstract class LiveSlotEntry implements SurfaceTexture.OnFrameAvailableListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {

    private static final String TAG = "LiveSlotEntry";

    /**
     * This class itself assigns only INIT, PREPARE, AVAILABLE and DONE.
     */
    public enum LiveThumbState {
        INIT, PLAY_PERMITTED, PREPARE, BINDING, BINDED, LOADING, AVAILABLE, DONE
    }

    public MediaItem item;
    public BitmapTexture bitmapTexture;
    public ExternalOesTexture mExtTexture;
    public int index = 0;
    public boolean isBurstshot;
    public long startTimestamp;
    public long runTimestamp;
    public int rotation;
    public LiveThumbState state = LiveThumbState.INIT;

    protected SurfaceTexture mSurfaceTexture;
    protected MediaPlayer mMediaPlayer;

    @Override
    public void onPrepared(MediaPlayer mp) {
        state = LiveThumbState.PREPARE;
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        state = LiveThumbState.AVAILABLE;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Looping is off, so playback ends once and its resources are freed right away.
        state = LiveThumbState.DONE;
        releaseVideo();
    }

    public void acquireSurfaceTexture(final GLCanvas canvas, final int width, final int height) {

        // Each call starts its own thread and keeps no handle to it.
        Thread thread = new Thread() {
            @Override
            public void run() {
                acquireSurfaceTextureInternal(canvas, width, height);
            }
        };

        thread.start();
    }

    private void acquireSurfaceTextureInternal(GLCanvas canvas, int width, int height) {
        Exception exception = null;
        // Created outside the try, so a failure here is not caught by the handlers below.
        mSurfaceTexture = new SurfaceTexture(mExtTexture.getId());
        mSurfaceTexture.setDefaultBufferSize(width, height);
        mSurfaceTexture.setOnFrameAvailableListener(this);

        mMediaPlayer = new MediaPlayer();

        try {
            Surface surface = new Surface(mSurfaceTexture);
            mMediaPlayer.setSurface(surface);
            mMediaPlayer.setDataSource(item.getFilePath());
            mMediaPlayer.setLooping(false);
            mMediaPlayer.setOnPreparedListener(this);
            mMediaPlayer.setOnCompletionListener(this);
            mMediaPlayer.setOnErrorListener(this);
            mMediaPlayer.setVolume(0f, 0f);
            // Preparation finishes later through onPrepared; only failures thrown by the calls
            // themselves reach the cleanup below.
            mMediaPlayer.prepareAsync();
        } catch (IllegalArgumentException e) {
            exception = e;
        } catch (SecurityException e) {
            exception = e;
        } catch (IllegalStateException e) {
            exception = e;
        } catch (IOException e) {
            exception = e;
        }

        if (exception != null) {
            Log.w(TAG, "fail to acquire SurfaceTexture : " + exception.toString());
            stopVideo();
            releaseVideo();
            state = LiveThumbState.INIT;
        }
    }

    public void startVideo() {
        // Does nothing without a player. An IllegalStateException, such as one from a player not
        // yet prepared, releases everything and resets the slot to INIT.
        try {
            if (mMediaPlayer != null) {
                mMediaPlayer.start();
            }
        } catch (IllegalStateException ioException) {
            releaseVideo();
            state = LiveThumbState.INIT;
        }
    }

    public void stopVideo() {
        try {
            if (mMediaPlayer != null 
                    && mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
        } catch (IllegalStateException ioException) {}
    }

    private void updateSurfaceTexture(float[] transformMatrix) {
        // Latches the newest frame into the texture; it has to run on the thread that owns the GL
        // context.
        mSurfaceTexture.updateTexImage();
        mSurfaceTexture.getTransformMatrix(transformMatrix);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.w(TAG, "[" + mExtTexture.getId() + "] onError(" + what + "," + extra);
        // Returning false makes MediaPlayer then call onCompletion, which releases the video.
        return false;
    }

    public void releaseVideo() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
        }

        if (mSurfaceTexture != null) {
            mSurfaceTexture.release();
        }

        if (mExtTexture != null) {
            mExtTexture.recycle();
        }
    }

    protected void drawVideo(GLCanvas canvas, int width, int height) {
        try {
            int x = 0;
            int y = 0;
            canvas.fillRect(x, y, width, height, 0xFF000000);

            synchronized (this) {
                float[] mMatrix = new float[16];
                updateSurfaceTexture(mMatrix);

                float unit1 = 1.0f;
                float unit2 = 1.0f;
                final int videoWidth = mMediaPlayer.getVideoWidth();
                final int videoHeight = mMediaPlayer.getVideoHeight();

                // Keeps the aspect ratio by shrinking the shorter side: 1920x1080 gives unit1 1
                // and unit2 0.5625.
                if (videoWidth > videoHeight) {
                    unit2 = (float) videoHeight / videoWidth;
                } else {
                    unit1 = (float) videoWidth / videoHeight;
                }

                canvas.save(4);

                final float currentWidth = width;
                final float currentHeight = height;

                int centerX = x + (int) (currentWidth / 2);
                int centerY = y + (int) (currentHeight / 2);

                // scale around the center and flip vertically
                canvas.translate(centerX, centerY);
                // The negative Y scale flips the frame vertically about the centre.
                canvas.scale(unit1, (-1f * unit2), 1.0f);
                canvas.translate(-centerX, -centerY);

                canvas.drawTexture(mExtTexture, mMatrix, mExtTexture.getTarget(), x, y, width, height);
                canvas.restore();
            }
        } catch (Throwable e) {
            stopVideo();
            releaseVideo();
            state = LiveThumbState.INIT;
        }
    }
}
