/*
 * Lists the user's saved addresses and returns the chosen one to the caller. Each onResume starts
 * GetAddressTask, and its reply goes to getAddress. getAddress parses the reply, fills the
 * ListView and saves any default address into the stored user. setResult closes the screen and
 * hands back the chosen AddressVO under the "address" extra.
 */
package com.velraren;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.velraren.adapter.AddressSelectAdapter;
import com.velraren.async.GetAddressTask;
import com.velraren.utils.Utils;
import com.velraren.vo.AddressVO;
import com.velraren.vo.ErrorData;
import com.velraren.vo.ResponsePojo;
import com.velraren.vo.TResponse;
import com.velraren.vo.UserVo;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

public class AddressSelectActivity extends BaseActivity {
	/**
	 * Makes the automatic jump to AddressActivity on an empty list happen at most once per
	 * activity instance, so coming back with still no address does not reopen it. The snackbar
	 * still shows every time.
	 */
	boolean firstCheck = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address_layout);
		initLayout();
		setToolbar("SELECT ADDRESS");
	}

	@Override
	protected void onResume() {

		super.onResume();
		// Reloading on every resume keeps the list current after returning from AddressActivity.
		new GetAddressTask(context).execute();
	}

	public void initLayout() {
		View btAdd = findViewById(R.id.btToolbar);
		btAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mainIntent = new Intent(context, AddressActivity.class);
				startActivity(mainIntent);
			}
		});
	}

	/**
	 * A body containing response":"error, in any letter case, is parsed as an error object; any
	 * other body is parsed as a list of addresses. Parse failures are logged and shown as "please
	 * try later".
	 */
	public void getAddress(TResponse<String> result) {
		if(result == null) {
			View rootView = findViewById(R.id.listView);
			showError(" please check network connection",rootView);
		} else {
			if(result.isHasError()) {
				View rootView = findViewById(R.id.listView);
				showError("please try later",rootView);
			} else {
				if(result.getResponseContent() != null && result.getResponseContent() != null) {
					ResponsePojo<ErrorData> responsePojo = null;

					try {
						ObjectMapper objectMapper = new ObjectMapper();
						if(!result.getResponseContent().toLowerCase().contains("response\":\"error")) {
							ListView listView = findViewById(R.id.listView);
							ResponsePojo<List<AddressVO>> addressPojo = objectMapper.readValue(result.getResponseContent(), new TypeReference<ResponsePojo<List<AddressVO>>>() {});
							if(addressPojo.getData() != null) {
								if(!addressPojo.getData().isEmpty()) {
									UserVo currentUser = Utils.getUser(context);
									// Each address with is_default 1 is written to the stored
									// user. If several are flagged, the last one in the list wins,
									// because each write replaces the one before.
									for(AddressVO addressVO : addressPojo.getData()) {
										if(addressVO.getIs_default() ==1) {
											currentUser.setMyAddress(addressVO);
											Utils.setUser(context,currentUser);
										}
									}
									// The cast relies on Jackson's default of deserialising a List
									// as an ArrayList.
									AddressSelectAdapter addressSelectAdapter =new AddressSelectAdapter((ArrayList<AddressVO>)addressPojo.getData(),context);
									listView.setAdapter(addressSelectAdapter);
								} else {
									listView.setAdapter(new AddressSelectAdapter(new ArrayList<AddressVO>(), context));
									if(firstCheck) {
										Intent mainIntent = new Intent(context, AddressActivity.class);
										startActivity(mainIntent);
										firstCheck = false;
										Toast.makeText(context,"Please add an address", Toast.LENGTH_SHORT).show();
									}
									View rootView = findViewById(R.id.listView);
									showError("Please add an address",rootView);
								}
							} else {
								if(addressPojo.getMessage() != null) {
									// These two messages start another fetch so the list reflects
									// the change, and the message is still shown.
									if(addressPojo.getMessage().contains("Address is deleted") || addressPojo.getMessage().contains("Default address is set")) {
										new GetAddressTask(context).execute();
									}
									View rootView = findViewById(R.id.listView);
									showError(addressPojo.getMessage(),rootView);
								}
							}

						} else {

							// The server's data message is shown. If data is null, the resulting
							// exception is caught and the generic message is shown instead.
							responsePojo = objectMapper.readValue(result.getResponseContent(), new TypeReference<ResponsePojo<ErrorData>>() {});
							if(responsePojo != null && responsePojo.getResult() != null ) {
								if(responsePojo.getResult() != null) {
									try {
										View rootView = findViewById(R.id.listView);
										showError(responsePojo.getData().getMessage(),rootView);
									} catch (Exception e) {
										View rootView = findViewById(R.id.listView);
										showError("please try later",rootView);
									}
								} else {
									View rootView = findViewById(R.id.listView);
									showError("please try later",rootView);
								}
							}
						}

					} catch (Exception e) {
						View rootView = findViewById(R.id.listView);
						showError("please try later",rootView);
						Log.e("parse order",e.toString());
					}

				}
			}

		}

	}
	/**
	 * Overloads Activity.setResult. It packs the address as the "address" extra with RESULT_OK and
	 * closes this screen.
	 */
	public void setResult(AddressVO addressVO){
		Intent resultIntent = new Intent();
		resultIntent.putExtra("address",addressVO);
		setResult(Activity.RESULT_OK,resultIntent);
		finish();
	}
	/**
	 * Same snackbar behaviour as elsewhere: system UI is hidden while it shows and restored only
	 * on timeout.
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
