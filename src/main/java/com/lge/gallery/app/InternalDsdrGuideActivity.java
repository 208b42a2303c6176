/*
 * Runs a guide screen that stays in front while an external slideshow service plays, and manages
 * that service's lifetime. The static startExternalSlideShow checks the DSDR status and the
 * overlay permission, then starts this activity for a result and starts the service with the
 * caller's extras. The service reference is a static field shared with whatever calls
 * setExternalSlideshowService. While visible, the activity locks the home key and removes the
 * notification. When paused with the service still set, it makes the service foreground with an
 * ongoing notification whose broadcasts either bring the activity back or finish it. Finishing, by
 * any path, stops the service.
 */
package com.lge.gallery.app;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.android.gallery3d.app.GalleryCommonActivity;
import com.lge.gallery.R;
import com.lge.gallery.sys.ActivityHelper;
import com.lge.gallery.sys.DsdpHelper;
import com.lge.gallery.sys.ViewHelper;
import com.lge.gallery.ui.dialog.QuickTip;
import com.lge.gallery.ui.dialog.QuickTipBuilder;
import com.lge.gallery.ui.dialog.QuickTipKey;

public class InternalDsdrGuideActivity extends GalleryCommonActivity implements DsdpHelper.DsdrStatusChangeListener{
    private static final String TAG = "InternalDsdrGuideActivity";
    /**
     * Tip shown on home key release; null when showIfNeeded returned none or after
     * dismissHomeGuideDialog, and only a non-null tip receives configuration changes.
     */
    private QuickTip mHomeKeyGuideDialog;
    private static final String ACTION_RETURN_FROM_NOTIFICATION = "com.lge.gallery.action.RETURN_FROM_NOTIFICATION";
    /**
     * Id under which the service is made foreground; stopForeground(true) removes that same
     * notification.
     */
    private static final int NOTIFICATION_DSDR_ID = 256;
    private DsdpHelper mDsdrHelper;
    /**
     * Static, so every instance sees the same service; non-null makes onPause post the
     * notification and lets the volume keys be blocked, and stopExternalSlideShow clears it.
     */
    private static ExternalSlideShowService mExternalSlideShowService = null;
    private Toast mToast;

    /**
     * Registration flags, so each receiver is unregistered only after a matching register; Android
     * throws IllegalArgumentException when unregistering a receiver that is not registered.
     */
    private boolean registerNotificationFilter = false;
    private boolean registerFinishSlideshowFilter = false;

    /**
     * Called with the bundle given to startExternalSlideShow when the user cancels the
     * overlay-permission dialog.
     */
    public interface PermissionCancelListener {
        void onPermissionCancelListener(Bundle bundle);
    }
    
