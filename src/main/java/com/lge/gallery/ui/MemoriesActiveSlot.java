/*
 * Holds two slot ranges bounded by slot index and sub-index; defaults span 0/0 to
 * Integer.MAX_VALUE, covering every position.
 */
package com.lge.gallery.ui;

public class MemoriesActiveSlot {
    public final SlotRange mActive = new SlotRange();
    public final SlotRange mActiveFull = new SlotRange();

    public MemoriesActiveSlot() {}

    public class SlotRange {
        public int mStartIndex = 0;
        public int mStartSubIndex = 0;
        public int mEndIndex = Integer.MAX_VALUE;
        public int mEndSubIndex = Integer.MAX_VALUE;

        public SlotRange() {}
    }
}
