package com.android.gallery3d.photoeditor;

/**
 * A photo being edited, held in a GL texture that the filters read and write.
 */
public class Photo {
    private final int mTexture;
    private final int mWidth;
    private final int mHeight;

    public Photo(int texture, int width, int height) {
        mTexture = texture;
        mWidth = width;
        mHeight = height;
    }

    /** The GL name of the texture. */
    public int texture() {
        return mTexture;
    }

    public int width() {
        return mWidth;
    }

    public int height() {
        return mHeight;
    }
}
