/*
 * Derives grouping keys for items that have a title, a size and a date. getTitleIndex folds the
 * first character of a title into a single group label, usually one character. getGroupIndexQuery
 * builds a matching SQL CASE expression that gives that character a numeric group_index to sort
 * by, and the size and time helpers turn byte counts and dates into small bucket numbers and then
 * into display strings. getTitleIndex and getGroupIndexQuery both branch on the English country
 * name from getLanguage and on the default Locale's language code, so both depend on the same
 * locale state at the moment of the call. The char tables are lookup arrays indexed by a
 * character's distance from the start of a paired range, and no lookup checks the array length, so
 * each table has to cover its whole range.
 */
package com.lge.gallery.util;

import android.content.Context;
import android.content.res.Resources;

import com.lge.gallery.R;

import java.util.Locale;

/**
 * All members are static, so callers use the class without an instance; the indexing methods read
 * locale state from the system configuration and the default Locale rather than from any field.
 */
public class VideoIndex {

    static private final boolean DATE_SORT_PERFORMANCE_CHECK = false;
    static private final boolean DATE_SORT_NEW_INDEX = true;
    /**
     * Binary units: SIZE_1MB is 1,048,576 and SIZE_1GB is 1,073,741,824, which is still below the
     * int maximum of 2,147,483,647, so these stay ints; getSizeIndex widens them when it compares
     * them with a long size.
     */
    static public final int SIZE_1KB = 1024;
    static public final int SIZE_1MB = 1024 * SIZE_1KB;
    static public final int SIZE_1GB = 1024 * SIZE_1MB;
    /**
     * 24 * 60 * 60 * 1000 is 86,400,000 and is computed in int arithmetic before widening, which
     * fits; the constants built on it multiply a long, so they cannot overflow an int.
     */
    static private final long MILLISECONDS_ONE_DAY = 24 * 60 * 60 * 1000;
    /**
     * Worked values: one week is 604,800,000 ms, a 30-day month is 2,592,000,000 ms and a 365-day
     * year is 31,536,000,000 ms. Both of the last two exceed the int range, which is why these
     * fields are long.
     */
    static private final long MILLISECONDS_ONE_WEEK = 7 * MILLISECONDS_ONE_DAY;
    static private final long MILLISECONDS_ONE_MONTH = 30 * MILLISECONDS_ONE_DAY;
    static private final long MILLISECONDS_ONE_YEAR = 365 * MILLISECONDS_ONE_DAY;
    /**
     * Tags that getGroupIndexQuery stores in country_id and compares with == to pick a query
     * layout; only their distinctness matters there. The default country_id of 1 equals
     * COUNTRY_ID_USA, which has no branch of its own and so gets the generic layout.
     */
    static private final int  COUNTRY_ID_USA		= 1;
    static private final int  COUNTRY_ID_RUSSIA     = 7;
    static private final int  COUNTRY_ID_SAPIN      = 34;
    static private final int  COUNTRY_ID_POLAND     = 48;
    static private final int  COUNTRY_ID_JPN		= 81;
    static private final int  COUNTRY_ID_KOR 		= 82;
    static private final int  COUNTRY_ID_HUNGARY 	= 36;
    static private final int  COUNTRY_ID_TURKEY     = 90;
    static private final int  COUNTRY_ID_ROMANIA	= 40;
    static private final int  COUNTRY_ID_UKRAINE	= 380;
    static private final int  COUNTRY_ID_CZECH_REPULIC = 420;
    static private final int  COUNTRY_ID_THAILAND 	= 66;
    static private final int  COUNTRY_ID_GREECE		= 30;
    static private final int  COUNTRY_ID_ISRAEL 	= 972;
    static private final int  COUNTRY_ID_SLOVENIA_REPUBLIC = 386;
    static private final int  COUNTRY_ID_CROATIA 	= 385;
    static private final int  COUNTRY_ID_MACEDONIA  = 389;
    static private final int  COUNTRY_ID_BULGARIA 	= 359;
    static private final int  COUNTRY_ID_LATVIA 	= 371;
    static private final int  COUNTRY_ID_LITHUAINA  = 370;
    static private final int  COUNTRY_ID_SWEDEN  = 46;

    private static final String TAG = "LGE_VINDEX";

    /**
     * Shared zero value for "no index"; TIME_INDEX_UNKNOWN reuses it, and SIZE_INDEX_UNKNOWN has
     * the same value.
     */
    private static final int INDEX_UNKNOWN = 0;

    /**
     * Size buckets run from 1 for the largest files to 4 for the smallest. getSizeIndex produces
     * them and getSizeIndexName maps them to strings, so renumbering has to touch both, and 0
     * stays the fallback in each.
     */
    private static final int SIZE_INDEX_UNKNOWN = 0;
    private static final int SIZE_INDEX_1G_OVER = 1;
    private static final int SIZE_INDEX_100M_TO_1G = 2;
    private static final int SIZE_INDEX_10M_TO_100M = 3;
    private static final int SIZE_INDEX_10M_UNDER = 4;

    private static final int TIME_INDEX_UNKNOWN = INDEX_UNKNOWN;
    private static final int TIME_INDEX_YEAR = 1;
    private static final int TIME_INDEX_MONTH_YEAR = 2;
    private static final int TIME_INDEX_WEEK_MONTH = 3;
    private static final int TIME_INDEX_WEEK = 4;

    /**
     * Each *Range array in this class is an inclusive pair {first, last} of code points. A table
     * lookup subtracts element 0 from the character, so the matching table needs last - first + 1
     * entries; here 0x1112 - 0x1100 + 1 = 19, the length of ChoSung.
     */
    static final char[] HangulJamoRange = { '\u1100', '\u1112' };
    /**
     * Only tested for membership; getTitleIndex has no table for this range and, for South Korea,
     * leaves such a title's index as it was.
     */
    static final char[] HangulCompatibilityJamoRange = { '\u3131', '\u314E' };

    static final char[] ChoSung = { /* Chosung (Initial Consonant) - 19 */
        '\u3131',
        '\u3131',
        '\u3134',
        '\u3137',
        '\u3137',
        '\u3139',
        '\u3141',
        '\u3142',
        '\u3142',
        '\u3145',
        '\u3145',
        '\u3147',
        '\u3148',
        '\u3148',
        '\u314A',
        '\u314B',
        '\u314C',
        '\u314D',
        '\u314E'
    };

    /**
     * Both kana ranges span 86 code points (0x30F6 - 0x30A1 + 1 and 0x3096 - 0x3041 + 1), which is
     * what lets getTitleIndex send katakana through the Hiragana table with the same offset
     * arithmetic.
     */
    static final char[] KatakanaRange = { '\u30A1', '\u30F6' };
    static final char[] HiraganaRange = { '\u3041', '\u3096' };
    static final char[] Hiragana = { /* Row head for each Hiragana code point - 86 */
        '\u3042', '\u3042', '\u3042', '\u3042', '\u3042', '\u3042', '\u3042', '\u3042', '\u3042', '\u3042', // a
        '\u304B', '\u304B', '\u304B', '\u304B', '\u304B', '\u304B', '\u304B', '\u304B', '\u304B', '\u304B', // ka
        '\u3055', '\u3055', '\u3055', '\u3055', '\u3055', '\u3055', '\u3055', '\u3055', '\u3055', '\u3055', // sa
        '\u305F', '\u305F', '\u305F', '\u305F', '\u305F', '\u305F', '\u305F', '\u305F', '\u305F', '\u305F',
        '\u305F', // ta
        '\u306A', '\u306A', '\u306A', '\u306A', '\u306A', // na
        '\u306F', '\u306F', '\u306F', '\u306F', '\u306F', '\u306F', '\u306F', '\u306F', '\u306F', '\u306F',
        '\u306F', '\u306F', '\u306F', '\u306F', '\u306F', // ha
        '\u307E', '\u307E', '\u307E', '\u307E', '\u307E', // ma
        '\u3084', '\u3084', '\u3084', '\u3084', '\u3084', '\u3084', // ya
        '\u3089', '\u3089', '\u3089', '\u3089', '\u3089', // ra
        '\u308F', '\u308F', '\u308F', '\u308F', '\u308F', // wa
        '\u3093', // n
        '\u3042', // vu
        '\u304B', '\u304B' // small ka, small ke
    };

    /*Farsi chars */
    final static char[] Farsi_Chars = {
        '\u0622', '\u0622', '\u0622', '\u0622', '\u0622', '\u0627', '\u0628', '\u0628',
        '\u062A', '\u062B', '\u062C', '\u062D', '\u062E', '\u062F', '\u0630', '\u0631', '\u0632', '\u0633',
        '\u0634', '\u0635', '\u0636', '\u0637', '\u0638', '\u0639', '\u063A', '\u063A', '\u063A', '\u063A',
        '\u063A', '\u063A', '\u063A', '\u0641', '\u0642', '\u0642', '\u0644', '\u0645', '\u0646', '\u0647',
        '\u0648', '\u0648', '\u0648', '\u0648', '\u0648', '\u0648', '\u0648', '\u0648', '\u0648', '\u0648',
        '\u0648', '\u0648', '\u0648', '\u0648', '\u0648', '\u0648', '\u0648', '\u0648', '\u0648', '\u0648',
        '\u0648', '\u0648', '\u0648', '\u0648', '\u0648', '\u0648', '\u0648', '\u0648', '\u0648', '\u0648',
        '\u0648', '\u0648', '\u0648', '\u0648', '\u0648', '\u0648', '\u0648', '\u0648', '\u0648', '\u0648',
        '\u0648', '\u0648', '\u0648', '\u0648', '\u0648', '\u0648', '\u0648', '\u0648', '\u0648', '\u0648',
        '\u0648', '\u0648', '\u0648', '\u0648', '\u067E', '\u067E', '\u067E', '\u067E', '\u067E', '\u067E',
        '\u067E', '\u067E', '\u0686', '\u0686', '\u0686', '\u0686', '\u0686', '\u0686', '\u0686', '\u0686',
        '\u0686', '\u0686', '\u0686', '\u0686', '\u0686', '\u0686', '\u0686', '\u0686', '\u0686', '\u0686',
        '\u0698', '\u0698', '\u0698', '\u0698', '\u0698', '\u0698', '\u0698', '\u0698', '\u0698', '\u0698',
        '\u0698', '\u0698', '\u0698', '\u0698', '\u0698', '\u0698', '\u0698', '\u06A9', '\u06A9', '\u06A9',
        '\u06A9', '\u06A9', '\u06A9', '\u06AF', '\u06AF', '\u06AF', '\u06AF', '\u06AF', '\u06AF', '\u06AF',
        '\u06AF', '\u06AF', '\u06AF', '\u06AF', '\u06AF', '\u06AF', '\u06AF', '\u06AF', '\u06AF', '\u06AF',
        '\u06AF', '\u06AF', '\u06AF', '\u06AF', '\u06AF', '\u06AF', '\u06AF', '\u06AF', '\u06AF', '\u06AF',
        '\u06AF', '\u06AF', '\u06CC'
    };
    final static char[] Farsi_Chars_range = { '\u0622', '\u06CC' };

