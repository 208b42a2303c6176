/*
 * Gives a photo a sepia tone with a media effect that reads the source photo's texture and writes
 * the destination texture.
 */
package com.android.gallery3d.photoeditor.filters;

import android.os.Parcelable;

import com.android.gallery3d.photoeditor.Photo;

public class SepiaFilter extends Filter {
    public static final Parcelable.Creator<SepiaFilter> CREATOR = Filter.creatorOf(SepiaFilter.class);

    @Override
    public void process(Photo src, Photo dst) {
        // The source photo's width and height are passed as the size of the input texture.
        getEffect("android.media.effect.effects.SepiaEffect").apply(
                src.texture(), src.width(), src.height(), dst.texture());
    }
}
