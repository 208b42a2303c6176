package com.lge.smartshare.homecloud.iface;

/**
 * It manages constant variables for Homecloud information.
 */
public class DataHomeCloudConstants {

    /**
     *  This contains Data Homecloud result codes
     */
    public static class RESULT_CODE {

        /* constant values */
        public static final int SUCCESS =                                   0;
        /**
         * Codes -1 to -3 are generic failures. Codes from -100 down are specific to Homecloud.
         */
        public static final int FAIL =                                     -1;
        public static final int FAIL_UNKNOWN =                             -2;
        public static final int FAIL_INVALID_PARAMETER =                   -3;

        public static final int FAIL_HOMECLOUD_ERROR =                   -100;           // Unknown error
        public static final int FAIL_HOMECLOUD_CONFIG_ERROR =            -101;           // Configuration error
        public static final int FAIL_HOMECLOUD_COUNTRY_NOT_SUPPORT =     -102;           // Requested country dosen't support Homecloud service
        public static final int FAIL_HOMECLOUD_CONNECTING =              -103;           // Homecloud already connecting to server

        public static final int FAIL_HOMECLOUD_CANNOT_SIGNIN =           -104;           // signin fail for various reasons
        public static final int FAIL_HOMECLOUD_USE_MOBILE_NETWORK =      -105;           // unable to use homecloud via mobile network
        public static final int FAIL_HOMECLOUD_NO_USIM =                 -106;           // not detected usim
        /**
         * The numbering skips from -106 to -111 and from -116 to -121. The gaps are not assigned,
         * and new codes must not reuse existing values.
         */
        public static final int FAIL_HOMECLOUD_ERROR_TIMEOUT =           -111;           // timeout

        public static final int FAIL_HOMECLOUD_LOGIN =                   -112;           // Haven't login
        public static final int FAIL_HOMECLOUD_LOGIN_CANCELED =          -113;           // Cancel Login
        public static final int FAIL_HOMECLOUD_LOGOUT =                  -114;           // Logout
        public static final int FAIL_HOMECLOUD_NO_SERVER =               -115;           // Server Not exist

        public static final int FAIL_HOMECLOUD_ALREADY_EXIST =           -116;           // Already exist server
        /**
         * Codes -121 to -124 report that the account needs an extra step before sign-in can
         * finish.
         */
        public static final int FAIL_HOMECLOUD_PWDCHG_REQ =              -121;           // Password change was required
        public static final int FAIL_HOMECLOUD_EMAILAUTH_REQ =           -122;           // Email authentification is required
        public static final int FAIL_HOMECLOUD_TERMSAGREE_REQ =          -123;           // Terms and agreement is required
        public static final int FAIL_HOMECLOUD_SRVCREG_REQ =             -124;           // Service registration is required

        public static final int FAIL_HOMECLOUD_NETWORK_ERROR =           -125;          // Network state is not good and server is not responding.
        public static final int FAIL_HOMECLOUD_INVALID_ID =              -126;          // Login invalid id
        public static final int FAIL_HOMECLOUD_INVALID_PWD =             -127;          // Login invalid password
        public static final int FAIL_HOMECLOUD_NOT_AVAILABLE =           -128;          // service not available

        public static final int FAIL_HOMECLOUD_EMAILAUTH_NOT_MATCH =     -129;          // email authentication not match.
        public static final int FAIL_HOMECLOUD_NEW_SIGNUP =              -130;          // Sign up request.
        public static final int FAIL_HOMECLOUD_SYSTEM_ERROR =            -131;          // system error.
        public static final int FAIL_HOMECLOUD_NOT_EMAILID =             -132;          // Wrong EmailID.

        /**
         * Codes -150 to -153 describe why an already established connection ended, as opposed to a
         * failed attempt to connect.
         */
        public static final int FAIL_HOMECLOUD_DISCONNECTED_NETWORK_ERROR =    -150;    // Network state is unstable and server connection was lost.
        public static final int FAIL_HOMECLOUD_DISCONNECTED_OTHER_CONNECTION = -151;     // Homecloud is connected in other apps.
        public static final int FAIL_HOMECLOUD_DISCONNECTED_SERVER_DISCONNECTION = -152; // Disconnect from server. No explicit error
        public static final int FAIL_HOMECLOUD_DISCONNECTED_OTHER_LOGIN = -153;          // Homecloud already logined in other client application.

    } /* static class RESULT_CODE */

    /**
     *  This contains Homecloud version info
     */
    public static class VERSION {
        /**
         * Intent extra key under which the version is exchanged.
         */
        public static final String EXTRA = "com.lge.homecloud.iface.aidl.extra.version";
        public static final String NAME = "HomeCloud ver.1.1.0";
        /**
         * Integer form of the version. It must change together with NAME when the version changes.
         */
        public static final int CODE = 101000;
    }
}
