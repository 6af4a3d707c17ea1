package com.velraren.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

/**
 * Gets one location fix from the network provider, or from GPS when the network provider is off.
 * The provider's last known location is used when it has one; otherwise a single update is
 * requested. Nothing is reported when both providers are off. The caller must hold the location
 * permission.
 */
public class SingleShotLocationProvider {

    public interface LocationCallback {
        void onNewLocationAvailable(GPSCoordinates location);
    }

    /**
     * The lint check is silenced. Without the location permission, the calls below throw
     * SecurityException.
     */
    @SuppressLint("MissingPermission")
    public static void requestSingleUpdate(Context context, final LocationCallback callback) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        String provider;
        // Network is preferred; GPS is used only when network is off.
        if (manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            provider = LocationManager.NETWORK_PROVIDER;
        } else if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            provider = LocationManager.GPS_PROVIDER;
        } else {
            return;
        }

        // The cached fix is used however old it is. It reaches the callback before this method
        // returns.
        Location last = manager.getLastKnownLocation(provider);
        if (last != null) {
            callback.onNewLocationAvailable(new GPSCoordinates(last.getLatitude(), last.getLongitude()));
            return;
        }
        // Only one update arrives, so there is nothing to unregister. It is delivered on the main
        // thread, so the callback may touch views.
        manager.requestSingleUpdate(provider, new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                callback.onNewLocationAvailable(new GPSCoordinates(location.getLatitude(), location.getLongitude()));
            }
        }, Looper.getMainLooper());
    }

    /**
     * A latitude and longitude in degrees.
     */
    public static class GPSCoordinates {
        public double latitude;
        public double longitude;

        public GPSCoordinates(double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }
    }
}
