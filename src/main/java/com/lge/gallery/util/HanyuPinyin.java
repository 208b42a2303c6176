package com.lge.gallery.util;

import android.icu.text.Transliterator;
import android.os.Build;

/**
 * Hanyu Pinyin (in plain ASCII letters) of Chinese text, to index titles by letter.
 */
public class HanyuPinyin {
    private static Transliterator sTransliterator;

    /**
     * The text with its Chinese characters spelled in Pinyin without tone marks; other characters
     * are kept. Before Android 10 (no transliterator) the text is returned as it is.
     */
    public static synchronized String getPinyin(String text) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return text;
        }
        if (sTransliterator == null) {
            sTransliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
        }
        return sTransliterator.transliterate(text);
    }
}
