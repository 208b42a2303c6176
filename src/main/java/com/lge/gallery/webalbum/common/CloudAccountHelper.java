/*
 * Keeps process-wide state for a fixed set of cloud storage accounts in the CloudAccount enum and
 * answers lookups over it. initializeAccounts runs once: it marks the static flag, fills the
 * public accounts through CloudHubHelper and fills the home cloud account through
 * SmartShareManagerClient. After that, initPublicCloudAccounts and initHomeCloudAccounts refresh
 * only their own half. Every lookup walks CloudAccount.values() in declaration order and returns
 * the first match, reading the mutable registered, synced, id and name fields that these refreshes
 * write.
 */
package com.lge.gallery.webalbum.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.Log;

import com.lge.gallery.R;
import com.lge.gallery.common.BitmapUtils;
import com.lge.smartshare.iface.client.SmartShareManagerClient;

public class CloudAccountHelper {

    public static String TAG = "CloudAccountHelper";

    public static void clearPublicCloudAccounts() {
        // Resets registration and sync for every account except HOMECLOUD. Account ids, names,
        // icons and cached provider names are left as they are.
        for (CloudAccount account : CloudAccount.values()) {
            if (account != CloudAccount.HOMECLOUD) {
                account.mRegistered = false;
                account.mSyncAtGallery = false;
            }
        }
    }

    public static void initPublicCloudAccounts(Context context) {
        if (!sAccountInitialized) {
            initializeAccounts(context);
        } else {
            initAccountStatus(context);
        }
    }

    static void initAccountStatus(Context context) {
        // Public accounts are cleared before the hub update, so any account the update does not
        // mark again ends up unregistered and unsynced.
        clearPublicCloudAccounts();
        CloudHubHelper.updateCloudHubAccounts(context);
    }

    public static void initHomeCloudAccounts(Context context) {
        if (!sAccountInitialized) {
            initializeAccounts(context);
        } else {
            initHomeCloudAccountStatus(context);
        }
    }

    private static void initHomeCloudAccountStatus(Context context) {
        boolean isSupportedHomeCloud = SmartShareManagerClient
                .isHomeCloudEnabled(context);
        boolean isHomeCloudMenuOn = isActivatedHomeCloudAccount(context);

        // The loop runs over all accounts only to reach HOMECLOUD. When home cloud is unsupported,
        // the account is left unregistered with an empty name. Its sync flag comes from
        // isActivatedHomeCloudAccount, which checks isHomeCloudEnabled first, so that flag is
        // false as well.
        for (CloudAccount account : CloudAccount.values()) {
            if (account == CloudAccount.HOMECLOUD) {
                account.mSyncAtGallery = isHomeCloudMenuOn;
                account.mRegistered = isSupportedHomeCloud ? SmartShareManagerClient
                        .hasHomeCloudAccount(context) : false;
                account.mAccountName = isSupportedHomeCloud ? SmartShareManagerClient
                        .getHomeCloudAccountName(context) : "";
                // Only here does any account get HOME_CLOUD_ACCOUNT_TYPE; before this runs,
                // getCloudType reports PUBLIC_CLOUD_ACCOUNT_TYPE even for HOMECLOUD.
                account.mCloudType = HOME_CLOUD_ACCOUNT_TYPE;
            }
        }
    }

    public static Drawable getCloudDrawerIcon(Context context, int accountId) {
        for (CloudAccount account : CloudAccount.values()) {
            if (account.mAccountId == accountId) {
                // The icon is built once per account and scaled to the intrinsic width of the
                // gallery albums drawer icon. A null result is not cached, so the next call tries
                // again.
                if (account.mCloudDrawerIcon == null) {
                    account.mCloudDrawerIcon = getCloudDrawableIcon(context,
                            account.getAccountId(),
                            context.getResources()
                                    .getDrawable(
                                            R.drawable.ic_drawer_gallery_albums)
                                    .getIntrinsicWidth());
                }
                return account.mCloudDrawerIcon;
            }
        }
        return null;
    }

