/*
 * Implements DataModel with no data. Every query returns zero, false or null, and every setter and
 * registration does nothing.
 */
package com.lge.gallery.ui;

import com.lge.gallery.data.MediaObject;
import com.lge.gallery.data.RangeProvider;

public class DataModelStub implements DataModel {

    @Override
    public void setModelListener(ModelListener model) {
    }

    @Override
    public void setActiveWindow(int start, int end) {
    }

    @Override
    public int size() {
        // A size of 0 means no index is valid, which agrees with getMediaObject and
        // getMediaObjectFromSource returning null for any index.
        return 0;
    }

    @Override
    public MediaObject getMediaObject(int index) {
        return null;
    }

    @Override
    public void registerActiveRangeProvider(int key, RangeProvider activeRangeProvider) {
    }

    @Override
    public void unregisterActiveRangeProvider(int key) {
    }

    @Override
    public boolean isActive(int index) {
        // No index is ever reported as active, whatever window or range providers were set.
        return false;
    }

    @Override
    public int getMediaObjectHeight(int slotIndex, boolean isPortrait, int slotWidth) {
        return 0;
    }

    @Override
    public int getMediaObjectCount(int index) {
        return 0;
    }

    @Override
    public int getStartIndex() {
        return 0;
    }

    @Override
    public void setVisibleSlotMaxCount(int oldConfig) {
    }

    @Override
    public MediaObject getMediaObjectFromSource(int index) {
        return null;
    }

}
