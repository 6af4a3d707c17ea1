/*
 * Collects a new address from a form plus a point chosen on a map picker, and submits it in the
 * background. The map button starts the picker with startActivityForResult, and onActivityResult
 * stores the picked coordinates in Latitude and Longitude. createAddress needs those coordinates
 * before it builds the request. The finish button runs createAddress, which checks the fields and
 * joins them into one multi-line address string. It then adds the coordinates, the type, the
 * user's token and is_default "0", and starts CreateAddressTask. showAddressResponse parses a
 * server reply and closes the screen on success.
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

import androidx.annotation.NonNull;
import androidx.core.util.Pair;

import com.velraren.async.CreateAddressTask;
import com.velraren.utils.Utils;
import com.velraren.utils.ZValidation;
import com.velraren.vo.ErrorData;
import com.velraren.vo.ResponsePojo;
import com.velraren.vo.TResponse;
import com.velraren.vo.UserVo;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.google.android.material.snackbar.Snackbar;
import com.rtchagas.pingplacepicker.PingPlacePicker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AddressActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Request code that onActivityResult compares against to recognise the picker's result.
	 */
	private int PLACE_PICKER_REQUEST = 1;
	/**
	 * Decimal strings taken from the picked place. They are null until the picker returns
	 * RESULT_OK, and createAddress will not submit while Latitude is null.
	 */
	private String Latitude;
	private String Longitude;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_address);
		initLayout();
		setToolbar("ADD NEW ADDRESS");
	}

	/**
	 * Only the two buttons get listeners here; createAddress looks the fields up again and reads
	 * their values at submit time.
	 */
	private void initLayout() {
		EditText etTitle = findViewById(R.id.etTitle);
		EditText etBname = findViewById(R.id.etBname);
		EditText etSname = findViewById(R.id.etSname);
		EditText etFloorno = findViewById(R.id.etFloorno);
		EditText etFlat = findViewById(R.id.etFlat);
		EditText etMore = findViewById(R.id.etMore);
		Button btFinish = findViewById(R.id.btFinish);
		TextView btMap = findViewById(R.id.btMap);
		btFinish.setOnClickListener(this);
		btMap.setOnClickListener(this);
	}
	/**
	 * Shows a snackbar and returns false when the title, building name or map location is missing;
	 * otherwise it starts the request and returns true. For example, title "Home", building "Tower
	 * 5" and flat "12" with the other fields empty give "Home\nTower 5\n12".
	 */
	private boolean createAddress() {
		List<Pair<String,String>> params = new ArrayList<>();
		EditText etTitle = findViewById(R.id.etTitle);
		EditText etBname = findViewById(R.id.etBname);
		EditText etSname = findViewById(R.id.etSname);
		EditText etFloorno = findViewById(R.id.etFloorno);
		EditText etFlat = findViewById(R.id.etFlat);
		EditText etMore = findViewById(R.id.etMore);
		RadioButton rbHome = findViewById(R.id.rbHome);
		RadioButton rbOffice = findViewById(R.id.rbOffice);

		if(ZValidation.isEmpty(etTitle)) {
			showError("Enter an address title",etBname);
			return false;
		}

		String address = Utils.getText(etTitle);

		if(ZValidation.isEmpty(etBname)) {
			showError("Enter valid Address",etBname);
			return false;
		}
		address +="\n"+Utils.getText(etBname);
		// Optional fields are added only when non-empty, each on its own line, in the fixed order
		// street, floor, flat, more.
		if(!ZValidation.isEmpty(etSname)) {
			address +="\n"+Utils.getText(etSname);
		}
		if(!ZValidation.isEmpty(etFloorno)) {
			address +="\n"+Utils.getText(etFloorno);
		}
		if(!ZValidation.isEmpty(etFlat)) {
			address +="\n"+Utils.getText(etFlat);
		}
		if(!ZValidation.isEmpty(etMore)) {
			address +="\n"+Utils.getText(etMore);
		}
		try {
			params.add(new Pair<>("address",address));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// onActivityResult sets Longitude together with Latitude, so checking one is enough.
		if(Latitude != null ) {
			params.add(new Pair<>("latitude",Latitude));
			params.add(new Pair<>("longitude",Longitude));
		} else {
			showError("Please select loctation on map",etBname);
			return false;
		}
		// The type falls back to "other" when neither radio button is checked.
		if(rbHome.isChecked()) {
			params.add(new Pair<>("type","home"));
		} else if(rbOffice.isChecked()) {
			params.add(new Pair<>("type","office"));
		} else {
			params.add(new Pair<>("type","other"));
		}
		// getToken is called on the stored user without a null check, so this path needs a saved
		// user.
		UserVo currentUser = Utils.getUser(context);
		params.add(new Pair<>("access_token", currentUser.getToken()));
		params.add(new Pair<>("is_default","0"));
		// The task runs asynchronously, so true means the request was started, not that the server
		// accepted the address.
		new CreateAddressTask(context,params).execute();
		return true;
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btFinish: createAddress(); break;
			case R.id.btMap: showPlacePicker();;break;

		}

	}

	private void placePicker() {
		Places.initialize(getApplicationContext(), "YOUR_API_KEY");

// Create a new Places client instance
		PlacesClient placesClient = Places.createClient(this);

// Define a Place ID.
		String placeId = "INSERT_PLACE_ID_HERE";

// Specify the fields to return.
		List<Place.Field> placeFields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.ADDRESS);

