/*
 * Unlike Google Maps, this map draws no tiles, labels or info windows, and drags and pinches never
 * move the camera; only markers and the zoom buttons appear on a flat background.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for Google Maps' GoogleMap (com.google.android.gms.maps), the map of a MapFragment.
 * No map tiles are drawn: the map's view is a plain background on which the markers it is given
 * are drawn where they lie, in the Web Mercator projection of Google Maps, around the camera
 * target at the given zoom level (a 256 dp world at zoom 0, doubling with each level). A tap on
 * a marker goes to the marker click listener (if none takes it, the camera centres on the
 * marker); the zoom controls zoom in and out. The map counts as loaded once its view has a size.
 */
public class GoogleMap {
    /** Told once the map has loaded. */
    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    /** Told of a tap on a marker; returns true when it handled it. */
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private static final float TILE_SIZE_DP = 256f;
    private static final float MIN_ZOOM = 0f;
    private static final float MAX_ZOOM = 21f;
    private static final float MAX_LATITUDE = 85.05112878f;
    private static final float MARKER_RADIUS_DP = 8f;
    private static final float ZOOM_BUTTON_DP = 40f;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final MapView mView;
    private final float mDensity;
    private final List<Marker> mMarkers = new CopyOnWriteArrayList<Marker>();
    private final UiSettings mUiSettings;
    private volatile LatLng mTarget = new LatLng(0, 0);
    private volatile float mZoom = MIN_ZOOM;
    private OnMapLoadedCallback mLoadedCallback;
    private OnMarkerClickListener mMarkerClickListener;
    private boolean mLoaded;

    private final Runnable mRedraw = new Runnable() {
        @Override
        public void run() {
            mView.postInvalidate();
        }
    };

    GoogleMap(Context context) {
        mView = new MapView(context);
        mDensity = context.getResources().getDisplayMetrics().density;
        mUiSettings = new UiSettings(mRedraw);
    }