    /**
     * Each Greek range spans 0x03A9 - 0x0391 + 1 = 25 code points, and each Greek table has 25
     * entries, so any character inside a range has a valid offset.
     */
    static final char[] GreekCapitalcRange = { '\u0391', '\u03A9' };
    static final char[] GreekSmallLetterRange = { '\u03B1', '\u03C9' };
    static final char[] GreekCapital = { /* Capital Letters - 25 */
        '\u0391',
        '\u0392',  // Beta
        '\u0393',  // Gamma
        '\u0394',  // Delta
        '\u0395',
        '\u0396',  // Zeta
        '\u0397',  // Eta
        '\u0398',  // theta
        '\u0399',  // Iota
        '\u039A',  // Kapa
        '\u039B',  // Lamda
        '\u039C',  // Mu
        '\u039D',  // Nu
        '\u039E',  // Xi
        '\u039F',
        '\u03A0',  // Pi
        '\u03A1',  // Rho
        '\u03A1',  // Rho
        '\u03A3',  // Sigma
        '\u03A4',  // Tau
        '\u03A5',  // Upsilon
        '\u03A6',  // Phi
        '\u03A7',  // Chi
        '\u03A8',  // Psi
        '\u03A9'   // Omega
    };
    static final char[] GreekSmallLetter = { /* Small Letters to Capital Letters - 25 */
        '\u0391',
        '\u0392',  // Beta
        '\u0393',  // Gamma
        '\u0394',  // Delta
        '\u0395',
        '\u0396',  // Zeta
        '\u0397',  // Eta
        '\u0398',   // theta
        '\u0399',   // Iota
        '\u039A',   // Kapa
        '\u039B',   // Lamda
        '\u039C',   // Mu
        '\u039D',   // Nu
        '\u039E',   // Xi
        '\u039F',
        '\u03A0',   // Pi
        '\u03A1',   // Rho
        '\u03A1',   // Rho
        '\u03A3',   // Sigma
        '\u03A4',   // Tau
        '\u03A5',   // Upsilon
        '\u03A6',   // Phi
        '\u03A7',   // Chi
        '\u03A8',   // Psi
        '\u03A9'    // Omega
    };

    /**
     * Both ranges span 32 code points, matching the 32 entries in each Bulgarian table; the
     * small-letter range sits exactly 0x20 above the capital range.
     */
    static final char[] BulgarianCapitalRange = { '\u0410', '\u042F' };
    static final char[] BulgarianSmallLetterRange = { '\u0430', '\u044F' };

    static final char[] BulgarianCapital = { /* Capital Letters - 32 */
        '\u0410',
        '\u0411',
        '\u0412',
        '\u0413',
        '\u0414',
        '\u0415',
        '\u0416',
        '\u0417',
        '\u0418',
        '\u0419',
        '\u041A',
        '\u041B',
        '\u041C',
        '\u041D',
        '\u041E',
        '\u041F',
        '\u0420',
        '\u0421',
        '\u0422',
        '\u0423',
        '\u0424',
        '\u0425',
        '\u0426',
        '\u0427',
        '\u0428',
        '\u0429',
        '\u042A',
        '\u042A',
        '\u042C',
        '\u042C',
        '\u042E',
        '\u042F'
    };

    static final char[] BulgarianSmallLetter = { /* Small Letters - 32 */
        '\u0410',
        '\u0411',
        '\u0412',
        '\u0413',
        '\u0414',
        '\u0415',
        '\u0416',
        '\u0417',
        '\u0418',
        '\u0419',
        '\u041A',
        '\u041B',
        '\u041C',
        '\u041D',
        '\u041E',
        '\u041F',
        '\u0420',
        '\u0421',
        '\u0422',
        '\u0423',
        '\u0424',
        '\u0425',
        '\u0426',
        '\u0427',
        '\u0428',
        '\u0429',
        '\u042A',
        '\u042A',
        '\u042C',
        '\u042C',
        '\u042E',
        '\u042F'
    };

    /**
     * Both Hebrew ranges span 27 code points (0x05EA - 0x05D0 + 1 and 0xFB4A - 0xFB30 + 1), and
     * each Hebrew table has 27 entries.
     */
    static final char[] HebrewCapitalRange = { '\u05D0', '\u05EA' };
    static final char[] HebrewSmallLetterRange = { '\uFB30', '\uFB4A' };
    static final char[] HebrewCapital = { /* Capital Letters - 27 */
        '\u05D0',
        '\u05D1',
        '\u05D2',
        '\u05D3',
        '\u05D4',
        '\u05D5',
        '\u05D6',
        '\u05D7',
        '\u05D8',
        '\u05D9',
        '\u05D9',
        '\u05DB',
        '\u05DC',
        '\u05DC',
        '\u05DE',
        '\u05DE',
        '\u05E0',
        '\u05E1',
        '\u05E2',
        '\u05E2',
        '\u05E4',
        '\u05E4',
        '\u05E6',
        '\u05E7',
        '\u05E8',
        '\u05E9',
        '\u05EA'
    };

    static final char[] HebrewSmallLetter = { /* Small Letters - 27 */
        '\u05D0',
        '\u05D1',
        '\u05D2',
        '\u05D3',
        '\u05D4',
        '\u05D5',
        '\u05D6',
        '\u05D7',
        '\u05D8',
        '\u05D9',
        '\u05D9',
        '\u05DB',
        '\u05DC',
        '\u05DC',
        '\u05DE',
        '\u05DE',
        '\u05E0',
        '\u05E1',
        '\u05E2',
        '\u05E2',
        '\u05E4',
        '\u05E4',
        '\u05E6',
        '\u05E7',
        '\u05E8',
        '\u05E9',
        '\u05EA'
    };

    /**
     * Both ranges have the same bounds, so getTitleIndex tests only the first of them.
     */
    static final char[] ThaiCapitalRange = { '\u0E01', '\u0E3A' };
    static final char[] ThaiSmallLetterRange = { '\u0E01', '\u0E3A' };
    static final char[] ThaiCapital = {
        '\u0E01',    '\u0E01',    '\u0E01',    '\u0E04',    '\u0E04',    '\u0E04',    '\u0E07',    '\u0E07',
        '\u0E07',    '\u0E0A',    '\u0E0A',    '\u0E0A',    '\u0E0A',    '\u0E0A',    '\u0E0A',    '\u0E10',
        '\u0E10',    '\u0E10',    '\u0E10',    '\u0E14',    '\u0E14',    '\u0E14',    '\u0E17',    '\u0E17',
        '\u0E17',    '\u0E1A',    '\u0E1A',    '\u0E1A',    '\u0E1D',    '\u0E1D',    '\u0E1D',    '\u0E1D',
        '\u0E1D',    '\u0E1D',    '\u0E23',    '\u0E23',    '\u0E23',    '\u0E26',    '\u0E26',    '\u0E26',
        '\u0E29',    '\u0E29',    '\u0E29',    '\u0E2C',    '\u0E2C',    '\u0E2C',    '\u0E2F',    '\u0E2F',
        '\u0E2F',    '\u0E33',    '\u0E33',    '\u0E33',    '\u0E33',    '\u0E37',    '\u0E38',    '\u0E39',
        '\u0E3A'
    };

    static final char[] ThaiSmallLetter = {
        '\u0E01',    '\u0E01',    '\u0E01',    '\u0E04',    '\u0E04',    '\u0E04',    '\u0E07',    '\u0E07',
        '\u0E07',    '\u0E0A',    '\u0E0A',    '\u0E0A',    '\u0E0A',    '\u0E0A',    '\u0E0A',    '\u0E10',
        '\u0E10',    '\u0E10',    '\u0E10',    '\u0E14',    '\u0E14',    '\u0E14',    '\u0E17',    '\u0E17',
        '\u0E17',    '\u0E1A',    '\u0E1A',    '\u0E1A',    '\u0E1D',    '\u0E1D',    '\u0E1D',    '\u0E1D',
        '\u0E1D',    '\u0E1D',    '\u0E23',    '\u0E23',    '\u0E23',    '\u0E26',    '\u0E26',    '\u0E26',
        '\u0E29',    '\u0E29',    '\u0E29',    '\u0E2C',    '\u0E2C',    '\u0E2C',    '\u0E2F',    '\u0E2F',
        '\u0E2F',    '\u0E33',    '\u0E33',    '\u0E33',    '\u0E33',    '\u0E37',    '\u0E38',    '\u0E39',
        '\u0E3A'
    };

    static final char[] RussianCapitalRange = { '\u0410', '\u042F' };
    static final char[] RussianSmallLetterRange= { '\u0430', '\u044F' };
    static final char[] RussianCapital = { /* Capital Letters - 32 */
        '\u0410',  // Aa
        '\u0411',  // Bb
        '\u0412',  // Vv
        '\u0413',  // Gg
        '\u0414',  // Dd
        '\u0415',  // Ee
        '\u0416',  // Zh zh
        '\u0417',  // Zz
        '\u0418',  // Ii
        '\u0419',  // Yy
        '\u042A',  // Kk
        '\u041B',  // Ll
        '\u041C',  // Mm
        '\u041D',  // Nn
        '\u041E',  // Oo
        '\u041F',  // Pp
        '\u0420',  // Rr
        '\u0421',  // Ss
        '\u0422',  // Tt
        '\u0423',  // Uu
        '\u0424',  // Ff
        '\u0425',  // Hh
        '\u0426',  // Cc
        '\u0427',  // Ch ch
        '\u0428',  // Sh sh
        '\u0429',  // Shch shch
        '\u042A',  // "
        '\u042B',  // Y y
        '\u042C',  // ‘
        '\u042D',  // E e
        '\u042E',  // Yu yu
        '\u042F'   // Ya ya
    };

    static final char[] RussianSmallLetter = { /* 0x0430 ~ 0x044F - Small Letters - 32 */
        '\u0410',  // Aa
        '\u0411',  // Bb
        '\u0412',  // Vv
        '\u0413',  // Gg
        '\u0414',  // Dd
        '\u0415',  // Ee
        '\u0416',  // Zh zh
        '\u0417',  // Zz
        '\u0418',  // Ii
        '\u0419',  // Yy
        '\u042A',  // Kk
        '\u041B',  // Ll
        '\u041C',  // Mm
        '\u041D',  // Nn
        '\u041E',  // Oo
        '\u041F',  // Pp
        '\u0420',  // Rr
        '\u0421',  // Ss
        '\u0422',  // Tt
        '\u0423',  // Uu
        '\u0424', // Ff
        '\u0425', // Hh
        '\u0426', // Cc
        '\u0427', // Ch ch
        '\u0428', // sh
        '\u0429', // Shch shch
        '\u042A', // "
        '\u042B', // Y y
        '\u042C', // ‘
        '\u042D', // E e
        '\u042E', // Yu yu
        '\u042F' // Ya ya
    };

    /**
     * These bounds are the same as the Bulgarian and Russian ones. In the generic branch of
     * getTitleIndex, ranges are tested in source order, so the first range that contains the
     * character decides which table answers.
     */
    static final char[] UkrainianCapitalRange = { '\u0410', '\u042F' };
    static final char[] UkrainianSmallLetterRange = { '\u0430', '\u044F' };
    static final char[] UkrainianCapital = { /* Capital Letters - 32 */
        '\u0410',  // Aa
        '\u0411',  // Bb
        '\u0412',  // Vv
        '\u0413',  // Gg
        '\u0414',  // Dd
        '\u0415',  // Ee
        '\u0416',  // Zh zh
        '\u0417',  // Zz
        '\u0418',  // Ii
        '\u0419',  // Yy
        '\u041A',  // Kk
        '\u041B',  // Ll
        '\u041C',  // Mm
        '\u041D',  // Nn
        '\u041E',  // Oo
        '\u041F',  // Pp
        '\u0420',  // Rr
        '\u0421',  // Ss
        '\u0422',  // Tt
        '\u0423',  // Uu
        '\u0424',  // Ff
        '\u0425',  // Hh
        '\u0426',  // Cc
        '\u0427',  // Ch ch
        '\u0428',  // Sh sh
        '\u0429',  // Shch shch
        '\u042A',  // "
        '\u042B',  // Y y
        '\u042C',  // '
        '\u042D',  // E e
        '\u042E',  // Yu yu
        '\u042F'   // Ya ya
    };

