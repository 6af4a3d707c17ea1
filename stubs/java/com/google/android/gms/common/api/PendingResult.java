// Stand-in for part of Google Play services (play-services-base/location): they need the Play
// services app on the device, and are not on this build's classpath. Status, Result,
// ResultCallback and CommonStatusCodes are the real ones from the served basement jar.
package com.google.android.gms.common.api;

/**
 * Result of a call. The stand-in calls work out their result at once, so a callback set here is
 * called straight away.
 */
public class PendingResult<R extends Result> {

    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        callback.onResult(result);
    }
}
