/*
 * Starts an Android drag of one content URI from a view and passes the view's drag events to one
 * OnDragDropListener. The constructor wraps the URI in a ClipData. startDrag hands that clip and
 * the shadow builder to the view. registerListener installs an inner DragEventListener, which
 * reads the shared listener and sets the dragging flag that isDragging reports. A static
 * initializer reads the platform's global drag flag by reflection once. Image and video MIME types
 * are accepted at drag start only when that read succeeds.
 */
package com.lge.gallery.dragdrop;

import android.content.ClipData;
import android.content.ContentResolver;
import android.net.Uri;
import android.util.Log;
import android.view.DragEvent;
import android.view.View;

import java.lang.reflect.Field;
import java.util.ArrayList;

public final class DragDropManager {
    
    private static final String TAG = "DragDropManager";
    
    /**
     * MIME patterns checked against each incoming drag's clip description;
     * ClipDescription.hasMimeType matches wildcard patterns such as these.
     */
    private static final String MIMETYPE_IMAGE = "image/*";
    private static final String MIMETYPE_VIDEO = "video/*";

    /**
     * Passed to ClipData.newUri as the clip label. The clip's MIME types come from the resolver's
     * type for the URI, not from this string.
     */
    private static final String MIMETYPE_HINT = "image";
    
    private static final String DRAG_FILED_NAME = "DRAG_FLAG_GLOBAL";
    
    private static final int DRAG_FLAG_GLOABAL;
    /**
     * Stays empty if the reflective read in the static block throws, because both adds come after
     * the read. In that case the inner listener accepts no drag start.
     */
    private static ArrayList<String> sSupportedMimeTypes = new ArrayList<String>();
    
    private View mView;
    private ClipData mData;
    private OnDragDropListener mListener;
    private boolean mIsDragging;
    private View.DragShadowBuilder mBuilder;
    
    static {
        // Defaults to 0, so if the field cannot be read, drags start with no flags.
        int dragFlag = 0;

        try {
            Field filed = View.class.getField(DRAG_FILED_NAME);
            filed.setAccessible(true);
            dragFlag = filed.getInt(null);

            sSupportedMimeTypes.add(MIMETYPE_IMAGE);
            sSupportedMimeTypes.add(MIMETYPE_VIDEO);
        } catch (Exception e) {
            Log.w(TAG, "getDragFlag failed : " + e);
        }
        
        DRAG_FLAG_GLOABAL = dragFlag;
    }
    
    public DragDropManager(View v, ContentResolver resolver, Uri uri, View.DragShadowBuilder builder) {
        mView = v;

        ClipData data = ClipData.newUri(resolver, MIMETYPE_HINT, uri);
        mData = data;

        mBuilder = builder;
    }

    private static final int getDragFlag() {
        return DRAG_FLAG_GLOABAL;
    }

    /**
     * Start drag
     * 
     */
    public void startDrag() {
        // View.startDrag needs all three, so if any is missing the call is skipped. The null local
        // state means drop handlers calling getLocalState get null and must use the ClipData.
        if (mView != null && mData != null && (mBuilder != null)) {
            mView.startDrag(mData, mBuilder, null, DRAG_FLAG_GLOABAL);
        }
    }

    public void setMimeType(String mimeType) {
    }
    
    public boolean isDragging() {
        return mIsDragging;
    }

    /**
     * Register drag drop listener
     * 
     * @param listener Listener
     */
    public void registerListener(OnDragDropListener listener) {
        // Without a view there is nothing to attach to, so the listener is not stored either.
        if (mView == null) {
            return;
        }

        mListener = listener;

        // Each registration installs a fresh DragEventListener, so the start position used for
        // move detection is reset.
        mView.setOnDragListener(new DragEventListener());
    }

    public void unregisterListener() {
        if (mView == null) {
            return;
        }

        mListener = null;

        mView.setOnDragListener(null);
    }
    
