/*
 * Static helpers for file paths and names. It splits a path into file name, extension, parent and
 * folder by the last File.separator and the last ".", and returns null when a needed mark is
 * absent. It also checks for and replaces characters not allowed in file names, merges string
 * arrays, and detects surrogate pairs. Finally, it bumps or adds a "(n)" sequence number so a name
 * that already exists can be renamed.
 */
package com.lge.gallery.contentmanager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StringUtil {
    /**
     * Matches the -1 that String.lastIndexOf and indexOf return when nothing is found.
     */
    public static final int ERROR_NO = -1;
    public static final int INT_ONE = 1;
    public static final String PATH_SEPERATER = File.separator;
    public static final String FILE_SEPERATER = ".";
    public static final String RENAME_DENIED_FIRST_LETTER = "."; 
    /**
     * Matches one or more dots in a row. It pairs with the empty replacement string below.
     */
    public static final String REGULAR_EXP_RENAME = "\\.+";
    public static final String REGULAR_EXP_RENAME_REPLACED = "";
    /**
     * Order matters: getInvalidStringIndex returns an index into this list, not into the name.
     */
    private static final String[] INVALID_CHAR_LIST 
            = new String[] {"\\", ":", "*", "?", "<", ">", "/", "|", "\""};

    /**
     * Added to the list only when the caller asks for it, at index 9 after the base list.
     */
    private static final String[] ADDITIONAL_INVALID_CHAR_LIST
            = new String[] {"\'"};

    /**
     * gets file name without extension.
     * "/folder1/folder2/apple.JPG" -> "apple"
     * @param path
     * @return file name without extension.
     */
    public static final String pickFileName(String path) {
        String result = null;
        
        // Needs both a separator and a dot, with the dot after the separator. So "apple.jpg" and
        // "/a.b/c" give null, while "/a/.jpg" gives an empty name.
        if (path != null) {
            int start = path.lastIndexOf(StringUtil.PATH_SEPERATER);
            int end = path.lastIndexOf(StringUtil.FILE_SEPERATER);
            
            if (start != ERROR_NO && end != ERROR_NO) {
                if ((start + INT_ONE) <= end) {
                    result = path.substring(start + INT_ONE, end);
                }
            }
        }
        
        return result;
    }
    
    /**
     * gets file name with extension.
     * "/folder1/folder2/apple.JPG" -> "apple.JPG"
     * @param path
     * @return file name with extension.
     */
    public static final String pickFileNameIncludeEXT(String path) {
        String result = null;
        
        // A path with no separator, such as "apple.JPG", gives null rather than the whole string.
        if (path != null) {
            int start = path.lastIndexOf(StringUtil.PATH_SEPERATER);
            
            if (start != ERROR_NO) {
                result = path.substring(start + INT_ONE);
            }
        }
        
        return result;
    }
    
    /**
     * gets extension name with '.'.
     * "/folder1/folder2/apple.JPG" -> ".JPG"
     * @param path
     * @return extension name with '.'.
     */
    public static final String pickEXTName(String path) {
        String result = null;
        
        if (path != null) {
            // The last dot is searched across the whole path, so "/a.b/c" gives ".b/c".
            int index = path.lastIndexOf(StringUtil.FILE_SEPERATER);
            if (index != ERROR_NO) {
                result = path.substring(index);
            }
        }
        
        return result;
    }
    
    /**
     * retrieves parent path.
     * "/folder1/folder2/apple.JPG" -> "/folder1/folder2"
     * @param path
     * @return parent path
     */
    public static final String pickParentPath(String path) {
        String result = null;
        
        if (path != null) {
            int index = path.lastIndexOf(StringUtil.PATH_SEPERATER);
            // For a trailing separator, the search restarts before it. "/folder1/folder2/" has
            // length 17 with the last "/" at 16, so the search covers "/folder1/folder", finds "/"
            // at 8, and the result is "/folder1".
            if (index == path.length() - 1) {
                index = path.substring(0, index - 1)
                        .lastIndexOf(StringUtil.PATH_SEPERATER);
            }
            if (index != ERROR_NO) {
                result = path.substring(0, index);
            }
        }
        
        return result;
    }
    
    /**
     * Returns the parent path when the path ends with a path seperator.
     * "/folder1/folder2/" -> "/folder1"
     * @param path
     * @return parent path
     */
    public static final String trimLastSlash(String path) {
        String result = path;
        // Null and paths without a trailing separator come back unchanged.
        if (result != null && result.endsWith(PATH_SEPERATER)) {
            result = pickParentPath(result);
        }
        return result;
    }
    
    /**
     * retrieves folder name.
     * "/folder1/folder2/folder3" -> "folder3"
     * @param path
     * @return folder name
     */
    public static final String pickFolderName(String path) {
        String result = null;
        
        if (path != null) {
            // String.split drops trailing empty strings, so "/a/b/" also gives "b".
            String[] split = path.split(PATH_SEPERATER);
            if (split != null) {
                result = split[split.length - 1];
            }
        }
        
        return result;
    }
    
    /**
     * Without the flag it returns the shared constant array itself; with the flag it builds a new
     * array of the base list plus the apostrophe.
     */
    private static final String[] getInvalidCharList(boolean containsAdditionalInvalidChar) {
        String[] list = INVALID_CHAR_LIST;
        if (containsAdditionalInvalidChar) {
            List<String> newList = new ArrayList<String>();
            newList.addAll(Arrays.asList(list));
            newList.addAll(Arrays.asList(ADDITIONAL_INVALID_CHAR_LIST));
            list = newList.toArray(
                    new String[list.length + ADDITIONAL_INVALID_CHAR_LIST.length]);
        }
        return list;
    }
    
    public static final int getInvalidStringIndex(String fileName, 
            boolean containsAdditionalInvalidChar) {
        if (fileName != null) {
            String[] list = getInvalidCharList(containsAdditionalInvalidChar);
            // Scans the list from the end, so the result is the list index of the last-listed
            // character found. For "a?b|c", "|" at index 7 wins over "?" at 3, giving 7; null or
            // clean names give -1.
            for (int i = list.length - 1; i >= 0; i--) {
                int index = fileName.indexOf(list[i]);
                if ( index != ERROR_NO) {
                    return i;
                }
            }
        }
        return -1;
    }
    
    public static final String replaceInvalidCharTo(String fileName, String replace,
            boolean containsAdditionalInvalidChar) {
        if (fileName == null) {
            return null;
        }
        
        // A null replacement leaves the name as it is; otherwise every occurrence of each listed
        // character is replaced, e.g. "a:b*c" with "_" gives "a_b_c".
        if (replace == null) {
            return fileName;
        }
        
        String result = fileName;
        String[] list = getInvalidCharList(containsAdditionalInvalidChar);
        for (int i = list.length - 1; i >= 0; i--) {
            int index = result.indexOf(list[i]);
            if (index != ERROR_NO) {
                result = result.replace(list[i], replace);
            }
        }
        return result;
    }
    
    /**
     * When either input is null or empty, the other array itself is returned rather than a copy.
     * Otherwise a new array holds the first then the second, e.g. {"a"} and {"b","c"} give
     * {"a","b","c"}.
     */
    public static final String[] mergeStringArray(String[] firstArray, String[] secondArray) {
        if (firstArray == null) {
            return secondArray;
        }
        if (secondArray == null) {
            return firstArray;
        }
        int firstArrayLen = firstArray.length;
        if (firstArrayLen == 0) {
            return secondArray;
        }
        int secondeArrayLen = secondArray.length;
        if (secondeArrayLen == 0) {
            return firstArray;
        }
        String[] collectECM = Arrays.copyOf(firstArray, firstArrayLen + secondeArrayLen);
        System.arraycopy(secondArray, 0, collectECM, firstArrayLen, secondeArrayLen);
        return collectECM;
    }
    
    public static boolean isSurrogatePair(CharSequence name, int starterIndex) {
        boolean result = false;
        
        // An index whose next char lies outside the sequence gives false, as does a pair that is
        // not high surrogate then low surrogate.
        if (starterIndex >= 0 && starterIndex + 1 < name.length()) {
            char charFirst = name.charAt(starterIndex);
            char charSecond = name.charAt(starterIndex + 1);
            
            if (Character.isSurrogatePair(charFirst, charSecond)) {
                result = true;
            }
        }
        
        return result;
    }
    
    /**
     * A trailing addedExt is stripped first and added back at the end, e.g. "photo.jpg.tmp" with
     * ".tmp" gives "photo(1).jpg.tmp". Names with no dot, a leading dot only, or a trailing dot
     * come back unchanged.
     */
    public static final String addSequenceNumber(String result, String addedExt) {
        if (result != null) {
            boolean hasAddedExt = false;
            if (addedExt != null) {
                if (result.endsWith(addedExt)) {
                    result = result.substring(0,
                            result.lastIndexOf(addedExt));
                    hasAddedExt = true;
                }
            }
            
            // Matches names ending in "(digits)" followed by exactly one ".ext" of word
            // characters, e.g. "photo(3).jpg".
            if (result.matches(".*\\(\\d+\\)(\\.\\w+){1}$")) {
                try {
                    // The last parentheses are used, so "a(1)b(2).jpg" becomes "a(1)b(3).jpg". A
                    // number too large for a long throws NumberFormatException and leaves the name
                    // as it was.
                    int startIndex = result.lastIndexOf("(");
                    int endIndex = result.lastIndexOf(")");
                    long number = Long.parseLong(result.substring(startIndex + 1, endIndex));
                    number++;
                    String firstPart = result.substring(0, startIndex) + "(" + number + ")";
                    String lastPart = "";
                    if (result.length() > endIndex + 1) {
                        lastPart = result.substring(endIndex + 1, result.length());
                    }
                    result = firstPart + lastPart + (hasAddedExt ? addedExt : "");
                } catch (NumberFormatException e) {
                    // keep the path unchanged.
                }
            } else {
                // Inserts "(1)" before the last dot, e.g. "photo.jpg" becomes "photo(1).jpg". The
                // dot must not be first or last.
                int ewIndex = result.lastIndexOf(".");
                if((ewIndex > 0) && ((ewIndex + 1) < result.length())) {
                    String fileNameWithouteExt = result.substring(0, ewIndex);
                    String onlyExt = result.substring(ewIndex + 1, result.length());
                    result = fileNameWithouteExt + "(1)" + "." + onlyExt + (hasAddedExt ? addedExt : "");
                }
            }
        }
        return result;
    }

}
