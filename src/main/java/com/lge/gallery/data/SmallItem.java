/*
 * Plain holder for an item's path, date and coordinates.
 */
package com.lge.gallery.data;

class SmallItem {
    Path path;
    long dateInMs;
    double lat, lng;
}