    View getView() {
        return mView;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, mRedraw);
        mMarkers.add(marker);
        mRedraw.run();
        return marker;
    }

    /**
     * Removes every marker.
     */
    public void clear() {
        mMarkers.clear();
        mRedraw.run();
    }

    /**
     * Only the zoom level is reported here, while a CameraPosition from Google Maps also holds the
     * target, tilt and bearing.
     */
    public CameraPosition getCameraPosition() {
        return new CameraPosition(mZoom);
    }

    /**
     * Moves the camera; fitting bounds needs the map's size, so before the map has one this
     * throws IllegalStateException.
     */
    public void moveCamera(CameraUpdate update) {
        if (update.mBounds != null) {
            fitBounds(update.mBounds, update.mPadding);
        } else {
            mTarget = update.mTarget;
            mZoom = clampZoom(update.mZoom);
        }
        mRedraw.run();
    }

    /**
     * The callback is told once the map has loaded, at once if it already has.
     */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        mLoadedCallback = callback;
        if (mLoaded) {
            postLoadedCallback();
        }
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mMarkerClickListener = listener;
    }

    private void fitBounds(LatLngBounds bounds, int padding) {
        int width = mView.getWidth() - 2 * padding;
        int height = mView.getHeight() - 2 * padding;
        if (mView.getWidth() == 0 || mView.getHeight() == 0) {
            throw new IllegalStateException("Map size can't be 0. Most likely, layout has not"
                    + " yet occured for the map view.");
        }
        if (width <= 0 || height <= 0) {
            throw new IllegalStateException("Padding leaves no room in the map view.");
        }
        double west = x(bounds.southwest.longitude);
        double spanX = x(bounds.northeast.longitude) - west;
        if (spanX < 0) {
            spanX += 1.0;
        }
        double north = y(bounds.northeast.latitude);
        double south = y(bounds.southwest.latitude);
        double tile = TILE_SIZE_DP * mDensity;
        double scale = Math.min(width / (spanX * tile), height / ((south - north) * tile));
        mZoom = clampZoom((float) (Math.log(scale) / Math.log(2)));
        mTarget = new LatLng(latitude((north + south) / 2.0),
                longitude(west + spanX / 2.0));
    }

    private static float clampZoom(float zoom) {
        if (Float.isNaN(zoom) || zoom > MAX_ZOOM) {
            return MAX_ZOOM;
        }
        return Math.max(MIN_ZOOM, zoom);
    }

    // Web Mercator: x and y of the world square, 0..1 from the west and the north edge.
    private static double x(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    private static double y(double latitude) {
        double lat = Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude));
        double sin = Math.sin(Math.toRadians(lat));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private static double longitude(double x) {
        return x * 360.0 - 180.0;
    }

    private static double latitude(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
    }

    private void postLoadedCallback() {
        final OnMapLoadedCallback callback = mLoadedCallback;
        mLoadedCallback = null;
        if (callback != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onMapLoaded();
                }
            });
        }
    }

    private final class MapView extends View {
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final int mTouchSlop;
        private final RectF mZoomInRect = new RectF();
        private final RectF mZoomOutRect = new RectF();
        private float mDownX;
        private float mDownY;

        MapView(Context context) {
            super(context);
            mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
            setBackgroundColor(Color.rgb(0xE5, 0xE3, 0xDF));
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            float size = ZOOM_BUTTON_DP * mDensity;
            float margin = size / 4;
            mZoomInRect.set(w - margin - size, h - margin - 2 * size, w - margin,
                    h - margin - size);
            mZoomOutRect.set(w - margin - size, h - margin - size, w - margin, h - margin);
            // The map counts as loaded as soon as the view first gets a size, since there is
            // nothing to render, whereas Google Maps waits until its map tiles have been rendered.
            if (w > 0 && h > 0 && !mLoaded) {
                mLoaded = true;
                postLoadedCallback();
            }
        }

        /**
         * Where a point lies on the view, the camera target at the centre.
         */
        private float[] toScreen(LatLng point) {
            double world = TILE_SIZE_DP * mDensity * Math.pow(2, mZoom);
            LatLng target = mTarget;
            double dx = x(point.longitude) - x(target.longitude);
            if (dx < -0.5) {
                dx += 1.0;
            } else if (dx >= 0.5) {
                dx -= 1.0;
            }
            double dy = y(point.latitude) - y(target.latitude);
            return new float[] {
                    (float) (getWidth() / 2.0 + dx * world),
                    (float) (getHeight() / 2.0 + dy * world)
            };
        }

        /**
         * The area of a marker's icon, its bottom centre on the marker's point.
         */
        private RectF iconRect(Marker marker) {
            float[] point = toScreen(marker.getPosition());
            BitmapDescriptor icon = marker.getIcon();
            float width = 2 * MARKER_RADIUS_DP * mDensity;
            float height = width;
            if (icon != null) {
                width = icon.getBitmap().getWidth();
                height = icon.getBitmap().getHeight();
            }
            return new RectF(point[0] - width / 2, point[1] - height, point[0] + width / 2,
                    point[1]);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            for (Marker marker : mMarkers) {
                RectF rect = iconRect(marker);
                BitmapDescriptor icon = marker.getIcon();
                if (icon != null) {
                    Bitmap bitmap = icon.getBitmap();
                    canvas.drawBitmap(bitmap, rect.left, rect.top, null);
                } else {
                    mPaint.setColor(Color.RED);
                    canvas.drawCircle(rect.centerX(), rect.centerY(), rect.width() / 2, mPaint);
                }
            }
            if (mUiSettings.isZoomControlsEnabled()) {
                drawZoomButton(canvas, mZoomInRect, true);
                drawZoomButton(canvas, mZoomOutRect, false);
            }
        }

        private void drawZoomButton(Canvas canvas, RectF rect, boolean plus) {
            mPaint.setColor(Color.WHITE);
            canvas.drawRect(rect, mPaint);
            mPaint.setColor(Color.DKGRAY);
            mPaint.setStrokeWidth(2 * mDensity);
            float arm = rect.width() / 4;
            canvas.drawLine(rect.centerX() - arm, rect.centerY(), rect.centerX() + arm,
                    rect.centerY(), mPaint);
            if (plus) {
                canvas.drawLine(rect.centerX(), rect.centerY() - arm, rect.centerX(),
                        rect.centerY() + arm, mPaint);
            }
        }

        /**
         * Only taps are acted on; a drag or a pinch, which Google Maps turns into a pan or a zoom,
         * does nothing here.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mDownX = event.getX();
                    mDownY = event.getY();
                    return true;
                case MotionEvent.ACTION_UP:
                    if (Math.hypot(event.getX() - mDownX, event.getY() - mDownY) < mTouchSlop) {
                        onTap(event.getX(), event.getY());
                    }
                    return true;
                default:
                    return true;
            }
        }

        private void onTap(float x, float y) {
            if (mUiSettings.isZoomControlsEnabled()) {
                if (mZoomInRect.contains(x, y)) {
                    mZoom = clampZoom(mZoom + 1);
                    invalidate();
                    return;
                } else if (mZoomOutRect.contains(x, y)) {
                    mZoom = clampZoom(mZoom - 1);
                    invalidate();
                    return;
                }
            }
            // The marker drawn last lies on top.
            for (int i = mMarkers.size() - 1; i >= 0; i--) {
                Marker marker = mMarkers.get(i);
                if (iconRect(marker).contains(x, y)) {
                    OnMarkerClickListener listener = mMarkerClickListener;
                    // With no listener, or one returning false, the camera only centres on the
                    // marker; Google Maps would also open the marker's info window, which this
                    // stub never shows.
                    if (listener == null || !listener.onMarkerClick(marker)) {
                        mTarget = marker.getPosition();
                        invalidate();
                    }
                    return;
                }
            }
        }
    }
}