    /**
     * Registered only between createNotification and removeNotification; a tap on the notification
     * body removes the notification and relaunches this activity with SINGLE_TOP, so an instance
     * already on top is reused.
     */
    BroadcastReceiver mNotificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.i(TAG, "Broadcast received : action - " + action);
            if(action.equals(ACTION_RETURN_FROM_NOTIFICATION)) {
                removeNotification();

                Intent returnIntent = new Intent(InternalDsdrGuideActivity.this, InternalDsdrGuideActivity.class);
                returnIntent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
                returnIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                PendingIntent contentIntent = PendingIntent.getActivity(InternalDsdrGuideActivity.this,0,returnIntent,0);
                try {
                    // A cancelled PendingIntent is only logged; nothing is relaunched then.
                    contentIntent.send();
                } catch (PendingIntent.CanceledException e) {
                    Log.w(TAG, "contentIntent.send(); is canceled.");
                }
            }
        }
    };

    /**
     * Registered from onCreate for the whole life of the activity; the notification's close button
     * broadcasts this same action, so pressing it ends here in finish(), which stops the service.
     */
    private BroadcastReceiver mFinishSlideshowReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.i(TAG, "Broadcast received : action - " + action);
            if(action.equals("com.lge.mhl.action.MIRROR_MODE")) {
                finish();
            }
        }
    };

    /**
     * A null activity throws IllegalArgumentException instead of failing later inside the app-ops
     * lookup.
     */
    public static boolean isAllowedSystemAlertWindow(Activity context) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        return isAllowedInner(context, AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, Manifest.permission.SYSTEM_ALERT_WINDOW);
    }

    /**
     * Resolves the app-op mode: MODE_ALLOWED gives true, MODE_ERRORED gives false, MODE_DEFAULT
     * falls back to the runtime permission check, and any other mode (for example MODE_IGNORED) or
     * a failed package lookup gives false.
     */
    private static boolean isAllowedInner(final Activity context, final String appOp, final String appPermission) {
        boolean isAllowed = true;
        final AppOpsManager aom = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        final PackageManager pm = context.getPackageManager();
        final String packageName = context.getPackageName();

        try {
            // checkOpNoThrow reports a denied op as a mode instead of throwing, and it needs this
            // package's own uid.
            int mode = aom.checkOpNoThrow(appOp, pm.getApplicationInfo(packageName, 0).uid, packageName);

            switch(mode) {
                case AppOpsManager.MODE_ALLOWED:
                    // Do nothing;
                    break;
                case AppOpsManager.MODE_ERRORED:
                    isAllowed = false;
                    break;
                case AppOpsManager.MODE_DEFAULT:
                    if(context.checkSelfPermission(appPermission) == PackageManager.PERMISSION_GRANTED) {
                        isAllowed = true;
                    } else {
                        isAllowed = false;
                    }
                    break;
                default:
                    isAllowed = false;
                    break;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "fail to get application info");
            isAllowed = false;
        }

        return isAllowed;
    }

    /**
     * Cancel dismisses the dialog and hands the caller's bundle to the listener. Settings only
     * opens the overlay screen, so this code does not start the slideshow afterwards.
     */
    public static void showDrawingOverSettingsConfirmPopup(final Activity context, final Bundle data, final PermissionCancelListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(R.string.sp_dualplay_NORMAL)
            .setMessage(R.string.sp_permission_reason_Dualplay)
            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onPermissionCancelListener(data);
                    }
                }
            })
            .setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    goToCanDrawingOverSettings(context);
                }
            });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public static void goToCanDrawingOverSettings(Activity context) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        // The package: URI makes the settings screen open on this app's entry rather than the full
        // list.
        Uri uri = Uri.parse("package:" + context.getPackageName());
        intent.setData(uri);

        ActivityHelper.checkNstartActivity(context, intent);
    }

    /**
     * Returns false only when the DSDR status is not 2. When the overlay permission is missing it
     * shows the popup and still returns true, so true does not mean the slideshow started.
     */
    public static boolean startExternalSlideShow(Activity activity, Bundle data, PermissionCancelListener listener) {
            boolean result = true;
            if (DsdpHelper.getDsdrStatus(activity) != 2) {
                Log.i(TAG, "startSlideShowActivity is not performed. because DSDR f/w is not ready.");
                result = false;
            } else {
                boolean isAllowedSystemAlertWindow = true;
                if (!isAllowedSystemAlertWindow(activity)) {
                    isAllowedSystemAlertWindow = false;
                    showDrawingOverSettingsConfirmPopup(activity, data, listener);
                }
                if (isAllowedSystemAlertWindow) {
                    // The guide activity is started before the service, and the caller's bundle
                    // goes to the service as its extras.
                    startInternalActivity(activity);
                    Intent intent = new Intent(activity, ExternalSlideShowService.class);
                    intent.putExtras(data);
                    activity.startService(intent);
                }
            }

        return result;
    }

    private static void startInternalActivity(Activity activity) {
        try {
            Intent internalintent = new Intent(activity, InternalDsdrGuideActivity.class);
            internalintent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
            // Request code 2; finish() sets RESULT_OK, which reaches the caller's
            // onActivityResult. If the activity can't be found, this is only logged and
            // startExternalSlideShow still starts the service.
            activity.startActivityForResult(internalintent, 2);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG,"onCreate(), AvtivityNotFoundException. finish dsdr automatically.");
        }
    }

    public static void setExternalSlideshowService(Service service) {
        // The cast throws ClassCastException for any other Service type.
        mExternalSlideShowService = (ExternalSlideShowService) service;
    }

    /**
     * Dismisses the service's dialog, drops its foreground notification and clears the static
     * reference, so a second call, such as from finish() and then onDestroy(), does nothing.
     */
    public void stopExternalSlideShow( ) {
        if (mExternalSlideShowService != null) {
            mExternalSlideShowService.destroyExternalSlideShowDlg();
            mExternalSlideShowService.stopForeground(true);
            mExternalSlideShowService = null;
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initializeView();
        initializeIntentFilter();

        mDsdrHelper = new DsdpHelper(this);
        // The listener must be set before registering, so that status changes reach
        // onDsdrStatusChanged. The arguments 2 and 1 must match the unregister calls in onDestroy.
        mDsdrHelper.setDsdrStatusChangeListener(this);
        mDsdrHelper.registerReceivers(2);
        mDsdrHelper.registerConnectReceiver(1);
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy called.");
        super.onDestroy();
        // Dismisses the tip first, then removes the notification and its receiver, then releases
        // the mirror-mode receiver.
        destroyView();
        removeNotification();
        unregisterReceivers();

        if(mDsdrHelper != null) {
            mDsdrHelper.unregisterReceivers(2);
            mDsdrHelper.unRegisterConnectReceiver(1);
            stopExternalSlideShow();
        }
    }
    
    public void finish() {
        Log.i(TAG, "finish() called.");
        // The result is set before super.finish() so the caller of startActivityForResult receives
        // RESULT_OK. This runs for the mirror-mode broadcast, DSDR status 6 and any other finish.
        setResult(Activity.RESULT_OK);
        if(mDsdrHelper != null) {
            stopExternalSlideShow();
        }
        super.finish();
    }

    @Override
    public void onResume() {
        Log.i(TAG, "onResume called.");
        super.onResume();
        // The home key stays locked only while the activity is in front; onPause releases it.
        ViewHelper.setHomeKeyLockStatus(this,true);
        removeNotification();
    }

    @Override
    public void onPause() {
        Log.i(TAG, "onPause called.");
        super.onPause();
        ViewHelper.setHomeKeyLockStatus(this,false);
        // With the service still running, leaving the screen posts the ongoing notification so the
        // user can return to it.
        if(mExternalSlideShowService != null) {
            createNotification();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.i(TAG, "onKeyDown, keyCode is " + keyCode);
        switch (keyCode) {
            case KeyEvent.KEYCODE_HOME:
                // HOME is consumed on key down; the guide tip is handled on key up.
                return true;
            case KeyEvent.KEYCODE_BACK:
                // BACK runs onBackPressed and then leaves the switch, so false is still returned.
                onBackPressed();
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:


            // The volume keys are swallowed with a toast only while the service reports dual
            // audio; otherwise false lets the default volume handling run.
            if (mExternalSlideShowService != null) {
                if (mExternalSlideShowService.isPlayingDualAudio()) {
                    showToast(R.string.dualaudio_adjustvolume_msg, Toast.LENGTH_SHORT);
                    Log.i(TAG, "prevent volume control on dual play");
                    return true;
                }
            }
            break;
        }
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Log.i(TAG, "onKeyUp, keyCode is " + keyCode);
        boolean result = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_HOME:
                // If no tip is returned, the home screen starts at once. Otherwise the tip's
                // positive button starts it (see createDsdrGuideDialog).
                QuickTip dialog = createDsdrGuideDialog();
                mHomeKeyGuideDialog = dialog;
                if (dialog == null) {
                    Log.i(TAG, "mHomeKeyGuideDialog is null");
                    DsdpHelper.startHomeActivity(this);
                }
                return true;
        }
        result = super.onKeyUp(keyCode, event);
        return result ;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mHomeKeyGuideDialog != null) {
            mHomeKeyGuideDialog.onConfigurationChanged(newConfig);
        }
    }




    /**************************************************** Helper Start ****************************************************/

    /**
     * Notify message by showing Toast.
     * @param msgid            resource id of message.
     * @param duration         duration of toast. must be one of LENGTH_LONG or LENGTH_SHORT
     */
    private void showToast(int msgid, int duration) {
        // A single Toast is reused, so repeated volume presses replace its text instead of queuing
        // new toasts.
        if (mToast == null) {
            mToast = Toast.makeText(InternalDsdrGuideActivity.this, msgid, Toast.LENGTH_SHORT); 
        } else {
            mToast.setText(msgid);
            mToast.setDuration(duration);
        }
        mToast.show(); 
    }

    /**
     * The following interfaces are about initialize or release the layout's resource.
     * initializeView, destroyView, initializeIntentFilter, unregisterReceivers
     */
    private void initializeView() {
        setContentView(R.layout.main_internal_dsdr);
    }

    private void destroyView() {
        // Switches to an empty layout and drops the tip, so neither outlives the activity.
        setContentView(R.layout.clean);
        this.dismissHomeGuideDialog();
    }

    private void initializeIntentFilter() {
        IntentFilter finishSlideshowFilter = new IntentFilter("com.lge.mhl.action.MIRROR_MODE");
        this.registerReceiver(mFinishSlideshowReceiver, finishSlideshowFilter);
        registerFinishSlideshowFilter = true;
    }

    private void unregisterReceivers() {
        if (registerNotificationFilter) {
            this.unregisterReceiver(mNotificationReceiver);
            registerNotificationFilter = false;
        }

        if (registerFinishSlideshowFilter) {
            this.unregisterReceiver(mFinishSlideshowReceiver);
            registerFinishSlideshowFilter = false;
        }
    }

    /**
     * Both PendingIntents use request code 0 but differ in action, so Android keeps them distinct.
     * The close button broadcasts the mirror-mode action (handled by mFinishSlideshowReceiver),
     * and the body broadcasts ACTION_RETURN_FROM_NOTIFICATION (handled by mNotificationReceiver).
     */
    public void createNotification() {
        if(mExternalSlideShowService != null) {
            Notification notification = new Notification();

            notification.icon = R.mipmap.ic_dsdr_notification_gallery;
            notification.flags |= Notification.FLAG_ONGOING_EVENT;

            Intent returnIntent = new Intent("com.lge.mhl.action.MIRROR_MODE");
            PendingIntent stopDsdrIntent = PendingIntent.getBroadcast(this,0,returnIntent,0);

            Intent intent = new Intent(ACTION_RETURN_FROM_NOTIFICATION);
            PendingIntent contentIntent = PendingIntent.getBroadcast(this, 0, intent, 0);

            RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.custom_notification_dsdr);
            contentView.setOnClickPendingIntent(R.id.dsdr_notification_close_button, stopDsdrIntent);

            notification.contentView = contentView;
            notification.contentIntent = contentIntent;

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ACTION_RETURN_FROM_NOTIFICATION);
            this.registerReceiver(mNotificationReceiver, intentFilter);
            registerNotificationFilter = true;
            // Posting happens through the service going foreground, which ties the notification to
            // the service rather than to this activity.
            mExternalSlideShowService.startForeground(NOTIFICATION_DSDR_ID, notification);
        }
    }

    /**
     * Runs from onResume, onDestroy and the return broadcast. It collapses the status bar, removes
     * the foreground notification and unregisters the return receiver if it is registered.
     */
    private void removeNotification() {
        DsdpHelper.collapseStatusBar(this);
        if(mExternalSlideShowService != null) {
            mExternalSlideShowService.stopForeground(true);
        }

        if (registerNotificationFilter) {
            this.unregisterReceiver(mNotificationReceiver);
            registerNotificationFilter = false;
        }
    }

    private QuickTip createDsdrGuideDialog() {
        // The positive button keeps the default handling from super and then goes to the home
        // screen.
        QuickTip dsdrGuideDialog = QuickTipBuilder.showIfNeeded(this,
                QuickTipKey.DSDR,
                new QuickTip.SimpleListener() {
                    @Override
                    public void onPositiveClick() {
                        super.onPositiveClick();
                        DsdpHelper.startHomeActivity(InternalDsdrGuideActivity.this);
                    }
                }
        );
        if (dsdrGuideDialog != null) {
            Log.i(TAG, "createDsdrGuideDialog, dsdrGuideDialog is :" + dsdrGuideDialog.hashCode());
        }
        return dsdrGuideDialog;
    }

    /**
     * @return true if the home guide dialog was dismissed, false if none was shown.
     */
    private boolean dismissHomeGuideDialog() {
        if (mHomeKeyGuideDialog == null) {
            return false;
        } else {
            mHomeKeyGuideDialog.dismiss();
            mHomeKeyGuideDialog = null;
            return true;
        }
    }


    @Override
    public void onConnectStatusChanged(int status) {
        // The connection status is only logged; it changes nothing.
        Log.i(TAG, "onConnectStatusChanged: received = " + status);
    }


    public void onDsdrStatusChanged(int status) {
        // Only status 6 reacts, by finishing and so stopping the service; other values are
        // ignored.
        if(status == 6) {
            finish();
        }
    }
    /**************************************************** Helper End ****************************************************/
}