    /**
     * A callback interface that notifies the events related to drag and drop operation
     * 
     */
    public interface OnDragDropListener {
        /**
         *  Drag event is started
         */
        public void onDragStarted(boolean isCopy);
        
        /**
         * Drop event is notified
         * 
         * @param x x coordinate
         * @param y y coordinate
         */
        public void onDrop(float x, float y);
        
        /**
         * Drag event is ended
         */
        public void onDragEnded();
        
        /**
         * Drag location is changed
         * 
         * @param x x coordinate
         * @param y y coordinate
         */
        public void onDragLocationChanged(float x, float y);
        
        /**
         * Drag is moved out of item
         */
        public void onDragMovedOutOfItem();
    }
    
    /**
     * Turns DragEvent actions into OnDragDropListener calls. Every handled action returns true,
     * except a drag start whose clip matches no supported MIME type.
     */
    private class DragEventListener implements View.OnDragListener {

        /**
         * Distance in pixels from the entry point; a location event farther than this also reports
         * a move out of the item.
         */
        private static final int MOVE_THRESHOLD = 5;
        
        /**
         * Set on ACTION_DRAG_ENTERED. Before any entry they are 0, so distances are then measured
         * from the view's origin.
         */
        private float mStartX;
        private float mStartY;
        
        @Override
        public boolean onDrag(View v, DragEvent event) {
            int action = event.getAction();
            
            // Read once, so a listener change during this call cannot split one event between two
            // listeners.
            final OnDragDropListener listener = mListener;
            
            boolean result = false;

            switch (action) {
                case DragEvent.ACTION_DRAG_ENTERED:
                    mStartX = event.getX();
                    mStartY = event.getY();
                    result = true;
                    break;

                case DragEvent.ACTION_DRAG_STARTED:
                    // The first matching type marks the drag active and notifies the listener
                    // once; the inner break ends the loop, not the switch. If no type matches,
                    // result stays false and the view declines the drag.
                    for (String mimeType: sSupportedMimeTypes) {
                        if (event.getClipDescription().hasMimeType(mimeType)) {
                            mIsDragging = true;
                            result = true;
                            if (listener != null) {
                                // Every accepted drag is reported as a copy.
                                boolean isCopy = true;
                                listener.onDragStarted(isCopy);
                            }
                            break;
                        }
                    }
                    break;

                case DragEvent.ACTION_DRAG_EXITED:
                    if (listener != null) {
                        listener.onDragMovedOutOfItem();
                    }
                    result = true;
                    break;
                    
                case DragEvent.ACTION_DRAG_LOCATION:
                    // check moved out.
                    float dx = (event.getX() - mStartX);
                    float dy = (event.getY() - mStartY);
                    
                    // Euclidean distance truncated to int. With dx 4 and dy 4 it is 5.66, cast to
                    // 5, which is not above 5. With dx 6 and dy 0 it is 6, which counts as moved.
                    int distance = (int) Math.sqrt((dx * dx) + (dy * dy));

                    // Fires on every location event past the threshold, not only the first. The
                    // location callback below still follows it.
                    if (distance > MOVE_THRESHOLD) {
                        Log.d(TAG, "Moved.");
                        if (listener != null) {
                            listener.onDragMovedOutOfItem();
                        }
                    }
                    
                    if (listener != null) {
                        listener.onDragLocationChanged(event.getX(), event.getY());
                    }
                    result = true;
                    break;
                    
                case DragEvent.ACTION_DROP:
                    if (listener != null) {
                        listener.onDrop(event.getX(), event.getY());
                    }
                    result = true;
                    break;
                    
                case DragEvent.ACTION_DRAG_ENDED:
                    if (listener != null) {
                        listener.onDragEnded();
                    }
                    // Cleared after the callback, so onDragEnded still sees isDragging() return
                    // true.
                    mIsDragging = false;
                    result = true;
                    break;
            }
            
            return result;
        }
        
    }
}
