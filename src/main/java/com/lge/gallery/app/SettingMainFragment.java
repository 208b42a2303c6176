/*
 * Builds the gallery settings screen from XML preference resources, drops entries for features the
 * build lacks, and appends cloud account settings when the cloud hub is available. The sort entry
 * is backed by an int stored under "sort" in a private SharedPreferences file. sortSet turns that
 * value into a dialog index and a summary. The nested dialog fragment calls setSortValue back to
 * write the choice, refresh the summary and log it through MltHelper. Other entries route clicks
 * through onPreferenceTreeClick to the slideshow settings activity, the file-lock helper or the
 * DivX VOD dialog.
 */
package com.lge.gallery.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.util.Log;

import com.lge.divxdrm.VODActivation;
import com.lge.gallery.LGConfig;
import com.lge.gallery.R;
import com.lge.gallery.contentmanager.FileLockAuthHelper;
import com.lge.gallery.sys.ActivityHelper;
import com.lge.gallery.sys.MediaPlayerHelper;
import com.lge.gallery.sys.MltHelper;
import com.lge.gallery.webalbum.common.CloudHubHelper;

public class SettingMainFragment extends PreferenceFragment {
    /**
     * Holds the "sort" int; it is assigned in onCreate before sortSet reads it.
     */
    private SharedPreferences mGallery_settings;
    private static final String TAG = "Settings";

    private Preference mSort_pref;
    /**
     * Index of the current choice in mSort_items, passed to the dialog as the preselected row; it
     * can differ from the stored value when DEFAULT_ORDER is 1.
     */
    private int mSort_default;
    /**
     * Two labels, where index 0 and 1 match the dialog rows and the summary shown for each choice.
     */
    private String[] mSort_items;

    public static final String GENERAL_CATEGORY_KEY = "general";
    public static final String CLOUD_CATEGORY_KEY = "cloud_accounts";
    public static final String ACCOUNT_SETTINGS_KEY = "accounts";
    public static final String VOD_ACTIVATION_KEY = "vod_activation";
    public static final String SLIDE_SHOW_KEY = "slide_show";
    public static final String SORT_DIALOG_TAG = "sortDialog";
    public static final String SORT_LIST_KEY = "sortList";
    public static final String SORT_DEF_KEY = "default";

