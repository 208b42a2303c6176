/*
 * Cloud object whose CloudInfo can be replaced after creation.
 */
package com.lge.gallery.webalbum.common;

public interface ICloudAlbum extends ICloudObject {
    void updateCloudInfo(CloudInfo cloudInfo);
}
