/*
 * Adapts an LGMovie to the GifPlay interface, forwarding every call to the wrapped movie.
 */
package com.lge.gallery.sys;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.lge.media.LGMovie;

import java.io.InputStream;

class LGGifMovie extends GifPlay {

    /**
     * Returns null when LGMovie cannot decode the stream, so no instance ever wraps a null movie.
     */
    static GifPlay decodeStream(InputStream is) {
        LGMovie movie = LGMovie.decodeStream(is);
        return movie == null ? null : new LGGifMovie(movie);
    }

    private LGMovie mMovie;

    private LGGifMovie(LGMovie movie) {
        mMovie = movie;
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
