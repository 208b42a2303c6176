/*
 * Stands for the unedited photo: process runs no effect and leaves the destination photo's texture
 * untouched.
 */
package com.android.gallery3d.photoeditor.filters;

import android.os.Parcelable;

import com.android.gallery3d.photoeditor.Photo;

public class NormalFilter extends Filter {
    /**
     * Parcelable expects a static CREATOR field for rebuilding this filter from a Parcel.
     */
    public static final Parcelable.Creator<NormalFilter> CREATOR = Filter.creatorOf(NormalFilter.class);

    /** Do nothing in OpenGL. */
    @Override
    public void process(Photo src, Photo dst) {
        // do nothing
    }
}
