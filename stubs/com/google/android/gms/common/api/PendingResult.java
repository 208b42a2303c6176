package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' PendingResult (com.google.android.gms.common.api): the
 * result of a call to Google Play services, delivered to a callback when it comes.
 */
public interface PendingResult<R> {
    void setResultCallback(ResultCallback<? super R> callback);
}
