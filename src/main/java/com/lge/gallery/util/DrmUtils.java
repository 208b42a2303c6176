package com.lge.gallery.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import com.lge.gallery.sys.DrmHelper;
import com.lge.gallery.sys.DrmState;

public class DrmUtils {
    public static final int DRM_DECODING_STATE_NOT_INITIALIZED = 0;
    public static final int DRM_DECODING_STATE_NON_DRM = 1;
    public static final int DRM_DECODING_STATE_UNLIMITED = 2;
    public static final int DRM_DECODING_STATE_LICENSE_REMAINED = 3;
    public static final int DRM_DECODING_STATE_LICENSE_EXPIRED = 4;
    public static final int DRM_DECODING_STATE_IN_VALID_INTERVAL = 5;
    public static final int DRM_DECODING_STATE_VALID_INTERVAL_AND_LICENSE_REMAINED = 6;
    
    /**
     * Shared by every caller: it holds the last value read by readDIVXField, until the next read
     * replaces it.
     */
    static int isProtected = 0;

    public static String getDrmMimeType(Uri uri) {
        String drmMimeType = null;
        MimeTypeMap mtm = MimeTypeMap.getSingleton();
        // Takes everything after the last dot, lowercased; with no dot, lastIndexOf returns -1 and
        // the whole URI string is used as the extension.
        String fileExtension = uri.toString().substring(uri.toString().lastIndexOf(".") + 1, uri.toString().length()).toLowerCase();        
        drmMimeType = mtm.getMimeTypeFromExtension(fileExtension);
        
        // The platform map is consulted first; the DRM extensions below are used only when it
        // returns nothing, and any other unknown extension yields null.
        if (drmMimeType == null) 
        {
            if (fileExtension.equals("dcf")) {                
                drmMimeType = "application/vnd.oma.drm.content";
            } else if (fileExtension.equals("odf") || fileExtension.equals("o4v") || fileExtension.equals("o4a")) {
                drmMimeType = "application/vnd.oma.drm.dcf";
            } else if (fileExtension.equals("dm")) {
                drmMimeType = "application/vnd.oma.drm.message";
            }
        }

        return drmMimeType;
    }

    public static String getRealPathFromURI(Context context, Uri uri) {

        String result = null;
        String mFilePath = null;
        String[] IMAGE_PROJECTION = {MediaStore.Images.Media.DATA};
        Cursor cursor = null;

        if (uri != null) {
            if (uri.getScheme().equals("file")) {
                result = uri.toString().substring(7);
            } else {
                try {
                    // Content URIs are resolved through the media DATA column. No row or no such
                    // column leaves the result null, and any exception is printed and also yields
                    // null.
                    cursor = context.getContentResolver().query(uri, IMAGE_PROJECTION, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        int nIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                        if (nIndex != -1) {
                            mFilePath = cursor.getString(nIndex);
                        }
                    }
                    result = mFilePath;
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }              
            }
        }
        
        return result;
    }
    
    public static void readDIVXField(Context context, Uri uri) {
        String[] DIVX_PROJECTION = {"is_protected"};
        Cursor cursor = null;

        if (uri != null) {
            try {
                // A missing row or column leaves isProtected at its earlier value; only an
                // exception resets it to 0.
                cursor = context.getContentResolver().query(uri, DIVX_PROJECTION, null, null, null);
                if (cursor != null) {

                    if (cursor.moveToFirst() == true) {
                        int nIndex = cursor.getColumnIndex("is_protected");
                        if (nIndex != -1) {
                            isProtected = cursor.getInt(nIndex);
                        }
                    }
                }
            } catch (Exception ex) {
                 isProtected = 0;
                 ex.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }
    
    public static int isDivxDrmProtected() {
        return isProtected;
    }
    
    private static int parseRightCounter(String src) {        
        if (src != null) {
            int i = src.indexOf('/');
            if (i > 1) {
                 // The substring stops one character before the '/': "10 /20" has '/' at 3 and
                 // parses "10". Null, a '/' at index 0 or 1, or no '/' gives -1, and non-numeric
                 // text throws NumberFormatException.
                 return Integer.parseInt(src.substring(0, i - 1));
            }
        }
        return -1;  
    }

    
    private static boolean isUpdatable(int drmState) {
        // All states except NON_DRM and UNLIMITED are updatable, so those two are final once set.
        return (drmState == DRM_DECODING_STATE_NOT_INITIALIZED
                || drmState == DRM_DECODING_STATE_LICENSE_REMAINED
                || drmState == DRM_DECODING_STATE_IN_VALID_INTERVAL
                || drmState == DRM_DECODING_STATE_VALID_INTERVAL_AND_LICENSE_REMAINED
                ||drmState == DRM_DECODING_STATE_LICENSE_EXPIRED);
    }

    public static void updateDRMStateIfNeeded(Context context, DrmState drmState, String filePath, int protectionType) {

          if (isUpdatable(drmState.getState())) {
                // Only protection type 1 with a known path is looked up; any other case marks the
                // item as non-DRM.
                if (filePath != null && protectionType == 1) {
                    DrmHelper.CopyRightInfo copyRight = DrmHelper.getCopyRightInfo(filePath,context);
                    if (copyRight != null) {
                        if (copyRight.mUnlimited) {
                            drmState.setState(DRM_DECODING_STATE_UNLIMITED);
                        } else {
                            boolean hasVaildInterval = (copyRight.mValidFor != null);
                            if (hasVaildInterval) {
                                drmState.setState(DRM_DECODING_STATE_IN_VALID_INTERVAL);
                            }
                            // the remaining use count may be null.
                            if (copyRight.mUseLeft != null) {
                                int counter = parseRightCounter(copyRight.mUseLeft);
                                if (counter > 0) {
                                    drmState.setState(hasVaildInterval ? DRM_DECODING_STATE_VALID_INTERVAL_AND_LICENSE_REMAINED : DRM_DECODING_STATE_LICENSE_REMAINED);
                                    drmState.setVaildCount(counter);
                                } else {
                                    drmState.setState(DRM_DECODING_STATE_LICENSE_EXPIRED);
                                    drmState.setVaildCount(0);
                                }
                            }
                        }
                    }
                } else {
                    drmState.setState(DRM_DECODING_STATE_NON_DRM);
                }
            }
    }
   
}