    static final char[] UkrainianSmallLetter = { /* 0x0430 ~ 0x044F - Small Letters - 32 */
        '\u0410',  // Aa
        '\u0411',  // Bb
        '\u0412',  // Vv
        '\u0413',  // Gg
        '\u0414',  // Dd
        '\u0415',  // Ee
        '\u0416',  // Zh zh
        '\u0417',  // Zz
        '\u0418',  // Ii
        '\u0419',  // Yy
        '\u041A',  // Kk
        '\u041B',  // Ll
        '\u041C',  // Mm
        '\u041D',  // Nn
        '\u041E',  // Oo
        '\u041F',  // Pp
        '\u0420',  // Rr
        '\u0421',  // Ss
        '\u0422',  // Tt
        '\u0423',  // Uu
        '\u0424', // Ff
        '\u0425', // Hh
        '\u0426', // Cc
        '\u0427', // Ch ch
        '\u0428', // sh
        '\u0429', // Shch shch
        '\u042A', // "
        '\u042B', // Y y
        '\u042C', // '
        '\u042D', // E e
        '\u042E', // Yu yu
        '\u042F' // Ya ya
    };

    // Ex: Hindi
    static final char[] HINDI_LETTER_RANGE = { '\u0900', '\u097f' };
    // Ex: Bengali
    static final char[] BENGALI_LETTER_RANGE = { '\u0980', '\u09ff' };
    // Ex: Gujarati
    static final char[] GUJARATI_LETTER_RANGE = { '\u0a80', '\u0aff' };
    // Ex: Tamil
    static final char[] TAMIL_LETTER_RANGE = { '\u0b80', '\u0bff' };
    // Ex: Telugu
    static final char[] TELUGU_LETTER_RANGE = { '\u0c00', '\u0c7f' };
    // Ex: Kannada
    static final char[] KANNADA_LETTER_RANGE = { '\u0c80', '\u0cff' };
    // Ex: Malayalam
    static final char[] MALAYALAM_LETTER_RANGE = { '\u0d00', '\u0d7f' };
    // Ex: Sinhala
    static final char[] SINHALA_LETTER_RANGE = { '\u0d80', '\u0dff' };
    // Ex: Arabic
    static final char[] ARAB_LETTER_RANGE = { '\u0600', '\u06ff' };
    // Ex: Cambodia
    static final char[] KHMER_LETTER_RANGE = { '\u1780', '\u17ff' };
    // Ex: Myanmar
    static final char[] MYANMAR_LETTER_RANGE = { '\u1000', '\u109f' };

