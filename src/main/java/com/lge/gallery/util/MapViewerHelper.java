/*
 * Opens a latitude/longitude in an external map app chosen once in the constructor: GMAP when
 * SUPPORT_GMS is on, AMAP otherwise. showOnMap fills the viewer's URI template with the
 * coordinates and aims the intent at its package or exact activity. checkDisabled and enableApp
 * handle the case where that app is disabled, through an EnableManager tied to the viewer's
 * package. The Context must be an Activity, because the constructor casts it.
 */
package com.lge.gallery.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lge.gallery.LGConfig;
import com.lge.gallery.sys.ActivityHelper;
import com.lge.gallery.sys.EnableManager;

public class MapViewerHelper {
    static final String TAG = "MapViewerHelper";

    /**
     * Each viewer supplies a package, an optional activity class, and a URI template whose two %f
     * slots take latitude then longitude.
     */
    private enum MapViewer {
        // @formatter:off
        GMAP("com.google.android.apps.maps",
             "com.google.android.maps.MapsActivity",
             "http://maps.google.com/maps?f=q&q=(%f,%f)"),

        /**
         * Has no class name, so only the package is fixed and the system picks the activity.
         */
        AMAP("com.autonavi.minimap",
             null,
             "androidamap://viewReGeo?sourceApplication=softname&lat=%f&lon=%f&dev=1");
        // @formatter:on

        final String mPackageName;
        final String mClassName;
        final String mDataFormat;

        private MapViewer(String packageName, String className, String dataFormat) {
            mPackageName = packageName;
            mClassName = className;
            mDataFormat = dataFormat;
        }
    }

    private Context mContext;
    private EnableManager mEnableManager;
    private double mLatitude, mLongitude;
    private MapViewer mViewer;

    public MapViewerHelper(Context context, double latitude, double longitude) {
        mContext = context;

        if(LGConfig.Feature.SUPPORT_GMS)
        {
            mViewer = MapViewer.GMAP;
        }
        else
        {
            mViewer = MapViewer.AMAP;
        }

        // Throws ClassCastException when the Context is not an Activity.
        mEnableManager = new EnableManager((Activity) mContext, mViewer.mPackageName);

        mLatitude = latitude;
        mLongitude = longitude;
    }

    public boolean showOnMap() {
        // @formatter:off
        String uri = GalleryUtils.formatLatitudeLongitude(
                mViewer.mDataFormat,
                mLatitude,
                mLongitude);
        // @formatter:on

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // A null class name limits the intent to the package; otherwise the exact component is
        // set.
        if (mViewer.mClassName == null) {
            intent.setPackage(mViewer.mPackageName);
        } else {
            ComponentName compName = new ComponentName(mViewer.mPackageName, mViewer.mClassName);
            intent.setComponent(compName);
        }

        return ActivityHelper.checkNstartActivity(mContext, intent);
    }

    public boolean checkDisabled() {
        return mEnableManager.checkDisabledApp();
    }

    /**
     * Returns true when it acted: it shows the enable dialog for a disabled viewer or, for AMAP
     * only, opens the web map at the same coordinates. An enabled GMAP gets no action and false.
     */
    public boolean enableApp() {
        boolean res = false;

        if (checkDisabled()) {
            mEnableManager.showEnableAppDialog();
            res = true;
        } else {
            if (mViewer == MapViewer.AMAP) {
                // @formatter:off
                Intent intent = new Intent(
                        Intent.ACTION_VIEW);
                // Fallback web URI for AMAP, with latitude then longitude in the two %f slots.
                String uri = GalleryUtils.formatLatitudeLongitude(
                        "http://m.amap.com/?q=%f,%f",
                        mLatitude,
                        mLongitude);
                intent.setData(Uri.parse(uri));
                // @formatter:on

                if (ActivityHelper.checkNstartActivity(mContext, intent)) {
                    res = true;
                }
            }
        }

        return res;
    }
}