    /**
     * Created only when the cloud hub is available; onResume rechecks the same condition before
     * using it.
     */
    private CloudprefSetting mCloud;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.gallery_settings);

        // These entries are children of the general category, so they are removed through it and
        // not through the screen root.
        if (!MediaPlayerHelper.DIVX_SUPPORT) {
            removePreference(GENERAL_CATEGORY_KEY, VOD_ACTIVATION_KEY);
        }

        if (!LGConfig.Feature.SLIDE_SHOW) {
            removePreference(GENERAL_CATEGORY_KEY, SLIDE_SHOW_KEY);
        }

        Activity activity = getActivity();
        if (CloudHubHelper.isAvailableCloudHub(activity)) {
            mCloud = new CloudprefSetting(activity);
            // The cloud resource is appended after the general one, so its category follows; its
            // title is then replaced from a string resource.
            addPreferencesFromResource(R.xml.cloud_settings);
            String cloudAccount = activity.getResources().getString(
                    R.string.strAccounts);
            getPreferenceManager().findPreference(CLOUD_CATEGORY_KEY).setTitle(
                    cloudAccount);
        }

        mGallery_settings = getActivity().getSharedPreferences(
                "com.android.gallery3d_preferences", Context.MODE_PRIVATE);

        // This entry sits directly under the screen root, so it is removed there and not through a
        // category.
        getPreferenceScreen().removePreference(
                findPreference("wallpaper_lock_screen"));

        // Runs last because it reads mGallery_settings, assigned just above, and the "sort"
        // preference loaded from XML.
        this.sortSet();
    }

    /**
     * Looks up the category and removes the child from it; the child key must belong to that
     * category for the removal to take effect.
     */
    private void removePreference(String categoryKey, String preferencekey) {
        PreferenceCategory preferenceCategory = (PreferenceCategory) findPreference(categoryKey);
        preferenceCategory.removePreference(findPreference(preferencekey));
    }

    private void sortSet() {
        mSort_items = new String[2];
        // When DEFAULT_ORDER is 1 and the operator value is not 3, index 0 is the old-first label;
        // in every other case index 0 is the new-first label.
        if (LGConfig.Constant.DEFAULT_ORDER == 1) {
            if (LGConfig.Operator.CURRENT == 3) {
                mSort_items[0] = this.getResources().getString(
                        R.string.sp_newest_first_SHORT);
                mSort_items[1] = this.getResources().getString(
                        R.string.sp_oldest_first_SHORT);
            } else {
                mSort_items[0] = this.getResources().getString(
                        R.string.sp_old_sort_SHORT);
                mSort_items[1] = this.getResources().getString(
                        R.string.sp_new_sort_SHORT);
            }
        } else {
            mSort_items[0] = this.getResources().getString(
                    R.string.sp_new_sort_SHORT);
            mSort_items[1] = this.getResources().getString(
                    R.string.sp_old_sort_SHORT);
        }

        mSort_pref = findPreference("sort");
        mSort_pref
                .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        Log.d(TAG, "current value of sor def" + mSort_default);
                        DialogFragment dialog = SortDialogFragment
                                .newInstance(mSort_items, mSort_default,
                                        SettingMainFragment.this);
                        dialog.show(getFragmentManager(), SORT_DIALOG_TAG);
                        // Returning false leaves the click unconsumed, so the framework's normal
                        // handling still runs.
                        return false;
                    }
                });

        // With DEFAULT_ORDER 1 the stored value is flipped: stored 1 (also the default when
        // absent) gives index 0, stored 0 gives index 1. Otherwise the stored value is used as is,
        // defaulting to 0.
        if (LGConfig.Constant.DEFAULT_ORDER == 1) {
            mSort_default = Math.abs(mGallery_settings.getInt(
                    "sort", 1) - 1);
        } else {
            mSort_default = mGallery_settings.getInt("sort", 0);
        }
        Log.d(TAG, "onCreate defult : " + mSort_default);
        if (mSort_default == 0) {
            mSort_pref.setSummary(mSort_items[0]);
        } else {
            mSort_pref.setSummary(mSort_items[1]);
        }
    }

    /**
     * Writes the dialog index, re-reads it into mSort_default, updates the summary and logs it.
     * With DEFAULT_ORDER 1, which 0 is stored as |0-1| = 1 and read back as |1-1| = 0, so the
     * round trip returns the same index.
     */
    private void setSortValue(int which) {
        Log.d(TAG, "onClick in dialog : " + Math.abs((which - 1)));
        SharedPreferences.Editor sortEditor;
        try {
            sortEditor = mGallery_settings.edit();
            if (LGConfig.Constant.DEFAULT_ORDER == 1) {
                sortEditor.putInt("sort", Math.abs((which - 1)));
            } else {
                sortEditor.putInt("sort", which);
            }
            // commit writes synchronously, so the read just below sees the new value.
            sortEditor.commit();

            if (LGConfig.Constant.DEFAULT_ORDER == 1) {
                mSort_default = Math.abs(mGallery_settings.getInt(
                        "sort", 1) - 1);
            } else {
                mSort_default = mGallery_settings.getInt("sort",
                        0);
            }

            // The summary is picked from which directly; for 0 or 1 this equals the re-read
            // mSort_default.
            if (which == 0) {
                mSort_pref.setSummary(mSort_items[0]);
            } else {
                mSort_pref.setSummary(mSort_items[1]);
            }
            sendMlt(which);
        } catch (Throwable localThrowable) {
            Log.i(TAG, "Fail to edit sort : " + localThrowable.toString());
        }
    }

    /**
     * add for MLT
     **/
    private void sendMlt(int which) {
        String sort = null;

        // The logged text is chosen from the dialog index and the operator value alone;
        // DEFAULT_ORDER does not affect it.
        if (LGConfig.Operator.CURRENT == 3) {
            sort = (which == 0) ? "Newest first" : "Oldest first";
        } else {
            sort = (which == 0) ? "Descending time" : "Ascending time";
        }

        MltHelper.sendMltLog(getActivity(), MltHelper.Feature.THUMBNAILVIEW_SORT_BY,
                sort);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Same availability check as onCreate, which is the only place mCloud is created.
        if (CloudHubHelper.isAvailableCloudHub(getActivity())) {
            mCloud.setOnCloud(this);
        }
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
            final Preference preference) {

        // Checks for null first because a preference without a key returns null from getKey.
        if (preference.getKey() != null && preference.getKey().equals(SLIDE_SHOW_KEY)) {
            Intent in = new Intent(getActivity(), SlideshowSettingsActivity.class);
            in.putExtra("setting", true);
            ActivityHelper.checkNstartActivity(getActivity(), in);
        }

        // Acts only when the file lock feature is enabled and the key matches.
        if (LGConfig.Feature.FILE_LOCK && (preference.getKey() != null)
                && ("screen_password".equals(preference.getKey())))
            new FileLockAuthHelper(getActivity()).requestSetLock(this,
                    10003, false);

        // Calling equals on the constant handles a null key without a separate check.
        if (VOD_ACTIVATION_KEY.equals(preference.getKey())) {
                VODActivation va = new VODActivation(getActivity());
                va.showDivXVodDialog(getActivity());

        }
        // Each branch above starts its action and still returns false, leaving the click to
        // default handling.
        return false;
    }

    /**
     * Shows the two sort labels as a single-choice list with the current index preselected, and
     * reports a pick back to the owning SettingMainFragment.
     */
    private static class SortDialogFragment extends DialogFragment {
        protected Fragment mFragment;

        public static SortDialogFragment newInstance(String[] sortItems,
                int value, Fragment setting) {
            SortDialogFragment sorDialog = new SortDialogFragment();
            Bundle args = new Bundle();
            args.putStringArray(SORT_LIST_KEY, sortItems);
            args.putInt(SORT_DEF_KEY, value);
            sorDialog.setArguments(args);
            // The owner is kept as a field; only the labels and the index go into the arguments
            // bundle.
            sorDialog.mFragment = setting;
            return sorDialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            int def = getArguments().getInt(SORT_DEF_KEY);
            final String[] items = getArguments().getStringArray(SORT_LIST_KEY);
            // The custom dialog is built only when the fragment is shown under SORT_DIALOG_TAG, as
            // sortSet does; any other tag falls back to the base dialog.
            return getTag().equals(SORT_DIALOG_TAG) ? new AlertDialog.Builder(
                    getActivity())
                    .setTitle(R.string.sp_sort_by_SHORT)
                    .setSingleChoiceItems(items, def,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    ((SettingMainFragment) mFragment)
                                            .setSortValue(which);
                                    // A pick applies at once and closes the dialog, so there is no
                                    // confirm button; the negative button only dismisses.
                                    dialog.dismiss();
                                }
                            })
                    .setNegativeButton(R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    dialog.dismiss();
                                }
                            }).create()

                    : super.onCreateDialog(savedInstanceState);
        }
    }

}
