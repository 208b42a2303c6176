package com.lge.gallery.ui;

import java.util.ArrayDeque;

/**
 * First-in first-out queue of tiles waiting for a decoder or an upload. Not synchronized: callers
 * lock the queue object itself.
 */
public class TileQueue<T> {
    private final ArrayDeque<T> mQueue = new ArrayDeque<T>();

    /** Adds the tile unless it is already waiting. */
    public void push(T tile) {
        if (!mQueue.contains(tile)) {
            mQueue.addLast(tile);
        }
    }

    /** The oldest tile, or null when the queue is empty. */
    public T pop() {
        return mQueue.pollFirst();
    }

    public boolean remove(T tile) {
        return mQueue.remove(tile);
    }

    public boolean isEmpty() {
        return mQueue.isEmpty();
    }

    public void clean() {
        mQueue.clear();
    }
}
