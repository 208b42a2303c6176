/*
 * Renders an album grid slot by resolving the entry's content texture and drawing it with the
 * entry's rotation. It returns needToMoreRender's flags so the caller knows whether more frames
 * are needed.
 */
package com.lge.gallery.ui;

import android.content.Context;

public class FavoriteAlbumSlotRenderer extends GridAlbumSlotRenderer {

    public FavoriteAlbumSlotRenderer(Context context) {
        super(context);
    }

    @Override
    protected int renderContent(GLCanvas canvas, AlbumSlidingWindow.AlbumEntry entry, int width, int height) {
        int renderRequestFlags = 0;

        Texture content = checkContentTexture(entry.content);

        // setContentandEntry may return a different texture than the checked one, and the one it
        // returns is what gets drawn and tested.
        content = setContentandEntry(entry, content);

        drawContent(canvas, content, width, height, entry.rotation);

        renderRequestFlags = needToMoreRender(content);

        return renderRequestFlags;
    }

}