    /**
     * Returns the group label for a title, taken from its first UTF-16 unit. The choice depends on
     * the country name from getLanguage and, for Arabic-script and Indic ranges, on the default
     * Locale's language code. Country-specific branches come first; the final branch handles '#',
     * ASCII letters and script ranges, each of which is accepted only when the country or language
     * matches. Any character no branch accepts, and any exception (a null or empty title, or an
     * offset outside a table), gives "?", so the result is never null.
     */
    public static String getTitleIndex(Context ctx, String str) {
        // The branches below overwrite this; the only path that assigns nothing is the South Korea
        // compatibility-jamo case, which returns the input string unchanged.
        String titleIndex = str;
        // Read once per call, so all branches in this call see the same country even if the
        // configuration changes while the method runs.
        String currLanguage = getLanguage();

        // Kept around the whole selection so that a null or empty title, or a table offset out of
        // bounds, ends in the catch below instead of propagating to the caller.
        try {
            // Takes only the first UTF-16 unit; a title that starts with a supplementary character
            // yields a high surrogate, which lies in none of the ranges below and so gives "?".
            char tmpChar = (char) (titleIndex.substring(0, 1).charAt(0));
            char tmpChar1;

            String lang = "KO";
            if ("CN".equals(lang)){
                if (tmpChar >= HangulJamoRange[0] && tmpChar <= HangulJamoRange[1]) {
                    titleIndex = String.valueOf(ChoSung[tmpChar - HangulJamoRange[0]]);
                } else {
                    titleIndex = HanyuPinyin.getPinyin(titleIndex).substring(0, 1).toUpperCase();
                }
            } else if ("Croatia".equals(currLanguage)) {
                // Croatia: '#' is kept, ASCII capitals are kept, ASCII lowercase is upper-cased,
                // and four small sets of code points fold onto one label each; anything else,
                // including digits, becomes "?".
                if (tmpChar == '#') {
                    titleIndex = String.valueOf(tmpChar);
                } else if ('A' <= tmpChar && tmpChar <= 'Z') {
                    titleIndex = String.valueOf(tmpChar);
                } else if ('a' <= tmpChar && tmpChar <= 'z') {
                    titleIndex = String.valueOf(tmpChar).toUpperCase();
                } else if (('\u0106' <= tmpChar && tmpChar <= '\u0107')
                        || ('\u010C' <= tmpChar && tmpChar <= '\u010D')) {
                    if (tmpChar == '\u0107' || tmpChar == '\u010D') {
                        tmpChar1 = (char) (tmpChar - 1);
                    } else {
                        tmpChar1 = tmpChar;
                    }
                    titleIndex = String.valueOf(tmpChar1);
                } else if ('\u0110' == tmpChar || '\u0111' == tmpChar) {
                    tmpChar1 = '\u0110';
                    titleIndex = String.valueOf(tmpChar1);
                } else if ('\u0160' <= tmpChar && tmpChar <= '\u0161') {
                    if (tmpChar == '\u0161') {
                        tmpChar1 = (char) (tmpChar - 1);
                    } else {
                        tmpChar1 = tmpChar;
                    }
                    titleIndex = String.valueOf(tmpChar1);
                } else if ('\u017D' == tmpChar || '\u017E' == tmpChar) {
                    tmpChar1 = '\u017D';
                    titleIndex = String.valueOf(tmpChar1);
                } else {
                    // Covers every first character not matched above, for example digits, other
                    // punctuation and other scripts.
                    titleIndex = "?";
                }
            } else if ("Macedonia".equals(currLanguage)) {
                // Macedonia: after '#' and ASCII, each test below checks two code points and
                // returns the first of them. The pairs are disjoint, so their order does not
                // change the result, and any code point not listed becomes "?".
                if (tmpChar == '#') {
                    titleIndex = String.valueOf(tmpChar);
                } else if ('A' <= tmpChar && tmpChar <= 'Z') {
                    titleIndex = String.valueOf(tmpChar);
                } else if ('a' <= tmpChar && tmpChar <= 'z') {
                    titleIndex = String.valueOf(tmpChar).toUpperCase();
                } else if (tmpChar == '\u0411' || tmpChar == '\u0431') {
                    // Same fold as every pair that follows: whichever of the two code points
                    // matches, the label is the first one written in the test.
                    tmpChar1 = '\u0411';
                    titleIndex = String.valueOf(tmpChar1);
                } else if (tmpChar == '\u0413' || tmpChar == '\u0433') {
                    tmpChar1 = '\u0413';
                    titleIndex = String.valueOf(tmpChar1);
                } else if (tmpChar == '\u0414' || tmpChar == '\u0434') {
                    tmpChar1 = '\u0414';
                    titleIndex = String.valueOf(tmpChar1);
                } else if (tmpChar == '\u0403' || tmpChar == '\u0453') {
                    tmpChar1 = '\u0403';
                    titleIndex = String.valueOf(tmpChar1);
                } else if (tmpChar == '\u0416' || tmpChar == '\u0436') {
                    tmpChar1 = '\u0416';
                    titleIndex = String.valueOf(tmpChar1);
                } else if (tmpChar == '\u0417' || tmpChar == '\u0437') {
                    tmpChar1 = '\u0417';
                    titleIndex = String.valueOf(tmpChar1);
                } else if (tmpChar == '\u0418' || tmpChar == '\u0438') {
                    tmpChar1 = '\u0418';
                    titleIndex = String.valueOf(tmpChar1);
                } else if (tmpChar == '\u041B' || tmpChar == '\u043B') {
                    tmpChar1 = '\u041B';
                    titleIndex = String.valueOf(tmpChar1);
                } else if (tmpChar == '\u0409' || tmpChar == '\u0459') {
                    tmpChar1 = '\u0409';
                    titleIndex = String.valueOf(tmpChar1);
                } else if (tmpChar == '\u040A' || tmpChar == '\u045A') {
                    tmpChar1 = '\u040A';
                    titleIndex = String.valueOf(tmpChar1);
                } else if (tmpChar == '\u041F' || tmpChar == '\u043F') {
                    tmpChar1 = '\u041F';
                    titleIndex = String.valueOf(tmpChar1);
                } else if (tmpChar == '\u040C' || tmpChar == '\u045C') {
                    tmpChar1 = '\u040C';
                    titleIndex = String.valueOf(tmpChar1);
                } else if (tmpChar == '\u0424' || tmpChar == '\u0444') {
                    tmpChar1 = '\u0424';
                    titleIndex = String.valueOf(tmpChar1);
                } else if (tmpChar == '\u0426' || tmpChar == '\u0446') {
                    tmpChar1 = '\u0426';
                    titleIndex = String.valueOf(tmpChar1);
                } else if (tmpChar == '\u0427' || tmpChar == '\u0447') {
                    tmpChar1 = '\u0427';
                    titleIndex = String.valueOf(tmpChar1);
                } else if (tmpChar == '\u040F' || tmpChar == '\u045F') {
                    tmpChar1 = '\u040F';
                    titleIndex = String.valueOf(tmpChar1);
                } else if (tmpChar == '\u0415' || tmpChar == '\u0435') {
                    tmpChar1 = '\u0415';
                    titleIndex = String.valueOf(tmpChar1);
                } else if (tmpChar == '\u0410' || tmpChar == '\u0430') {
                    tmpChar1 = '\u0410';
                    titleIndex = String.valueOf(tmpChar1);
                } else if (tmpChar == '\u0412' || tmpChar == '\u0432') {
                    tmpChar1 = '\u0412';
                    titleIndex = String.valueOf(tmpChar1);
                } else if (tmpChar == '\u041C' || tmpChar == '\u043C') {
                    tmpChar1 = '\u041C';
                    titleIndex = String.valueOf(tmpChar1);
                } else if (tmpChar == '\u041E' || tmpChar == '\u043E') {
                    tmpChar1 = '\u041E';
                    titleIndex = String.valueOf(tmpChar1);
                } else if (tmpChar == '\u0423' || tmpChar == '\u0443') {
                    tmpChar1 = '\u0423';
                    titleIndex = String.valueOf(tmpChar1);
                } else if (tmpChar == '\u0425' || tmpChar == '\u0445') {
                    tmpChar1 = '\u0425';
                    titleIndex = String.valueOf(tmpChar1);
                } else if (tmpChar == '\u0429' || tmpChar == '\u0449') {
                    tmpChar1 = '\u0429';
                    titleIndex = String.valueOf(tmpChar1);
                } else if (tmpChar == '\u0428' || tmpChar == '\u0448') {
                    tmpChar1 = '\u0428';
                    titleIndex = String.valueOf(tmpChar1);
                } else if (tmpChar == '\u0420' || tmpChar == '\u0440') {
                    tmpChar1 = '\u0420';
                    titleIndex = String.valueOf(tmpChar1);
                } else if (tmpChar == '\u0421' || tmpChar == '\u0441') {
                    tmpChar1 = '\u0421';
                    titleIndex = String.valueOf(tmpChar1);
                } else {
                    // Reached by anything outside '#', ASCII letters and the listed pairs.
                    titleIndex = "?";
                }
            } else if ("Turkey".equals(currLanguage)) {
                // Ex: A, a, B --> Change..
                if (tmpChar == '#') {
                    // Turkey: '#' and ASCII letters are handled as in the other Latin-script
                    // branches; then six pairs each fold onto their first code point, and anything
                    // else becomes "?".
                    titleIndex = String.valueOf(tmpChar);
                } else if ('A' <= tmpChar && tmpChar <= 'Z') {
                    titleIndex = String.valueOf(tmpChar);
                } else if ('a' <= tmpChar && tmpChar <= 'z') {
                    titleIndex = String.valueOf(tmpChar).toUpperCase();
                } else if (tmpChar == '\u015E' || tmpChar == '\u015F') {
                    tmpChar1 = '\u015E';
                    titleIndex = String.valueOf(tmpChar1);
                } else if (tmpChar == '\u0130' || tmpChar == '\u0131') {
                    tmpChar1 = '\u0130';
                    titleIndex = String.valueOf(tmpChar1);
                } else if (tmpChar == '\u011E' || tmpChar == '\u011F') {
                    tmpChar1 = '\u011E';
                    titleIndex = String.valueOf(tmpChar1);
                } else if (tmpChar == '\u00D6' || tmpChar == '\u00F6') {
                    tmpChar1 = '\u00D6';
                    titleIndex = String.valueOf(tmpChar1);
                } else if (tmpChar == '\u00DC' || tmpChar == '\u00FC') {
                    tmpChar1 = '\u00DC';
                    titleIndex = String.valueOf(tmpChar1);
                } else if (tmpChar == '\u00C7' || tmpChar == '\u00E7') {
                    tmpChar1 = '\u00C7';
                    titleIndex = String.valueOf(tmpChar1);
                } else {
                    titleIndex = "?";
                }
            } else if ("Romania".equals(currLanguage)) {
                // Ex: A, a, B --> Change..
                if (tmpChar == '#') {
                    titleIndex = String.valueOf(tmpChar);
                } else if ('A' <= tmpChar && tmpChar <= 'Z') {
                    titleIndex = String.valueOf(tmpChar);
                } else if ('a' <= tmpChar && tmpChar <= 'z') {
                    titleIndex = String.valueOf(tmpChar).toUpperCase();
                } else if (tmpChar == '\u0162' || tmpChar == '\u0163') {
                    tmpChar1 = '\u0162';
                    titleIndex = String.valueOf(tmpChar1);
                } else if (tmpChar == '\u0102' || tmpChar == '\u0103') {
                    tmpChar1 = '\u0102';
                    titleIndex = String.valueOf(tmpChar1);
                } else if (tmpChar == '\u015E' || tmpChar == '\u015F') {
                    tmpChar1 = '\u015E';
                    titleIndex = String.valueOf(tmpChar1);
                } else {
                    titleIndex = "?";
                }
            } else if ("Czech Republic".equals(currLanguage)) {
                // Ex: A, a, B --> Change..
                if (tmpChar == '#') {
                    titleIndex = String.valueOf(tmpChar);
                } else if ('A' <= tmpChar && tmpChar <= 'Z') {
                    titleIndex = String.valueOf(tmpChar);
                } else if ('a' <= tmpChar && tmpChar <= 'z') {
                    titleIndex = String.valueOf(tmpChar).toUpperCase();
                } else if (tmpChar == '\u010C' || tmpChar == '\u010D') {
                    tmpChar1 = '\u010C';
                    titleIndex = String.valueOf(tmpChar1);
                } else if (tmpChar == '\u010E' || tmpChar == '\u010F') {
                    tmpChar1 = '\u010E';
                    titleIndex = String.valueOf(tmpChar1);
                } else if (tmpChar == '\u011A' || tmpChar == '\u011B') {
                    tmpChar1 = '\u011A';
                    titleIndex = String.valueOf(tmpChar1);
                } else if (tmpChar == '\u0147' || tmpChar == '\u0148') {
                    tmpChar1 = '\u0147';
                    titleIndex = String.valueOf(tmpChar1);
                } else if (tmpChar == '\u0158' || tmpChar == '\u0159') {
                    tmpChar1 = '\u0158';
                    titleIndex = String.valueOf(tmpChar1);
                } else if (tmpChar == '\u0160' || tmpChar == '\u0161') {
                    tmpChar1 = '\u0160';
                    titleIndex = String.valueOf(tmpChar1);
                } else if (tmpChar == '\u0164' || tmpChar == '\u0165') {
                    tmpChar1 = '\u0164';
                    titleIndex = String.valueOf(tmpChar1);
                } else if (tmpChar == '\u017D' || tmpChar == '\u017E') {
                    tmpChar1 = '\u017D';
                    titleIndex = String.valueOf(tmpChar1);
                } else {
                    titleIndex = "?";
                }
            } else if ("Spain".equals(currLanguage)) {
                // Ex: English: A, a, B --> Change..
                if (tmpChar == '#') {
                    titleIndex = String.valueOf(tmpChar);
                } else if ('A' <= tmpChar && tmpChar <= 'Z') {
                    titleIndex = String.valueOf(tmpChar);
                } else if ('a' <= tmpChar && tmpChar <= 'z') {
                    titleIndex = String.valueOf(tmpChar).toUpperCase();
                } else if (tmpChar == '\u00D1' || tmpChar == '\u00F1') {
                    tmpChar1 = '\u00D1';
                    titleIndex = String.valueOf(tmpChar1);
                } else {
                    titleIndex = "?";
                }
            } else if ("Slovenia".equals(currLanguage)) {
                // Ex: A, a, B --> Change..
                if (tmpChar == '#') {
                    // Slovenia: three pairs fold to their lower code point; these three pairs also
                    // appear in the Croatia, Czech and Latvia branches.
                    titleIndex = String.valueOf(tmpChar);
                } else if ('A' <= tmpChar && tmpChar <= 'Z') {
                    titleIndex = String.valueOf(tmpChar);
                } else if ('a' <= tmpChar && tmpChar <= 'z') {
                    titleIndex = String.valueOf(tmpChar).toUpperCase();
                } else if (tmpChar == '\u010C' || tmpChar == '\u010D') {
                    tmpChar1 = '\u010C';
                    titleIndex = String.valueOf(tmpChar1);
                } else if (tmpChar == '\u0160' || tmpChar == '\u0161') {
                    tmpChar1 = '\u0160';
                    titleIndex = String.valueOf(tmpChar1);
                } else if (tmpChar == '\u017D' || tmpChar == '\u017E') {
                    tmpChar1 = '\u017D';
                    titleIndex = String.valueOf(tmpChar1);
                } else {
                    titleIndex = "?";
                }
            } else if ("Poland".equals(currLanguage)) {
                // Ex: A, a, B --> Change..
                if (tmpChar == '#') {
                    titleIndex = String.valueOf(tmpChar);
                } else if ('A' <= tmpChar && tmpChar <= 'Z') {
                    titleIndex = String.valueOf(tmpChar);
                } else if ('a' <= tmpChar && tmpChar <= 'z') {
                    titleIndex = String.valueOf(tmpChar).toUpperCase();
                } else if (tmpChar == '\u0104' || tmpChar == '\u0105') {
                    tmpChar1 = '\u0104';
                    titleIndex = String.valueOf(tmpChar1);
                } else if (tmpChar == '\u0106' || tmpChar == '\u0107') {
                    tmpChar1 = '\u0106';
                    titleIndex = String.valueOf(tmpChar1);
                } else if (tmpChar == '\u0118' || tmpChar == '\u0119') {
                    tmpChar1 = '\u0118';
                    titleIndex = String.valueOf(tmpChar1);
                } else if (tmpChar == '\u0141' || tmpChar == '\u0142') {
                    tmpChar1 = '\u0141';
                    titleIndex = String.valueOf(tmpChar1);
                } else if (tmpChar == '\u0143' || tmpChar == '\u0144') {
                    tmpChar1 = '\u0143';
                    titleIndex = String.valueOf(tmpChar1);
                } else if (tmpChar == '\u00D3' || tmpChar == '\u00F3') {
                    tmpChar1 = '\u00D3';
                    titleIndex = String.valueOf(tmpChar1);
                } else if (tmpChar == '\u015A' || tmpChar == '\u015B') {
                    tmpChar1 = '\u015A';
                    titleIndex = String.valueOf(tmpChar1);
                } else if (tmpChar == '\u0179' || tmpChar == '\u017A') {
                    tmpChar1 = '\u0179';
                    titleIndex = String.valueOf(tmpChar1);
                } else if (tmpChar == '\u017B' || tmpChar == '\u017C') {
                    tmpChar1 = '\u017B';
                    titleIndex = String.valueOf(tmpChar1);
                } else {
                    titleIndex = "?";
                }
            } else if ("Hungary".equals(currLanguage)) {
                // Ex: A, a, B --> Change..
                if (tmpChar == '#') {
                    // Hungary: nine pairs, split between the Latin-1 block (0x00C1 to 0x00FC) and
                    // the 0x0150 and 0x0170 code points; each returns its first code point.
                    titleIndex = String.valueOf(tmpChar);
                } else if ('A' <= tmpChar && tmpChar <= 'Z') {
                    titleIndex = String.valueOf(tmpChar);
                } else if ('a' <= tmpChar && tmpChar <= 'z') {
                    titleIndex = String.valueOf(tmpChar).toUpperCase();
                } else if (tmpChar == '\u00C1' || tmpChar == '\u00E1') {
                    tmpChar1 = '\u00C1';
                    titleIndex = String.valueOf(tmpChar1);
                } else if (tmpChar == '\u00C9' || tmpChar == '\u00E9') {
                    tmpChar1 = '\u00C9';
                    titleIndex = String.valueOf(tmpChar1);
                } else if (tmpChar == '\u00CD' || tmpChar == '\u00ED') {
                    tmpChar1 = '\u00CD';
                    titleIndex = String.valueOf(tmpChar1);
                } else if (tmpChar == '\u00D3' || tmpChar == '\u00F3') {
                    tmpChar1 = '\u00D3';
                    titleIndex = String.valueOf(tmpChar1);
                } else if (tmpChar == '\u00D6' || tmpChar == '\u00F6') {
                    tmpChar1 = '\u00D6';
                    titleIndex = String.valueOf(tmpChar1);
                } else if (tmpChar == '\u0150' || tmpChar == '\u0151') {
                    tmpChar1 = '\u0150';
                    titleIndex = String.valueOf(tmpChar1);
                } else if (tmpChar == '\u00DA' || tmpChar == '\u00FA') {
                    tmpChar1 = '\u00DA';
                    titleIndex = String.valueOf(tmpChar1);
                } else if (tmpChar == '\u00DC' || tmpChar == '\u00FC') {
                    tmpChar1 = '\u00DC';
                    titleIndex = String.valueOf(tmpChar1);
                } else if (tmpChar == '\u0170' || tmpChar == '\u0171') {
                    tmpChar1 = '\u0170';
                    titleIndex = String.valueOf(tmpChar1);
                } else {
                    titleIndex = "?";
                }
            } else if ("Latvia".equals(currLanguage)) {
                // Ex: A, a, B --> Change..
                if (tmpChar == '#') {
                    titleIndex = String.valueOf(tmpChar);
                } else if ('A' <= tmpChar && tmpChar <= 'Z') {
                    titleIndex = String.valueOf(tmpChar);
                } else if ('a' <= tmpChar && tmpChar <= 'z') {
                    titleIndex = String.valueOf(tmpChar).toUpperCase();
                } else if (tmpChar == '\u0100' || tmpChar == '\u0101') {
                    tmpChar1 = '\u0100';
                    titleIndex = String.valueOf(tmpChar1);
                } else if (tmpChar == '\u010C' || tmpChar == '\u010D') {
                    tmpChar1 = '\u010C';
                    titleIndex = String.valueOf(tmpChar1);
                } else if (tmpChar == '\u0112' || tmpChar == '\u0113') {
                    tmpChar1 = '\u0112';
                    titleIndex = String.valueOf(tmpChar1);
                } else if (tmpChar == '\u0122' || tmpChar == '\u0123') {
                    tmpChar1 = '\u0122';
                    titleIndex = String.valueOf(tmpChar1);
                } else if (tmpChar == '\u012A' || tmpChar == '\u012B') {
                    tmpChar1 = '\u012A';
                    titleIndex = String.valueOf(tmpChar1);
                } else if (tmpChar == '\u0136' || tmpChar == '\u0137') {
                    tmpChar1 = '\u0136';
                    titleIndex = String.valueOf(tmpChar1);
                } else if (tmpChar == '\u013B' || tmpChar == '\u013C') {
                    tmpChar1 = '\u013B';
                    titleIndex = String.valueOf(tmpChar1);
                } else if (tmpChar == '\u0145' || tmpChar == '\u0146') {
                    tmpChar1 = '\u0145';
                    titleIndex = String.valueOf(tmpChar1);
                } else if (tmpChar == '\u0160' || tmpChar == '\u0161') {
                    tmpChar1 = '\u0160';
                    titleIndex = String.valueOf(tmpChar1);
                } else if (tmpChar == '\u016A' || tmpChar == '\u016B') {
                    tmpChar1 = '\u016A';
                    titleIndex = String.valueOf(tmpChar1);
                } else if (tmpChar == '\u017D' || tmpChar == '\u017E') {
                    tmpChar1 = '\u017D';
                    titleIndex = String.valueOf(tmpChar1);
                } else {
                    titleIndex = "?";
                }
            } else if ("Lithuania".equals(currLanguage)) {
                // Ex: A, a, B --> Change..
                if (tmpChar == '#') {
                    // Lithuania: nine pairs fold to the lower code point; as in every pair test
                    // here, the pairs are disjoint, so their order does not matter.
                    titleIndex = String.valueOf(tmpChar);
                } else if ('A' <= tmpChar && tmpChar <= 'Z') {
                    titleIndex = String.valueOf(tmpChar);
                } else if ('a' <= tmpChar && tmpChar <= 'z') {
                    titleIndex = String.valueOf(tmpChar).toUpperCase();
                } else if (tmpChar == '\u0104' || tmpChar == '\u0105') {
                    tmpChar1 = '\u0104';
                    titleIndex = String.valueOf(tmpChar1);
                } else if (tmpChar == '\u010C' || tmpChar == '\u010D') {
                    tmpChar1 = '\u010C';
                    titleIndex = String.valueOf(tmpChar1);
                } else if (tmpChar == '\u0118' || tmpChar == '\u0119') {
                    tmpChar1 = '\u0118';
                    titleIndex = String.valueOf(tmpChar1);
                } else if (tmpChar == '\u0116' || tmpChar == '\u0117') {
                    tmpChar1 = '\u0116';
                    titleIndex = String.valueOf(tmpChar1);
                } else if (tmpChar == '\u012E' || tmpChar == '\u012F') {
                    tmpChar1 = '\u012E';
                    titleIndex = String.valueOf(tmpChar1);
                } else if (tmpChar == '\u0160' || tmpChar == '\u0161') {
                    tmpChar1 = '\u0160';
                    titleIndex = String.valueOf(tmpChar1);
                } else if (tmpChar == '\u0172' || tmpChar == '\u0173') {
                    tmpChar1 = '\u0172';
                    titleIndex = String.valueOf(tmpChar1);
                } else if (tmpChar == '\u016A' || tmpChar == '\u016B') {
                    tmpChar1 = '\u016A';
                    titleIndex = String.valueOf(tmpChar1);
                } else if (tmpChar == '\u017D' || tmpChar == '\u017E') {
                    tmpChar1 = '\u017D';
                    titleIndex = String.valueOf(tmpChar1);
                } else {
                    titleIndex = "?";
                }
            } else if ("Bulgaria".equals(currLanguage)) {
                // Ex: English: A, a, B
                if (tmpChar == '#') {
                    // Bulgaria: unlike the other branches, four code points are rejected before
                    // anything else, explicit pairs come next, ASCII after them, and finally the
                    // two table ranges map both cases onto the capital block.
                    titleIndex = String.valueOf(tmpChar);
                } else if ((tmpChar == '\u044B' || tmpChar == '\u044D'
                        || tmpChar == '\u042B' || tmpChar == '\u042D')) {
                    // Tested before the table ranges, so these four code points become "?" even
                    // though three of them lie inside BulgarianCapitalRange or
                    // BulgarianSmallLetterRange.
                    titleIndex = "?";
                } else if (tmpChar == '\u0410' || tmpChar == '\u0430') {
                    tmpChar1 = '\u0410';
                    titleIndex = String.valueOf(tmpChar1);
                } else if (tmpChar == '\u0412' || tmpChar == '\u0432') {
                    tmpChar1 = '\u0412';
                    titleIndex = String.valueOf(tmpChar1);
                } else if (tmpChar == '\u0401' || tmpChar == '\u0451') {
                    tmpChar1 = '\u0401';
                    titleIndex = String.valueOf(tmpChar1);
                } else if (tmpChar == '\u041C' || tmpChar == '\u043C') {
                    tmpChar1 = '\u041C';
                    titleIndex = String.valueOf(tmpChar1);
                } else if (tmpChar == '\u041E' || tmpChar == '\u043E') {
                    tmpChar1 = '\u041E';
                    titleIndex = String.valueOf(tmpChar1);
                } else if (tmpChar == '\u0420' || tmpChar == '\u0440') {
                    tmpChar1 = '\u0420';
                    titleIndex = String.valueOf(tmpChar1);
                } else if (tmpChar == '\u0422' || tmpChar == '\u0442') {
                    tmpChar1 = '\u0422';
                    titleIndex = String.valueOf(tmpChar1);
                } else if ('A' <= tmpChar && tmpChar <= 'Z') {
                    titleIndex = String.valueOf(tmpChar);
                } else if ('a' <= tmpChar && tmpChar <= 'z') {
                    titleIndex = String.valueOf(tmpChar).toUpperCase();
                } else if (tmpChar >= BulgarianCapitalRange[0] && tmpChar <= BulgarianCapitalRange[1]) {
                    titleIndex = String.valueOf(BulgarianCapital[tmpChar - BulgarianCapitalRange[0]]);
                } else if (tmpChar >= BulgarianSmallLetterRange[0] && tmpChar <= BulgarianSmallLetterRange[1]) {
                    titleIndex = String.valueOf(BulgarianSmallLetter[tmpChar - BulgarianSmallLetterRange[0]]);
                } else {
                    // Anything else, including characters from other scripts, becomes "?".
                    titleIndex = "?";
                }
            } else {
                // Ex: English: A, a, B
                if (tmpChar == '#') {
                    // Generic branch for every other country name, including an empty one. '#' and
                    // ASCII come first; then each script range is tested in turn and accepted only
                    // when the country, or for later ranges the Locale language, matches, and a
                    // matching range with the wrong country gives "?".
                    titleIndex = String.valueOf(tmpChar);
                } else if ('A' <= tmpChar && tmpChar <= 'Z') {
                    titleIndex = String.valueOf(tmpChar);
                } else if ('a' <= tmpChar && tmpChar <= 'z') {
                    titleIndex = String.valueOf(tmpChar).toUpperCase();
                } else if (tmpChar >= HangulJamoRange[0] && tmpChar <= HangulJamoRange[1]) {
                    if ("South Korea".equals(currLanguage)) {
                        titleIndex = String.valueOf(ChoSung[tmpChar - HangulJamoRange[0]]);
                    } else {
                        titleIndex = "?";
                    }
                } else if (tmpChar >= HangulCompatibilityJamoRange[0] && tmpChar <= HangulCompatibilityJamoRange[1]) {
                    // For South Korea nothing is assigned, so titleIndex keeps its starting value,
                    // the full input string; for any other country the label is "?".
                    if (!"South Korea".equals(currLanguage)) {
                        titleIndex = "?";
                    }
                } else if (tmpChar >= HiraganaRange[0] && tmpChar <= HiraganaRange[1]) {
                    if ("Japan".equals(currLanguage)) {
                        // Same offset lookup as the katakana case below; see the Hiragana table
                        // for a worked value.
                        titleIndex = String.valueOf(Hiragana[tmpChar - HiraganaRange[0]]);
                    } else {
                        titleIndex = "?";
                    }
                } else if (tmpChar >= KatakanaRange[0] && tmpChar <= KatakanaRange[1]) {
                    if ("Japan".equals(currLanguage)) {
                        // Katakana is indexed into the Hiragana table with the katakana base, so a
                        // katakana character and the hiragana character at the same offset get the
                        // same label.
                        titleIndex = String.valueOf(Hiragana[tmpChar - KatakanaRange[0]]);
                    } else {
                        titleIndex = "?";
                    }
                } else if (tmpChar >= GreekCapitalcRange[0] && tmpChar <= GreekCapitalcRange[1]) {
                    if ("Greece".equals(currLanguage)) {
                        titleIndex = String.valueOf(GreekCapital[tmpChar - GreekCapitalcRange[0]]);
                    } else {
                        titleIndex = "?";
                    }
                } else if (tmpChar >= GreekSmallLetterRange[0] && tmpChar <= GreekSmallLetterRange[1]) {
                    if ("Greece".equals(currLanguage)) {
                        titleIndex = String.valueOf(GreekSmallLetter[tmpChar - GreekSmallLetterRange[0]]);
                    } else {
                        titleIndex = "?";
                    }
                } else if (tmpChar >= HebrewCapitalRange[0] && tmpChar <= HebrewCapitalRange[1]) {
                    if ("Israel".equals(currLanguage)) {
                        titleIndex = String.valueOf(HebrewCapital[tmpChar - HebrewCapitalRange[0]]);
                    } else {
                        titleIndex = "?";
                    }
                } else if (tmpChar >= HebrewSmallLetterRange[0] && tmpChar <= HebrewSmallLetterRange[1]) {
                    if ("Israel".equals(currLanguage)) {
                        titleIndex = String.valueOf(HebrewSmallLetter[tmpChar - HebrewSmallLetterRange[0]]);
                    } else {
                        titleIndex = "?";
                    }
                } else if (tmpChar >= ThaiCapitalRange[0] && tmpChar <= ThaiCapitalRange[1]) {
                    if ("Thailand".equals(currLanguage)) {
                        titleIndex = String.valueOf(ThaiCapital[tmpChar - ThaiCapital[0]]);
                    } else {
                        titleIndex = "?";
                    }
                } else if (tmpChar >= UkrainianCapitalRange[0] && tmpChar <= UkrainianCapitalRange[1]) {
                    if ("Ukraine".equals(currLanguage)) {
                        titleIndex = String.valueOf(UkrainianCapital[tmpChar - UkrainianCapitalRange[0]]);
                    } else {
                        titleIndex = "?";
                    }
                } else if (tmpChar >= UkrainianSmallLetterRange[0] && tmpChar <= UkrainianSmallLetterRange[1]) {
                    if ("Ukraine".equals(currLanguage)) {
                        titleIndex = String.valueOf(UkrainianSmallLetter[tmpChar - UkrainianSmallLetterRange[0]]);
                    } else {
                        titleIndex = "?";
                    }
                } else if (tmpChar >= RussianCapitalRange[0] && tmpChar <= RussianCapitalRange[1]) {
                    if ("Russia".equals(currLanguage)) {
                        titleIndex = String.valueOf(RussianCapital[tmpChar - RussianCapitalRange[0]]);
                    } else {
                        titleIndex = "?";
                    }
                } else if (tmpChar > RussianSmallLetterRange[0] && tmpChar < RussianSmallLetterRange[1]) {
                    if ("Russia".equals(currLanguage)) {
                        titleIndex = String.valueOf(RussianSmallLetter[tmpChar - RussianSmallLetterRange[0]]);
                    } else {
                        titleIndex = "?";
                    }
                } else if (tmpChar >= ARAB_LETTER_RANGE[0] && tmpChar <= ARAB_LETTER_RANGE[1]) {
                    // Ex: Arabic/Persian
                    if ("ar".equals(Locale.getDefault().getLanguage())) {
                        // The Arabic-block test uses the default Locale's language code rather
                        // than the country name, so the label depends on the language setting: ar
                        // and ku keep the character itself.
                        titleIndex = String.valueOf(tmpChar);
                    } else if ("ku".equals(Locale.getDefault().getLanguage())) {
                        titleIndex = String.valueOf(tmpChar);
                    } else if ("fa".equals(Locale.getDefault().getLanguage())) {
                        titleIndex = String.valueOf(Farsi_Chars[tmpChar - Farsi_Chars_range[0]]);
                    } else {
                        titleIndex = "?";
                    }
                } else if (tmpChar >= HINDI_LETTER_RANGE[0] && tmpChar <= HINDI_LETTER_RANGE[1]) {
                    // From here on, each block keeps the character itself only when the default
                    // Locale's language code belongs to that block; hi and mr both accept
                    // HINDI_LETTER_RANGE, and any other language gives "?".
                    if ("hi".equals(Locale.getDefault().getLanguage())) {
                        titleIndex = String.valueOf(tmpChar);
                    } else if ("mr".equals(Locale.getDefault().getLanguage())) {
                        titleIndex = String.valueOf(tmpChar);
                    } else {
                        titleIndex = "?";
                    }
                } else if (tmpChar >= BENGALI_LETTER_RANGE[0] && tmpChar <= BENGALI_LETTER_RANGE[1]) {
                    // Same pattern: bn keeps Bengali-range characters unchanged.
                    if ("bn".equals(Locale.getDefault().getLanguage())) {
                        titleIndex = String.valueOf(tmpChar);
                    } else {
                        titleIndex = "?";
                    }
                } else if (tmpChar >= GUJARATI_LETTER_RANGE[0] && tmpChar <= GUJARATI_LETTER_RANGE[1]) {
                    if ("gu".equals(Locale.getDefault().getLanguage())) {
                        titleIndex = String.valueOf(tmpChar);
                    } else {
                        titleIndex = "?";
                    }
                } else if (tmpChar >= TAMIL_LETTER_RANGE[0] && tmpChar <= TAMIL_LETTER_RANGE[1]) {
                    if ("ta".equals(Locale.getDefault().getLanguage())) {
                        titleIndex = String.valueOf(tmpChar);
                    } else {
                        titleIndex = "?";
                    }
                } else if (tmpChar >= TELUGU_LETTER_RANGE[0] && tmpChar <= TELUGU_LETTER_RANGE[1]) {
                    if ("te".equals(Locale.getDefault().getLanguage())) {
                        titleIndex = String.valueOf(tmpChar);
                    } else {
                        titleIndex = "?";
                    }
                } else if (tmpChar >= KANNADA_LETTER_RANGE[0] && tmpChar <= KANNADA_LETTER_RANGE[1]) {
                    if ("kn".equals(Locale.getDefault().getLanguage())) {
                        titleIndex = String.valueOf(tmpChar);
                    } else {
                        titleIndex = "?";
                    }
                } else if (tmpChar >= MALAYALAM_LETTER_RANGE[0] && tmpChar <= MALAYALAM_LETTER_RANGE[1]) {
                    if ("ml".equals(Locale.getDefault().getLanguage())) {
                        titleIndex = String.valueOf(tmpChar);
                    } else {
                        titleIndex = "?";
                    }
                } else if (tmpChar >= SINHALA_LETTER_RANGE[0] && tmpChar <= SINHALA_LETTER_RANGE[1]) {
                    if ("si".equals(Locale.getDefault().getLanguage())) {
                        titleIndex = String.valueOf(tmpChar);
                    } else {
                        titleIndex = "?";
                    }
                } else if (tmpChar >= KHMER_LETTER_RANGE[0] && tmpChar <= KHMER_LETTER_RANGE[1]) {
                    // km keeps characters from KHMER_LETTER_RANGE and my, below, keeps those from
                    // MYANMAR_LETTER_RANGE; neither block has a folding table.
                    if ("km".equals(Locale.getDefault().getLanguage())) {
                        titleIndex = String.valueOf(tmpChar);
                    } else {
                        titleIndex = "?";
                    }
                } else if (tmpChar >= MYANMAR_LETTER_RANGE[0] && tmpChar <= MYANMAR_LETTER_RANGE[1]) {
                    if ("my".equals(Locale.getDefault().getLanguage())) {
                        titleIndex = String.valueOf(tmpChar);
                    } else {
                        titleIndex = "?";
                    }
                } else if (!"#".equals(titleIndex)) {
                    titleIndex = "?";
                }
            }
        } catch (Exception e) {
            // Reached for a null or empty title and for any table offset outside its array, so all
            // of these yield the same "?" label as an unknown character.
            titleIndex = "?";
        }
        return titleIndex;
    }

