package com.lge.cloudhub.util;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Utility Class for telephony
 * @classname TelephonyUtil
 */
public class TelephonyUtil {

	
	
	
	
	/** 
	 * Return DeviceID
	 * @return DeviceID String
	 * @param context
	 */
	public static String getDeviceID(Context context) {
        // Every getter here returns null for a null context or when the telephony service is
        // unavailable.
        TelephonyManager manager = context!=null?(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE):null;
        return manager!=null?manager.getDeviceId():null;
	}
	
	/** 
	 * Return Sim Serial Number
	 * @return Sim Serial Number String
	 * @param context
	 */
	public static String getSimSerialNumber(Context context) {
        TelephonyManager manager = context!=null?(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE):null;
        // SIM-based values are read only in SIM_STATE_READY; any other SIM state yields null
        // rather than stale data.
        return (manager!=null&&manager.getSimState()==TelephonyManager.SIM_STATE_READY)?(manager!=null?manager.getSimSerialNumber():null):null;
	}
	
	/** 
	 * Return PhoneNumber
	 * @return PhoneNumber String
	 * @param context
	 */
	public static String getPhoneNumber(Context context) {
        TelephonyManager manager = context!=null?(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE):null;
        // The line number may still be null or empty on a ready SIM if the carrier never stored
        // it.
        return (manager!=null&&manager.getSimState()==TelephonyManager.SIM_STATE_READY)?(manager!=null?manager.getLine1Number():null):null;
	}
	
	/** 
	 * Return SimCountryIso
	 * @return SimCountryIso String
	 * @param context
	 */
	public static String getSimCountryIso(Context context) {
        TelephonyManager manager = context!=null?(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE):null;
        // The country code comes from the SIM, which can differ from the network country while
        // roaming.
        return (manager!=null&&manager.getSimState()==TelephonyManager.SIM_STATE_READY)?(manager!=null?manager.getSimCountryIso():null):null;
	}
	
	/** 
	 * Return Network CountryIso
	 * @return Network CountryIso String
	 * @param context
	 */
	public static String getNetworkCountryIso(Context context) {
        TelephonyManager manager = context!=null?(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE):null;
        // This is also gated on SIM readiness, so it returns null with no SIM even though the
        // network country does not depend on the SIM.
        return (manager!=null&&manager.getSimState()==TelephonyManager.SIM_STATE_READY)?(manager!=null?manager.getNetworkCountryIso():null):null;
	}
	
	/** 
	 * Return Subscriber ID
	 * @return Subscriber ID String
	 * @param context
	 */
	public static String getSubscriberId(Context context) {
        TelephonyManager manager = context!=null?(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE):null;
        // The subscriber ID identifies the SIM subscription and needs the same ready state as the
        // other SIM getters.
        return (manager!=null&&manager.getSimState()==TelephonyManager.SIM_STATE_READY)?(manager!=null?manager.getSubscriberId():null):null;
	}
	
}
