/*
 * Stands in for a navigation drawer where none is shown. The four drawer state queries answer
 * false, and the open, close, lock, split-mode and list-editing calls do nothing. The calls that
 * do work use the activity passed in: starting a storage goes through
 * GalleryDrawerUtils.startDefaultPage, and cluster titles come from the activity's gallery action
 * bar. Cloud accounts are read through CloudAccountHelper, and an OTG unmount event can move the
 * activity to another default page.
 */
package com.android.gallery3d.app;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;

import com.lge.gallery.appinterface.GalleryActivity;
import com.lge.gallery.appinterface.GalleryDrawer;
import com.lge.gallery.util.CommonDefine;
import com.lge.gallery.webalbum.common.CloudAccountHelper;

/**
 * The drawer of a gallery without a navigation drawer: there is no list to show, but storages
 * are still started through it, and the pages still hear of storage events.
 */
public class DummyGalleryDrawer implements GalleryDrawer {
    private final GalleryActivity mActivity;

    public DummyGalleryDrawer(GalleryActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
    }

    @Override
    public void syncDrawerState() {
    }

    @Override
    public void setDrawerIndicatorEnabled(boolean enable) {
    }

    @Override
    public boolean canShowDrawer() {
        return false;
    }

    @Override
    public boolean isDrawerOpen() {
        return false;
    }

    @Override
    public boolean isDrawerFocused() {
        return false;
    }

    @Override
    public boolean isDrawerSliding() {
        return false;
    }

    @Override
    public void openDrawer() {
    }

    @Override
    public void closeDrawer() {
    }

    @Override
    public void lockDrawer() {
    }

    @Override
    public void unlockDrawer() {
    }

    @Override
    public void reloadAndSetStorage(int selectedStorage) {
    }

    @Override
    public void startStorage(int storage) {
        GalleryDrawerUtils.startDefaultPage(mActivity, storage);
    }

    /**
     * There is no list entry to select.
     */
    @Override
    public boolean setSelectedAction(int type) {
        return false;
    }

    @Override
    public void setClusterItemEnabled(int id, boolean enabled) {
    }

    @Override
    public void setClusterItemVisibility(int id, boolean visible) {
    }

    @Override
    public void setClusterItemTitle(int id, int title) {
    }

    @Override
    public String getClusterByTypeString(Context context, int type) {
        // With no gallery action bar there is nothing to look the title up in, so null is
        // returned; otherwise the storage type's title resource id is resolved against the
        // caller's context.
        GalleryActionBar actionBar = mActivity.getGalleryActionBar();
        return actionBar == null ? null
                : context.getString(actionBar.getTitleIdByStorageType(type));
    }

    @Override
    public void setSmartShareVisibility(boolean visible) {
    }

    @Override
    public boolean initializeCloudAccounts() {
        return CloudAccountHelper.initializeAccounts(
                mActivity.getAndroidContext().getApplicationContext());
    }

    /**
     * There is no list whose cloud entries could change.
     */
    @Override
    public boolean updateDropdownCloud() {
        return false;
    }

    @Override
    public int getFirstCloudHubStorage() {
        // Walks the accounts in enum declaration order and returns the storage id of the first
        // available one, so with several available accounts the one declared earliest wins.
        for (CloudAccountHelper.CloudAccount account : CloudAccountHelper.CloudAccount.values()) {
            if (account.isAvailableAccount()) {
                return account.getCloudStorageId();
            }
        }
        // No cloud account: the entry that adds one.
        return 8192;
    }

    /**
     * A USB storage shown when it is taken out gives way to the albums.
     */
    @Override
    public void onMediaActionReceived(String action) {
        // Acts only when the unmount arrives while the activity shows storage type 8388608, which
        // FilterUtils maps to the otg prefix; pages of other storages keep their content. The page
        // started is type 512, the type FilterUtils returns for the local prefix.
        if (CommonDefine.ACTION_OTG_UNMOUNT.equals(action)
                && mActivity.getStorageType() == 8388608) {
            GalleryDrawerUtils.startDefaultPage(mActivity, 512);
        }
    }

    @Override
    public void onSplitModePrepared() {
    }

    @Override
    public void onSplitModeCanceled() {
    }

    @Override
    public void updateListTopMargin() {
    }
}
