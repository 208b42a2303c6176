/*
 * Checks three slot layouts: a square grid, a list with group headers, and a timeline that maps
 * points to groups and to the items within them. setUp wraps the test activity in a dynamic proxy
 * that forwards every GalleryActivity call to the real one, except getResources, which it answers
 * from the Android activity. Each test fills a spec and applies it, sets the view size and slot
 * count, and then checks slot rects, content length and hit-testing.
 */
package com.lge.gallery.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Rect;

import com.android.gallery3d.app.GalleryAppImpl;
import com.lge.gallery.R;
import com.lge.gallery.app.TestGalleryActivity;
import com.lge.gallery.appinterface.GalleryActivity;
import com.lge.gallery.util.TimestampConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.ArrayList;

/**
 * Slot layouts place the slots of a view of a given width and spec, and find the slot (and the
 * item) under a point.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GalleryAppImpl.class)
public class SlotLayoutTest {
    /**
     * The proxy built in setUp, which every layout receives.
     */
    private GalleryActivity mActivity;

    @Before
    public void setUp() {
        final GalleryActivity base = TestGalleryActivity.create();
        final Activity activity = base.getActivity();
        // The timeline spec also reads the resources through the activity.
        mActivity = (GalleryActivity) Proxy.newProxyInstance(
                GalleryActivity.class.getClassLoader(), new Class<?>[] {GalleryActivity.class},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args)
                            throws Throwable {
                        // Routing is by method name only, so any method named getResources goes to
                        // the activity. Every other call is forwarded to base with the same
                        // arguments.
                        return method.getName().equals("getResources") ? activity.getResources()
                                : method.invoke(base, args);
                    }
                });
    }

    @Test
    public void gridPlacesRowsOfColumnsAndFindsTheSlotUnderAPoint() {
        SlotLayoutSpec spec = new SlotLayoutSpec("grid");
        spec.slotGap = 10;
        // Setting the current, minimum and maximum column counts all to 4 keeps the grid at four
        // columns whatever the scale.
        spec.colsPort = spec.colsPortMin = spec.colsPortMax = 4;
        ScalableSquareSlotLayout layout = new ScalableSquareSlotLayout(mActivity, null);
        layout.setSlotSpec(spec);
        layout.setSize(998, 2000);
        layout.setSlotCount(10);

        // (998 - 3 gaps) / 4 columns = 242.
        assertEquals(new Rect(252, 252, 494, 494), layout.getSlotRect(5));
        // Slot 5 sits at row 1, column 1, so both its edges start at 242 + 10 = 252. Ten slots
        // over four columns make three rows, so the content is three slot heights plus two gaps.
        assertEquals(3 * 242 + 2 * 10, layout.getContentLength());
        // The point (300, 300) falls inside slot 5's square, which runs from 252 to 494.
        assertEquals(5, layout.getSlotIndexByPosition(300, 300));
        // x = 247 lies between column 0's right edge at 242 and column 1's left edge at 252.
        assertEquals(-1, layout.getSlotIndexByPosition(247, 300)); // in the gap
        // The point (800, 600) is column 3 of row 2, which would be index 2 * 4 + 3 = 11, beyond
        // the last slot, 9.
        assertEquals(-1, layout.getSlotIndexByPosition(800, 600)); // after the last slot
        layout.setScrollPosition(252);
        // With the view scrolled by 252, the point (260, 260) sits at content y 512, which is row
        // 2 (504 to 746), and x 260 is column 1, so the index is 2 * 4 + 1 = 9.
        assertEquals(9, layout.getSlotIndexByPosition(260, 260));
    }

    @Test
    public void listPutsAHeaderOverTheFirstSlotOfEachGroup() {
        SlotLayoutSpec spec = new SlotLayoutSpec("list");
        spec.slotHeight = 100;
        spec.slotGap = 0;
        ScalableListSlotLayout layout = new ScalableListSlotLayout(mActivity, null);
        layout.setSlotSpec(spec);
        layout.setSize(500, 2000);
        layout.setSlotCount(6);
        // Each slot's group: 1, 1, 2, 2, 2, 3. Groups therefore start at slots 0, 2 and 5, and
        // each of those slots carries a header.
        layout.setIndexList(new ArrayList<Integer>(Arrays.asList(1, 1, 2, 2, 2, 3)));
        int header = RuntimeEnvironment.getApplication().getResources()
                .getDimensionPixelSize(R.dimen.timestamp_label_height);

        // Slot 2 is the first of group 2, so its rect includes its own header as well as its 100
        // pixel row. Its top lies past one header and two rows (header + 200), and its bottom is 2
        // headers + 300.
        assertEquals(new Rect(0, header + 200, 500, 2 * header + 300), layout.getSlotRect(2));
        // Slot 3 follows in the same group with no header, so it is exactly 100 pixels tall.
        assertEquals(new Rect(0, 2 * header + 300, 500, 2 * header + 400),
                layout.getSlotRect(3));
        assertEquals(2, layout.getSlotIndexByPosition(10, header + 210)); // its header
        // The point at 2 * header + 310 lies 10 pixels into slot 3.
        assertEquals(3, layout.getSlotIndexByPosition(10, 2 * header + 310));
        // Six rows of 100 plus three headers, one per group.
        assertEquals(6 * 100 + 3 * header, layout.getContentLength());
    }

    @Test
    public void timelineMapsAPointToItsGroupAndItemAndBack() {
        TimestampConstants.initialize(mActivity.getAndroidContext());
        TimestampSlotLayoutSpec spec = new TimestampSlotLayoutSpec(mActivity,
                TimestampConstants.DateFormat.DAY);
        TimestampSlotLayout layout = new TimestampSlotLayout(mActivity.getActivity());
        layout.setSlotSpec(spec);
        // The column count comes from the spec, so a width of columns * 100 makes each item cell
        // 100 pixels wide.
        int columns = spec.getUnitCount();
        int unit = 100;
        layout.setCacheSize(20);
        layout.setSize(columns * unit, 3000);
        layout.setSlotCount(3);
        int[] counts = {5, 2, 7};
        for (int i = 0; i < 3; i++) {
            // Ceiling division. For example, a group of 5 items with 4 columns needs (5 + 3) / 4 =
            // 2 rows.
            int rows = (counts[i] + columns - 1) / columns;
            // Each group's slot gets its item count and a height of rows * unit.
            layout.setSlotRect(i, counts[i], rows * unit);
        }
        layout.updateVisibleSlotRange(true);
        int label = spec.getLabelHeight();
        Rect second = layout.getSlotRect(1);

        // The second item of the second group is item 5 + 1 of the timeline.
        int x = unit + 10;
        // This point lies 10 pixels into the second cell and 10 pixels below the second group's
        // label, which is row 0, column 1 of that group.
        int y = second.top + label + 10;
        assertEquals(1, layout.getSlotIndexByPosition(x, y));
        // The sub-slot found at the point is stored. getHintSlotIndex(1, 0) then turns group 1 and
        // that sub-slot into timeline index 5 + 1 = 6, counting group 0's five items first.
        layout.setSubSlotIndex(layout.getSubSlotIndexByPosition(x, y));
        assertEquals(6, layout.getHintSlotIndex(1, 0));

        int[] out = new int[2];
        // Going back the other way, index 6 fills out with group 1 and item 1. The returned rect's
        // top sits just under that group's label, and its left edge is one cell in.
        Rect rect = layout.getHintSlotRect(6, out);
        assertEquals(1, out[0]);
        assertEquals(1, out[1]);
        assertEquals(second.top + label, rect.top);
        assertEquals(unit, rect.left);
    }
}
