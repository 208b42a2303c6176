/*
 * Reads DivX DRM metadata for a URI through MediaMetadataRetriever, looking up the class, its key
 * constants and its methods by name at run time. The constructor does all the work. It sets the
 * data source, extracts five string values in order, then releases the retriever. A failure stops
 * extraction: values read before it are kept, and that value and the later ones stay null. The
 * getters return the stored strings, and isValidContent decides from the remaining-count string
 * alone.
 */
package com.lge.gallery.drm;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class DivxDrmMetaData {
    private String mClippled = null;
    private String mLicenseType = null;
    private String mCountRemain = null;
    private String mCountTotal = null;
    private String mSupportedCodec = null;

    public DivxDrmMetaData(Context mContext, Uri mUri) {
        Class<?> mMediaMetadataRetriever = null;
        Class<?>[] paramList = {Context.class, Uri.class};
        Object[] paramValue = {mContext, mUri};

        Method mCloseRetriever = null;
        Object instance = null;
        Method mSetDataSource = null;
        Method mExtractMetadata = null;

        try {
            mMediaMetadataRetriever = Class.forName("android.media.MediaMetadataRetriever");
            instance = mMediaMetadataRetriever.newInstance();
            // If any of these constants is absent, getField throws before anything is extracted,
            // so every value stays null.
            Field crippledKey = mMediaMetadataRetriever.getField("METADATA_KEY_DIVXDRM_IS_CRIPPLED");
            Field licenseTypeKey = mMediaMetadataRetriever.getField("METADATA_KEY_DIVXDRM_LICENSE_TYPE");
            Field countsRemainingKey = mMediaMetadataRetriever.getField("METADATA_KEY_DIVXDRM_COUNTS_REMAINING");
            Field countsTotalKey = mMediaMetadataRetriever.getField("METADATA_KEY_DIVXDRM_COUNTS_TOTAL");
            Field supportedCodecKey = mMediaMetadataRetriever.getField("METADATA_KEY_DIVXDRM_IS_SUPPORTED_CODEC");

            mSetDataSource = mMediaMetadataRetriever.getMethod("setDataSource", paramList);
            // The data source must be set before extraction; extractMetadata is then called with
            // the int key read from each field.
            mSetDataSource.invoke(instance, paramValue);
            mExtractMetadata = mMediaMetadataRetriever.getMethod("extractMetadata", new Class[] {int.class});

            this.mClippled = (String) mExtractMetadata.invoke(instance, crippledKey.get(instance));
            this.mLicenseType = (String) mExtractMetadata.invoke(instance, licenseTypeKey.get(instance));
            this.mCountRemain = (String) mExtractMetadata.invoke(instance, countsRemainingKey.get(instance));
            this.mCountTotal = (String) mExtractMetadata.invoke(instance, countsTotalKey.get(instance));
            this.mSupportedCodec = (String) mExtractMetadata.invoke(instance, supportedCodecKey.get(instance));

        } catch (Exception e) {
            // metadata not available; values stay null
        } finally {
            // Release runs whenever the class was found, even after a failed extraction. Failures
            // here are only logged.
            if (mMediaMetadataRetriever != null) {
                try {
                    mCloseRetriever = mMediaMetadataRetriever.getMethod("release");
                    mCloseRetriever.invoke(instance);
                } catch (Exception e) {
                    Log.w("[GA DRM]", "Failed: " + e.toString());
                }
            }
        }
    }
    
    public String getClippled() {
        return mClippled;
    }
    
    public String getLicenseType() {
        return mLicenseType;
    }
    
    public String getCountRemain() {
        return mCountRemain;
    }
    
    public String getCountTotal() {
        return mCountTotal;
    }
    
    public String getSupportedCodec() {
        return mSupportedCodec;
    }
    
    /**
     * Valid only when the remaining count parses as a positive integer after trimming. " 3 " gives
     * 3 and true; "0" gives false; "abc" and null give false.
     */
    public boolean isValidContent() {
        boolean mValid = false;
        // Becomes null on a parse failure, which the null check below turns into false.
        Integer mCount = 0;

        String tempCount = getCountRemain();
        if (tempCount != null) {
            try {
                mCount = Integer.valueOf(tempCount.trim());
            } catch (NumberFormatException e) {
                mCount = null;
            }
            if ((mCount != null) && (mCount > 0)) {
                mValid = true;
            }
        }
        return mValid;
    }
}
