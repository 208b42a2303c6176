/*
 * Lets a receiver supply its own intent filter and register or unregister itself with a Context.
 * Both methods return the receiver, so calls can be chained.
 */
package com.lge.gallery.receiver;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public interface SubBroadcastReceiver {
    public IntentFilter getIntentFilter(IntentFilter filter);
    
    public SubBroadcastReceiver selfRegister(Context context);

    public SubBroadcastReceiver selfUnregister(Context context);

    public void onReceive(Context context, Intent intent);
}
