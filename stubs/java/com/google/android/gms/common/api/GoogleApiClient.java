// Stand-in for part of Google Play services (play-services-base/location): they need the Play
// services app on the device, and are not on this build's classpath. Status, Result,
// ResultCallback and CommonStatusCodes are the real ones from the served basement jar.
package com.google.android.gms.common.api;

import android.content.Context;

/**
 * Client for the APIs added to its builder. The stand-in APIs work locally, so there is no
 * service to connect to.
 */
public class GoogleApiClient {

    private final Context context;

    private GoogleApiClient(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /** Nothing to connect to: the client is usable as soon as it is built. */
    public void connect() {
    }

    public static final class Builder {

        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        /** The stand-in APIs need no setup, so the API is only accepted. */
        public Builder addApi(Api api) {
            return this;
        }

        /**
         * Builds even with no API added, where the Play services builder throws
         * IllegalArgumentException.
         */
        public GoogleApiClient build() {
            return new GoogleApiClient(context);
        }
    }
}
