/*
 * Maps activity lifecycle callbacks onto three receiver groups. onCreate and onDestroy drive the
 * whole-lifetime group, onStart and onStop the visible group, and onResume and onPause the
 * foreground group. Each group needs register and unregister in matched pairs, so the activity
 * must forward every callback in the order Android delivers them.
 */
package com.lge.gallery.receiver;

import com.lge.gallery.appinterface.GalleryActivity;

public class RuntimeReceiverManager {

    private ReceiverInterface mEntireReceiver;
    
    private ReceiverInterface mVisibleReceiver;
    
    private ReceiverInterface mForegroundReceiver;

    public RuntimeReceiverManager(GalleryActivity activity) {
        mEntireReceiver = new EntireLifecycleReceivers(activity);
        mVisibleReceiver = new VisibleLifecycleReceivers();
        mForegroundReceiver = new ForegroundLifecycleReceivers();
    }
    
    public void onCreate() {
        mEntireReceiver.register();
    }

    public void onStart() {
        mVisibleReceiver.register();
    }

    public void onResume() {
        mForegroundReceiver.register();
    }
    
    public void onPause() {
        mForegroundReceiver.unregister();
    }

    public void onStop() {
        mVisibleReceiver.unregister();
    }

    public void onDestroy() {
        mEntireReceiver.unregister();
    }
}
