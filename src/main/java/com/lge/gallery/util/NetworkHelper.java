/*
 * Wraps ConnectivityManager for connection checks, caching in static fields both the manager and
 * whether the device has a mobile network type. Every query goes through getConnectionManager,
 * which takes the system service from the first Context passed in and reuses it from then on. The
 * checks read the per-type or active NetworkInfo and turn a missing NetworkInfo into false, -1 or
 * null rather than an exception.
 */
package com.lge.gallery.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkHelper {
    
    /**
     * Null until isSupportMobile first runs; after that it holds the answer for the rest of the
     * process.
     */
    private static Boolean sSupportMobile = null;
    private static ConnectivityManager sConnectivityManager = null;
    
    private static ConnectivityManager getConnectionManager(Context context) {
        if (sConnectivityManager == null) {
            sConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        return sConnectivityManager;
    }
    
  public static boolean  isSupportMobile(Context context)
  {
      boolean flag=false;
      {
          if(sSupportMobile !=null){
             flag= sSupportMobile;
          }
          else
          {
              // A non-null NetworkInfo for TYPE_MOBILE means the device has that network type,
              // whether or not it is connected.
              NetworkInfo info = getConnectionManager(context).getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
              if(info !=null){
                  flag=true;
              }
              
              sSupportMobile =flag;
          }
      }
      
       return flag;
  }
  
    public static boolean isConnectedAny(Context context) {
        NetworkInfo activeNtwkInfo = getConnectionManager(context)
                .getActiveNetworkInfo();
        // Looks only at the active network; no active network gives false.
        return activeNtwkInfo != null && activeNtwkInfo.isConnected();
    }
    
    private static NetworkInfo getNetworkInfo(Context context,
            int networkType) {
        return getConnectionManager(context).getNetworkInfo(networkType);
    }
    
    private static boolean isConnected(NetworkInfo info) {
        // Requires both available and connected, which is stricter than isConnectedAny.
        return (info != null) && info.isAvailable() && info.isConnected();
    }
    
    public static boolean isConnectedMobile(Context context) {
        return  isConnected(getNetworkInfo(context, ConnectivityManager.TYPE_MOBILE));
    }
    
    public static boolean isConnectedWifi(Context context) {
        return isConnected(getNetworkInfo(context, ConnectivityManager.TYPE_WIFI));
    }
    
    public static boolean isConnectedFreeNetwork(Context context) {
        // Wi-Fi or Bluetooth counts as a free network
        boolean ret = isConnectedWifi(context)
                || isConnected(getNetworkInfo(context, ConnectivityManager.TYPE_BLUETOOTH));
        
        return ret;
    }
    
    public static NetworkInfo.State getWifiState(Context context) {
        NetworkInfo.State ret = null;
        
        try {
            // A null Wi-Fi NetworkInfo makes getState throw, and the catch turns that into a null
            // result.
            ret = (getNetworkInfo(context, ConnectivityManager.TYPE_WIFI)).getState();
        } catch (NullPointerException e) {
        }
        
        return ret;
    }
    
    public static int getActiveConnectionType(Context context) {
        int ret = -1;
        
        try {
            // Gives a ConnectivityManager.TYPE_* value, or -1 when there is no active network.
            ret = getConnectionManager(context).getActiveNetworkInfo().getType();
        } catch (NullPointerException e) {
        }
        
        return ret;
    }
}
