/*
 * Declares what the host and its pages ask of the navigation drawer. This covers passing on
 * activity callbacks, open, close and lock control, the enabling, visibility and titles of cluster
 * entries, and the choice of storage and cloud accounts.
 */
package com.lge.gallery.appinterface;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * The navigation drawer listing the storages and clusters (local, cloud, nearby devices...)
 * the gallery can show.
 */
public interface GalleryDrawer {
    /**
     * onPostCreate and onConfigurationChanged take the same arguments as the Activity callbacks of
     * those names.
     */
    public void onPostCreate(Bundle savedInstanceState);

    public void onConfigurationChanged(Configuration config);

    public void syncDrawerState();

    public void setDrawerIndicatorEnabled(boolean enable);

    public boolean canShowDrawer();

    public boolean isDrawerOpen();

    public boolean isDrawerFocused();

    public boolean isDrawerSliding();

    public void openDrawer();

    public void closeDrawer();

    public void lockDrawer();

    public void unlockDrawer();

    public void reloadAndSetStorage(int selectedStorage);

    public void startStorage(int storage);

    public boolean setSelectedAction(int type);

    /**
     * Cluster entries are addressed by an int id, and setClusterItemTitle takes the title as an
     * int as well.
     */
    public void setClusterItemEnabled(int id, boolean enabled);

    public void setClusterItemVisibility(int id, boolean visible);

    public void setClusterItemTitle(int id, int title);

    public String getClusterByTypeString(Context context, int type);

    public void setSmartShareVisibility(boolean visible);

    public boolean initializeCloudAccounts();

    public boolean updateDropdownCloud();

    public int getFirstCloudHubStorage();

    public void onMediaActionReceived(String action);

    public void onSplitModePrepared();

    public void onSplitModeCanceled();

    public void updateListTopMargin();
}
