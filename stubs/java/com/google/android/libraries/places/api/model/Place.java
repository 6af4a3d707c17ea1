// Stand-in for Google Places (com.google.android.libraries.places): the served 6.x changed this
// API, older versions are not served, and Places needs Google's servers anyway.
package com.google.android.libraries.places.api.model;

import com.google.android.gms.maps.model.LatLng;

/**
 * A named location.
 */
public class Place {

    /** Place fields a request can ask for. */
    public enum Field {
        ID,
        NAME,
        ADDRESS
    }

    private final String name;
    private final LatLng latLng;

    public Place(String name, LatLng latLng) {
        this.name = name;
        this.latLng = latLng;
    }

    public String getName() {
        return name;
    }

    public LatLng getLatLng() {
        return latLng;
    }
}
