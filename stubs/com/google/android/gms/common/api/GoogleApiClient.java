package com.google.android.gms.common.api;

import android.content.Context;

/**
 * Stand-in for Google Play services' GoogleApiClient (com.google.android.gms.common.api): the
 * connection through which an app calls Google Play services APIs. There is no Google Play
 * services client library here to connect through, so a client never gets connected, and the
 * calls made with it fail as not connected.
 */
public class GoogleApiClient {
    private GoogleApiClient() {
    }

    /**
     * Asks to connect; with nothing to connect to the client stays disconnected.
     */
    public void connect() {
    }

    public void disconnect() {
    }

    public static class Builder {
        public Builder(Context context) {
        }

        /**
         * Names an API the client is to use, such as AppIndex.API.
         */
        public Builder addApi(String api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }
}
