/*
 * createNotification posts a custom notification whose body broadcasts a return action and whose
 * close button broadcasts a stop action, then registers one receiver for both actions. That
 * receiver either brings the activity's task to the front or removes the notification and stops
 * the renderer through the manager set by initializeSmartShareManager. removeNotification cancels
 * the notification, collapses the status bar and unregisters the receiver; the playing flag makes
 * an unforced removal act once per posted notification. The constructor cancels any notification
 * still showing under the same tag and ID.
 */
package com.lge.gallery.smartshare.push;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.Html;
import android.util.Log;
import android.widget.RemoteViews;

import com.lge.gallery.R;
import com.lge.gallery.smartshare.SmartShareHelper;
import com.lge.gallery.sys.ActivityHelper;
import com.lge.gallery.util.TaskUtils;

import java.lang.reflect.Method;

/**
 * Shows an ongoing DLNA notification while content is pushed to a renderer.
 * Tapping it returns to the gallery task; its close button stops the renderer.
 */
public class SmartShareOnGoingNotifiactionManager  implements SmartShareHelper.OnGoingNotifiactionManager {

	private static final String TAG = "SmartShareOnGoingNotification";

	/**
	 * cancel and notify always use this tag together with this ID, so a new post replaces the
	 * previous one and one cancel clears it.
	 */
	public static final int NOTIFICATION_DLNA_ID = 4097;
	public static final String NOTIFICATION_DLNA_TAG = "gallery_notification_DLNA";
	public static final String ACTION_STOP_PUSH_CONTROL = "com.lge.mhl.action.MIRROR_MODE";

	private static final String ACTION_RETURN_FROM_NOTIFICATION = "com.lge.gallery.action.RETURN_FROM_NOTIFICATION";
	/**
	 * Written into the return intent when posting; the receiver takes the task ID from the
	 * activity rather than from this extra.
	 */
	private static final String KEY_TASK_ID = "key-task-id";

	private Activity mActivity;
	private NotificationManager mNotificationManager;
	private SmartShareHelper.Manager mSmartShareManager;
	private boolean mIsReadyToOnGoingNoti = false ;
	/**
	 * Set when a notification is posted and cleared on removal; an unforced removeNotification
	 * acts only while it is true, which is also while the receiver is registered.
	 */
	private boolean mIsPlayingOnGoingNoti = false;

	public SmartShareOnGoingNotifiactionManager(Activity activity) {
		super();
		mActivity = activity;
		mNotificationManager = (NotificationManager) mActivity
				.getSystemService(Context.NOTIFICATION_SERVICE);
		if (mNotificationManager != null) {
			mNotificationManager.cancel(NOTIFICATION_DLNA_TAG,
					NOTIFICATION_DLNA_ID);
		}
	}
	
	@Override
    public void initialize() {
	}
	
	@Override
    public void destroy() {
	}


	@Override
    public boolean needToControlHomeKey() {
		return true;
	}

	@Override
    public void createNotification() {
		if (mNotificationManager == null && mIsReadyToOnGoingNoti) {
			Log.w(TAG, "notification is not created");
			return;
		}
		
		Notification  dlNotification = new Notification();
		dlNotification.icon =  R.mipmap.ic_dsdr_notification_gallery;
		// FLAG_AUTO_CANCEL lets the system dismiss the notification when its body is tapped.
		dlNotification.flags |= Notification.FLAG_AUTO_CANCEL;

		PendingIntent stopAPIntent = null;
		stopAPIntent = PendingIntent.getBroadcast(mActivity, 0, new Intent(
				ACTION_STOP_PUSH_CONTROL), 0);
		Intent notificationIntent = new Intent(
				ACTION_RETURN_FROM_NOTIFICATION);
		notificationIntent.putExtra(KEY_TASK_ID, mActivity.getTaskId());
		// FLAG_UPDATE_CURRENT puts the current task ID into any matching PendingIntent that
		// already exists, and FLAG_ONE_SHOT allows it to fire only once.
		PendingIntent contentIntent = PendingIntent.getBroadcast(mActivity, 0,
				notificationIntent,
				PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

		RemoteViews views = new RemoteViews(mActivity.getPackageName(),
				R.layout.custom_notification_dlna);

		String notification_string = mActivity
				.getString(R.string.sp_dlna_connection_NORMAL);
		// The string resource is a format string; its argument is filled with "DLNA" and the
		// result is parsed as HTML so its markup is rendered.
		views.setTextViewText(R.id.custom_notification_dlna_text,
				Html.fromHtml(String.format(notification_string, "DLNA")));

		views.setOnClickPendingIntent(R.id.dlna_notification_close_button,
				stopAPIntent);
		dlNotification.largeIcon = BitmapFactory.decodeResource(
				mActivity.getResources(),
				R.mipmap.ic_dsdr_notification_gallery);
		dlNotification.contentView = views;
		dlNotification.contentIntent = contentIntent;

		if (mNotificationManager != null) {
			mNotificationManager.notify(NOTIFICATION_DLNA_TAG,
					NOTIFICATION_DLNA_ID, dlNotification);
		}

		// Setting the flag here makes a later removeNotification cancel the notification and
		// unregister the receiver registered just below.
		mIsPlayingOnGoingNoti = true;

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_RETURN_FROM_NOTIFICATION);
		intentFilter.addAction(ACTION_STOP_PUSH_CONTROL);
		// Each call registers the receiver again, so each post should be matched by exactly one
		// removal.
		mActivity.registerReceiver(mNotificationReceiver, intentFilter);
	}

	
	@Override
	public void removeNotification(Context context) {
		removeNotification(context, false);
	}
	
