/*
 * Looks up a street address for a latitude/longitude pair on the app's thread pool and hands it to
 * a listener on the main thread. resolveAddress cancels any earlier job, submits lookupAddress,
 * and at once returns the coordinates as text for the caller to show meanwhile. The completion
 * callback posts to a main-looper handler, which drops the answer unless its future is still
 * mAddressLookupJob. cancel and the posted runnable share mAddressLookupJob and mListener, so
 * cancelling or starting a new request keeps an older answer from reaching any listener.
 */
package com.lge.gallery.ui;

import android.app.Activity;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lge.gallery.appinterface.GalleryApp;
import com.lge.gallery.util.Future;
import com.lge.gallery.util.FutureListener;
import com.lge.gallery.util.MapUtils;
import com.lge.gallery.util.ThreadPool;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Turns a latitude and longitude into a street address with the platform geocoder, off the main
 * thread; the answer comes back on the main thread. One request at a time: a new one cancels the
 * one before.
 */
public class DetailsAddressResolver {
    private static final String TAG = "DetailsAddressResolver";

    public interface AddressResolvingListener {
        public void onAddressAvailable(String address);
    }

    private final Activity mActivity;
    /**
     * Bound to the main looper, so the listener runs on the main thread whichever pool thread
     * finishes the job.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * The job whose answer is still wanted; the posted runnable compares futures by identity
     * against it.
     */
    private Future<String> mAddressLookupJob;
    private AddressResolvingListener mListener;

    public DetailsAddressResolver(Activity activity) {
        mActivity = activity;
    }

    /**
     * Starts looking the place up and returns its coordinates as text to show meanwhile.
     * shortAddress asks for the locality, region and country instead of the full address lines.
     */
    public String resolveAddress(final double[] latlng, AddressResolvingListener listener,
            final boolean shortAddress) {
        // Cancelling first drops the previous job and listener, so only the newest request can
        // reach a listener.
        cancel();
        mListener = listener;
        ThreadPool threadPool = ((GalleryApp) mActivity.getApplication()).getThreadPool();
        mAddressLookupJob = threadPool.submit(new ThreadPool.Job<String>() {
            @Override
            public String run(ThreadPool.JobContext jc) {
                // Runs on a pool thread; index 0 is taken as latitude and index 1 as longitude,
                // the same order used for the returned text.
                return lookupAddress(latlng[0], latlng[1], shortAddress);
            }
        }, new FutureListener<String>() {
            @Override
            public void onFutureDone(final Future<String> future) {
                // The result is read on the pool thread; only its delivery moves to the main
                // thread.
                final String address = future.get();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // If cancel() or a later resolveAddress replaced this job, its answer is
                        // thrown away here.
                        if (future != mAddressLookupJob || future.isCancelled()) return;
                        mAddressLookupJob = null;
                        // A null address (invalid location, no geocoder, no match or an I/O error)
                        // calls no listener, so the caller keeps showing the coordinate text.
                        if (address != null && mListener != null) {
                            mListener.onAddressAvailable(address);
                        }
                    }
                });
            }
        });
        // For example {37.5, 127.0} gives "37.500000, 127.000000"; the default locale can change
        // the decimal separator.
        return String.format(Locale.getDefault(), "%.6f, %.6f", latlng[0], latlng[1]);
    }

    private String lookupAddress(double latitude, double longitude, boolean shortAddress) {
        // Returns null without asking when MapUtils rejects the coordinates or the platform
        // reports no geocoder backend.
        if (!MapUtils.isValidLocation(latitude, longitude) || !Geocoder.isPresent()) return null;
        try {
            // Asks for at most one match; this call blocks, which is why it runs on the pool.
            List<Address> addresses = new Geocoder(mActivity, Locale.getDefault())
                    .getFromLocation(latitude, longitude, 1);
            if (addresses == null || addresses.isEmpty()) return null;
            Address address = addresses.get(0);
            if (!shortAddress) return MapUtils.getFullAddressLineString(mActivity, address);
            StringBuilder text = new StringBuilder();
            // The short form joins locality, admin area and country, skipping null or empty parts,
            // e.g. a null locality with "Region" and "Country" gives "Region, Country".
            for (String part : new String[] {address.getLocality(), address.getAdminArea(),
                    address.getCountryName()}) {
                if (part == null || part.isEmpty()) continue;
                if (text.length() > 0) text.append(", ");
                text.append(part);
            }
            // When all three parts are empty it falls back to the full address lines instead of
            // returning empty text.
            return text.length() > 0 ? text.toString()
                    : MapUtils.getFullAddressLineString(mActivity, address);
        } catch (IOException e) {
            // An IOException from the geocoder service is logged and treated as no address.
            Log.w(TAG, "no address for " + latitude + ", " + longitude + " : " + e);
            return null;
        }
    }

    /**
     * Clearing both the job and the listener means an answer already posted fails the identity
     * check and reaches no one.
     */
    public void cancel() {
        if (mAddressLookupJob != null) {
            mAddressLookupJob.cancel();
            mAddressLookupJob = null;
        }
        mListener = null;
    }
}
