/*
 * Reads the default locale's language to report text direction or to match a given language code.
 */
package com.lge.gallery.sys;

import java.util.Locale;

public class LanguageHelper {

    public static class Language {
        public final static int LANGUAGE_DIRECTION_DEFAULT = 0;
        public final static int LANGUAGE_DIRECTION_L2R = 1;
        public final static int LANGUAGE_DIRECTION_R2L = 2;

        public static final String[] R2L_LANGUAGE_SET = {
                "ar",
                "fa",
                "iw",
                "ku" };

        public static final String EN = "en";
    }

    /**
     * Returns R2L when the language equals one of the four codes in R2L_LANGUAGE_SET, and L2R
     * otherwise. LANGUAGE_DIRECTION_DEFAULT is never returned.
     */
    public static int getLanguageDirection() {
        Locale locale = Locale.getDefault();
        String str = locale.getLanguage();

        for (int i = 0; i < Language.R2L_LANGUAGE_SET.length; i++) {
            if (str.equals(Language.R2L_LANGUAGE_SET[i])) {
                return Language.LANGUAGE_DIRECTION_R2L;
            }
        }
        return Language.LANGUAGE_DIRECTION_L2R;
    }

    /**
     * Compares only the language part, so "en" matches a default locale of en_US as well as en_GB.
     */
    public static boolean isCurrentLanguage(String lang) {
        Locale locale = Locale.getDefault();
        if (locale.getLanguage().equals(lang)) {
            return true;
        }
        return false;
    }
}