    private static Drawable getCloudDrawableIcon(Context context, int accountId, int cloudDrawerIconSize) {
        Drawable icon = null;
        Bitmap bitmap = null;
        try {
            bitmap = CloudHubHelper.getCloudIcon(context, accountId);
            bitmap = BitmapUtils.resizeDownBySideLength(bitmap, cloudDrawerIconSize, true);
            icon = new BitmapDrawable(context.getResources(), bitmap);
        } catch (OutOfMemoryError e) {
            Log.w(TAG, "getCloudDrawableIcon failed, OutOfMemoryError");
        } catch (Exception e) {
            Log.w(TAG, "getCloudDrawableIcon failed :" + e.getMessage());
        }

        // If the resize or the drawable constructor failed, bitmap still holds the last bitmap
        // obtained, either the original or the resized one, and it is recycled here.
        if (icon == null && bitmap != null) {
            bitmap.recycle();
        }

        return icon;
    }

    public static void removeAccount(int accountId) {
        for (CloudAccount account : CloudAccount.values()) {
            if (account.mAccountId == accountId) {
                account.mRegistered = false;
                account.mSyncAtGallery = false;
            }
        }
    }

    /**
     * Returns the runtime mAccountId of the first registered account whose prefix equals id; for
     * example, "dropbox" matches only once DROPBOX is registered. A null id, an unknown prefix or
     * an unregistered account gives 0.
     */
    public static long getAccountId(String id) {
        if (id != null) {
            for (CloudAccount account : CloudAccount.values()) {
                if (account.mRegistered && id.equals(account.mPrefix)) {
                    return account.mAccountId;
                }
            }
        }
        return 0;
    }

    /**
     * accountId must not be null, because comparing it with the int field unboxes it. The first
     * registered account with that id decides the answer through its sync flag.
     */
    public static boolean isAvailable(Context context, Long accountId) {
        for (CloudAccount account : CloudAccount.values()) {
            if (account.mRegistered && (account.mAccountId == accountId)) {
                return account.mSyncAtGallery;
            }
        }
        return false;
    }

    /**
     * Five operator clouds share storage id 4096: TCLOUD, AUCLOUD, ATNTLOCKER, VIVOSYNC and
     * UCLOUD, in that order. For 4096 the answer is the sync flag of the first of them that is
     * registered.
     */
    public static boolean isAvailable(int storageId) {
        for (CloudAccount account : CloudAccount.values()) {
            if (account.mRegistered && (account.mStorageId == storageId)) {
                return account.mSyncAtGallery;
            }
        }
        return false;
    }

    public static String getProviderName(Context context, String id) {
        if (context == null || id == null) {
            return null;
        }

        // Matches by prefix whether or not the account is registered.
        for (CloudAccount account : CloudAccount.values()) {
            if (id.equals(account.mPrefix)) {
                return account.getProviderName(context);
            }
        }
        return null;
    }

