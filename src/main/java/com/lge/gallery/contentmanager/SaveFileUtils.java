/*
 * Creates and reserves a new empty file in a directory under a numbered name that is not yet
 * taken, so the caller gets a path no other file holds. One variant numbers names as "name-N.ext";
 * the other tries "name+append.ext" first, then "name+append(N).ext", and falls back to the first
 * when append is null.
 */
package com.lge.gallery.contentmanager;

import android.util.Log;

import java.io.File;
import java.io.IOException;

public class SaveFileUtils {
    private static final String TAG = "SaveFileUtils";
    private static final int MAX_FILE_INDEX = 1000;
    
    /**
     * Tries "name-1.ext", "name-2.ext" and so on up to index 999, and keeps the first that
     * createNewFile actually creates. An IOException stops the search and returns null.
     */
    public static File createCandiate(File file, String fileName, String ext) {
        int index = 1;
        boolean fail = true;
        File candidate = null;
        while (index < MAX_FILE_INDEX) {
            candidate = new File(file, 
                    fileName + "-" + index + "." + ext);
            try {
                fail = !candidate.createNewFile();
            } catch (IOException e) {
                Log.e(TAG, "fail to create new file: " 
                        + candidate.getAbsolutePath(), e);
                return null;
            }
            if (!fail) {
                break;
            }
            index++;
        }
        return candidate;
    }
    
    /**
     * Index 0 gives e.g. "img_edit.jpg", then "img_edit(1).jpg" up to "img_edit(999).jpg", which
     * is 1000 names in all; null comes back once all are taken.
     */
    public static File createCandiate(File dir, String name, String ext,
            String append) {
        if (append == null) { 
            return createCandiate(dir, name, ext);
        }   
        int inc = 0;
        File candidate = null;
        String baseName = name + append;
        while (true) {
            String candidateName = baseName;
            if (inc == 0) {
                candidateName += ".";
            } else {
                candidateName += "(" + inc + ").";
            }
            candidateName += ext;
            candidate = new File(dir, candidateName);
            try {
                if (!candidate.exists() && candidate.createNewFile()) {
                    return candidate;
                }
            } catch(IOException e) {
                // An IOException here is only logged, and the loop moves on to the next number.
                Log.e(TAG, "fail to create new file: " 
                        + candidate.getAbsolutePath(), e);
            }
            if (inc < MAX_FILE_INDEX - 1) {
                inc++;
            } else {
                return null;
            }
        }
    }
}
