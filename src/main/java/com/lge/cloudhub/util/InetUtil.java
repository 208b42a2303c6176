/*
 * Reads local network addresses and connection state. The address helpers walk interfaces through
 * java.net.NetworkInterface and keep only addresses whose text has no colon, which drops IPv6
 * addresses. The lookups for one interface return the first match, while the list builders collect
 * every match. The connection checks ask the connectivity service, and return false when the
 * context or the service is missing.
 */
package com.lge.cloudhub.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class InetUtil
{
  public static String getInetAddress(NetworkInterface netIf)
  {
    if (netIf != null)
    {
      Iterator<InetAddress> iterator = Collections.list(netIf.getInetAddresses()).iterator();
      while (iterator.hasNext())
      {
        InetAddress address = iterator.next();
        // Skips loopback addresses and addresses containing a colon; returns the first one left,
        // or null if none remain.
        if ((!address.isLoopbackAddress()) && (!address.getHostAddress().contains(":"))) {
          return address.getHostAddress();
        }
      }
    }
    return null;
  }
  
  public static String getInetAddress(String ifName)
  {
    try
    {
      // getByName returns null for an unknown interface name, and the overload above turns that
      // into a null result.
      return getInetAddress(NetworkInterface.getByName(ifName));
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return null;
  }
  
  public static List<String> getInetAddresses()
  {
    List<String> list = new ArrayList<String>();
    try
    {
      Iterator<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces()).iterator();
      while (interfaces.hasNext())
      {
        Iterator<InetAddress> addresses = Collections.list(interfaces.next().getInetAddresses()).iterator();
        while (addresses.hasNext())
        {
          InetAddress address = addresses.next();
          if ((!address.isLoopbackAddress()) && (!address.getHostAddress().contains(":"))) {
            list.add(address.getHostAddress());
          }
        }
      }
    }
    catch (Exception e)
    {
      // A failure partway through leaves the addresses gathered so far in the returned list.
      e.printStackTrace();
    }
    return list;
  }
  
  public static List<String> getNetworkInterfaces()
  {
    List<String> list = new ArrayList<String>();
    try
    {
      Iterator<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces()).iterator();
      while (interfaces.hasNext())
      {
        NetworkInterface netIf = interfaces.next();
        Iterator<InetAddress> addresses = Collections.list(netIf.getInetAddresses()).iterator();
        while (addresses.hasNext())
        {
          InetAddress address = addresses.next();
          // Unlike getInetAddresses, this keeps loopback addresses, and each entry is tagged as
          // address (interface name).
          if (!address.getHostAddress().contains(":")) {
            list.add(address.getHostAddress() + " (" + netIf.getName() + ")");
          }
        }
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return list;
  }
  
  public static String getWiFiAddresses()
  {
    // Reads the interface name from the wifi.interface system property, and falls back to wlan0
    // when the lookup yields null.
    String ifName = PropertyUtil.getAsString("wifi.interface");
    if (ifName != null) {
      return getInetAddress(ifName);
    }
    return getInetAddress("wlan0");
  }
  
  public static boolean isNetworkConnected(Context context)
  {
    ConnectivityManager connManager = null;
    if (context != null) {
      connManager = (ConnectivityManager)context.getSystemService("connectivity");
    }
    NetworkInfo networkInfo = null;
    if (connManager != null) {
      networkInfo = connManager.getActiveNetworkInfo();
    }
    if (networkInfo != null) {
      return networkInfo.isConnectedOrConnecting();
    }
    return false;
  }
  
  public static boolean isWiFiConnected(Context context)
  {
    ConnectivityManager connManager = null;
    if (context != null) {
      connManager = (ConnectivityManager)context.getSystemService("connectivity");
    }
    NetworkInfo networkInfo = null;
    if (connManager != null) {
      // Checks network type 7 first, and only if it is neither connected nor connecting does it
      // check type 1 (ConnectivityManager.TYPE_WIFI).
      networkInfo = connManager.getNetworkInfo(7);
    }
    boolean result = false;
    if (networkInfo != null) {
      result = networkInfo.isConnectedOrConnecting();
    }
    if (!result)
    {
      networkInfo = null;
      if (connManager != null) {
        networkInfo = connManager.getNetworkInfo(1);
      }
      if (networkInfo != null) {
        result = networkInfo.isConnectedOrConnecting();
      }
    }
    return result;
  }
  
  public static byte[] getAddress(String host) {
      byte[] address = null;
      try {
          if (host != null) {
              // getByName may do a DNS lookup and block, but a literal address is parsed without
              // one. The result is 4 bytes for IPv4 or 16 for IPv6, and null when the host is null
              // or resolution fails.
              InetAddress inetAddress = InetAddress.getByName(host);
              address = inetAddress.getAddress();
          }
      } catch (Exception e) {
          e.printStackTrace();
      }
      return address;
  }
}
