package com.lge.gallery.ui;

/**
 * Source of the positions a slot view starts its transition from.
 */
public interface PositionProvider {
}
