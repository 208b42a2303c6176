package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' Status (com.google.android.gms.common.api): the outcome of a
 * call, a status code (0 for success) and a message.
 */
public class Status {
    private static final int SUCCESS = 0;

    private final int mStatusCode;
    private final String mStatusMessage;

    public Status(int statusCode, String statusMessage) {
        mStatusCode = statusCode;
        mStatusMessage = statusMessage;
    }

    public boolean isSuccess() {
        return mStatusCode == SUCCESS;
    }

    @Override
    public String toString() {
        return "Status{statusCode=" + mStatusCode + ", statusMessage=" + mStatusMessage + "}";
    }
}
