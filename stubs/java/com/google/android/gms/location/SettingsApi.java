// Stand-in for Google Play services location (com.google.android.gms.location): it needs the
// Play services app on the device, and is not on this build's classpath. The settings check asks
// the device's own LocationManager instead.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

/**
 * Checks whether the device's location settings allow location requests.
 */
public class SettingsApi {

    SettingsApi() {
    }

    /**
     * SUCCESS when the GPS or the network provider is enabled. Otherwise RESOLUTION_REQUIRED, whose
     * resolution opens the device's location settings in place of Play services' own dialog.
     */
    public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client,
                                                                      LocationSettingsRequest request) {
        // The request is ignored: any enabled GPS or network provider counts as success, whatever
        // priority was asked for. Play services checks what each request needs.
        LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        boolean enabled = manager != null
                && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
        Status status = enabled ? new Status(LocationSettingsStatusCodes.SUCCESS)
                : new Status(LocationSettingsStatusCodes.RESOLUTION_REQUIRED, null, PendingIntent.getActivity(client.getContext(), 0,
                new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), PendingIntent.FLAG_IMMUTABLE));
        return new PendingResult<>(new LocationSettingsResult(status));
    }
}
