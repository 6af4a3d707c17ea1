// Stand-in for Google Play services location (com.google.android.gms.location): it needs the
// Play services app on the device, and is not on this build's classpath. The settings check asks
// the device's own LocationManager instead.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

/**
 * Entry point of the location APIs.
 */
public class LocationServices {

    public static final Api API = new Api("LocationServices.API");

    public static final SettingsApi SettingsApi = new SettingsApi();

    private LocationServices() {
    }
}
