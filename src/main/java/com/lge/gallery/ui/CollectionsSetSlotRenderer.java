/*
 * Renders album-set slots as its grid parent does, but supplies no cover icon for any type or
 * path.
 */
package com.lge.gallery.ui;

import android.content.Context;

import com.lge.gallery.data.Path;

public class CollectionsSetSlotRenderer extends GridAlbumSetSlotRenderer {

    public CollectionsSetSlotRenderer(Context context, AlbumLabelMaker.LabelSpec labelSpec) {
        super(context, labelSpec);
    }

    @Override
    protected ResourceTexture getCoverIcon(int type, Path path) {
        return null;
    }
}
