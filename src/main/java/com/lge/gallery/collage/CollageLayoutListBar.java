/*
 * Shows a horizontal strip of collage layout thumbnails for a given image count, marks one as
 * selected and reports taps to a listener. createLayoutListBar must run first, because it sets
 * mListView and mSelectedView, which setCurrentImageView, getSelectedViewId and the click handlers
 * then read. A thumbnail counts as selected only while it holds the focus drawable, and moving the
 * selection clears the old one.
 */
package com.lge.gallery.collage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lge.gallery.R;

public class CollageLayoutListBar extends LinearLayout {
    /**
     * Indexed by image count minus two, so counts 2 through 9 map to entries 0 through 7; it must
     * keep the same length and order as COLLAGE_LAYOUT_IDS.
     */
    private static final int[] COLLAGE_LAYOUT_LIST_IDS = {
            R.layout.collage_layout_list_2, R.layout.collage_layout_list_3,
            R.layout.collage_layout_list_4, R.layout.collage_layout_list_5,
            R.layout.collage_layout_list_6, R.layout.collage_layout_list_7,
            R.layout.collage_layout_list_8, R.layout.collage_layout_list_9
    };
    
    /**
     * Thumbnail selected at first in each list layout, using the same index as the list above.
     */
    private static final int[] COLLAGE_LAYOUT_IDS = {
            R.id.collage_layout_2_1, R.id.collage_layout_3_1, R.id.collage_layout_4_1,
            R.id.collage_layout_5_1, R.id.collage_layout_6_1, R.id.collage_layout_7_1,
            R.id.collage_layout_8_1, R.id.collage_layout_9_1
    };

     private ImageView mSelectedView;
    private final LayoutInflater mInflater;
    private CollageLayoutChangeListener mListener;
    private ViewGroup mListView;

    public CollageLayoutListBar(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

       public void createLayoutListBar(int imageNumber, CollageLayoutChangeListener listener) {
        // 2 : 0 
        // 3 : 1
        // 4 : 2
        if(imageNumber < 2 || imageNumber - 2 >= COLLAGE_LAYOUT_LIST_IDS.length) {
            // Counts outside 2 to 9 fall back to the two-image list; for example 10 gives 10 - 2 =
            // 8, which is not below the length 8, so 2 is used.
            imageNumber = 2; 
        }
        
        mListener = listener;
        View view = mInflater.inflate(R.layout.collage_layout_list, this, false);
        final ArrowHorizontalScrollView scrollView = (ArrowHorizontalScrollView) view
                .findViewById(R.id.layoutlist_view);
        
        final ImageView leftImageView = (ImageView) view.findViewById(R.id.arrow_left);
        final ImageView rightImageView = (ImageView) view.findViewById(R.id.arrow_right);
        
        scrollView.registerImageView(leftImageView, rightImageView);
        
        // Inflated with scrollView as parent only for layout params, then attached by the explicit
        // addView.
        mListView = (ViewGroup) mInflater.inflate(COLLAGE_LAYOUT_LIST_IDS[imageNumber-2], scrollView, false);         
        scrollView.addView(mListView);
        
        mSelectedView = (ImageView) mListView.findViewById(COLLAGE_LAYOUT_IDS[imageNumber-2]);
        mSelectedView.setImageDrawable(getResources().getDrawable(R.drawable.gallery_collage_focus));
        
        if(null != mListView) {
            for(int i=0; i<mListView.getChildCount(); i++) {
                setEventListener(mListView.getChildAt(i));
                // Each child gets its position and the total, so the third of five children
                // formats 3 and 5 into the string.
                String description = String.format(
                        getContext().getString(R.string.sp_collage_layout_NORMAL), 
                        (i+1), mListView.getChildCount());
                mListView.getChildAt(i).setContentDescription(description);
            }
        }
        
        // Inserted ahead of existing children; each call adds another strip.
        addView(view, 0);
    }
    
    /**
     * The id must belong to a thumbnail in the current list; the old highlight is cleared first so
     * only one thumbnail shows focus.
     */
    public void setCurrentImageView(int selectedViewId) {
        mSelectedView.setImageDrawable(null);
        mSelectedView = (ImageView) mListView.findViewById(selectedViewId); 
        mSelectedView.setImageDrawable(getResources().getDrawable(R.drawable.gallery_collage_focus));
    }
    
    public int getSelectedViewId() {
        return mSelectedView.getId();
    }
    
    private void setEventListener(View view) {
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Taps on the selected thumbnail or on children that are not ImageViews change
                // nothing and do not notify the listener.
                if(v instanceof ImageView && !v.equals(mSelectedView)) {
                    ((ImageView) v).setImageDrawable(getResources().getDrawable(
                            R.drawable.gallery_collage_focus));
                    mSelectedView.setImageDrawable(null);
                    mSelectedView = (ImageView) v;
                    // The id passed here can later be given back to setCurrentImageView.
                    mListener.onCollageLayoutChanged(v.getId());
                }
            }
        });
    }

    public interface CollageLayoutChangeListener {
        void onCollageLayoutChanged(int viewId);
    }
}
