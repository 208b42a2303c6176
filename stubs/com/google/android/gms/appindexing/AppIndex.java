package com.google.android.gms.appindexing;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

/**
 * Stand-in for Google's AppIndex (com.google.android.gms.appindexing): reports the user's actions
 * in the app to Google's app indexing through a GoogleApiClient. The client is never connected
 * here, so every call fails as not connected; its result comes on the main thread.
 */
public class AppIndex {
    /** The name of the app indexing API, for GoogleApiClient.Builder.addApi. */
    public static final String API = "AppIndex.API";

    /** The calls of the app indexing API. */
    public static final class AppIndexApi {
        /** Status code of a call made with a client that is not connected. */
        private static final int API_NOT_CONNECTED = 17;

        /** Reports that the user started the action. */
        public static PendingResult<Status> start(GoogleApiClient client, Action action) {
            return call();
        }

        /** Reports that the user ended the action. */
        public static PendingResult<Status> end(GoogleApiClient client, Action action) {
            return call();
        }

        private static PendingResult<Status> call() {
            // A client never gets connected here (see GoogleApiClient).
            final Status status = new Status(API_NOT_CONNECTED, "API_NOT_CONNECTED");
            return new PendingResult<Status>() {
                @Override
                public void setResultCallback(final ResultCallback<? super Status> callback) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(status);
                        }
                    });
                }
            };
        }
    }
}
