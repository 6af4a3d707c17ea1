// Stand-in for Google Places (com.google.android.libraries.places): the served 6.x changed this
// API, older versions are not served, and Places needs Google's servers anyway.
package com.google.android.libraries.places.api.net;

import com.google.android.libraries.places.api.model.Place;

/**
 * The place a FetchPlaceRequest found. PlacesClient never finds one here.
 */
public final class FetchPlaceResponse {

    private final Place place;

    private FetchPlaceResponse(Place place) {
        this.place = place;
    }

    public Place getPlace() {
        return place;
    }
}
