package com.lge.gallery.appinterface;

/**
 * Told of the broadcast actions that CommonBroadcastReceiver receives.
 */
public interface BroadcastReceiverListener {
    public void onReceive(String action);
}
