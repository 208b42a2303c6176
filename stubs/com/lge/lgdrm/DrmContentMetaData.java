package com.lge.lgdrm;

/**
 * Stand-in for the LG DRM library's DrmContentMetaData: the metadata fields of DRM content, by
 * index. The DRM files here carry none (DrmContent.getMetaData answers null), so none is made.
 */
public class DrmContentMetaData {
    /**
     * No field has a value.
     */
    public String getData(int index) {
        return null;
    }
}
