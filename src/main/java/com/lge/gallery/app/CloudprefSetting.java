/*
 * Fills the preference category keyed cloud_accounts with account entries. It clears the category
 * and adds one entry per qualifying row of the cloud hub accounts cursor. It then adds a home
 * cloud entry when that account is activated, and finally an add-account entry. Each entry is an
 * AccountPreference whose type, fixed at construction, picks which screen its click opens. Calling
 * setOnCloud again rebuilds the list, since all entries are removed first.
 */
package com.lge.gallery.app;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.util.Log;

import com.lge.gallery.R;
import com.lge.gallery.webalbum.common.CloudAccountHelper;
import com.lge.gallery.webalbum.common.CloudApi;
import com.lge.gallery.webalbum.common.CloudHubHelper;
import com.lge.smartshare.iface.client.SmartShareManagerClient;

public class CloudprefSetting {

    private static final String TAG = "CloudprefSetting";
    private Activity mActivity;

    public CloudprefSetting(Activity activity) {
        mActivity = activity;
    }

    public void setOnCloud(PreferenceFragment prefFragment) {
        PreferenceCategory pfCategory = (PreferenceCategory) prefFragment.getPreferenceManager()
                .findPreference("cloud_accounts");
        pfCategory.removeAll();
        Cursor cursor = null;

        try {
            // An exception while reading stops adding hub accounts but is only logged, so the home
            // cloud and add entries are still added. The cursor is closed in finally.
            cursor = CloudHubHelper.getCloudHubAccounts(mActivity);
            while (cursor != null && cursor.moveToNext()) {
                // Column indexes are fixed: rows whose column 1 is 0 are skipped, and columns 2, 3
                // and 4 give the account id, name and icon bytes.
                if (cursor.getInt(1) != 0) {

                    int accountId = cursor.getInt(2);
                    String accountName = cursor.getString(3);
                    byte[] iconByte = cursor.getBlob(4);

                    Drawable favicon = null;
                    if (iconByte != null) {
                        Bitmap bmp = BitmapFactory.decodeByteArray(iconByte, 0, iconByte.length);
                        // DENSITY_NONE keeps the bitmap from being scaled for the screen density
                        // when drawn.
                        bmp.setDensity(Bitmap.DENSITY_NONE);
                        favicon = new BitmapDrawable(bmp);
                    }

                    // cloudType 0 makes this an ordinary ACCOUNT entry with an empty summary.
                    AccountPreference accPref = new AccountPreference(mActivity, accountName, "",
                            favicon, accountId, 0);
                    pfCategory.addPreference(accPref);
                }
            }
        } catch (Exception e) {
            Log.i(TAG, "do not add cloud setting preference :" + e.getMessage());

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // The home cloud entry follows the hub accounts, and the add entry is always added last.
        registerHomeCloudAccount(pfCategory);

        Drawable addAccountIcon = mActivity.getResources().getDrawable(
                R.drawable.ic_menu_add_field_normal);
        String addAccountText = mActivity.getResources().getString(
                R.string.sp_add_cloud_account);
        AccountPreference addAccountPreference = new AccountPreference(mActivity, addAccountText,
                null, addAccountIcon);
        pfCategory.addPreference(addAccountPreference);
    }

    private void registerHomeCloudAccount(PreferenceCategory pfCategory) {
        Context context = mActivity.getApplicationContext();
        if (CloudAccountHelper.isActivatedHomeCloudAccount(context)) {
            String accountName = SmartShareManagerClient.getHomeCloudAccountName(context);
            Drawable favicon = SmartShareManagerClient.getHomeCloudIcon(context);

            // Account id 0 and cloudType 1 mark the home cloud entry, whose click does not use the
            // id.
            AccountPreference accPref = new AccountPreference(mActivity, accountName, "", favicon,
                    0, 1);
            pfCategory.addPreference(accPref);
        }
    }

    /**
     * mPrefType is final and set by whichever constructor is used. The six-argument one gives
     * ACCOUNT or ACCOUNT_HOME. The four-argument one gives ADDBUTTON, and there mAccountId stays
     * 0.
     */
    private static class AccountPreference extends Preference {
        enum AccountPrefType {
            ACCOUNT, ACCOUNT_HOME, ADDBUTTON;
        }

        private final AccountPrefType mPrefType;
        private int mAccountId;
        private Drawable mProviderIcon;
        private Activity mActivity;

        public AccountPreference(Activity context, String title, String summary,
                Drawable providerIcon, int accountId, int cloudType) {
            super(context);
            mProviderIcon = providerIcon;
            mActivity = context;
            setIcon(mProviderIcon);
            setTitle(title);
            setSummary(summary);
            mAccountId = accountId;

            // Any cloudType other than 1 yields ACCOUNT.
            if (cloudType == 1) {
                mPrefType = AccountPrefType.ACCOUNT_HOME;
            } else {
                mPrefType = AccountPrefType.ACCOUNT;
            }
        }

        public AccountPreference(Activity context, String title, String summary,
                Drawable providerIcon) {
            super(context);
            mProviderIcon = providerIcon;
            mActivity = context;
            setIcon(mProviderIcon);
            setTitle(title);
            setSummary(summary);
            mPrefType = AccountPrefType.ADDBUTTON;
        }

        @Override
        protected void onClick() {
            super.onClick();
            if (mPrefType == AccountPrefType.ACCOUNT) {
                CloudApi.runCloudHubAccountSetting(mActivity, mAccountId);
            } else if (mPrefType == AccountPrefType.ADDBUTTON) {
                CloudApi.runCloudHubAddAccount(mActivity, 0);
            } else if (mPrefType == AccountPrefType.ACCOUNT_HOME) {
                SmartShareManagerClient.startHomeCloudAccountActivity(mActivity);
            }
        }
    }

}