// Construct a request object, passing the place ID and fields array.
		FetchPlaceRequest request = FetchPlaceRequest.builder(placeId, placeFields).build();

		placesClient.fetchPlace(request).addOnSuccessListener(new OnSuccessListener<FetchPlaceResponse>() {
			@Override
			public void onSuccess(FetchPlaceResponse response) {
				Place place = response.getPlace();
			}
		}).addOnFailureListener(new OnFailureListener() {
			@Override
			public void onFailure(@NonNull Exception e) {
				if (e instanceof ApiException) {
					ApiException apiException = (ApiException) e;
					int statusCode = apiException.getStatusCode();
				}
			}
		});
	}
	/**
	 * Builds the picker intent centred on a fixed starting coordinate. If building or launching it
	 * throws, a "please try later" snackbar is shown instead.
	 */
	private void showPlacePicker() {
		PingPlacePicker.IntentBuilder builder = new PingPlacePicker.IntentBuilder();
		builder.setAndroidApiKey("YOUR_API_KEY")
				.setLatLng(new LatLng(25.362,51.5098))
				.setMapsApiKey("YOUR_API_KEY");
		try {
			startActivityForResult(builder.build(this), PLACE_PICKER_REQUEST);
		} catch (Exception e) {
			View rootView = findViewById(R.id.etFlat);
			showError("please try later",rootView);
		}

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK from the picker changes state, so cancelling keeps the earlier
		// coordinates and button text.
		if (requestCode == PLACE_PICKER_REQUEST) {
			if (resultCode == RESULT_OK) {
				TextView btMap = findViewById(R.id.btMap);
				Place place = PingPlacePicker.getPlace(data);
				btMap.setText(place.getName());
				LatLng latLng = place.getLatLng();
				// Concatenating with "" gives the double's Java string form, so 25.362 becomes
				// "25.362".
				Latitude = latLng.latitude + "";
				Longitude = latLng.longitude + "";

			}
		}

	}

	/**
	 * A null result means no response, and isHasError means the request failed. Otherwise the body
	 * is parsed as ResponsePojo<ErrorData>. The data message is toasted and the activity finishes
	 * only when both data and result are non-null. A parse exception is logged and shown as
	 * "please try later", while a body with null data shows nothing.
	 */
	public void showAddressResponse(TResponse<String> result) {
		if(result == null) {
			View rootView = findViewById(R.id.etFlat);
			showError(" please check network connection",rootView);
		} else {
			if(result.isHasError()) {
				View rootView = findViewById(R.id.etFlat);
				showError("please try later",rootView);
			} else {
				if(result.getResponseContent() != null && result.getResponseContent() != null) {
					ResponsePojo<ErrorData> responsePojo = null;
					try {
						ObjectMapper objectMapper = new ObjectMapper();
						responsePojo = objectMapper.readValue(result.getResponseContent(), new TypeReference<ResponsePojo<ErrorData>>() {});
						if(responsePojo != null && responsePojo.getData() != null ) {
							if(responsePojo.getResult() != null) {
								try {
									Toast.makeText(context,responsePojo.getData().getMessage(), Toast.LENGTH_SHORT).show();
									finish();
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {
								View rootView = findViewById(R.id.etFlat);
								showError("please try later",rootView);
							}
						}
					} catch (Exception e) {
						View rootView = findViewById(R.id.etFlat);
						showError("please try later",rootView);
						Log.e("parse order",e.toString());
					}

				}
			}

		}

	}

	/**
	 * Long snackbar anchored to the given view. System UI is hidden while it shows and restored
	 * only when it times out, so a snackbar that is swiped away or replaced leaves the system UI
	 * hidden.
	 */
	public void showError(String errorMessage,View rootView) {

		Snackbar errorSnackBar = Snackbar.make(rootView,errorMessage,Snackbar.LENGTH_LONG);
		errorSnackBar.setCallback(new Snackbar.Callback() {
			@Override
			public void onDismissed(Snackbar transientBottomBar, int event) {
				//see Snackbar.Callback docs for event details
				if (event == Snackbar.Callback.DISMISS_EVENT_TIMEOUT) {
					showSystemUI();
				}
			}

			@Override
			public void onShown(Snackbar sb) {
				hideSystemUI();

			}
		});

		errorSnackBar.show();
	}
}
