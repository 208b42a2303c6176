/*
 * Stands in as the ongoing-notification manager when the notification itself is shown elsewhere:
 * it posts and cancels nothing, and only turns the stop-play broadcast into a call to the
 * SmartShare manager's stopRenderer. initialize registers the receiver on the activity and destroy
 * unregisters it, so the two are meant to be paired. The broadcast has an effect only after
 * initializeSmartShareManager has supplied a manager.
 */
package com.lge.gallery.smartshare.push;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.lge.gallery.smartshare.SmartShareHelper;

public class ExternalOnGoingNotifiactionManager
		implements SmartShareHelper.OnGoingNotifiactionManager {

	private static final String TAG = "ExternalOnGoingNotifiactionManager";

	private Activity mActivity;
	private SmartShareHelper.Manager mSmartShareManager;
	public static final String ACTION_STOP_RENDERER = "com.lge.leccp.intent.action.ACTION_STOP_PLAY";
	/**
	 * Only written by setReadyToOnGoingNoti and read back by isReadToOnGoingNotification; nothing
	 * else in this class consults it.
	 */
	private boolean mIsReadyToOnGoingNoti ;

	public ExternalOnGoingNotifiactionManager(Activity activity) {
		mActivity = activity;
	}

	@Override
    public void initialize() {
		registerReceiver();
	}

	@Override
    public void destroy() {
		unregisterReceiver();
	}

	@Override
    public boolean needToControlHomeKey() {
        return false;
    }

	@Override
    public void createNotification() {
		// don't create notification for external push, but listen to notification.
	}

	@Override
    public void removeNotification(Context context) {
	}

	@Override
    public void removeNotification(Context context, boolean forceRemove) {
	}

	@Override
    public void startHomeActivity(Activity activity) {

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
	
	/**
	 * Acts only on ACTION_STOP_RENDERER; any other action is logged and ignored, and a stop
	 * arriving before a manager is set does nothing.
	 */
	BroadcastReceiver mNotificationReceiver = new BroadcastReceiver() {
		@Override
        public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.i(TAG, "Broadcast received : action - " + action);

			if (ACTION_STOP_RENDERER.equals(action)) {
				if (mSmartShareManager != null) {
					Log.i(TAG, "stopRenderer by notification");
					mSmartShareManager.stopRenderer();
				}
			}
		}
	};


	private void registerReceiver(){
		// Any registration failure is caught and logged, so initialize never throws.
		try {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(ACTION_STOP_RENDERER);
			mActivity.registerReceiver(mNotificationReceiver, intentFilter);
		} catch (Throwable t) {
			Log.w(TAG, "fail to registerReceiver : "+t);
		}
	}

	private void unregisterReceiver() {
		// Android throws IllegalArgumentException when unregistering a receiver that is not
		// registered, for example after a failed registration or a second destroy; catching it
		// keeps destroy from throwing.
		try {
			mActivity.unregisterReceiver(mNotificationReceiver);
		} catch (Throwable t) {
			Log.w(TAG, "fail to unregisterReceiver : "+t);
		}

	}
	
}
