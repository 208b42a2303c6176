/*
 * Declares an empty class with no members or behavior.
 */
package com.lge.gallery.sys;

public class StereoscopicHelper {
}
