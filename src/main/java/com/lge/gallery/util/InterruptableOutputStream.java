/*
 * Wraps another stream and checks a volatile interrupt flag before each write and flush. Array
 * writes are cut into chunks of at most MAX_WRITE_BYTES, with a check before each chunk, so a long
 * write stops within one chunk once interrupt() is called. close() ignores the flag and always
 * reaches the wrapped stream.
 */
package com.lge.gallery.util;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;

/**
 * Passes writes to the wrapped stream in small chunks until interrupt() is called (from another
 * thread); the writes after it fail with InterruptedIOException.
 */
public class InterruptableOutputStream extends OutputStream {
    private static final int MAX_WRITE_BYTES = 4096;

    private final OutputStream mOutputStream;
    /**
     * Volatile so that a flag set on one thread is seen by the writing thread without locking.
     */
    private volatile boolean mIsInterrupted = false;

    public InterruptableOutputStream(OutputStream outputStream) {
        if (outputStream == null) {
            throw new NullPointerException();
        }
        mOutputStream = outputStream;
    }

    @Override
    public void write(int oneByte) throws IOException {
        if (mIsInterrupted) {
            throw new InterruptedIOException();
        }
        mOutputStream.write(oneByte);
    }

    @Override
    public void write(byte[] buffer, int offset, int count) throws IOException {
        // An offset of 100 and a count of 10000 are written as chunks of 4096, 4096 and 1808.
        int end = offset + count;
        while (offset < end) {
            if (mIsInterrupted) {
                throw new InterruptedIOException();
            }
            int bytesCount = Math.min(MAX_WRITE_BYTES, end - offset);
            mOutputStream.write(buffer, offset, bytesCount);
            offset += bytesCount;
        }
    }

    @Override
    public void close() throws IOException {
        // Not blocked by the interrupt, so the wrapped stream can still be closed.
        mOutputStream.close();
    }

    @Override
    public void flush() throws IOException {
        if (mIsInterrupted) {
            throw new InterruptedIOException();
        }
        mOutputStream.flush();
    }

    public void interrupt() {
        mIsInterrupted = true;
    }
}
