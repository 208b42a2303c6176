package com.lge.gallery.appinterface;

/**
 * A hook through which a test drives the activity with named actions.
 */
public interface TestInterface {
    public void onTestAction(String action);
}
