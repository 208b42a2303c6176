/*
 * Answers questions about device capability using the connectivity service and a system property.
 * The network checks report whether a network type exists on the device, not whether it is
 * connected.
 */
package com.lge.cloudhub.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class DeviceProfile
{
  public static boolean isMobileAvaiable(Context context)
  {
    ConnectivityManager connectivity = null;
    if (context != null) {
      connectivity = (ConnectivityManager)context.getSystemService("connectivity");
    }
    NetworkInfo mobile = null;
    if (connectivity != null) {
      // Type 0 is ConnectivityManager.TYPE_MOBILE; a null result means the device reports no
      // mobile network type.
      mobile = connectivity.getNetworkInfo(0);
    }
    return mobile != null;
  }
  
  public static boolean isTabletDevice(Context context)
  {
    // True only when the property reads tablet, ignoring case; a missing value falls back to
    // unknown.
    return PropertyUtil.getAsString("ro.build.characteristics", "unknown").equalsIgnoreCase("tablet");
  }
  
  public static boolean isWiFiAvaiable(Context context)
  {
    ConnectivityManager connectivity = null;
    if (context != null) {
      connectivity = (ConnectivityManager)context.getSystemService("connectivity");
    }
    NetworkInfo wifi = null;
    if (connectivity != null) {
      wifi = connectivity.getNetworkInfo(1);
    }
    return wifi != null;
  }
  
  public static boolean isWiFiOnlyDevice(Context context)
  {
    return !isMobileAvaiable(context);
  }
}
