/*
 * Exposes the CloudInfo that a cloud-backed object currently uses.
 */
package com.lge.gallery.webalbum.common;

public interface ICloudObject {
    CloudInfo getCloudInfo();
}