	@Override
	public void removeNotification(Context context, boolean forceRemove) {
		// Example: after createNotification, removeNotification(ctx) cancels and unregisters; a
		// second call finds the flag false and returns, unless forceRemove skips that check.
		if (forceRemove || mIsPlayingOnGoingNoti) {
			if (mNotificationManager == null) {
				Log.w(TAG, "notification is null!!!");
				return;
			}

			// The shade is collapsed before the entry is cancelled, since the close button is
			// pressed from inside it.
			collapseStatusBar(context);

			mNotificationManager.cancel(NOTIFICATION_DLNA_TAG,
					NOTIFICATION_DLNA_ID);

			mIsPlayingOnGoingNoti = false;

			// Unregisters through the passed context, so it must be the activity that
			// createNotification registered the receiver on.
			context.unregisterReceiver(mNotificationReceiver);
		}
	}
	
	/**
	 * Reaches the hidden StatusBarManager by reflection: up to Jelly Bean the method is collapse
	 * and later collapsePanels; any failure, such as a missing method or permission, is logged and
	 * ignored.
	 */
	private void collapseStatusBar(Context context) {
		try {
			Object statusBarService = context.getSystemService("statusbar");
			Class<?> statusBarManager = Class
					.forName("android.app.StatusBarManager");
			Method collapse;
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
				collapse = statusBarManager.getMethod("collapse");
			} else {
				collapse = statusBarManager.getMethod("collapsePanels");
			}
			collapse.invoke(statusBarService);
		} catch (Throwable e) {
			Log.w(TAG, "collapseStatusBar Exception.");
		}
	}
	
	@Override
	public void startHomeActivity(Activity activity) {
		// Sends the user to the launcher home screen through ActivityHelper.checkNstartActivity.
		Intent startMain = new Intent(Intent.ACTION_MAIN, null);
		startMain.addCategory(Intent.CATEGORY_HOME);
		startMain
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

		ActivityHelper.checkNstartActivity(activity, startMain);
	}
	
	
	@Override
    public void setReadyToOnGoingNoti(boolean flag){
		mIsReadyToOnGoingNoti=flag ;
	}
	
	@Override
    public  boolean isReadToOnGoingNotification(){
		return mIsReadyToOnGoingNoti;
	}

	@Override
    public void initializeSmartShareManager(SmartShareHelper.Manager manager) {
		mSmartShareManager = manager;
	}
	
	BroadcastReceiver mNotificationReceiver = new BroadcastReceiver() {

		@Override
        public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.i(TAG, "Broadcast received : action - " + action);

			if (ACTION_RETURN_FROM_NOTIFICATION.equals(action)) {
				// Uses the activity's own task first; if that reports -1, it asks TaskUtils for
				// the running task and skips the move when neither gives an ID.
				int taskId = mActivity.getTaskId();
				if (taskId == -1) {
					taskId = TaskUtils.getRunningTaskId(mActivity);
				}
				if (taskId != -1) {
					ActivityManager am = (ActivityManager) mActivity
							.getSystemService(Context.ACTIVITY_SERVICE);
					// MOVE_TASK_WITH_HOME keeps the home screen behind the task, so pressing Back
					// from it returns home.
					am.moveTaskToFront(taskId, ActivityManager.MOVE_TASK_WITH_HOME);
				} else {
					Log.d(TAG,"Cannot move task because we cannot find task id.");
				}
			} else if (action.equals(ACTION_STOP_PUSH_CONTROL)) {
				// While no manager is set the stop broadcast is ignored and the notification stays
				// in place.
				if (mSmartShareManager != null) {
					removeNotification(context);
					mSmartShareManager.stopRenderer();
				}
			}
		}
	};
	

}
