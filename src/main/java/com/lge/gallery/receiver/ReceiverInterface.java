/*
 * Contract for a group of receivers that register and unregister as one.
 */
package com.lge.gallery.receiver;

public interface ReceiverInterface {
    public void register();
    public void unregister();
}
