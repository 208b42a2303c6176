/*
 * Adapts android.graphics.Movie to the GifPlay interface, forwarding size, duration, timing and
 * drawing directly to the wrapped movie.
 */
package com.lge.gallery.sys;

import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.Paint;

import java.io.InputStream;

class NativeGifMovie extends GifPlay {

    private Movie mMovie;

    static GifPlay decodeStream(InputStream is) {
        Movie m = Movie.decodeStream(is);
        // Returns null when Movie cannot decode the stream, so callers must check before use; a
        // non-null result always wraps a decoded movie.
        return (m == null) ? null : new NativeGifMovie(m);
    }

    private NativeGifMovie(Movie m) {
        mMovie = m;
    }

    @Override
    public int width() {
        return mMovie.width();
    }

    @Override
    public int height() {
        return mMovie.height();
    }

    @Override
    public int duration() {
        return mMovie.duration();
    }

    @Override
    public boolean setTime(int relativeMilliseconds) {
        return mMovie.setTime(relativeMilliseconds);
    }

    @Override
    public void draw(Canvas canvas, float x, float y, Paint paint) {
        mMovie.draw(canvas, x, y, paint);
    }

}
