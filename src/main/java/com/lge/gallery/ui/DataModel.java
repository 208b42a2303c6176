/*
 * Declares the operations a data source offers by index: media objects, counts and heights, a
 * size, a start index, an active window with per-key range providers, and a model listener.
 */
package com.lge.gallery.ui;

import com.lge.gallery.data.MediaObject;
import com.lge.gallery.data.RangeProvider;

public interface DataModel {
    public MediaObject getMediaObject(int index);
    public void setActiveWindow(int start, int end);
    public void setModelListener(ModelListener modelListener);
    public int size();
    public void registerActiveRangeProvider(int key, RangeProvider activeRangeProvider);
    public void unregisterActiveRangeProvider(int key);
    public boolean isActive(int index);
    public int getMediaObjectHeight(int slotIndex, boolean isPortrait, int slotWidth);
    public int getMediaObjectCount(int index);
    public int getStartIndex();
    public void setVisibleSlotMaxCount(int oldConfig);
    public MediaObject getMediaObjectFromSource(int index);
}
