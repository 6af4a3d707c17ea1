// Stand-in for Google Places (com.google.android.libraries.places): the served 6.x changed this
// API, older versions are not served, and Places needs Google's servers anyway.
package com.google.android.libraries.places.api;

import android.content.Context;

import com.google.android.libraries.places.api.net.PlacesClient;

/**
 * Entry point of Places.
 */
public final class Places {

    private Places() {
    }

    /** The API key is not used: no request can reach Google's servers here. */
    public static void initialize(Context context, String apiKey) {
    }

    /**
     * Works without initialize, where Places throws IllegalStateException.
     */
    public static PlacesClient createClient(Context context) {
        return new PlacesClient();
    }
}
