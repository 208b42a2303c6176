package com.lge.gallery.data;

import java.util.Iterator;
import java.util.Map.Entry;
import java.util.TreeMap;

/**
 * Details of a media object shown in the details view: values keyed by a detail index (1 the
 * title, 3 the date, 6 the MIME type, 10 the duration, 13 the resolution, 14 the orientation, 15
 * the file size, 16 the item count, 17 the total size, 18 the folder), iterated in index order.
 */
public class MediaDetails implements Iterable<Entry<Integer, Object>> {
    private final TreeMap<Integer, Object> mDetails = new TreeMap<Integer, Object>();

    public void addDetail(int index, Object value) {
        mDetails.put(index, value);
    }

    public Object getDetail(int index) {
        return mDetails.get(index);
    }

    public int size() {
        return mDetails.size();
    }

    @Override
    public Iterator<Entry<Integer, Object>> iterator() {
        return mDetails.entrySet().iterator();
    }

    /**
     * "4000 x 3000" for a 4000 by 3000 image.
     */
    public static String getResolution(int width, int height) {
        return width + " x " + height;
    }

    /**
     * The rotation in degrees as shown: "90°".
     */
    public static String getOrientation(int rotation) {
        return rotation + "\u00b0";
    }
}