    public static boolean isSupportUploadMenu(Context context) {
        // Before the accounts are initialized, ask the cloud hub once and cache the answer.
        if (!sAccountInitialized) {
            if (sIsExistAnyUploadableAccounts == null) {
                sIsExistAnyUploadableAccounts = CloudHubHelper
                        .isExistAnyUploadableAccounts(context);
            }
            return sIsExistAnyUploadableAccounts;
        }

        // After initialization, the menu is supported when any registered account other than
        // HOMECLOUD reports upload support. A null context gives false.
        if (context != null) {
            for (CloudAccount account : CloudAccount.values()) {
                if (account != CloudAccount.HOMECLOUD && account.isRegistered()) {
                    if (CloudHubHelper.isSupportFeatureUpload(context,
                            account.mAccountId)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static boolean isActivatedHomeCloudAccount(Context context) {
        return SmartShareManagerClient.isHomeCloudEnabled(context)
                && SmartShareManagerClient.hasHomeCloudAccount(context)
                && SmartShareManagerClient.isShowHomeCloudAccount(context);
    }

    /**
     * Set by initializeAccounts and never reset, so later init calls only refresh status.
     */
    private static boolean sAccountInitialized = false;
    /**
     * Stays null until the hub has been asked; after initialization it is no longer read.
     */
    private static Boolean sIsExistAnyUploadableAccounts = null;

    public static boolean initializeAccounts(Context context) {
        if (sAccountInitialized) {
            return false;
        }

        long t = SystemClock.uptimeMillis();
        // The flag is set before the status work, so it already reads true while that work runs
        // and stays true even if the work throws. A second call returns false and does nothing.
        sAccountInitialized = true;
        initAccountStatus(context);
        initHomeCloudAccountStatus(context);
        t = SystemClock.uptimeMillis() - t;
        Log.d(TAG, "Initialize cloud accounts. (" + t + ")");
        return true;
    }

    public enum CloudAccount {
        HOMECLOUD("homecloud", 32768),
        TCLOUD("tcloud", 1000000, 13, 4096),
        DROPBOX("dropbox", 100000000, 0, 16384),
        BOXNET("boxnet", 300000000, 0, 65536),
        AUCLOUD("aucloud", 5000000, 8, 4096),
        ONEDRIVE("onedrive", 700000000, 0, 16777216),
        GDRIVE("gdrive", 400000000, 0, 33554432),
        ATNTLOCKER("locker", 6000000, 3, 4096),
        VIVOSYNC("vivosync", 8000000, 15, 4096),
        SUGARSYNC("sugarsync", 200000000, 0, 134217728),
        NDRIVE("ndrive", 500000000, 0, 268435456),
        DAUMCLOUD("daumcloud", 600000000, 0, 536870912),
        UCLOUD("ucloud", 2000000, 14, 4096),
        LGCLOUD("lgcloud", 4000000, 0, 131072);

        /**
         * True exactly for the five constants given a non-zero operator id; isCarrierCloud reports
         * this value.
         */
        public final boolean mIsOperatorCloud;
        public int mAccountId;
        public boolean mRegistered;
        public String mAccountName;
        public Drawable mCloudDrawerIcon;
        public int mOperatorId;

        private String mPrefix;
        private String mProviderName = null;
        private int mCloudType = CloudAccountHelper.PUBLIC_CLOUD_ACCOUNT_TYPE;
        private int mStorageId;

        final int mProviderId;
        boolean mSyncAtGallery;

        /**
         * A non-zero operator id, such as TCLOUD's 13, makes the account an operator cloud.
         */
        private CloudAccount(String idPrefix, int providerId, int operatorId, int storageId) {
            mPrefix = idPrefix;
            mProviderId = providerId;
            mOperatorId = operatorId;

            mStorageId = storageId;
            if (operatorId != 0) {
                mIsOperatorCloud = true;
            } else {
                mIsOperatorCloud = false;
            }
        }

        /**
         * Used only by HOMECLOUD: the provider id is 0, the operator id stays at its default of 0,
         * and it is not an operator cloud.
         */
        private CloudAccount(String idPrefix, int storageId) {
            mPrefix = idPrefix;
            mProviderId = 0;
            mIsOperatorCloud = false;
            mStorageId = storageId;
        }

        public boolean isCarrierCloud() {
            return mIsOperatorCloud;
        }

        public boolean isAvailableAccount() {
            return mSyncAtGallery;
        }

        public int getCloudStorageId() {
            return mStorageId;
        }

        /**
         * Returns the fixed provider id rather than the runtime mAccountId that the outer
         * getAccountId returns, and it ignores registration. For example, "dropbox" gives
         * 100000000, and an unknown or null prefix gives 0.
         */
        public static int getAccountId(String idPrefix) {
            for (CloudAccount account : CloudAccount.values()) {
                if (idPrefix != null && idPrefix.equals(account.mPrefix)) {
                    return account.mProviderId;
                }
            }
            return 0;
        }

        public boolean isRegistered() {
            return mRegistered;
        }

        public int getAccountId() {
            return mAccountId;
        }

        public int getCloudType() {
            return mCloudType;
        }

        public String getProviderName(Context context) {
            // The name is fetched for the current mAccountId and kept. A later change of
            // mAccountId does not fetch it again, but a null result is requested again on the next
            // call.
            if (mProviderName == null) {
                mProviderName = CloudHubHelper.getProviderName(context, mAccountId);
            }
            return mProviderName;
        }

        public String getAccountName() {
            return mAccountName;
        }


    }

    public static final int PUBLIC_CLOUD_ACCOUNT_TYPE = 0;
    public static final int HOME_CLOUD_ACCOUNT_TYPE = 1;
}
