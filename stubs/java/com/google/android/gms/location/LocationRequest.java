// Stand-in for Google Play services location (com.google.android.gms.location): it needs the
// Play services app on the device, and is not on this build's classpath. The settings check asks
// the device's own LocationManager instead.
package com.google.android.gms.location;

/**
 * How often and how precisely location is wanted.
 */
public final class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private int priority = 102;
    private long interval = 60 * 60 * 1000;
    private long fastestInterval = interval / 6;

    private LocationRequest() {
    }

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    /** Wanted time between updates, in milliseconds. */
    public LocationRequest setInterval(long millis) {
        // Unlike Play services, does not reset a fastest interval that was never set to a sixth of
        // this.
        this.interval = millis;
        return this;
    }

    /** Shortest time between updates, in milliseconds. */
    public LocationRequest setFastestInterval(long millis) {
        this.fastestInterval = millis;
        return this;
    }
}