    /**
     * Returns the text of an SQL CASE expression, aliased group_index, that maps the value of
     * column_name to an integer group for ordering. The whens compare it with single characters
     * and ranges, so it is expected to hold one character. The layout is chosen first by country
     * (South Korea, Japan), then by several default Locale language codes, then by the remaining
     * country names. CASE takes the first matching when, so earlier whens win, and the else
     * collects everything else. column_name is inserted verbatim, so it must be a valid SQL
     * expression.
     */
    public static String getGroupIndexQuery(String column_name) {
        StringBuilder sb = new StringBuilder();
        int i = 0;
        // Stays 1 unless a country test below assigns a tag; 1 has no layout of its own, so it
        // ends in the generic else branch.
        int country_id = 1;
        // The same country name getTitleIndex reads, so a title's label and its group are chosen
        // from one locale state as long as it does not change between the two calls.
        String currLanguage = getLanguage();

        // '#' always takes group 0 and i moves to 1; the Israel layout discards this builder and
        // writes its own '#' rule.
        sb.append("case  when ").append(column_name).append(" = \'#\' then ").append(i++);

        // Ex: Korean, Japanese : 0 ~ number of Choseong
        if (currLanguage.equals("South Korea")) {
            // South Korea and Japan reserve group 1 by bumping i to 2 without appending a when;
            // the Korean layout then numbers its consonants from 2, while the Japanese layout puts
            // kana into the reserved 1.
            country_id = COUNTRY_ID_KOR;
            i++;
        } else if (currLanguage.equals("Japan")) {
            country_id = COUNTRY_ID_JPN;
            i++;
        } else if ("fa".equals(Locale.getDefault().getLanguage())) {
            // Locale-language branches add one range at group 1 and leave country_id at 1, so the
            // generic layout follows: with fa, for example, '#' is 0, the Farsi range 1, a..z and
            // A..Z 2, and anything else 3. Because these tests come after South Korea and Japan
            // but before the other countries, a matching language wins over any later country
            // name.
            sb.append("      when ").append(column_name).append(" between \'").append(Farsi_Chars_range[0]).append("\' and \'").append(Farsi_Chars_range[1]).append("\' then ").append(i++);
        } else if ("hi".equals(Locale.getDefault().getLanguage())) {
            sb.append("      when ").append(column_name).append(" between \'").append(HINDI_LETTER_RANGE[0]).append("\' and \'").append(HINDI_LETTER_RANGE[1]).append("\' then ").append(i++);
        } else if ("mr".equals(Locale.getDefault().getLanguage())) {
            sb.append("      when ").append(column_name).append(" between \'").append(HINDI_LETTER_RANGE[0]).append("\' and \'").append(HINDI_LETTER_RANGE[1]).append("\' then ").append(i++);
        } else if ("km".equals(Locale.getDefault().getLanguage())) {
            sb.append("      when ").append(column_name).append(" between \'").append(KHMER_LETTER_RANGE[0]).append("\' and \'").append(KHMER_LETTER_RANGE[1]).append("\' then ").append(i++);
        } else if ("my".equals(Locale.getDefault().getLanguage())) {
            sb.append("      when ").append(column_name).append(" between \'").append(MYANMAR_LETTER_RANGE[0]).append("\' and \'").append(MYANMAR_LETTER_RANGE[1]).append("\' then ").append(i++);
        } else if ("mr".equals(Locale.getDefault().getLanguage())) {
            sb.append("      when ").append(column_name).append(" between \'").append(
                    HINDI_LETTER_RANGE[0]).append("\' and \'").append(
                            HINDI_LETTER_RANGE[1]).append("\' then ").append(i++);
        } else if ("bn".equals(Locale.getDefault().getLanguage())) {
            sb.append("      when ").append(column_name).append(" between \'").append(BENGALI_LETTER_RANGE[0]).append("\' and \'").append(BENGALI_LETTER_RANGE[1]).append("\' then ").append(i++);
        } else if ("gu".equals(Locale.getDefault().getLanguage())) {
            sb.append("      when ").append(column_name).append(" between \'").append(GUJARATI_LETTER_RANGE[0]).append("\' and \'").append(GUJARATI_LETTER_RANGE[1]).append("\' then ").append(i++);
        } else if ("ta".equals(Locale.getDefault().getLanguage())) {
            sb.append("      when ").append(column_name).append(" between \'").append(TAMIL_LETTER_RANGE[0]).append("\' and \'").append(TAMIL_LETTER_RANGE[1]).append("\' then ").append(i++);
        } else if ("te".equals(Locale.getDefault().getLanguage())) {
            sb.append("      when ").append(column_name).append(" between \'").append(TELUGU_LETTER_RANGE[0]).append("\' and \'").append(TELUGU_LETTER_RANGE[1]).append("\' then ").append(i++);
        } else if ("kn".equals(Locale.getDefault().getLanguage())) {
            sb.append("      when ").append(column_name).append(" between \'").append(KANNADA_LETTER_RANGE[0]).append("\' and \'").append(KANNADA_LETTER_RANGE[1]).append("\' then ").append(i++);
        } else if ("ml".equals(Locale.getDefault().getLanguage())) {
            sb.append("      when ").append(column_name).append(" between \'").append(MALAYALAM_LETTER_RANGE[0]).append("\' and \'").append(MALAYALAM_LETTER_RANGE[1]).append("\' then ").append(i++);
        } else if ("si".equals(Locale.getDefault().getLanguage())) {
            sb.append("      when ").append(column_name).append(" between \'").append(SINHALA_LETTER_RANGE[0]).append("\' and \'").append(SINHALA_LETTER_RANGE[1]).append("\' then ").append(i++);
        } else if ("ar".equals(Locale.getDefault().getLanguage())) {
            sb.append("      when ").append(column_name).append(" between \'").append(ARAB_LETTER_RANGE[0]).append("\' and \'").append(ARAB_LETTER_RANGE[1]).append("\' then ").append(i++);
        } else if ("ku".equals(Locale.getDefault().getLanguage())) {
            sb.append("      when ").append(column_name).append(" between \'").append(ARAB_LETTER_RANGE[0]).append("\' and \'").append(ARAB_LETTER_RANGE[1]).append("\' then ").append(i++);
        } else if (currLanguage.equals("Greece")) {
            // Greece, Bulgaria, Israel, Thailand and Russia also skip to 2; Greece later fills the
            // reserved 1 with Greek letters, while the others start their own groups at 2, and
            // Thailand, which has no layout of its own, leaves group 1 empty.
            country_id = COUNTRY_ID_GREECE;
            i++;
        } else if (currLanguage.equals("Bulgaria")) {
            country_id = COUNTRY_ID_BULGARIA;
            i++;
        } else if (currLanguage.equals("Israel")) {
            country_id = COUNTRY_ID_ISRAEL;
            i++;
        } else if (currLanguage.equals("Thailand")) {
            country_id = COUNTRY_ID_THAILAND;
            i++;
        } else if (currLanguage.equals("Russia")) {
            country_id = COUNTRY_ID_RUSSIA;
            i++;
        } else if (currLanguage.equals("Macedonia")) {
            // Macedonia and every country after it do not bump i, so their first group after '#'
            // is 1.
            country_id = COUNTRY_ID_MACEDONIA;
        } else if (currLanguage.equals("Sweden")) {
            // Sweden gets a tag but no layout below, so it uses the generic else: '#' 0, Latin
            // letters 1, anything else 2.
            country_id = COUNTRY_ID_SWEDEN;
        } else if (currLanguage.equals("Turkey")) {
            country_id = COUNTRY_ID_TURKEY;
        } else if (currLanguage.equals("Croatia")) {
            country_id = COUNTRY_ID_CROATIA;
        } else if (currLanguage.equals("Romania")) {
            country_id = COUNTRY_ID_ROMANIA;
        } else if (currLanguage.equals("Czech Republic")) {
            country_id = COUNTRY_ID_CZECH_REPULIC;
        } else if (currLanguage.equals("Spain")) {
            country_id = COUNTRY_ID_SAPIN;
        } else if (currLanguage.equals("Poland")) {
            country_id = COUNTRY_ID_POLAND;
        } else if (currLanguage.equals("Slovenia")) {
            country_id = COUNTRY_ID_SLOVENIA_REPUBLIC;
        } else if (currLanguage.equals("Hungary")) {
            country_id = COUNTRY_ID_HUNGARY;
        } else if (currLanguage.equals("Latvia")) {
            country_id = COUNTRY_ID_LATVIA;
        } else if (currLanguage.equals("Lithuania")) {
            country_id = COUNTRY_ID_LITHUAINA;
        } else if (currLanguage.equals("Ukraine")) {
            country_id = COUNTRY_ID_UKRAINE;
        }

        // Israel is the only layout that starts a new builder, so the '#' rule already in sb is
        // dropped and '#' is re-added with a large number instead.
        if (country_id == COUNTRY_ID_ISRAEL) {
            // Hebrew builds its own query, dropping the leading '#' case
            StringBuilder israelSb = new StringBuilder();
            // With i at 2, the Hebrew capital range is 2, the second Hebrew range 3 and a..z 4;
            // '#' gets i + 100 = 105 while i is 5, and the else takes 5. '#' titles therefore sort
            // after every other group instead of first.
            israelSb.append("case  when ").append(column_name).append(" between \'").append(HebrewCapitalRange[0]).append("\' and \'").append(HebrewCapitalRange[1]).append("\' then ").append(i++)
            .append("      when ").append(column_name).append(" between \'").append(HebrewSmallLetterRange[0]).append("\' and \'").append(HebrewSmallLetterRange[1]).append("\' then ").append(i++)
            .append("      when ").append(column_name).append(" between \'a\' and \'z\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'#\' then ").append(i+100)
            .append("      else ").append(i++).append("      end as group_index");
            // Returns early, so the '#' when built into sb never reaches the caller for Israel.
            return israelSb.toString();
        } else if (country_id == COUNTRY_ID_CROATIA) {
            // Ex: English: A, a, B
            sb.append("      when ").append(column_name).append(" between \'a\' and \'c\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'č\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'ć\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'d\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'đ\' then ").append(i++)
            .append("      when ").append(column_name).append(" between \'e\' and \'s\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'š\' then ").append(i++)
            .append("      when ").append(column_name).append(" between \'t\' and \'z\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'ž\' then ").append(i++)
            .append("      else ").append(i++).append("      end as group_index");
            // Croatia with i starting at 1: a..c is 1, the four single-letter whens are 2 to 5,
            // e..s is 6, the next one 7, t..z 8, the last letter 9 and the else 10; groups are
            // numbered in the order the whens are appended.
            return sb.toString();
        } else if (country_id == COUNTRY_ID_TURKEY) {
            // Ex: English: A, a, B
            sb.append("      when ").append(column_name).append(" between \'a\' and \'c\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'ç\' then ").append(i++)
            .append("      when ").append(column_name).append(" between \'d\' and \'g\' then ").append(i++)
            .append("      when ").append(column_name).append(" between \'h\' and \'i\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'ì\' then ").append(i++)
            .append("      when ").append(column_name).append(" between \'j\' and \'o\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'ö\' then ").append(i++)
            .append("      when ").append(column_name).append(" between \'p\' and \'s\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'ş\' then ").append(i++)
            .append("      when ").append(column_name).append(" between \'t\' and \'u\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'ü\' then ").append(i++)
            .append("      when ").append(column_name).append(" between \'v\' and \'z\' then ").append(i++)
            .append("      else ").append(i++).append("      end as group_index");
            // Turkey, from 1: a..c 1, then 2, d..g 3, h..i 4, then 5, j..o 6, then 7, p..s 8, then
            // 9, t..u 10, then 11, v..z 12, and else 13.
            return sb.toString();
        } else if (country_id == COUNTRY_ID_ROMANIA) {
            // Ex: English: A, a, B
            sb.append("      when ").append(column_name).append(" = \'a\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'ă\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'â\' then ").append(i++)
            .append("      when ").append(column_name).append(" between \'b\' and \'i\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'î\' then ").append(i++)
            .append("      when ").append(column_name).append(" between \'j\' and \'s\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'ş\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'t\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'ţ\' then ").append(i++)
            .append("      when ").append(column_name).append(" between \'u\' and \'z\' then ").append(i++)
            .append("      else ").append(i++).append("      end as group_index");
            // Romania, from 1: ten whens numbered 1 to 10 in append order, ending with u..z at 10,
            // so the else is 11.
            return sb.toString();
        } else if (country_id == COUNTRY_ID_CZECH_REPULIC) {
            // Ex: English: A, a, B
            sb.append("      when ").append(column_name).append(" = \'a\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'á\' then ").append(i++)
            .append("      when ").append(column_name).append(" between \'b\' and \'c\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'č\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'d\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'ď\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'e\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'é\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'ě\' then ").append(i++)
            .append("      when ").append(column_name).append(" between \'f\' and \'i\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'í\' then ").append(i++)
            .append("      when ").append(column_name).append(" between \'j\' and \'n\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'ň\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'o\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'ó\' then ").append(i++)
            .append("      when ").append(column_name).append(" between \'p\' and \'r\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'ř\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'s\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'š\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'t\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'ť\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'u\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'ú\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'ů\' then ").append(i++)
            .append("      when ").append(column_name).append(" between \'v\' and \'y\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'ý\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'z\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'ž\' then ").append(i++)
            .append("      else ").append(i++).append("      end as group_index");
            // Czech Republic, from 1: twenty-eight whens take 1 to 28, with ranges such as f..i at
            // 10 and v..y at 25, and the else is 29.
            return sb.toString();
        } else if (country_id ==COUNTRY_ID_SAPIN) {
            // Ex: English: A, a, B
            sb.append("      when ").append(column_name).append(" between \'a\' and \'n\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'ñ\' then ").append(i++)
            .append("      when ").append(column_name).append(" between \'o\' and \'z\' then ").append(i++)
            .append("      else ").append(i++).append("      end as group_index");
            // Spain, from 1: a..n 1, the single letter 2, o..z 3, else 4. Because each range is
            // its own when, the single letter sits between the two halves of the alphabet.
            return sb.toString();
        } else if (country_id ==COUNTRY_ID_HUNGARY) {
            // Ex: English: A, a, B
            sb.append("      when ").append(column_name).append(" = \'a\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'á\' then ").append(i++)
            .append("      when ").append(column_name).append(" between \'b\' and \'e\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'é\' then ").append(i++)
            .append("      when ").append(column_name).append(" between \'f\' and \'i\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'í\' then ").append(i++)
            .append("      when ").append(column_name).append(" between \'j\' and \'o\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'ó\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'ö\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'ő\' then ").append(i++)
            .append("      when ").append(column_name).append(" between \'p\' and \'u\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'ú\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'ü\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'ű\' then ").append(i++)
            .append("      when ").append(column_name).append(" between \'v\' and \'z\' then ").append(i++)
            .append("      else ").append(i++).append("      end as group_index");
            // Hungary, from 1: fifteen whens take 1 to 15, ending with v..z at 15, and the else is
            // 16.
            return sb.toString();
        } else if (country_id ==COUNTRY_ID_SLOVENIA_REPUBLIC) {
            // Ex: English: A, a, B
            sb.append("      when ").append(column_name).append(" between \'a\' and \'c\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'č\' then ").append(i++)
            .append("      when ").append(column_name).append(" between \'d\' and \'s\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'š\' then ").append(i++)
            .append("      when ").append(column_name).append(" between \'t\' and \'z\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'ž\' then ").append(i++)
            .append("      else ").append(i++).append("      end as group_index");
            // Slovenia, from 1: a..c 1, then 2, d..s 3, then 4, t..z 5, then 6, else 7.
            return sb.toString();
        } else if (country_id ==COUNTRY_ID_POLAND) {
            // Ex: English: A, a, B
            sb.append("      when ").append(column_name).append(" = \'a\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'ą\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'b\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'c\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'ć\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'d\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'e\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'ę\' then ").append(i++)
            .append("      when ").append(column_name).append(" between \'f\' and \'l\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'ł\' then ").append(i++)
            .append("      when ").append(column_name).append(" between \'m\' and \'n\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'ń\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'o\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'ó\' then ").append(i++)
            .append("      when ").append(column_name).append(" between \'p\' and \'s\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'ś\' then ").append(i++)
            .append("      when ").append(column_name).append(" between \'t\' and \'z\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'ź\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'ż\' then ").append(i++)
            .append("      else ").append(i++).append("      end as group_index");
            // Poland, from 1: nineteen whens take 1 to 19, with f..l at 9 and t..z at 17, and the
            // else is 20.
            return sb.toString();
        } else if (country_id ==COUNTRY_ID_LATVIA) {
            // Ex: English: A, a, B
            sb.append("      when ").append(column_name).append(" = \'a\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'ā\' then ").append(i++)
            .append("      when ").append(column_name).append(" between \'b\' and \'c\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'č\' then ").append(i++)
            .append("      when ").append(column_name).append(" between \'d\' and \'e\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'ē\' then ").append(i++)
            .append("      when ").append(column_name).append(" between \'f\' and \'g\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'ģ\' then ").append(i++)
            .append("      when ").append(column_name).append(" between \'h\' and \'i\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'ī\' then ").append(i++)
            .append("      when ").append(column_name).append(" between \'j\' and \'k\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'ķ\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'l\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'ļ\' then ").append(i++)
            .append("      when ").append(column_name).append(" between \'m\' and \'n\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'ņ\' then ").append(i++)
            .append("      when ").append(column_name).append(" between \'o\' and \'s\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'š\' then ").append(i++)
            .append("      when ").append(column_name).append(" between \'t\' and \'u\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'ū\' then ").append(i++)
            .append("      when ").append(column_name).append(" between \'v\' and \'z\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'ž\' then ").append(i++)
            .append("      else ").append(i++).append("      end as group_index");
            // Latvia, from 1: twenty-two whens take 1 to 22, the last being v..z at 21 and one
            // more letter at 22, and the else is 23.
            return sb.toString();
        } else if (country_id ==COUNTRY_ID_LITHUAINA) {
            // Ex: English: A, a, B
            sb.append("      when ").append(column_name).append(" = \'a\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'ą\' then ").append(i++)
            .append("      when ").append(column_name).append(" between \'b\' and \'c\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'č\' then ").append(i++)
            .append("      when ").append(column_name).append(" between \'d\' and \'e\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'ę\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'ė\' then ").append(i++)
            .append("      when ").append(column_name).append(" between \'f\' and \'i\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'į\' then ").append(i++)
            .append("      when ").append(column_name).append(" between \'j\' and \'s\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'š\' then ").append(i++)
            .append("      when ").append(column_name).append(" between \'t\' and \'u\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'ų\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'ū\' then ").append(i++)
            .append("      when ").append(column_name).append(" between \'v\' and \'z\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'ž\' then ").append(i++)
            .append("      else ").append(i++).append("      end as group_index");
            // Lithuania, from 1: sixteen whens take 1 to 16, with j..s at 10 and v..z at 15, and
            // the else is 17.
            return sb.toString();
        } else if (country_id ==COUNTRY_ID_BULGARIA) {
            // Ex: English: A, a, B
            sb.append("      when ").append(column_name).append(" = \'а\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'б\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'в\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'г\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'д\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'е\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'ё\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'ж\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'з\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'и\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'й\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'к\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'л\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'м\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'н\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'о\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'п\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'р\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'с\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'т\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'у\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'ф\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'х\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'ц\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'ч\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'ш\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'щ\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'ъ\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'ь\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'ю\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'я\' then ").append(i++)
            .append("      when ").append(column_name).append(" between \'a\' and \'z\' then ").append(i++)
            .append("      else ").append(i++).append("      end as group_index");
            // Bulgaria, from 2 because group 1 was skipped: thirty-one Cyrillic whens take 2 to
            // 32, a..z 33, else 34, so Latin titles follow all Cyrillic groups.
            return sb.toString();
        } else if (country_id ==COUNTRY_ID_RUSSIA) {
            // Ex: English: A, a, B
            sb.append("      when ").append(column_name).append(" = \'а\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'б\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'в\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'г\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'д\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'е\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'ж\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'з\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'и\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'й\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'к\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'л\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'м\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'н\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'о\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'п\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'р\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'с\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'т\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'у\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'ф\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'х\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'ц\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'ч\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'ш\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'щ\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'ъ\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'ы\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'ь\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'э\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'ю\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'я\' then ").append(i++)
            .append("      when ").append(column_name).append(" between \'a\' and \'z\' then ").append(i++)
            .append("      else ").append(i++).append("      end as group_index");
            // Russia, from 2: thirty-two Cyrillic whens take 2 to 33, a..z 34, else 35.
            return sb.toString();
        } else if (country_id ==COUNTRY_ID_KOR) {
            // Ex: Korean: Choseong consonants
            sb.append("      when ").append(column_name).append(" = \'ㄱ\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'ㄴ\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'ㄷ\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'ㄹ\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'ㅁ\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'ㅂ\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'ㅅ\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'ㅇ\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'ㅈ\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'ㅊ\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'ㅋ\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'ㅌ\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'ㅍ\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'ㅎ\' then ").append(i++)
            .append("      when ").append(column_name).append(" between \'a\' and \'z\' then ").append(i++)
            .append("      else ").append(i++).append("      end as group_index");
            // South Korea, from 2: fourteen consonant whens take 2 to 15, matching the fourteen
            // distinct ChoSung outputs, then a..z 16 and else 17; group 1 stays empty.
            return sb.toString();
        } else if (country_id ==COUNTRY_ID_UKRAINE) {
            // Ex: English: A, a, B
            sb.append("      when ").append(column_name).append(" = \'а\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'б\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'в\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'г\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'д\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'е\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'ж\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'з\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'и\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'й\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'к\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'л\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'м\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'н\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'о\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'п\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'р\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'с\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'т\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'у\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'ф\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'х\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'ц\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'ч\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'ш\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'щ\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'ь\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'ю\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'я\' then ").append(i++)
            .append("      when ").append(column_name).append(" between \'a\' and \'z\' then ").append(i++)
            .append("      else ").append(i++).append("      end as group_index");
            // Ukraine, from 1 since no group was skipped: twenty-nine Cyrillic whens take 1 to 29,
            // a..z 30, else 31.
            return sb.toString();
        } else if (country_id ==COUNTRY_ID_MACEDONIA) {
            // Ex: English: A, a, B
            sb.append("      when ").append(column_name).append(" = \'а\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'б\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'в\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'г\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'д\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'?\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'е\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'ж\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'з\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'?\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'и\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'?\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'к\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'л\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'?\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'м\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'н\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'?\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'о\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'п\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'р\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'с\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'Т\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'?\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'у\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'ф\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'х\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'ц\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'ч\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'?\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'ш\' then ").append(i++)
            .append("      when ").append(column_name).append(" = \'щ\' then ").append(i++)
            .append("      when ").append(column_name).append(" between \'a\' and \'z\' then ").append(i++)
            .append("      else ").append(i++).append("      end as group_index");
            // Macedonia, from 1: thirty-two whens take 1 to 32 in append order, a..z 33, else 34.
            return sb.toString();
        } else {
            // Ex: English: A, a, B (both cases share one group)
            sb.append("      when ").append(column_name).append(" between \'a\' and \'z\' then ").append(i)
            .append("      when ").append(column_name).append(" between \'A\' and \'Z\' then ").append(i++);

            // Assigned in both inner branches before it is read, so no initial value is needed.
            int langIndex;
            // For Japan, i is 3 after the Latin whens and kana use the reserved group 1, so kana
            // titles sort before Latin ones at 2 and the else is 3.
            if (country_id ==COUNTRY_ID_JPN) {
                // Ex: Japanese: Hiragana and Katakana share one group
                if (country_id ==COUNTRY_ID_JPN) {
                    langIndex = 1;
                } else {
                    langIndex = i++;
                }
                sb.append("      when ").append(column_name).append(" between \'").append(HiraganaRange[0]).append("\' and \'").append(HiraganaRange[1]).append("\' then ").append(langIndex)
                .append("      when ").append(column_name).append(" between \'").append(KatakanaRange[0]).append("\' and \'").append(KatakanaRange[1]).append("\' then ").append(langIndex);
            }

            // Greece mirrors Japan: both Greek ranges share group 1, Latin letters 2, else 3.
            if (country_id ==COUNTRY_ID_GREECE) {
                // Ex: Greek: capital and small letters share one group
                if (country_id ==COUNTRY_ID_GREECE) {
                    langIndex = 1;
                } else {
                    langIndex = i++;
                }
                sb.append("      when ").append(column_name).append(" between \'").append(GreekCapitalcRange[0]).append("\' and \'").append(GreekCapitalcRange[1]).append("\' then ").append(langIndex)
                .append("      when ").append(column_name).append(" between \'").append(GreekSmallLetterRange[0]).append("\' and \'").append(GreekSmallLetterRange[1]).append("\' then ").append(langIndex);
            }
            // The else takes the current i: 2 when no group was reserved, as for Sweden or the
            // default country, and 3 when group 1 was reserved or filled by a language range.
            sb.append("      else ").append(i).append("      end as group_index");
        }

        // Only the generic layout reaches this return; every dedicated layout above returns its
        // own string.
        return sb.toString();
    }

