/*
 * Edits one saved address passed in through the intent extra "address". initLayout fills the text
 * field, the type radio buttons and the stored coordinates. The map button opens PingPlacePicker,
 * and its result in onActivityResult replaces Latitude and Longitude and labels the button with
 * the place name. The finish button runs updateAddress, which checks the text and coordinates,
 * builds the request pairs and starts UpdateAddressTask. showAddressResponse turns a reply into
 * either a toast and closing the screen or a snackbar shown through showError.
 */
package com.velraren;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.util.Pair;

import com.velraren.async.UpdateAddressTask;
import com.velraren.utils.Utils;
import com.velraren.utils.ZValidation;
import com.velraren.vo.AddressVO;
import com.velraren.vo.ResponsePojo;
import com.velraren.vo.TResponse;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.material.snackbar.Snackbar;
import com.rtchagas.pingplacepicker.PingPlacePicker;

import java.util.ArrayList;
import java.util.List;

public class UpdateAddressActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Address being edited. initLayout reads it without a null check, so the activity needs the
     * "address" extra to start.
     */
    private AddressVO address;
    /**
     * Coordinates kept as strings. They start as the stored ones and are replaced when a place is
     * picked; a null Latitude makes updateAddress refuse to send.
     */
    private String Latitude;
    private String Longitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_address);
        // Must be read before initLayout, which fills the form from it.
        address = (AddressVO) getIntent().getSerializableExtra("address");
        initLayout();
        setToolbar("UPDATE ADDRESS");

    }

    private void initLayout() {
        EditText etAddress = findViewById(R.id.etBname);
        RadioButton rbHome = findViewById(R.id.rbHome);
        RadioButton rbOffice = findViewById(R.id.rbOffice);
        RadioButton rbOthers = findViewById(R.id.rbOthers);
        Button btFinish = findViewById(R.id.btFinish);
        TextView btMap = findViewById(R.id.btMap);
        etAddress.setText(address.getAddress());
        // The type is matched ignoring case, so "HOME" checks Home; any value other than home or
        // office checks Others.
        if (address.getType().equalsIgnoreCase("home")) {
            rbHome.setChecked(true);
        } else if (address.getType().equalsIgnoreCase("office")) {
            rbOffice.setChecked(true);
        } else {
            rbOthers.setChecked(true);
        }
        // The stored coordinates are kept so an unchanged location still passes the map check in
        // updateAddress.
        Latitude = address.getLatitude();
        Longitude = address.getLongitude();
        btFinish.setOnClickListener(this);
        btMap.setOnClickListener(this);


    }

    /**
     * Shows a snackbar and returns false when the address text is empty or no coordinates exist;
     * returns true once UpdateAddressTask has been started. The request's outcome is not part of
     * the return value.
     */
    private boolean updateAddress() {
        List<Pair<String, String>> params = new ArrayList<>();
        EditText etAddress = findViewById(R.id.etBname);
        RadioButton rbHome = findViewById(R.id.rbHome);
        RadioButton rbOffice = findViewById(R.id.rbOffice);
        if (ZValidation.isEmpty(etAddress)) {
            showError("Enter valid Address", etAddress);
            return false;
        }

        String addressText = Utils.getText(etAddress);

        params.add(new Pair<>("address", addressText));

        // Only Latitude is tested, because initLayout and onActivityResult both assign Longitude
        // together with it.
        if (Latitude != null) {
            params.add(new Pair<>("latitude", Latitude));
            params.add(new Pair<>("longitude", Longitude));

            if (rbHome.isChecked()) {
                params.add(new Pair<>("type", "home"));
            } else if (rbOffice.isChecked()) {
                params.add(new Pair<>("type", "office"));
            } else {
                params.add(new Pair<>("type", "other"));
            }
            params.add(new Pair<>("access_token", Utils.getUser(context).getToken()));
            // The id goes both into the form pairs and to the task constructor.
            params.add(new Pair<>("address_id", address.getId()));
            new UpdateAddressTask(context, params, address.getId()).execute();
        } else {

            showError("Please select location on map", etAddress);
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btFinish:
                updateAddress();

                break;

            case R.id.btMap:
                showPlacePicker();

                break;
        }
    }

    /**
     * Request code for the place picker, compared in onActivityResult to recognise its result.
     */
    private int PLACE_PICKER_REQUEST = 1;

    private void showPlacePicker() {
        PingPlacePicker.IntentBuilder builder = new PingPlacePicker.IntentBuilder();
        String apiKey = "YOUR_GOOGLE_API_KEY";
        builder.setAndroidApiKey(apiKey)
                .setMapsApiKey(apiKey);
        // If building or launching the picker intent throws, the user is asked to try later.
        try
        {
            // The chosen place comes back through onActivityResult under PLACE_PICKER_REQUEST.
            startActivityForResult(builder.build(this), PLACE_PICKER_REQUEST);

        }
         catch (Exception ex)
        {
            showError("please try later", findViewById(R.id.etBname));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == PLACE_PICKER_REQUEST)
        {

            // A cancelled picker leaves the previous coordinates and button text as they were.
            if (resultCode == RESULT_OK)
            {
                TextView btMap = findViewById(R.id.btMap);


                Place place = PingPlacePicker.getPlace(data);
                btMap.setText(place.getName());
                LatLng latLng = place.getLatLng();
                // Each double becomes a string by concatenation; for example 25.2854 becomes
                // "25.2854", the form that is sent as latitude.
                Latitude = "" + latLng.latitude;
                Longitude = "" + latLng.longitude;
            }
        }
    }

    /**
     * Checks run in order. A null response means no network, and a flagged error means try later.
     * Otherwise the body is parsed as a ResponsePojo holding an address list: a successful reply
     * shows a toast and closes the screen, and an unsuccessful one shows the server message. A
     * null body does nothing, and a parse failure is logged and reported as try later.
     */
    public void showAddressResponse(TResponse<String> response) {

        if (response == null) {
            showError(" please check network connection", findViewById(R.id.etBname));
        } else if (response.isHasError()) {
            showError("please try later", findViewById(R.id.etBname));
        } else if (response.getResponseContent() != null) {
            try {

                ObjectMapper mapper = new ObjectMapper();
                ResponsePojo<List<AddressVO>> responseVO = mapper.readValue(response.getResponseContent(), new TypeReference<ResponsePojo<List<AddressVO>>>() {
                });

                // When the reply carries no data, nothing is shown, whatever its success flag
                // says.
                if (responseVO != null && responseVO.getData() != null) {
                    if (responseVO.isSuccess()) {
                        Toast.makeText(context, "Address updated", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        showError(responseVO.getMessage(), findViewById(R.id.etBname));
                    }

                }
            } catch (Exception e) {
                showError("please try later", findViewById(R.id.etBname));
                Log.e("parse order", e.toString());
            }
        }
    }

    /**
     * Shows msg in a long snackbar anchored to view and hides the system UI while it is on screen.
     * The UI is shown again only when the snackbar times out; a swipe, or being replaced by
     * another snackbar, leaves it hidden.
     */
    public void showError(String msg, View view) {
        Snackbar snackbar = Snackbar.make(view, msg, Snackbar.LENGTH_LONG);
        snackbar.setCallback(new Snackbar.Callback() {
            @Override
            public void onDismissed(Snackbar snackbar, int event) {
                super.onDismissed(snackbar, event);
                if (event == Snackbar.Callback.DISMISS_EVENT_TIMEOUT) {
                    showSystemUI();
                }
            }

            @Override
            public void onShown(Snackbar snackbar) {
                super.onShown(snackbar);
                hideSystemUI();
            }
        });
        snackbar.show();
    }
}
