/*
 * Receiver set for the resumed-to-paused span; both methods do nothing.
 */
package com.lge.gallery.receiver;

public class ForegroundLifecycleReceivers implements ReceiverInterface {

    @Override
    public void register() {
    }

    @Override
    public void unregister() {
    }

}
