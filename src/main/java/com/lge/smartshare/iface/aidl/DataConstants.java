/*
 * Groups integer and string constants used across the interface: lifecycle codes for starting,
 * stopping and refreshing, result codes where zero is success and every failure is negative,
 * version identifiers, and device categories. Nothing here holds state. The nested classes only
 * scope the names, so callers write READY_CODE.STARTED or RESULT_CODE.FAIL_PLAY.
 */
package com.lge.smartshare.iface.aidl;

public class DataConstants {
	/**
	 * Lifecycle values run from 0 to 5. Each start, stop or refresh pair goes from an in-progress
	 * value to a finished value one higher, e.g. STOPPING 2 then STOPPED 3.
	 */
	public static class READY_CODE {
		public final static int STARTING = 0x00000000;
		public final static int STARTED = 0x00000001;
		public final static int STOPPING = 0x00000002;
		public final static int STOPPED = 0x00000003;
		
		public final static int REFRESHING = 0x00000004;
		public final static int REFRESHED = 0x00000005;
	}
	
	/**
	 * SUCCESS is 0 and every failure is negative, so a caller can test result < 0 for any failure.
	 * General, playback and WFD failures use -1 to -18. The HOMECLOUD failures sit apart from -101
	 * downward, in bands around -10x, -11x, -12x to -131, and -15x.
	 */
	public static class RESULT_CODE {
		public final static int FAIL = -1;
		public final static int SUCCESS = 0;
	
		public final static int FAIL_UNKNOWN = -2;
		public final static int FAIL_INVALID_PARAMETER = -3;
		public final static int FAIL_PLAY = -4;
		public final static int FAIL_NOT_EXIST_PLAYER = -5;
		public final static int FAIL_NOT_READY = -6;
		public final static int FAIL_NEED_WIFI_CONNECTION = -7;
		public final static int FAIL_UNMATCHED_VERSION = -8;
		public final static int FAIL_PLAY_NOT_SUPPORT = -9; 
		public final static int FAIL_PLAY_BUSY = -10;
		public final static int FAIL_PLAY_NOT_RESPONSE = -11;
		public final static int FAIL_PLAY_CONTENT_MISSING = -12;
		public final static int FAIL_UNSELECTED_RENDERER = -13;
		public final static int FAIL_NOT_SUPPORT_PAUSE = -14;
		public final static int FAIL_NOT_SUPPORT_VOLUME = -15;
		
		public final static int FAIL_WFD_NOT_EXIST = -16;
		public final static int FAIL_WFD_BUSY = -17;
		public final static int FAIL_WFD_NOT_RESPONSE = -18;
		
		public final static int FAIL_HOMECLOUD_CONFIG_ERROR = -101;
		public final static int FAIL_HOMECLOUD_COUNTRY_NOT_SUPPORT = -102;
		public final static int FAIL_HOMECLOUD_CONNECTING = -103;
		public final static int FAIL_HOMECLOUD_CANNOT_SIGNIN = -104;
		public final static int FAIL_HOMECLOUD_USE_MOBILE_NETWORK = -105;
		
		public final static int FAIL_HOMECLOUD_ERROR_TIMEOUT = -111;
		public final static int FAIL_HOMECLOUD_LOGIN = -112;
		public final static int FAIL_HOMECLOUD_LOGIN_CANCELED = -113;
		public final static int FAIL_HOMECLOUD_LOGOUT = -114;
		public final static int FAIL_HOMECLOUD_NO_SERVER = -115;
		public final static int FAIL_HOMECLOUD_ALREADY_EXIST = -116;
		
		public final static int FAIL_HOMECLOUD_PWDCHG_REQ = -121;
		public final static int FAIL_HOMECLOUD_EMAILAUTH_REQ = -122;
		public final static int FAIL_HOMECLOUD_TERMSAGREE_REQ = -123;
		public final static int FAIL_HOMECLOUD_SRVCREG_REQ = -124;
		public final static int FAIL_HOMECLOUD_NETWORK_ERROR = -125;
		public final static int FAIL_HOMECLOUD_INVALID_ID = -126;
		public final static int FAIL_HOMECLOUD_INVALID_PWD = -127;
		public final static int FAIL_HOMECLOUD_NOT_AVAILABLE = -128;
		public final static int FAIL_HOMECLOUD_EMAILAUTH_NOT_MATCH = -129;
		public final static int FAIL_HOMECLOUD_NEW_SIGNUP = -130;
		public final static int FAIL_HOMECLOUD_SYSTEM_ERROR = -131;
		
		public final static int FAIL_HOMECLOUD_DISCONNECTED_NETWORK_ERROR = -150;
		public final static int FAIL_HOMECLOUD_DISCONNECTED_OTHER_CONNECTION = -151;
		public final static int FAIL_HOMECLOUD_DISCONNECTED_SERVER_DISCONNECTION = -152;
	}
	
	/**
	 * NAME is a readable label and CODE an integer for the same release that can be compared
	 * numerically. EXTRA is a package-qualified key string.
	 */
	public static class VERSION {
		public final static String NAME = "SmartShareManager ver.1.9.5";
		public final static int CODE = 109005;
		
		public final static String EXTRA = "com.lge.smartshare.iface.aidl.extra.version";
	}
	
	/**
	 * Device categories start at 1, so 0 matches none of them.
	 */
	public static class DEVICE_TYPE {
	    public static final int RENDERER = 0x00000001; // DEVICE TYPE RENDERER
	    public static final int SERVER = 0x00000002; // DEVICE TYPE SERVER
	    public static final int WFD = 0x00000003;
	}
}
