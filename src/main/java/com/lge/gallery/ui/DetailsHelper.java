/*
 * Builds a dialog that lists the details of the item a DetailsSource points at. reloadDetails asks
 * the source for an index and its MediaDetails, turns each entry into a "label: value" line
 * through getDetailLines and formatValue, and refills the list adapter. When the location entry
 * holds a double array it starts an address lookup and later swaps that line for the address.
 * Lookups go through one static DetailsAddressResolver shared by every helper, so starting one or
 * calling pause cancels whichever lookup is running. show, hide and layout drive the dialog
 * window, and the close listener fires on dismiss.
 */
package com.lge.gallery.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.format.Formatter;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lge.gallery.R;
import com.lge.gallery.data.MediaDetails;
import com.lge.gallery.util.GalleryUtils;

import java.util.ArrayList;
import java.util.Map;

/**
 * The details panel of the photo page: a dialog listing the details of the item the source
 * gives, one "label: value" line each. The location line first shows the coordinates and then
 * the address once it is resolved.
 */
public class DetailsHelper {
    /** The detail indexes of MediaDetails the panel knows. */
    private static final int INDEX_TITLE = 1;
    private static final int INDEX_DATETIME = 3;
    private static final int INDEX_LOCATION = 4;
    private static final int INDEX_MIMETYPE = 6;
    private static final int INDEX_DURATION = 10;
    private static final int INDEX_RESOLUTION = 13;
    private static final int INDEX_ORIENTATION = 14;
    private static final int INDEX_SIZE = 15;
    private static final int INDEX_COUNT = 16;
    private static final int INDEX_TOTAL_SIZE = 17;
    private static final int INDEX_PATH = 18;

    /**
     * Labels keyed by detail index; an index not in this map yields a line with the value alone.
     * INDEX_SIZE and INDEX_TOTAL_SIZE share the label "Size".
     */
    private static final SparseArray<String> LABELS = new SparseArray<String>();
    static {
        LABELS.put(INDEX_TITLE, "Title");
        LABELS.put(INDEX_DATETIME, "Time");
        LABELS.put(INDEX_LOCATION, "Location");
        LABELS.put(INDEX_MIMETYPE, "Type");
        LABELS.put(INDEX_DURATION, "Duration");
        LABELS.put(INDEX_RESOLUTION, "Resolution");
        LABELS.put(INDEX_ORIENTATION, "Orientation");
        LABELS.put(INDEX_SIZE, "Size");
        LABELS.put(INDEX_COUNT, "Items");
        LABELS.put(INDEX_TOTAL_SIZE, "Size");
        LABELS.put(INDEX_PATH, "Path");
    }

    /**
     * Static, so one lookup at a time for all helpers; each resolveAddress call replaces it.
     */
    private static DetailsAddressResolver sAddressResolver;

    /** Where the panel gets its item. */
    public interface DetailsSource {
        public int size();

        /** The index of the item to show for the hint, or -1 for none. */
        public int findIndex(int indexHint);

        public int getIndex();

        public MediaDetails getDetails();

        public void setIndex(DataModel model, int dataIndex);
    }

    public interface CloseListener {
        public void onClose();
    }

    private final Activity mActivity;
    private final GLView mRootPane;
    private final DetailsSource mSource;
    private final ArrayAdapter<String> mAdapter;
    private final AlertDialog mDialog;
    private CloseListener mCloseListener;
    /**
     * Adapter position of the location line from the latest reload, or -1; an address callback
     * writes only while its captured position still matches.
     */
    private int mLocationLine = -1;

