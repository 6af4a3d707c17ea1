// Stand-in for rtchagas' Ping Place Picker (com.rtchagas.pingplacepicker): the library is not
// served by the registry, and its map and place search need Google Play services and Google's
// servers. The user confirms the place on a plain form instead (PlacePickerActivity).
package com.rtchagas.pingplacepicker;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;

/**
 * Builds the intent that opens the place picker and reads the place it returns.
 */
public final class PingPlacePicker {

    static final String EXTRA_NAME = "com.rtchagas.pingplacepicker.name";
    static final String EXTRA_LATITUDE = "com.rtchagas.pingplacepicker.latitude";
    static final String EXTRA_LONGITUDE = "com.rtchagas.pingplacepicker.longitude";

    private PingPlacePicker() {
    }

    /** The place chosen in the picker, or null when the result carries none. */
    public static Place getPlace(Intent data) {
        if (data == null || !data.hasExtra(EXTRA_LATITUDE) || !data.hasExtra(EXTRA_LONGITUDE)) {
            return null;
        }
        return new Place(data.getStringExtra(EXTRA_NAME), new LatLng(
                data.getDoubleExtra(EXTRA_LATITUDE, 0), data.getDoubleExtra(EXTRA_LONGITUDE, 0)));
    }

    public static class IntentBuilder {

        private LatLng latLng;

        /** The key is not used: nothing is asked of Google's servers here. */
        public IntentBuilder setAndroidApiKey(String key) {
            return this;
        }

        /** The key is not used: no map is drawn here. */
        public IntentBuilder setMapsApiKey(String key) {
            return this;
        }

        /** Position the picker starts at. */
        public IntentBuilder setLatLng(LatLng latLng) {
            this.latLng = latLng;
            return this;
        }

        public Intent build(Activity activity) {
            Intent intent = new Intent(activity, PlacePickerActivity.class);
            if (latLng != null) {
                intent.putExtra(EXTRA_LATITUDE, latLng.latitude);
                intent.putExtra(EXTRA_LONGITUDE, latLng.longitude);
            }
            return intent;
        }
    }
}
