/*
 * Turns the device's target operator name, read through SystemHelper, into an integer operator
 * code and a sharable package list. Both are computed once when Operator is initialized. The
 * Carrier enum ties each name to a code, and each lookup scans it in declaration order and takes
 * the first match. The country and region getters return an empty string instead of null.
 */
package com.lge.gallery.sys;

import android.os.Build;

public final class NativeCaHelper {
    private static final boolean DEBUG = false;
    private static final String TAG = "NativeCaHelper";

    public static final String COUNTRY_COM = "COM";

    public static class Operator {
        public static final int DEFAULT = 0;
        public static final int SPR = 1;
        public static final int VZW = 2;
        public static final int ATT = 3;
        public static final int MPCS = 4;
        public static final int DCM = 5;
        public static final int CLR = 6;
        public static final int ORG = 7;
        public static final int KDDI = 8;
        public static final int LGU = 9;
        final static int CCM = 10;
        public static final int TCL = 11;
        public static final int TMUS = 12;
        public static final int SKT = 13;
        public static final int KT = 14;
        public static final int VIVO = 15;

        /**
         * Initialized before SHARABLE in the same class, so getSharable can already read CURRENT
         * when SHARABLE is set.
         */
        public static final int CURRENT = getOperatorCode();
        public static final String[] SHARABLE = getSharable();
    }

    /**
     * Several names share one code: "CCM" and "CMC" both map to Operator.CLR, and TMUS is matched
     * by the name "TMO". Every constant uses the two-argument constructor, so each mSharable is an
     * empty array.
     */
    private enum Carrier {
        SPR("SPR", Operator.SPR),
        VZW("VZW", Operator.VZW),
        ATT("ATT", Operator.ATT),
        MPCS("MPCS", Operator.MPCS),
        DCM("DCM", Operator.DCM),
        CLR("CLR", Operator.CLR),
        ORG("ORG", Operator.ORG),
        KDDI("KDDI", Operator.KDDI),
        LGU("LGU", Operator.LGU),
        CCM("CCM", Operator.CLR),
        CMC("CMC", Operator.CLR),
        TCL("TCL", Operator.TCL),
        TMUS("TMO", Operator.TMUS),
        SKT("SKT", Operator.SKT),
        KT("KT", Operator.KT),
        VIVO("VIVO", Operator.VIVO),
        DEFAULT("DEFAULT", Operator.DEFAULT);

        final String mName;
        final int mIndex;
        final String[] mSharable;

        Carrier(String name, int index) {
            mName = name;
            mIndex = index;
            mSharable = new String[0];
        }

        Carrier(String name, int index, String[] sharable) {
            mName = name;
            mIndex = index;
            mSharable = sharable;
        }
    }

    static final class Sharable {
        @Deprecated
        final static String[] ATT = {
                "com.android.mms",
                "com.lge.email"
        };

        @Deprecated
        final static String[] SPR = {
            "com.android.mms"
        };
        @Deprecated
        final static String[] VZW = {
            "com.lge.cloudvmm"
        };
        @Deprecated
        final static String[] CLR = {
                "com.lge.plugger",
                "com.android.mms",
                "com.lge.email"
        };
        @Deprecated
        final static String[] LGU = {
            "lg.uplusbox"
        };
        @Deprecated
        final static String[] TCL = {
                "com.lge.plugger",
                "com.android.mms",
                "com.lge.email"
        };
    }

    /**
     * Get the operator name of the phone.
     * 
     * @return the operator name, or "unknown" if no carrier matches.
     */
    public static String getOperator() {
        // Declaration order decides ties: for the CLR code this returns "CLR", because that
        // constant precedes CCM and CMC.
        for (Carrier op : Carrier.values()) {
            if (op.mIndex == Operator.CURRENT) {
                return op.mName;
            }
        }
        return "unknown";
    }

    public static String getContryCode() {
        String countryName = SystemHelper.getTargetCountry();
        // Null is normalized to "", so callers can compare the result without a null check.
        if (countryName == null || countryName.equals("")) {
            countryName = "";
        }
        return countryName;
    }

    public static String getRegionCode() {
        String regionName = SystemHelper.getTargetRegion();
        if (regionName == null || regionName.equals("")) {
            regionName = "";
        }
        return regionName;
    }

    /**
     * Maps the target operator name to its operator index.
     */
    private static int getOperatorCode() {
        // For example, "CMC" yields 6, and "TMO" yields 12 unless the target country equals "COM"
        // ignoring case, in which case it yields 0.
        String operatorName = SystemHelper.getTargetOperator();
        if (operatorName != null && !operatorName.equals("")) {
            for (Carrier op : Carrier.values()) {
                if (op.mName.equals(operatorName)) {
                    String countryName = SystemHelper.getTargetCountry();
                    if (op.mIndex == Operator.TMUS &&
                        NativeCaHelper.COUNTRY_COM.equalsIgnoreCase(countryName))
                        return 0;
                    return op.mIndex;
                }
            }
            // Reached only when a non-empty name matched no carrier; a null or empty name skips
            // this device check and returns 0.
            if (Build.DEVICE.startsWith("awifi070u"))
                return Operator.LGU;
        }
        return 0;
    }

    /**
     * @see Operator#SHARABLE
     */
    private static String[] getSharable() {
        // Returns the array held by the enum constant itself, so SHARABLE and the constant share
        // one instance.
        for (Carrier op : Carrier.values()) {
            if (op.mIndex == Operator.CURRENT) {
                return op.mSharable;
            }
        }
        return new String[0];
    }
}
