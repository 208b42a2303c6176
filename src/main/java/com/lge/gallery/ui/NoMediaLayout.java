/*
 * Shows an empty-state overlay inside the activity's main RelativeLayout. The constructor finds or
 * inflates the lge_no_media view once, hides it, and caches its message text, description text and
 * button. Callers then use show for a plain message, or showCommnadButton to pick the text and an
 * optional action button from a storage type. The button listener reads mStorageType when it is
 * clicked, so it acts on the type from the latest showCommnadButton call. setEnable gates both
 * show paths, while hiding, clear and destroyCommandButton work whatever the flag is.
 */
package com.lge.gallery.ui;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lge.gallery.R;
import com.lge.gallery.appinterface.GalleryActivity;
import com.lge.gallery.smartshare.SmartShareHelper;
import com.lge.gallery.sys.ZdiSplitWindowManagerAdapter;
import com.lge.gallery.util.GalleryUtils;
import com.lge.gallery.util.ViewUtils;
import com.lge.gallery.webalbum.common.ICloudAlbumSet;

public class NoMediaLayout {
    private static final boolean PREVENT_CLEANUP = true;

    @SuppressWarnings("unused")
    private static final String TAG = "NoMediaLayout";

    private int mErrorCode;
    private View mNoMediaView;
    private TextView mNoMediaText;
    private TextView mNoMediaDescText;
    private Button mNoMediaButton;
    private boolean mEnable;

    private RelativeLayout mMainLayout;
    private GalleryActivity mActivity;

    private ZdiSplitWindowManagerAdapter mSplitManager;
    private int mStorageType;

    /**
     * If main_layout is missing or setup fails, mNoMediaView stays null and the show, hide and
     * layout methods then return without doing anything.
     */
    public NoMediaLayout(GalleryActivity activity, ZdiSplitWindowManagerAdapter splitWindowUtil) {
        mErrorCode = 0;
        mEnable = true;
        setEnable(true);
        mActivity = activity;
        Activity hostActivity = (Activity)(mActivity);
        mMainLayout = ((RelativeLayout)(hostActivity.findViewById(R.id.main_layout)));
        setup(mMainLayout);
        mSplitManager = splitWindowUtil;
    }

