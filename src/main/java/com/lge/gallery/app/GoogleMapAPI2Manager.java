/*
 * Shows a Google Map above a gallery album's slot list, with round photo markers that jump the
 * list to the photo's position when tapped. reload inflates the map layout and requests the
 * GoogleMap asynchronously, and onMapReady hands it to the listener. calculateMap then submits one
 * thumbnail job per located item; each finished job crops the photo into a circle and stores
 * MarkerOptions, and the listener is told once enough options exist. findRepresentativeMarker
 * picks up to six spaced-apart markers that resolve to scroll positions, adds them to the map and
 * wires clicks. The marker collections and cropped-bitmap cache are shared by these steps and
 * emptied by clearMapRelated.
 */
package com.lge.gallery.app;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.location.Location;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.util.SparseArray;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.gallery3d.app.CompositionView;
import com.android.gallery3d.app.GalleryActionBar;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.lge.gallery.LGConfig;
import com.lge.gallery.R;
import com.lge.gallery.appinterface.GalleryActivity;
import com.lge.gallery.common.Utils;
import com.lge.gallery.contentmanager.ScrollPositionNotFoundException;
import com.lge.gallery.data.DecodeUtils;
import com.lge.gallery.data.IMemoriesMediaItem;
import com.lge.gallery.data.LocalMediaItem;
import com.lge.gallery.data.MediaItem;
import com.lge.gallery.data.MemoriesMergeAlbum;
import com.lge.gallery.data.Path;
import com.lge.gallery.sys.ZdiSplitWindowManagerAdapter;
import com.lge.gallery.util.Future;
import com.lge.gallery.util.FutureListener;
import com.lge.gallery.util.GalleryUtils;
import com.lge.gallery.util.ThreadPool;
import com.lge.gallery.util.ViewUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class GoogleMapAPI2Manager implements OnMapReadyCallback {
    private static final String TAG = "GoogleMapAPI2Manager";
    /**
     * The pin frame drawn over a cropped photo: the normal one for unselected markers, the pressed
     * one for the marker picked in setColorFocused.
     */
    private static final int RES_MAP_MARKER_IMAGE_ROUND = R.drawable.gallery_pin_summary_normal;
    private static final int RES_MAP_MARKER_IMAGE_ROUND_PRESSED
            = R.drawable.gallery_pin_summary_pressed;
    /**
     * Portrait map height is width times this ratio, plus the slot gap; for example, a width of
     * 1080 gives 607.
     */
    private static final float CAMERA_VIEW_RATE = 0.5625f;
    /**
     * getScrollableMarkers stops adding markers once the map holds this many.
     */
    private static final int MAX_MARKER_COUNT = 6;

    public static final int IMAGE_WIDTH_ON_MAP = 200;
    /**
     * Multiplied by meters per pixel in getCriterionDistance to get a marker spacing, and also
     * passed there as the lower clamp bound.
     */
    public static final float MINIMUM_DISTANCE = 520.0f;
    /**
     * Earth radius in meters, used to turn a north-south distance into degrees of latitude.
     */
    public static final int EARTH_RADIUS = 6378137;
    /**
     * Zoom cap applied after the camera is fitted to the marker bounds.
     */
    private static final float MAX_ZOOM_LEVEL = 18.0f;
    private static final int MSG_START_MAP_RELOAD = 1;

    /**
     * Markers currently on the map, each mapped to its scroll position in the slot list;
     * findRepresentativeMarker replaces it with the result of getScrollableMarkers.
     */
    private HashMap<Marker, Integer> mMarkerList;
    /**
     * Circular photo bitmaps keyed by the item path string, which is also the marker title.
     * getCroppedMarker draws the pin frame into these same bitmaps, and clearMapRelated recycles
     * them.
     */
    private HashMap<String, Bitmap> mCroppedImageMap;
    private int mSlotGap;
    private GoogleMapManagerListener mGoogleMapListener;
    private RelativeLayout mMainLayout;

    private RelativeLayout mMapLayout;
    private View mMapView;
    private View mMarkerLayout;
    private ImageView mMarkerImageView;

    private int mMapsPadding;
    private boolean mIsLandscape;
    private LatLngBounds mBounds;
    private int mHeightOfMapView;
    /**
     * Only stored and returned here; callers decide what it means.
     */
    private boolean mIsLastMapStateVisible;
    private int mStartOffset;
    private int mDisplayWidth;
    private int mDisplayHeight;
    private int mMarkerEdgeColor;
    private int mMarkerPadding;
    /**
     * Set once marker options for the whole item list have arrived; until then setMapSize does not
     * call onMapSizeChanged. onPageDestroy resets it.
     */
    private boolean mIsFirstInitialized;
    private GoogleMap mGoogleMap;
    private RelativeLayout.LayoutParams mMapLayoutParam;
    private GalleryActivity mActivity;
    /**
     * Options keyed by media item id, with the ids kept alongside in arrival order; both are
     * written only through the synchronized addMarkerOptions so they stay in step.
     */
    private final SparseArray<MarkerOptions> mMarkerOptions = new SparseArray<MarkerOptions>();
    private final ArrayList<Integer> mMarkerIds = new ArrayList<Integer>();

    /**
     * Runs reload work on the main looper. If no map view exists yet or no listener is set, the
     * layout is inflated from scratch; otherwise the existing map is reported ready again without
     * reinflating.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case MSG_START_MAP_RELOAD:
                    GoogleMapManagerListener listener = mGoogleMapListener;
                    if (mMapView == null || listener == null) {
                        runMapInitThread();
                    } else {
                        listener.onMapReady();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private final ZdiSplitWindowManagerAdapter mSplitManager;

    /**
     * getIndexOfItem turns a path into an item index that CompositionView.getScrollPositionByIndex
     * maps to a scroll position. The other methods are callbacks fired at each stage of map
     * loading and on marker taps.
     */
    public interface GoogleMapManagerListener {
        public int getIndexOfItem(Path path, int hint);

        public void onMarkerLoaded();

        public void onMapReady();

        public void onMapComplete();

        public void onMarkerClick(int index);

        public void onMapSizeChanged();
    }

    /**
     * Only reads orientation and dimensions here; views are created later when reload is called.
     */
    public GoogleMapAPI2Manager(GalleryActivity activity) {
        mActivity = activity;

        mIsLandscape = ViewUtils.isLandscape(mActivity.getActivity());

        mMarkerList = new HashMap<Marker, Integer>();
        mCroppedImageMap = new HashMap<String, Bitmap>();

        Resources resource = mActivity.getActivity().getResources();
        mSlotGap = resource.getDimensionPixelSize(R.dimen.lgalbumset_slot_gap);
        mMapsPadding = resource.getDimensionPixelSize(R.dimen.memories_maps_padding);

        mSplitManager = new ZdiSplitWindowManagerAdapter(activity.getAndroidContext());
    }

    private void setDisplaySize(int width, int height) {
        mDisplayWidth = width;
        mDisplayHeight = height;
    }

    /**
     * Posting with no delay defers the work to the main looper even when called on the main
     * thread.
     */
    public void reload() {
        mHandler.sendEmptyMessageDelayed(MSG_START_MAP_RELOAD, 0);
    }

    public void setMapManagerListener(GoogleMapManagerListener listener) {
        mGoogleMapListener = listener;
    }

    /**
     * Inflates the pin layout off-screen and measures and lays it out once, so getCroppedMarker
     * can draw it into a bitmap. The image view's width and height become the size of each cropped
     * marker bitmap.
     */
    private void initMarkerLayout(LayoutInflater inflater) {
        View layout = inflater.inflate(R.layout.map_marker, null);
        layout.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.layout(layout.getLeft(), layout.getTop(), layout.getRight(), layout.getBottom());

        mMarkerImageView
                = (ImageView) layout.findViewById(R.id.map_marker_image_round);

        Resources resource = mActivity.getResources();
        mMarkerEdgeColor = resource.getColor(R.color.memories_album_map_mask);
        // The dimension is doubled here, and setBitmapCropped subtracts it from the circle radius.
        mMarkerPadding = (int) mActivity.getActivity().getResources()
                .getDimension(R.dimen.memories_map_marker_padding)
                * 2;
        mMarkerLayout = layout;
    }

    /**
     * Both steps inflate views, so they are posted to the UI thread.
     */
    private void runMapInitThread() {
        mActivity.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LayoutInflater inflater
                        = (LayoutInflater) mActivity.getActivity().getSystemService(
                                Context.LAYOUT_INFLATER_SERVICE);
                initLayout(inflater);
                initMarkerLayout(inflater);
            }
        });
    }

    /**
     * On an inflate failure or a missing map child, this returns with mMapView still null, so the
     * next reload tries initialization again.
     */
    private void initLayout(LayoutInflater inflater) {
        Activity activity = mActivity.getActivity();

        RelativeLayout layout = null;
        try {
            layout = (RelativeLayout) inflater.inflate(R.layout.map_view, null, false);
        } catch (InflateException e) {
            Log.w(TAG, "inflate map view fails");
            return;
        }
        if (mMainLayout == null) {
            mMainLayout = (RelativeLayout) activity.findViewById(R.id.main_layout);
        }
        // Uses the stored display size, which stays zero until setMapSize has changed it.
        mHeightOfMapView = getHeightOfMapView();

        View view = layout.findViewById(R.id.map);
        if (view == null) {
            Log.w(TAG, "mapView is null");
            return;
        }
        // The map child is detached from its inflated parent so showMapView can later add it to
        // the main layout; a view can have only one parent.
        layout.removeView(view);
        view.setAlpha(1);
        view.setVisibility(View.GONE);

        mMapView = view;
        mMapLayout = layout;

        // The fragment is looked up in the activity's fragment manager, and the GoogleMap arrives
        // later through onMapReady on this object.
        MapFragment mapFragment = (MapFragment) mActivity.getActivity().getFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap map) {
        mGoogleMap = map;
        GoogleMapManagerListener listener = mGoogleMapListener;
        if (listener != null) {
            listener.onMapReady();
        }
    }

    public int isGooglePlayServiceAvailable() {
        return GooglePlayServicesUtil.isGooglePlayServicesAvailable(mActivity.getActivity());
    }

    /**
     * In landscape the map takes half the width and the full height; in portrait it takes the full
     * width and ratio height plus slot gap. For example, width 1080 with a 12 px gap gives 607 +
     * 12 = 619. New layout params are built only when width, orientation or top offset changed.
     */
    public void setMapSize(int width, int height) {
        boolean isLandscape = ViewUtils.isLandscape(mActivity.getActivity());

        final int newWidth;
        final int newHeight;
        if (isLandscape) {
            newWidth = (int) (width * 0.5f);
            newHeight = height;
        } else {
            newWidth = width;
            newHeight = (int) (width * CAMERA_VIEW_RATE) + mSlotGap;
        }
        final int offset = getSlotViewTop();

        // When all three match the stored values, nothing is rebuilt and no callback fires.
        if (mDisplayWidth != newWidth || mIsLandscape != isLandscape
                || mStartOffset != offset) {

            mIsLandscape = isLandscape;
            mStartOffset = offset;

            final RelativeLayout.LayoutParams params;
            if (!isLandscape) {
                params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, newHeight);
            } else {
                params = new RelativeLayout.LayoutParams(newWidth,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
            }
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.setMargins(0, offset, 0, 0);

            mMapLayoutParam = params;

            // View changes must happen on the UI thread. mMapLayoutParam is also kept so
            // showMapView can reuse the same params when it re-adds the view.
            mActivity.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    View mapView = mMapView;
                    if (mapView != null) {
                        mapView.setLayoutParams(params);
                    }

                    // Size changes before the first full marker load are not reported.
                    if (mIsFirstInitialized) {
                        mGoogleMapListener.onMapSizeChanged();
                    }
                }
            });

            setDisplaySize(newWidth, newHeight);
        }
    }

    /**
     * Top offset of the map: the action bar height, or zero in clean view when the action bar is
     * hidden, plus the status bar height unless split mode is on.
     */
    private int getSlotViewTop() {
        int offset = GalleryActionBar.getRealHeight(mActivity.getAndroidContext());
        if (LGConfig.Feature.ALBUM_CLEAN_VIEW
                && !mActivity.getStateManager().isShowActionBar()) {
            offset = 0;
        }

        // The status bar height is added only for non-negative offsets outside split mode.
        if (offset >= 0 && !mSplitManager.isSplitMode()) {
            offset += GalleryUtils.getRealStatusBarHeight(LGConfig.Feature.ENABLE_STATUS_BAR);
        }
        return offset;
    }

    /**
     * Drops markers and cached bitmaps but keeps the views and listener, so a later reload reuses
     * the inflated map.
     */
    public void onPageDestroy() {
        clearMapRelated();
        mIsFirstInitialized = false;
    }

    /**
     * Also detaches both views from their parents and drops the listener, so later callbacks reach
     * no one.
     */
    public void destroy() {
        clearMapRelated();

        if (mMapView != null) {
            ViewGroup parent = (ViewGroup) mMapView.getParent();
            if (parent != null) {
                parent.removeView(mMapView);
                mMapView = null;
            }
        }

        if (mMapLayout != null) {
            ViewGroup parent = (ViewGroup) mMapLayout.getParent();
            if (parent != null) {
                parent.removeView(mMapLayout);
                mMapLayout = null;
            }
        }

        mGoogleMapListener = null;
    }

    /**
     * Resets the map overlay, all marker bookkeeping and the bitmap cache.
     */
    private void clearMapRelated() {
        if (mGoogleMap != null) {
            mGoogleMap.clear();
        }

        if (mMarkerList != null) {
            mMarkerList.clear();
        }
        mMarkerOptions.clear();
        mMarkerIds.clear();

        try {
            // Values are copied out and the map is emptied before recycling, so the cache never
            // holds a recycled bitmap. Any failure is logged, and the rest of the cleanup is
            // skipped.
            Bitmap[] bmp = mCroppedImageMap.values().toArray(new Bitmap[0]);
            mCroppedImageMap.clear();

            for (Bitmap bm : bmp) {
                DecodeUtils.recycleSilently(bm);
            }
        } catch (ConcurrentModificationException e) {
            Log.w(TAG, "Exception of mCroppedImageMap occurred " + e);
        } catch (Throwable t) {
            Log.w(TAG, "fail to clearMapRelated : " + t);
        }
    }

    /**
     * Reports GONE when the map view was never created.
     */
    public int getVisibility() {
        if (mMapView == null) {
            return View.GONE;
        }
        return mMapView.getVisibility();
    }

    public boolean isVisible() {
        return mMapView != null && mMapView.getVisibility() == View.VISIBLE;
    }

    public GoogleMap getMap() {
        return mGoogleMap;
    }

    /**
     * Returns without effect until both the map view and the main layout exist.
     */
    public void showMapView(boolean needToAnimate) {
        View mapView = mMapView;

        RelativeLayout mainLayout = mMainLayout;
        if (mapView == null || mainLayout == null) {
            return;
        }

        // Inserting at the button layer's index places the map below that layer in drawing order.
        int index = findButtonLayoutPosition();
        ViewParent vp = mapView.getParent();
        if ((vp != null) && (vp instanceof ViewGroup)) {
            ((ViewGroup) vp).removeView(mapView);
        }

        // Any previous parent is removed first, because the view may still be attached from an
        // earlier show.
        mainLayout.addView(mapView, index, mMapLayoutParam);
        mapView.setVisibility(View.VISIBLE);
        if (needToAnimate) {
            Animation anim = AnimationUtils.loadAnimation((Context) mActivity, R.anim.dropdown);
            mapView.startAnimation(anim);
        }
    }

    /**
     * Returns the button_layer's index among the main layout's direct children. If the layer is
     * absent or not a direct child, it returns the child count so the view is appended; it returns
     * 0 when there is no main layout.
     */
    private int findButtonLayoutPosition() {
        int index = 0;
        RelativeLayout mainLayout = mMainLayout;
        if (mainLayout == null) {
            return index;
        }

        index = mainLayout.getChildCount();

        View buttonLayout = mainLayout.findViewById(R.id.button_layer);
        if (buttonLayout == null) {
            return index;
        }
        for (int i = 0; i < index; i++) {
            View child = mainLayout.getChildAt(i);
            if (child == buttonLayout) {
                return i;
            }
        }
        return index;
    }

    /**
     * The rise-up animation starts before the view is set to GONE and removed.
     */
    public void hideMapView(boolean needAnimate) {
        View mapView = mMapView;

        RelativeLayout mainLayout = mMainLayout;
        if (mapView != null && mainLayout != null
                && mapView.getVisibility() == View.VISIBLE) {
            if (needAnimate) {
                animateUp(mapView);
            }
            mapView.setVisibility(View.GONE);
            mainLayout.removeView(mapView);
        }
        // Runs even when nothing was hidden, redrawing every marker icon with the normal pin.
        setColorFocused(null);
    }

    public void animateUp(View mapView) {
        Animation anim = AnimationUtils.loadAnimation((Context) mActivity, R.anim.riseup);
        mapView.startAnimation(anim);
    }

    /**
     * Builds a circular crop sized to the marker image view. Example: a 100x100 view with a
     * doubled padding of 8 gives a circle centered at (50,50) with radius 42. The result is cached
     * under filePath, replacing any earlier entry.
     */
    public void setBitmapCropped(String filePath, Bitmap bitmap, int rotation) {
        ImageView edgeMarkerImage = mMarkerImageView;
        final int targetWidth = edgeMarkerImage.getWidth();
        final int targetHeight = edgeMarkerImage.getHeight();

        Bitmap squareBitmap = Bitmap.createBitmap(targetWidth, targetHeight,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(squareBitmap);

        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, targetWidth, targetHeight);
        paint.setAntiAlias(true);

        // Starts from a fully transparent bitmap, so only the circle is opaque.
        canvas.drawARGB(0, 0, 0, 0);

        paint.setColor(mMarkerEdgeColor);
        // The circle is filled with the edge color; the photo drawn next replaces that color
        // inside the circle.
        canvas.drawCircle((int) (0.5 * targetWidth), (int) (0.5 * targetHeight),
                (int) (0.5 * targetWidth) - mMarkerPadding, paint);
        // With SRC_IN, the photo is kept only where the circle is already painted, which clips it
        // to the circle.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // Rotation is applied before drawing so the photo appears upright whatever its stored
        // rotation.
        rotateCanvas(canvas, targetWidth, targetHeight, rotation);
        canvas.drawBitmap(bitmap, null, rect, paint);

        mCroppedImageMap.put(filePath, squareBitmap);
    }

    /**
     * Returns null when no usable cropped bitmap exists for the path. Otherwise the pin frame is
     * drawn onto the cached bitmap in place, so the returned bitmap is the cache entry itself.
     */
    private Bitmap getCroppedMarker(String filePath, boolean useNormal) {
        Bitmap bitmap = mCroppedImageMap.get(filePath);
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }

        int resource
                = useNormal ? RES_MAP_MARKER_IMAGE_ROUND : RES_MAP_MARKER_IMAGE_ROUND_PRESSED;
        try {
            mMarkerImageView.setImageResource(resource);
            Canvas canvas = new Canvas(bitmap);
            // The marker layout draws over the circle, so the icon shows photo and pin together.
            mMarkerLayout.draw(canvas);
        } catch (Exception e) {
            Log.w(TAG, "getCroppedMarker() stoped. : " + e.getMessage());

            // On failure the cached bitmap is recycled but left in the cache, so later calls for
            // this path return null.
            if (bitmap != null) {
                bitmap.recycle();
            }
            bitmap = null;
        }

        return bitmap;
    }

    /**
     * Rotates around the canvas center. For an odd number of quarter turns (90, 270), the width
     * and height offsets swap so the drawn rect stays centered; for example, w=120, h=100 at 90°
     * translates by (60,50), rotates, then translates by (-50,-60).
     */
    private static void rotateCanvas(Canvas canvas, int w, int h, int rotation) {
        canvas.translate(w / 2, h / 2);
        canvas.rotate((float) rotation);
        // The division happens first, so this tests whether the rotation is an odd number of 90°
        // steps; 0 and 180 take the first branch.
        if ((rotation / 90 & 1) == 0) {
            canvas.translate(-w / 2, -h / 2);
        } else {
            canvas.translate(-h / 2, -w / 2);
        }
    }

    /**
     * The shorter display side in pixels, used as the denominator for meters per pixel.
     */
    protected int getMapWidth() {
        return Math.min(GalleryUtils.getDisplayWidth(), GalleryUtils.getDisplayHeight());
    }

    // Minimum distance in meters between shown markers, scaled from the bounds' latitude span.
    public double getCriterionDistance(LatLngBounds bound) {
        if (bound == null) {
            return 0.0;
        }

        Location startPoint = new Location("southwest");
        startPoint.setLatitude(bound.southwest.latitude);
        startPoint.setLongitude(bound.southwest.longitude);

        // Using the southwest longitude for both points makes the distance purely north-south.
        Location endPoint = new Location("northeast");
        endPoint.setLatitude(bound.northeast.latitude);
        endPoint.setLongitude(bound.southwest.longitude);

        double screenMapDistance = startPoint.distanceTo(endPoint);
        double distancePerscreenWidth = screenMapDistance / getMapWidth();
        double minimumDistance = MINIMUM_DISTANCE * distancePerscreenWidth;

        // The computed value is passed as both the value and the upper bound, with
        // MINIMUM_DISTANCE as the lower bound. Example: a 10,000 m span on a 1080 px map gives
        // about 9.26 m/px, times 520 is about 4815 m.
        return Utils.clamp((float) minimumDistance, MINIMUM_DISTANCE, (float) minimumDistance);
    }

    // Shifts the bounds north by the marker image height converted to map distance.
    public LatLngBounds getCompensatedBounds(LatLngBounds bound) {
        if (bound == null) {
            return null;
        }

        Location startPoint = new Location("southwest");
        startPoint.setLatitude(bound.southwest.latitude);
        startPoint.setLongitude(bound.southwest.longitude);

        Location endPoint = new Location("northeast");
        endPoint.setLatitude(bound.northeast.latitude);
        endPoint.setLongitude(bound.southwest.longitude);

        double screenMapDistance = startPoint.distanceTo(endPoint);
        double distancePerscreenWidth = screenMapDistance / getMapWidth();
        // Marker image height in pixels converted to meters with the same meters-per-pixel scale;
        // this needs initMarkerLayout to have run.
        double distance = distancePerscreenWidth * mMarkerImageView.getHeight();

        // Meters divided by the earth radius give radians of latitude. For example, 6378 m is
        // 0.001 rad, about 0.0573°.
        double neighborLat = bound.southwest.latitude
                + Math.toDegrees(distance / EARTH_RADIUS);
        double deltaLat = neighborLat - bound.southwest.latitude;

        // Both corners move north by the same amount, so the box keeps its size and only shifts.
        return new LatLngBounds(new LatLng(bound.southwest.latitude + deltaLat,
                bound.southwest.longitude), new LatLng(bound.northeast.latitude + deltaLat,
                bound.northeast.longitude));
    }

    /**
     * Also stores the result in mHeightOfMapView. It uses display height in landscape and ratio
     * height in portrait, and always adds the slot gap.
     */
    public int getHeightOfMapView() {
        boolean isLandscape = ViewUtils.isLandscape(mActivity.getActivity());
        if (isLandscape) {
            mHeightOfMapView = mDisplayHeight;
        } else {
            mHeightOfMapView = (int) (mDisplayWidth * CAMERA_VIEW_RATE);
        }

        mHeightOfMapView += mSlotGap;
        return mHeightOfMapView;
    }

    /**
     * Does nothing before the GoogleMap arrives or when the album has no representative list.
     * Marker loading starts immediately, but the camera moves only after the map finishes loading.
     */
    public void calculateMap(MemoriesMergeAlbum mergeAlbum) {
        final GoogleMap googleMap = mGoogleMap;
        if (googleMap == null) {
            return;
        }

        ArrayList<LocalMediaItem> items = mergeAlbum.getActivityRepresentList();
        if (items == null) {
            return;
        }

        UiSettings settings = googleMap.getUiSettings();
        if (settings != null) {
            settings.setZoomControlsEnabled(false);
        }

        // Besides returning bounds, this clears the map and submits one bitmap job per located
        // item, so marker options arrive later through FutureListenerImpl.
        LatLngBounds bounds = makeCandidateMarkers(items);
        bounds = getCompensatedBounds(bounds);
        // Saved for getCriterionDistance when markers are later chosen.
        mBounds = bounds;

        if (bounds != null) {
            final LatLngBounds b = bounds;
            // The callback captures the bounds computed now, so a later calculateMap call installs
            // a new callback with its own bounds.
            googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    try {
                        CameraUpdate cu
                                = CameraUpdateFactory.newLatLngBounds(b, mMapsPadding);
                        googleMap.moveCamera(cu);

                        // A single location, or points very close together, can fit at a very high
                        // zoom; the camera is then recentered at zoom 18. Failures are logged and
                        // the camera stays where it was.
                        if (googleMap.getCameraPosition().zoom > MAX_ZOOM_LEVEL) {
                            cu = CameraUpdateFactory.newLatLngZoom(b.getCenter(), MAX_ZOOM_LEVEL);
                            googleMap.moveCamera(cu);
                        }
                    } catch (IllegalStateException e) {
                        Log.w(TAG, "IllegalStateException Occured : " + e);
                    }
                }
            });
        }
    }

    /**
     * Clears the map and all marker bookkeeping, but not the cropped-bitmap cache. Only
     * IMemoriesMediaItem items add a point to the bounds and get a load job, while every job is
     * given the full list size.
     */
    private LatLngBounds makeCandidateMarkers(
            ArrayList<LocalMediaItem> mediaItems) {
        LatLngBounds bounds = null;

        // mGoogleMap is non-null here because calculateMap returns early otherwise.
        mGoogleMap.clear();
        mMarkerOptions.clear();
        mMarkerIds.clear();
        mMarkerList.clear();

        int mediaItemSize = mediaItems.size();
        if (mediaItemSize > 0) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            Log.d(TAG, "[makeCandidateMarkers] request count for marker : " + mediaItemSize);

            for (LocalMediaItem item : mediaItems) {
                // data receives latitude then longitude from the item.
                if (item instanceof IMemoriesMediaItem) {
                    double data[] = new double[2];
                    item.getLatLong(data);

                    LatLng location = new LatLng(data[0], data[1]);
                    builder.include(location);

                    mActivity.getThreadPool().submit(new LoadBitmapDataTask(item),
                            new FutureListenerImpl(item, location, mediaItemSize));
                }
            }

            // When no item qualified, the builder has no points; the caught failure leaves bounds
            // null, and calculateMap then moves no camera.
            try {
                bounds = builder.build();
            } catch (Throwable t) {
                Log.w(TAG, "Exception Occured : " + t);
            }
        }

        return bounds;
    }

    /**
     * Synchronized on this manager so the options map and the id list always record each id
     * together.
     */
    private synchronized void addMarkerOptions(int id, MarkerOptions options) {
        mMarkerOptions.put(id, options);
        mMarkerIds.add(id);
    }

    /**
     * Iterates over copies of the options and ids, so options arriving during the pass do not
     * disturb it; ids are sorted so lower ids are considered first, for example 7,3,5 becomes
     * 3,5,7. A candidate is skipped when closer than the criterion distance to any marker already
     * in mMarkerList, which is also the map being filled here. Each added marker stores its scroll
     * position as its snippet.
     */
    private HashMap<Marker, Integer> getScrollableMarkers(CompositionView compositionView) {
        final GoogleMapManagerListener listener = mGoogleMapListener;
        if (listener == null) {
            Log.d(TAG, "[getScrollableMarkers] listener is null.");
            return mMarkerList;
        }

        long start = SystemClock.uptimeMillis();
        HashMap<Marker, Integer> hashMap = mMarkerList;
        final double minimumDistance = getCriterionDistance(mBounds);
        // With no listener, the current mMarkerList is returned as is.
        SparseArray<MarkerOptions> markerOptions = mMarkerOptions.clone();
        ArrayList<Integer> markerIds = (ArrayList<Integer>) mMarkerIds.clone();
        Collections.sort(markerIds);

        Location tempLocation = new Location("Source");
        StringBuilder sb = new StringBuilder();
        for (Integer id : markerIds) {
            MarkerOptions options = markerOptions.get(id);

            tempLocation.reset();
            tempLocation.setLatitude(options.getPosition().latitude);
            tempLocation.setLongitude(options.getPosition().longitude);

            // Compares against markers already placed, so the earliest-sorted id in a tight
            // cluster wins.
            if (isDistanceTooClose(minimumDistance, tempLocation)) {
                continue;
            }

            try {
                sb.append(sb.length() != 0 ? ", " : "").append(id);
                int scrollPosition = compositionView.getScrollPositionByIndex(
                        listener.getIndexOfItem(Path.fromString(options.getTitle()), 0));
                sb.append("(" + scrollPosition + ")");

                // An index that does not resolve yields a negative position, and that option gets
                // no marker.
                if (scrollPosition > -1) {
                    options.snippet("" + scrollPosition);
                    Marker marker = mGoogleMap.addMarker(options);
                    hashMap.put(marker, scrollPosition);
                }

                // The cap counts every entry in the map, including markers that were present
                // before this pass.
                if (hashMap.size() >= MAX_MARKER_COUNT) {
                    break;
                }
            } catch (NumberFormatException e) {
                Log.d(TAG, "NumberFormatException occurs");
            }
        }

        Log.i(TAG, "Found " + hashMap.size() + " markers [" + sb.toString() + "] of "
                + markerIds.size() + ", took " + (SystemClock.uptimeMillis() - start) + "ms");
        return hashMap;
    }

    /**
     * Throws when no marker could be placed, and leaves the click listener and onMapComplete for
     * the success case.
     */
    public void findRepresentativeMarker(CompositionView compositionView)
            throws ScrollPositionNotFoundException {
        mMarkerList = getScrollableMarkers(compositionView);
        if (mMarkerList.size() < 1) {
            throw new ScrollPositionNotFoundException("Cannot find scrollable markers.");
        }

        GoogleMap googleMap = mGoogleMap;
        // Highlights the tapped marker, forwards the scroll position stored in its snippet, and
        // plays a click sound.
        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

            @Override
            public boolean onMarkerClick(Marker marker) {
                setColorFocused(marker);
                Integer scrollItem = Integer.parseInt(marker.getSnippet());
                final GoogleMapManagerListener listener = mGoogleMapListener;
                if (scrollItem != null && listener != null) {
                    listener.onMarkerClick(scrollItem);
                }
                AudioManager audio = (AudioManager) mActivity.getAndroidContext().getSystemService(
                        Context.AUDIO_SERVICE);
                audio.playSoundEffect(AudioManager.FX_KEY_CLICK);
                // Returning true consumes the tap, so the map skips its default marker behavior.
                return true;
            }

        });

        GoogleMapManagerListener listener = mGoogleMapListener;
        if (listener != null) {
            listener.onMapComplete();
        }
    }

    /**
     * Refreshes each existing marker's snippet from its title path; a marker whose position no
     * longer resolves keeps its old snippet.
     */
    public void calculateScrollPosition4Markers(CompositionView compositionView)
            throws ScrollPositionNotFoundException {
        final GoogleMapManagerListener listener = mGoogleMapListener;
        if (listener == null) {
            Log.d(TAG, "[Position4Markers] listener is null.");
            return;
        }

        Set<Marker> keySet = mMarkerList.keySet();
        for (Marker marker : keySet) {
            int scrollPosition = compositionView.getScrollPositionByIndex(listener
                    .getIndexOfItem(Path.fromString(marker.getTitle()), 0));
            Log.d(TAG, "[Position4Markers] marker : " + marker.getTitle() + ", position : "
                    + scrollPosition);

            // Only non-negative positions are written.
            if (scrollPosition > -1) {
                marker.setSnippet("" + scrollPosition);
            }
        }
    }

    /**
     * Redraws every marker icon: the pressed pin for pickedMarker and the normal pin for the rest,
     * so null resets all of them. A marker whose cropped bitmap is missing or recycled keeps its
     * current icon.
     */
    public void setColorFocused(Marker pickedMarker) {
        for (Marker marker : mMarkerList.keySet()) {
            Bitmap bitmap = getCroppedMarker(marker.getTitle(), !marker.equals(pickedMarker));
            if (bitmap != null) {
                BitmapDescriptor bd
                        = BitmapDescriptorFactory.fromBitmap(bitmap);
                marker.setIcon(bd);
            }
        }
    }

    /**
     * Highlights a marker whose position lies in the inclusive range firstIndex to firstIndex +
     * rangeInRow; for example, 10 and 4 cover 10..14. Each hit calls setColorFocused, which resets
     * the others, so when several match, the last one iterated stays highlighted; HashMap order is
     * unspecified.
     */
    public void setColorFocusedByScrollPosition(int firstIndex, int rangeInRow) {
        Set<Marker> keySet = mMarkerList.keySet();
        for (Marker marker : keySet) {
            try {
                int scrollPosition = Integer.parseInt(marker.getSnippet());
                // Markers with a non-numeric snippet are skipped.
                if (scrollPosition < firstIndex || scrollPosition > firstIndex + rangeInRow) {
                    continue;
                }
            } catch (NumberFormatException e) {
                Log.w(TAG, "NumberFormatException occured from snippet of marker");
                continue;
            }
            setColorFocused(marker);
        }
    }

    /**
     * Linear scan over the markers on the map. It returns false for an empty map, and with a
     * distance of 0 it never reports a clash because distances are never negative.
     */
    private boolean isDistanceTooClose(double distance, Location sourceLocation) {
        Iterator<Marker> iter = mMarkerList.keySet().iterator();
        Location tempLocation = new Location("");

        while (iter.hasNext()) {
            Marker marker = iter.next();
            tempLocation.reset();

            tempLocation.setLatitude(marker.getPosition().latitude);
            tempLocation.setLongitude(marker.getPosition().longitude);
            // Strictly less than: a marker exactly at the criterion distance is allowed.
            if (sourceLocation.distanceTo(tempLocation) < distance) {
                return true;
            }
        }
        return false;
    }

    /**
     * False when the view was never created.
     */
    public boolean isFullyVisible() {
        if (mMapView != null) {
            Animation anim = mMapView.getAnimation();
            boolean isInAnimate = (anim != null);
            boolean isEnded = (anim != null) && anim.hasEnded();

            // This reduces to: visible, and either no animation is attached or the attached one
            // has ended. A view still running the dropdown animation reports false.
            return (mMapView.getVisibility() == View.VISIBLE)
                    && !(isInAnimate && !(isInAnimate && isEnded));
        } else {
            return false;
        }
    }

    /**
     * Turns one finished bitmap job into stored MarkerOptions whose title is the item path; that
     * title is later used as the cache key and for index lookup.
     */
    private class FutureListenerImpl implements FutureListener<Bitmap> {
        private LocalMediaItem mItem;
        private LatLng mLocation;
        private int mMediaItemSize;

        public FutureListenerImpl(LocalMediaItem item, LatLng location, int mediaItemSize) {
            mItem = item;
            mLocation = location;
            mMediaItemSize = mediaItemSize;
        }

        @Override
        public void onFutureDone(Future<Bitmap> result) {
            // A null bitmap still yields options, just without a custom icon.
            Bitmap bitmap = result.get();

            MarkerOptions options = new MarkerOptions();
            String sourcePath = mItem.getPath().toString();
            if (bitmap != null) {
                setBitmapCropped(sourcePath, bitmap, mItem.getRotation());
                Bitmap markerBitmap = getCroppedMarker(sourcePath, true);
                if (markerBitmap != null && !markerBitmap.isRecycled()) {
                    try {
                        BitmapDescriptor bd
                                = BitmapDescriptorFactory.fromBitmap(markerBitmap);
                        options.icon(bd);
                    } catch (IllegalStateException e) {
                        Log.w(TAG, "fail to set icon : " + e);
                    }
                }
            }

            options.position(mLocation);
            options.title(sourcePath);
            addMarkerOptions(mItem.id, options);

            final GoogleMapManagerListener listener = mGoogleMapListener;
            // Fires once the stored option count reaches the full list size, and on every later
            // arrival too, since it tests for at least that many. Duplicate ids share one slot in
            // the SparseArray, so they count once.
            if (listener != null && (mMediaItemSize <= mMarkerOptions.size())) {
                mIsFirstInitialized = true;
                listener.onMarkerLoaded();
            }
        }
    };

    /**
     * Thread pool job that loads the item's image for its marker.
     */
    private class LoadBitmapDataTask implements ThreadPool.Job<Bitmap> {
        MediaItem mItem;

        public LoadBitmapDataTask(MediaItem item) {
            mItem = item;
        }

        @Override
        public Bitmap run(ThreadPool.JobContext jc) {
            // A null item yields a null bitmap, and its marker gets no custom icon.
            return (mItem == null) ? null : (Bitmap) mItem.requestImage(2).run(jc);
        }
    };

    /**
     * Plain flag with no effect inside this class.
     */
    public void setLastMapViewState(boolean value) {
        mIsLastMapStateVisible = value;
    }

    public boolean getLastMapViewState() {
        return mIsLastMapStateVisible;
    }
}
