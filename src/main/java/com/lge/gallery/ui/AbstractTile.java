/*
 * Tracks where one tile is in its decode, upload and recycle lifecycle, held as a single volatile
 * int so a state written on one thread is seen by readers on others. Each setter replaces the
 * whole state instead of adding a flag, and each query tests for exact equality. A tile is
 * therefore in exactly one state at a time, even though the constants are distinct bits.
 */
package com.lge.gallery.ui;

public abstract class AbstractTile extends UploadedTexture {
    /**
     * The values are distinct bits but are only ever stored whole, never combined with each other.
     */
    private static final int STATE_ACTIVATED = 0x01;
    private static final int STATE_IN_QUEUE = 0x02;
    private static final int STATE_DECODING = 0x04;
    private static final int STATE_DECODED = 0x08;
    private static final int STATE_DECODE_FAIL = 0x10;
    private static final int STATE_RECYCLING = 0x20;
    private static final int STATE_RECYCLED = 0x40;
    private static final int STATE_UPLOADED = 0x80;

    /**
     * New tiles start activated. A query and a later setter are two separate accesses, not one
     * atomic step.
     */
    private volatile int mTileState = STATE_ACTIVATED;

    public int getTileState() {
      return mTileState;
    }

    public void setStateActivated() {
      mTileState = STATE_ACTIVATED;
    }

    public boolean isActivated() {
      return mTileState == STATE_ACTIVATED;
    }

    public void setStateInQueue() {
      mTileState = STATE_IN_QUEUE;
    }

    public boolean isInQueue() {
      return mTileState == STATE_IN_QUEUE;
    }

    public void setStateOnDecoding() {
      mTileState = STATE_DECODING;
    }

    public boolean onDecoding() {
      return mTileState == STATE_DECODING;
    }

    public void setStateDecoded() {
      mTileState = STATE_DECODED;
    }

    public boolean isDecoded() {
      return mTileState == STATE_DECODED;
    }

    public void setStateDecodeFailed() {
      mTileState = STATE_DECODE_FAIL;
    }

    public boolean isFailToDecod() {
      return mTileState == STATE_DECODE_FAIL;
    }

    public void setStateRecycling() {
      mTileState = STATE_RECYCLING;
    }

    public boolean isRecycling() {
      return mTileState == STATE_RECYCLING;
    }

    public void setStateRecycled() {
      mTileState = STATE_RECYCLED;
    }

    public boolean isRecycled() {
      return mTileState == STATE_RECYCLED;
    }

    public void setStateUploaded() {
        mTileState = STATE_UPLOADED;
    }

    public boolean isUploaed() {
        return mTileState == STATE_UPLOADED;
    }
}
