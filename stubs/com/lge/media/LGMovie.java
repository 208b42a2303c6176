package com.lge.media;

import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.Paint;

import java.io.InputStream;

/**
 * Stand-in for LG's LGMovie (com.lge.media), its animated GIF decoder: decodes and draws with the
 * platform's android.graphics.Movie.
 */
public class LGMovie {
    private final Movie mMovie;

    private LGMovie(Movie movie) {
        mMovie = movie;
    }

    /**
     * Null when the stream cannot be decoded.
     */
    public static LGMovie decodeStream(InputStream is) {
        Movie movie = Movie.decodeStream(is);
        return movie == null ? null : new LGMovie(movie);
    }

    public int width() {
        return mMovie.width();
    }

    public int height() {
        return mMovie.height();
    }

    public int duration() {
        return mMovie.duration();
    }

    public boolean setTime(int relativeMilliseconds) {
        return mMovie.setTime(relativeMilliseconds);
    }

    public void draw(Canvas canvas, float x, float y, Paint paint) {
        mMovie.draw(canvas, x, y, paint);
    }
}