    DetailsHelper(Activity activity, GLView rootPane, DetailsSource source) {
        mActivity = activity;
        mRootPane = rootPane;
        mSource = source;
        // A modifiable ArrayList backs the adapter, which clear, addAll, remove and insert in
        // reloadDetails require.
        mAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
                new ArrayList<String>());
        ListView list = new ListView(activity);
        list.setAdapter(mAdapter);
        mDialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.details)
                .setView(list)
                .setPositiveButton(android.R.string.ok, null)
                .create();
        // Only a dismissal (such as the OK button, whose null listener just dismisses) calls the
        // close listener; hide() does not dismiss, so it does not.
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mCloseListener != null) mCloseListener.onClose();
            }
        });
    }

    public void setCloseListener(CloseListener listener) {
        mCloseListener = listener;
    }

    /** Fills the panel with the details of the item the source finds for the hint. */
    public void reloadDetails(int indexHint) {
        // When the source finds no item (-1) or gives no details, the panel keeps its earlier
        // lines.
        int index = mSource.findIndex(indexHint);
        if (index == -1) return;
        MediaDetails details = mSource.getDetails();
        if (details == null) return;
        ArrayList<String> lines = getDetailLines(mActivity, details);
        mAdapter.clear();
        mAdapter.addAll(lines);
        // Reset before any lookup so an address from an earlier reload no longer matches when this
        // reload has no location.
        mLocationLine = -1;
        Object location = details.getDetail(INDEX_LOCATION);
        if (location instanceof double[]) {
            // findLine counts entries in the same iteration order getDetailLines uses, so its
            // count is the adapter position; e.g. title, time, location gives 2.
            mLocationLine = findLine(details, INDEX_LOCATION);
            final int line = mLocationLine;
            resolveAddress(mActivity, (double[]) location,
                    new DetailsAddressResolver.AddressResolvingListener() {
                        @Override
                        public void onAddressAvailable(String address) {
                            // Ignores an address when a newer reload moved the location line or
                            // the adapter now has fewer lines than that position.
                            if (line != mLocationLine || line >= mAdapter.getCount()) return;
                            mAdapter.remove(mAdapter.getItem(line));
                            // The coordinate line is replaced in place by "Location: " and the
                            // full address, since the lookup asks for the long form.
                            mAdapter.insert(LABELS.get(INDEX_LOCATION) + ": " + address, line);
                        }
                    }, false);
        }
    }

    /**
     * Returns -1 if the index is absent; getKey() is unboxed here, so keys are compared by value.
     */
    private static int findLine(MediaDetails details, int index) {
        int line = 0;
        for (Map.Entry<Integer, Object> entry : details) {
            if (entry.getKey() == index) return line;
            line++;
        }
        return -1;
    }

    public void show() {
        mDialog.show();
    }

    public void hide() {
        // Hiding keeps the dialog for a later show(); the root pane is asked to redraw the area
        // the dialog covered.
        mDialog.hide();
        mRootPane.invalidate();
    }

    /** Puts the panel in the part of the screen the page gives it (under its action bar). */
    public void layout(int left, int top, int right, int bottom) {
        // Only top is used: the dialog is pinned to the top centre, top pixels down; left, right
        // and bottom are ignored.
        Window window = mDialog.getWindow();
        if (window == null) return;
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        params.y = top;
        window.setAttributes(params);
    }

    /** Stops an address lookup still running for a panel. */
    public static void pause() {
        if (sAddressResolver != null) {
            sAddressResolver.cancel();
        }
    }

    /**
     * Looks the place of latlng up; the listener gets the address. Returns the coordinates as
     * text to show meanwhile.
     */
    public static String resolveAddress(Activity activity, double[] latlng,
            DetailsAddressResolver.AddressResolvingListener listener, boolean shortAddress) {
        // The old resolver is cancelled before a new one is made, so a stale address cannot reach
        // the new listener.
        pause();
        sAddressResolver = new DetailsAddressResolver(activity);
        return sAddressResolver.resolveAddress(latlng, listener, shortAddress);
    }

    /** One "label: value" line per detail, in the order of their indexes. */
    public static ArrayList<String> getDetailLines(Context context, MediaDetails details) {
        ArrayList<String> lines = new ArrayList<String>(details.size());
        for (Map.Entry<Integer, Object> entry : details) {
            String label = LABELS.get(entry.getKey());
            String value = formatValue(context, entry.getKey(), entry.getValue());
            // For an index with no label, such as 2, the line is just the formatted value.
            lines.add(label == null ? value : label + ": " + value);
        }
        return lines;
    }

    private static String formatValue(Context context, int index, Object value) {
        switch (index) {
            // Numeric sizes become a platform file-size string in a readable unit rather than a
            // raw byte count.
            case INDEX_SIZE:
            case INDEX_TOTAL_SIZE:
                if (value instanceof Number) {
                    return Formatter.formatFileSize(context, ((Number) value).longValue());
                }
                break;
            case INDEX_DURATION:
                if (value instanceof Number) {
                    return GalleryUtils.formatDuration(context, ((Number) value).intValue());
                }
                break;
            case INDEX_LOCATION:
                // The location is shown as "%f, %f" through GalleryUtils; any value of another
                // type falls through to String.valueOf, which prints "null" for null.
                if (value instanceof double[]) {
                    double[] latlng = (double[]) value;
                    return GalleryUtils.formatLatitudeLongitude("%f, %f", latlng[0], latlng[1]);
                }
                break;
            default:
                break;
        }
        return String.valueOf(value);
    }
}
