// Stand-in for Google Places (com.google.android.libraries.places): the served 6.x changed this
// API, older versions are not served, and Places needs Google's servers anyway.
package com.google.android.libraries.places.api.net;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Looks places up. No place can be fetched here, so every lookup fails with an ApiException
 * whose status is API_NOT_CONNECTED.
 */
public final class PlacesClient {

    public PlacesClient() {
    }

    public Task<FetchPlaceResponse> fetchPlace(FetchPlaceRequest request) {
        return Tasks.forException(new ApiException(new Status(CommonStatusCodes.API_NOT_CONNECTED,
                "Places is not available (place " + request.getPlaceId() + ")")));
    }
}
