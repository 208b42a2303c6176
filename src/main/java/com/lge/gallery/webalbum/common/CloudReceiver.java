package com.lge.gallery.webalbum.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.lge.gallery.appinterface.BroadcastReceiverListener;
import com.lge.gallery.webalbum.uplusbox.UplusBoxApi;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Receives the carrier cloud's broadcasts while the gallery is in front: each action goes to the
 * observers registered for it, and every action to the listener given at resume (the pages). The
 * U+ Box session response also gives the session id the cloud requests use.
 */
public class CloudReceiver extends BroadcastReceiver {
    private static final String TAG = "CloudReceiver";
    private static final String EXTRA_SESSION_ID = "SESSION_ID";

    private static CloudReceiver sInstance;

    private final HashMap<String, ArrayList<CloudIntentObserver>> mObservers =
            new HashMap<String, ArrayList<CloudIntentObserver>>();
    private BroadcastReceiverListener mListener;
    private boolean mRegistered;

    public interface CloudIntentObserver {
        void receiveIntent(Intent intent);
    }

    public static synchronized CloudReceiver getInstance() {
        if (sInstance == null) {
            sInstance = new CloudReceiver();
        }
        return sInstance;
    }

    /**
     * The observer hears the broadcasts of the actions from the next resume on.
     */
    public synchronized void registerObserver(String[] actions, CloudIntentObserver observer) {
        for (String action : actions) {
            ArrayList<CloudIntentObserver> list = mObservers.get(action);
            if (list == null) {
                list = new ArrayList<CloudIntentObserver>();
                mObservers.put(action, list);
            }
            list.add(observer);
        }
    }

    /**
     * Starts receiving the session response and the observed actions. intent is the activity's
     * own: a session response it carries is handled at once.
     */
    public synchronized void resume(Context context, Intent intent,
            BroadcastReceiverListener listener) {
        mListener = listener;
        IntentFilter filter = new IntentFilter(CloudContentProvider.Response.RESPONSE_SESSION_ID);
        for (String action : mObservers.keySet()) {
            filter.addAction(action);
        }
        unregister(context);
        // The broadcasts come from the carrier cloud's app.
        context.registerReceiver(this, filter, Context.RECEIVER_EXPORTED);
        mRegistered = true;
        if (intent != null
                && CloudContentProvider.Response.RESPONSE_SESSION_ID.equals(intent.getAction())) {
            onReceive(context, intent);
        }
    }

    public synchronized void pause(Context context) {
        unregister(context);
        mListener = null;
    }

    /**
     * Stops receiving and forgets the observers.
     */
    public synchronized void destory(Context context) {
        pause(context);
        mObservers.clear();
    }

    private void unregister(Context context) {
        if (mRegistered) {
            try {
                context.unregisterReceiver(this);
            } catch (IllegalArgumentException e) {
                Log.w(TAG, "receiver was not registered");
            }
            mRegistered = false;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        ArrayList<CloudIntentObserver> observers;
        BroadcastReceiverListener listener;
        synchronized (this) {
            ArrayList<CloudIntentObserver> list = mObservers.get(action);
            observers = (list == null) ? null : new ArrayList<CloudIntentObserver>(list);
            listener = mListener;
        }
        if (CloudContentProvider.Response.RESPONSE_SESSION_ID.equals(action)) {
            String sessionId = intent.getStringExtra(EXTRA_SESSION_ID);
            if (sessionId != null) {
                UplusBoxApi.setSessionId(sessionId);
            }
        }
        if (observers != null) {
            for (CloudIntentObserver observer : observers) {
                observer.receiveIntent(intent);
            }
        }
        if (listener != null) {
            listener.onReceive(action);
        }
    }
}