    /**
     * Hides the overlay by looking it up by id, so it works without a NoMediaLayout instance; 8 is
     * the value of View.GONE. It does nothing when either view is absent.
     */
    public static void clear(GalleryActivity activity) {
        Activity hostActivity = (Activity)activity;
        RelativeLayout mainLayout = (RelativeLayout)(hostActivity.findViewById(R.id.main_layout));
        if(mainLayout != null) {
            View view = mainLayout.findViewById(R.id.lge_no_media);
            if(view != null) {
                view.setVisibility(8);
                view.setFocusable(false);
            }
        }
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    /**
     * The button only exists inside the overlay, so this reports the same thing as isShown.
     */
    public boolean isActiveCommandButton() {
        return isShown();
    }

    public boolean isShown() {
        return mNoMediaView != null && mNoMediaView.getVisibility() == View.VISIBLE;
    }

    public void show() {
        show(R.string.sp_no_files_SHORT);
    }

    /**
     * Only the first argument is used, as a string resource id, and any extra arguments are
     * ignored. An empty call returns without showing anything. The button and description are
     * hidden, so a button left over from an earlier showCommnadButton call does not stay visible
     * or clickable.
     */
    public void show(Integer... args) {
        if(!mEnable)
            return;
        View view = mNoMediaView;
        if(view == null)
            return;
        if(args.length < 1)
            return;
        mNoMediaText.setText(args[0]);
        mNoMediaButton.setOnClickListener(null);
        mNoMediaButton.setVisibility(View.GONE);
        mNoMediaDescText.setVisibility(View.GONE);
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Runs the boolean variant with isLockAlbum false, then replaces whatever message the switch
     * chose with the cloud album's own text.
     */
    public void showCommnadButton(int storageType, int clusterType, ICloudAlbumSet.CloudNoAlbum cloudNoAlbum) {
        showCommnadButton(storageType, clusterType, false);
        mNoMediaText.setText(cloudNoAlbum.getmNoMediaText());
    }

    /**
     * Picks the message and button from storageType and clusterType, then always makes the overlay
     * visible. The description is hidden first, so only storage type 67108864 shows it. For
     * example, storageType 1024 with clusterType 0 sets showNormalView, which gives the no-files
     * text and no button.
     */
    public void showCommnadButton(int storageType, int clusterType, boolean isLockAlbum) {
        View view = mNoMediaView;
        if(view == null || !mEnable) {
            return;
        } else {
            mStorageType = storageType;
            Button button = mNoMediaButton;
            boolean showNormalView = false;
            mNoMediaDescText.setVisibility(View.GONE);
            switch (mStorageType) {
                case 32768:
                    if(clusterType != 1) {
                        showNormalView = true;
                        break;
                    } else {
                        // The result code is kept in mErrorCode, so getErrorCode reports it after
                        // the overlay is shown.
                        mErrorCode = getResultHomeCloud();
                        mNoMediaText.setText(getHomeCloudErrorTextResId(mErrorCode));
                        button.setText(R.string.sp_btn_connect_NORMAL);
                        setButtonListener(button);
                        button.setVisibility(View.VISIBLE);
                        GalleryUtils.setFocusForHwKey(mActivity.getAndroidContext(), button);
                    }
                    break;

                case 1024:
                    if(clusterType != 1) {
                        showNormalView = true;
                        break;
                    } else {
                        mNoMediaText.setText(R.string.no_connected_devices);
                        button.setText(R.string.sp_search_near_devices_NORMAL);
                        setButtonListener(button);
                        button.setVisibility(View.VISIBLE);
                        GalleryUtils.setFocusForHwKey(mActivity.getAndroidContext(), button);
                    }
                    break;

                case 2097152:
                    mNoMediaText.setText(R.string.sp_no_videos_SHORT);
                    button.setOnClickListener(null);
                    button.setVisibility(View.GONE);
                    // A lock album replaces the no-videos text with the generic no-files text
                    // below.
                    showNormalView = isLockAlbum;
                    break;

                case 67108864:
                    mNoMediaText.setText(R.string.sp_no_memories_new_NORMAL);
                    mNoMediaDescText.setText(R.string.sp_no_memories_desc_NORMAL);
                    mNoMediaDescText.setVisibility(View.VISIBLE);
                    button.setOnClickListener(null);
                    button.setVisibility(View.GONE);
                    break;

                default:
                    showNormalView = true;
                    break;
            }
            // Shared fallback for the unknown types and the cluster types other than 1: the
            // generic no-files text with the button hidden and its listener removed.
            if(showNormalView) {
                mNoMediaText.setText(R.string.sp_no_files_SHORT);
                button.setOnClickListener(null);
                button.setVisibility(View.GONE);
            }
            view.setVisibility(View.VISIBLE);
            return;
        }
    }

    public void goneCommandButton() {
        hideCommandButton();
    }

    public void hideCommandButton() {
        View view = mNoMediaView;
        if(view != null)
            view.setVisibility(View.GONE);
    }

    public void destroyCommandButton() {
        hideCommandButton();
        cleanup(mMainLayout);
    }

    /**
     * offsetY does not affect the result. The top padding comes from a dimension resource, and the
     * end and bottom padding come from the navigation bar width and height for the current split
     * mode. The start padding is always 0.
     */
    public void onChangeLayout(int offsetY) {
        if(mNoMediaView != null) {
            boolean isSplit = mSplitManager.isSplitMode();
            int top = mNoMediaView.getResources().getDimensionPixelSize(R.dimen.album_view_margin_top);
            int bottom = ViewUtils.getNavigationHeight(mActivity, isSplit);
            int end = ViewUtils.getNavigationWidth(mActivity, isSplit);
            mNoMediaView.setPaddingRelative(0, top, end, bottom);
        }
    }

    /**
     * Only removes the button's click listener; the overlay view stays attached to the layout.
     */
    public synchronized void cleanup(RelativeLayout layout) {
        if(mNoMediaButton != null)
            mNoMediaButton.setOnClickListener(null);
    }

    /**
     * An existing view with the lge_no_media id is reused rather than added again, so several
     * instances on one activity share one overlay. A new one is centred, full width and
     * wrap-content high. mNoMediaView is assigned last, so it is only non-null once all three
     * children have been looked up.
     */
    private synchronized void setup(RelativeLayout layout) {
        if(layout == null)
            return;
        try {
            View noMediaView;
            noMediaView = layout.findViewById(R.id.lge_no_media);
            if(noMediaView == null) {
                RelativeLayout.LayoutParams layoutparams =
                        new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutparams.addRule(RelativeLayout.CENTER_IN_PARENT);
                noMediaView = RelativeLayout.inflate(layout.getContext(),
                        R.layout.lge_no_media, null);
                noMediaView.setFocusable(false);
                layout.addView(noMediaView, layoutparams);
            }
            noMediaView.setVisibility(View.GONE);
            mNoMediaText = (TextView) noMediaView
                    .findViewById(R.id.lge_no_media_text);
            mNoMediaDescText = (TextView) noMediaView
                    .findViewById(R.id.lge_no_media_desc_text);
            mNoMediaButton = (Button) noMediaView
                    .findViewById(R.id.lge_no_media_button);
            mNoMediaView = noMediaView;
        } catch (Throwable t) {
            Log.w("NoMediaLayout", "fail to set no media layout : " + t.toString());
        }
    }

    /**
     * The listener switches on mStorageType at click time, not at the time it is set. Storage
     * types other than 32768 and 1024 do nothing on click, and a missing SmartShareHelper or
     * manager also makes the click do nothing.
     */
    private void setButtonListener(Button button) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SmartShareHelper smartshareImpl;
                SmartShareHelper.HomeCloudManager homecloudManager;
                switch (mStorageType) {
                    case 32768:
                        smartshareImpl = mActivity.getSmartShareHelper();
                        if(smartshareImpl != null) {
                            homecloudManager = smartshareImpl
                                    .getHomeCloudInstance();
                            if(homecloudManager != null) {
                                homecloudManager
                                        .startHomeCloudLoginActivity(200901);
                            }
                        }
                        break;

                    case 1024:
                        smartshareImpl = mActivity.getSmartShareHelper();
                        if(smartshareImpl != null) {
                            smartshareImpl.doRefreshDMSDevices(1024);
                        }
                        break;
                }
            }
        });
    }

    /**
     * Returns 0 when the activity has no SmartShareHelper. 0 then maps to the generic no-files
     * text in getHomeCloudErrorTextResId.
     */
    public int getResultHomeCloud() {
        int resultCode = 0;
        SmartShareHelper smartshareImpl = mActivity.getSmartShareHelper();
        if(smartshareImpl != null) {
            SmartShareHelper.HomeCloudManager homecloudManager =
                    smartshareImpl.getHomeCloudInstance();
            resultCode = homecloudManager.getResultCode();
        }
        return resultCode;
    }

    /**
     * Maps five known result codes to their own messages. Any other code, including 0, gets the
     * generic no-files text.
     */
    private int getHomeCloudErrorTextResId(int errCode) {
        int resId = 0;
        switch (errCode) {
            case -150:
                resId = R.string.sp_network_error_NORMAL;
                break;

            case -152:
                resId = R.string.sp_home_cloud_server_not_connected;
                break;

            case -102:
                resId = R.string.sp_home_cloud_not_supported_country__NORMAL;
                break;

            case -105:
                resId = R.string.sp_pop_checkWifiSettings_NORMAL;
                break;

            case -104:
                resId = R.string.sp_cannot_signin_NORMAL;
                break;

            default:
                resId = R.string.sp_no_files_SHORT;
                break;
        }
        return resId;
    }

    public void setEnable(boolean bOn) {
        mEnable = bOn;
    }
}
