// Stand-in for Google Play services location (com.google.android.gms.location): it needs the
// Play services app on the device, and is not on this build's classpath. The settings check asks
// the device's own LocationManager instead.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

/**
 * Outcome of a location settings check.
 */
public final class LocationSettingsResult implements Result {

    private final Status status;

    public LocationSettingsResult(Status status) {
        this.status = status;
    }

    @Override
    public Status getStatus() {
        return status;
    }
}
