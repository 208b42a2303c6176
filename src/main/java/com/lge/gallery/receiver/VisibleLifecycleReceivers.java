/*
 * Receiver set for the started-to-stopped span; both methods do nothing.
 */
package com.lge.gallery.receiver;

public class VisibleLifecycleReceivers implements ReceiverInterface {

    @Override
    public void register() {
    }

    @Override
    public void unregister() {
    }
}
