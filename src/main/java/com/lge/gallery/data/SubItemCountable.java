/*
 * Reports sub-item counts split into normal, locked and hidden.
 */
package com.lge.gallery.data;

public interface SubItemCountable {
    public int getNormalSubItemCount();

    public int getLockedSubItemCount();

    public int getHiddenSubItemCount();
}
