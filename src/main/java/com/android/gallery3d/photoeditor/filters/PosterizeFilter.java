/*
 * Posterizes a photo with a media effect that reads the source photo's texture and writes into the
 * destination photo's texture.
 */
package com.android.gallery3d.photoeditor.filters;

import android.os.Parcelable;

import com.android.gallery3d.photoeditor.Photo;

public class PosterizeFilter extends Filter {
    public static final Parcelable.Creator<PosterizeFilter> CREATOR = Filter.creatorOf(PosterizeFilter.class);

    @Override
    public void process(Photo src, Photo dst) {
        // The effect is looked up by its class name through the inherited getEffect.
        getEffect("android.media.effect.effects.PosterizeEffect").apply(
                src.texture(), src.width(), src.height(), dst.texture());
    }
}
