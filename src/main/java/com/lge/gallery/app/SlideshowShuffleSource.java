package com.lge.gallery.app;

import com.lge.gallery.data.ContentListener;
import com.lge.gallery.data.MediaItem;
import com.lge.gallery.data.MediaObject;
import com.lge.gallery.data.MediaSet;
import com.lge.gallery.data.Path;

import java.util.ArrayList;
import java.util.Random;

/**
 * The items of a media set in a random order: each round shows every item once, and a repeating
 * source shuffles again for the next round. The start item asked for is ignored.
 */
public class SlideshowShuffleSource implements SlideshowDataAdapter.SlideshowSource {
    private final MediaSet mMediaSet;
    private final boolean mRepeat;
    private final Random mRandom = new Random();

    // mOrder[i] is the set position shown at step i of the current round.
    private int[] mOrder = new int[0];
    private int mRound = 0;
    private long mSourceVersion = MediaObject.INVALID_DATA_VERSION;

    public SlideshowShuffleSource(MediaSet mediaSet, boolean repeat) {
        mMediaSet = mediaSet;
        mRepeat = repeat;
    }

    @Override
    public void addContentListener(ContentListener listener) {
        if (mMediaSet != null) {
            mMediaSet.addContentListener(listener);
        }
    }

    @Override
    public void removeContentListener(ContentListener listener) {
        if (mMediaSet != null) {
            mMediaSet.removeContentListener(listener);
        }
    }

    @Override
    public long reload() {
        if (mMediaSet == null) {
            return MediaObject.INVALID_DATA_VERSION;
        }
        long version = mMediaSet.reload();
        if (version != mSourceVersion) {
            mSourceVersion = version;
            int count = mMediaSet.getMediaItemCount();
            if (count != mOrder.length) {
                mOrder = new int[count];
                for (int i = 0; i < count; i++) {
                    mOrder[i] = i;
                }
                shuffle();
            }
        }
        return version;
    }

    @Override
    public MediaItem getMediaItem(int index) {
        int count = mOrder.length;
        if (count == 0 || (!mRepeat && index >= count)) {
            return null;
        }
        int round = index / count;
        if (round != mRound) {
            int last = mOrder[count - 1];
            mRound = round;
            shuffle();
            // The new round does not open with the item that closed the last one.
            if (count > 1 && mOrder[0] == last) {
                swap(0, 1 + mRandom.nextInt(count - 1));
            }
        }
        ArrayList<MediaItem> items = mMediaSet.getMediaItem(mOrder[index % count], 1);
        return items.isEmpty() ? null : items.get(0);
    }

    @Override
    public int findItemIndex(Path path, int hint) {
        return hint;
    }

    private void shuffle() {
        for (int i = mOrder.length - 1; i > 0; i--) {
            swap(i, mRandom.nextInt(i + 1));
        }
    }

    private void swap(int i, int j) {
        int temp = mOrder[i];
        mOrder[i] = mOrder[j];
        mOrder[j] = temp;
    }
}