    /**
     * Returns the country, not the language: the English display name of the system
     * configuration's locale country, such as "South Korea" or "Japan", which is the form the
     * other methods compare with. A locale without a country gives an empty string, which matches
     * no branch and so takes the generic paths.
     */
    public static String getLanguage() {
        String currLanguage = "English";
        try {
            // Reads Resources.getSystem(), so the result follows the device-wide configuration
            // rather than any override an app's own Context may carry.
            currLanguage = Resources.getSystem().getConfiguration().locale.getDisplayCountry(Locale.ENGLISH);
        } catch (Exception e) {
            // On any failure "English" is returned, which matches no country branch, so both title
            // methods fall back to their generic layouts.
            currLanguage = "English";
        }

        return currLanguage;
    }

    /**
     * Converts a date into a time-group index by asking the DateToIndexConverter singleton for a
     * string resource id and finding the ECompareDate constant that carries the same id.
     */
    public static int getTimeIndex (long now, long date) {
        int nResID = DateToIndexConverter.getInstance().convert(date);
        // Starting value, so a resource id that no constant carries returns the index of
        // COMPARE_DATE_TYPE_NONE.
        int nIndex = DateToIndexConverter.ECompareDate.COMPARE_DATE_TYPE_NONE.getIndex();

        // Scans every constant without breaking, so if two constants shared a resource id, the
        // later one in declaration order would decide the index.
        for (DateToIndexConverter.ECompareDate cd : DateToIndexConverter.ECompareDate.values()) {
            if (nResID == cd.getResId()) {
                nIndex = cd.getIndex();
            }
        }
        return nIndex;
    }

