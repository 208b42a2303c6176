package com.lge.gallery.sys;

import android.os.Build;

/**
 * please refer ' Build.VERSION_CODES '
 */
public class SdkConstant {

    /** the version code of current sdk */
    public static final int VERSION_2 = Build.VERSION.SDK_INT;

    /** value : " 23 " */
    public static final int MOS = 23;

    /** value : " 21 " */
    public static final int LP = 21;

    /** value : " 22 " */
    public static final int LP_MR1 = 22;

    /** value : " 16 " */
    public static final int JB = 16;

    /** value : " 17 " */
    public static final int JB_MR1 = 17;

    /** value : " 18 " - Build.VERSION_CODES.JELLY_BEAN_MR2 */
    public static final int JB_MR2 = 18;

    /** value : " 14 " */
    public static final int ICS = 14;

    /** value : " 19 " - Build.VERSION_CODES.KITKAT */
    public static final int KK = 19;
}
