package com.lge.gallery.common;

/**
 * The same row mapping as com.lge.gallery.cloud.Entry (its Column annotation is the one
 * Entry.Column names here), for tables outside the cloud database.
 */
public abstract class Entry extends com.lge.gallery.cloud.Entry {
}
