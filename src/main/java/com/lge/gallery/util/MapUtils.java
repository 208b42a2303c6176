/*
 * Gathers helpers for location features: joining an Address into one line, opening the map
 * library's picker to attach a location, checking network state and testing coordinates against
 * the (0.0, 0.0) no-location marker.
 */
package com.lge.gallery.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;

import com.lge.gallery.R;
import com.lge.gallery.sys.ActivityHelper;
import com.lge.lgmapui.lib.LGMapUI;

/**
 * Collection of methods and constants normally used for
 * the other places to support libraries.
 */
public class MapUtils {
    //Information
    public static final double INVALID_LATLNG = 0.0;
    
    public static final String KEY_MEDIA_ITEM_PATH = "media-item-path";
    
    //Testing
    public static final boolean TEST_DISABLE_NETWORK_CHECK = false;
    
    public static final boolean USE_REVERSE_GEOCODER = false;
    
    public static String getFullAddressLineString(Context context, Address address) {
        StringBuilder addressFragments = new StringBuilder();
        int max = address.getMaxAddressLineIndex();
        for (int i=0; i<=max; i++) {
            if (addressFragments.length() > 0) {
                addressFragments.append(" ");
            }
            addressFragments.append(address.getAddressLine(i));
        }

        return addressFragments.toString();
    }
    
    /**
     * latLong needs at least two elements, latitude then longitude; with (0.0, 0.0) the intent
     * carries no starting point, and the result returns to the activity under requestCode.
     */
    public static void setLocationOnMapForLG(Activity activity, double[] latLong, int requestCode) {
        
        LGMapUI.IntentBuilder iBuilder = new LGMapUI.IntentBuilder();

        if (isValidLocation(latLong[0], latLong[1])) {
            iBuilder.setLatLng(latLong[0], latLong[1]);
        }
        
        //change string of button on  map views
        iBuilder.setCustomStringResId(R.string.sp_save_location_NORMAL,
                R.string.sp_saving_progress_title_SHORT);

        Intent intent = iBuilder.createIntentToAttachLocaton();
        
        ActivityHelper.checkNstartActivityForResult(activity, intent, requestCode);
    }
    
    /**
     * Only JPEG images can have their location edited; any other MIME type, including null, gives
     * false.
     */
    public static boolean isEditLocationSupported(String mimeType)
    {
        return "image/jpeg".equals(mimeType);
    }
    
    /**
     * Any RuntimeException from the connectivity query is reported as no network.
     */
    public static boolean isNetworkEnabled(Context context) {

        boolean ret = false;
        try {
            ret = NetworkHelper.isConnectedAny(context);
        } catch (RuntimeException e) {
            ret = false;
        }

        return ret;
    }
    
    /**
     * A point is invalid only when both coordinates compare equal to 0.0; Double.compare treats
     * -0.0 as different from 0.0, so (-0.0, 0.0) counts as valid.
     */
    public static boolean isValidLocation(double latitude, double longitude) {
        return !((Double.compare(latitude, INVALID_LATLNG) == 0) && (Double
                .compare(longitude, INVALID_LATLNG) == 0));
    }
}
