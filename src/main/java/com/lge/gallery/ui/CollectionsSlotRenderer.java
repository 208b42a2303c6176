/*
 * Draws overlays and small icons on collection grid slots. Video and panorama items get overlays,
 * while DRM and location flags on the entry add icons. Both methods return 0.
 */
package com.lge.gallery.ui;

import android.content.Context;

import com.lge.gallery.data.MediaItem;

public class CollectionsSlotRenderer extends GridAlbumSlotRenderer {
    public CollectionsSlotRenderer(Context context) {
        super(context);
    }

    @Override
    protected int renderOverlay(GLCanvas canvas, AlbumSlidingWindow.AlbumEntry entry,
            int width, int height) {
        MediaItem item = entry.item;
        // Entries without an item draw no overlay at all, not even the panorama icon.
        if (item == null)
            return 0;
        int type = item.getMediaType();
        // 4: video
        if (type == 4) {
            drawVideoOverlay(canvas, width, height);
        }
        if (entry.isPanorama) {
            drawPanoramaIcon(canvas, width, height);
        }
        return 0;
    }

    @Override
    protected int renderIcons(GLCanvas canvas, AlbumSlidingWindow.AlbumEntry entry,
            int width, int height) {
        ResourceTexture icon = null;
        int flag = entry.flag;
        // Either of the two low flag bits selects the DRM icon, drawn with 36 as the first
        // drawIcon argument. Bit value 4 adds the location icon, drawn with 12.
        if ((flag & 3) != 0) {
            icon = mDrmContentsIcon;
        }
        if (icon != null) {
            drawIcon(canvas, 36, mIconOffset, width, height, icon);
        }
        if ((flag & 4) != 0) {
            drawIcon(canvas, 12, mIconOffset, width, height, mLocation);
        }
        return 0;
    }

}
