// Stand-in for part of Google Play services (play-services-base/location): they need the Play
// services app on the device, and are not on this build's classpath. Status, Result,
// ResultCallback and CommonStatusCodes are the real ones from the served basement jar.
package com.google.android.gms.common.api;

/**
 * Names an API a GoogleApiClient is built for.
 */
public final class Api {

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