    /**
     * The reverse of getTimeIndex: turns a stored time index back into display text through the
     * constant's resource id and the given Context.
     */
    public static String getTimeIndexName(Context ctx, int timeIndex) {
        int nResID = DateToIndexConverter.ECompareDate.getResIdByIndex(timeIndex);
        // Context.getString throws Resources.NotFoundException for an id that names no string
        // resource, so the result depends on getResIdByIndex returning a valid id for this index;
        // there is no fallback here.
        String timeIndexName = ctx.getString(nResID);

        return timeIndexName;
    }
    /**
     * Buckets a byte count into one of the size indexes: 4 up to 10 MB, 3 up to 100 MB, 2 up to 1
     * GB, 1 above that, and 0 for a negative size.
     */
    public static int getSizeIndex(long size) {
        int sizeIndex;

        // Both ends are inclusive: 0 and 10,485,760 bytes give SIZE_INDEX_10M_UNDER. 10 * SIZE_1MB
        // is computed as an int, which fits, and is then widened for the comparison with size.
        if (0 <= size && size <= 10 * SIZE_1MB) {
            sizeIndex = VideoIndex.SIZE_INDEX_10M_UNDER;
        } else if (10 * SIZE_1MB < size && size <= 100 * SIZE_1MB) {
            // 10,485,761 to 104,857,600 bytes inclusive land here.
            sizeIndex = VideoIndex.SIZE_INDEX_10M_TO_100M;
        } else if (100 * SIZE_1MB < size && size <= SIZE_1GB) {
            // 104,857,601 bytes up to exactly 1,073,741,824 land here, so a file of exactly 1 GB
            // still counts as at most 1 GB.
            sizeIndex = VideoIndex.SIZE_INDEX_100M_TO_1G;
        } else if (SIZE_1GB < size) {
            // Anything above 1,073,741,824 bytes, up to Long.MAX_VALUE.
            sizeIndex = VideoIndex.SIZE_INDEX_1G_OVER;
        } else {
            // Only a negative size reaches this, since the four tests above cover every value from
            // 0 upward.
            sizeIndex = VideoIndex.SIZE_INDEX_UNKNOWN;
        }
        return sizeIndex;
    }

    /**
     * Maps a size index from getSizeIndex to its display string, with the unknown string as the
     * result for SIZE_INDEX_UNKNOWN and for any value outside the four buckets.
     */
    public static String getSizeIndexName(Context ctx, int sizeIndex) {
        // Loaded first so that the default case can simply break and still return a valid string.
        String sizeIndexName = ctx.getString(R.string.sp_unknown_NORMAL);

        switch (sizeIndex) {
        case VideoIndex.SIZE_INDEX_1G_OVER :
            sizeIndexName = ctx.getString(R.string.larger_than_1GB);
            break;
        case VideoIndex.SIZE_INDEX_100M_TO_1G :
            sizeIndexName = ctx.getString(R.string.sp_100MB_to_1GB);
            break;
        case VideoIndex.SIZE_INDEX_10M_TO_100M :
            sizeIndexName = ctx.getString(R.string.sp_10MB_to_100MB);
            break;
        case VideoIndex.SIZE_INDEX_10M_UNDER :
            sizeIndexName = ctx.getString(R.string.less_than_10MB);
            break;
        // Covers SIZE_INDEX_UNKNOWN and any unexpected number, both of which keep the unknown
        // string.
        default:
            break;
        }
        return sizeIndexName;
    }
}
