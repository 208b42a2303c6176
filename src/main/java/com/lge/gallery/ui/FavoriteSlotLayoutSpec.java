package com.lge.gallery.ui;

import android.content.Context;

/**
 * Spec of one page of favorites: the album grid, holding a fixed number of slots.
 */
public class FavoriteSlotLayoutSpec extends SlotLayoutSpec {
    public final int slotCapacity;

    public FavoriteSlotLayoutSpec(String name, Context context, int count) {
        super(name);
        SlotLayoutSpec album = Config.AlbumPage.get(context).slotViewSpec;
        slotGap = album.slotGap;
        colsPort = album.colsPort;
        colsPortMin = album.colsPort;
        colsPortMax = album.colsPort;
        colsLand = album.colsLand;
        colsLandMin = album.colsLand;
        colsLandMax = album.colsLand;
        slotCapacity = count;
    }
}
