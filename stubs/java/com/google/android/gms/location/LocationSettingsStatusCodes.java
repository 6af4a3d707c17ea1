// Stand-in for Google Play services location (com.google.android.gms.location): it needs the
// Play services app on the device, and is not on this build's classpath. The settings check asks
// the device's own LocationManager instead.
package com.google.android.gms.location;

import com.google.android.gms.common.api.CommonStatusCodes;

/**
 * Status codes of a location settings check; SUCCESS and RESOLUTION_REQUIRED come from
 * CommonStatusCodes.
 */
public final class LocationSettingsStatusCodes extends CommonStatusCodes {

    /** Settings do not allow location and cannot be fixed through a dialog. */
    public static final int SETTINGS_CHANGE_UNAVAILABLE = 8502;

    private LocationSettingsStatusCodes() {
    }
}
