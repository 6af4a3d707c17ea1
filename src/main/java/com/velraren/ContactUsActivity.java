/*
 * Runs a contact form: it prefills the name, phone and email of a stored user, and checks that
 * name, mobile and message are filled. It then sends all four fields with ContactTask.
 * contactUsResponse reads the JSON reply, shows its data as a toast and closes the screen on
 * success, or shows a snackbar otherwise. A call button opens the dialer with a fixed number.
 */
package com.velraren;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.velraren.async.ContactTask;
import com.velraren.utils.Utils;
import com.velraren.utils.ZValidation;
import com.velraren.vo.ResponsePojo;
import com.velraren.vo.TResponse;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.material.snackbar.Snackbar;

public class ContactUsActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contactus);
		setToolbar("Contact US");
		initLayout();
	}

	public void initLayout() {
		EditText etName = findViewById(R.id.etName);
		EditText etMob = findViewById(R.id.etMob);
		EditText etEmail = findViewById(R.id.etEmail);

		findViewById(R.id.btSend).setOnClickListener(this);
		findViewById(R.id.btCall).setOnClickListener(this);
		etName.requestFocus();

		// Fields are prefilled only when Utils.getUser returns a user.
		if (Utils.getUser(context) != null) {
			etName.setText(me.getName());
			etMob.setText(me.getPhone());
			etEmail.setText(me.getEmail());
		}

		findViewById(R.id.btCall).setOnClickListener(this);
		findViewById(R.id.btSend).setOnClickListener(this);

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btCall:
			// ACTION_DIAL only opens the dialer with the number filled in, and the user must still
			// place the call.
			Intent intent = new Intent(Intent.ACTION_DIAL);
			intent.setData(Uri.parse("tel:" + "+97400000000"));
			context.startActivity(intent);
			break;

		case R.id.btSend:
			sendMessage();
			break;
		}
	}

	public void sendMessage() {
		EditText etName = findViewById(R.id.etName);
		EditText etMob = findViewById(R.id.etMob);
		EditText etEmail = findViewById(R.id.etEmail);
		EditText etMessage = findViewById(R.id.etMessage);

		// Checks run in the order name, mobile, message, and the first empty field stops the send.
		// Email is never checked. Each error snackbar is anchored on etName.
		if (ZValidation.isEmpty(etName)) {
			showError("Enter valid name", etName);
			etName.requestFocus();
		} else if (ZValidation.isEmpty(etMob)) {
			showError("Enter valid contact number", etName);
			etMob.requestFocus();
		} else if (ZValidation.isEmpty(etMessage)) {
			showError("Enter valid message", etName);
			etMessage.requestFocus();
		} else {
			// The task's argument order is name, email, mobile, message.
			new ContactTask(context).execute(Utils.getText(etName), Utils
					.getText(etEmail), Utils.getText(etMob), Utils
					.getText(etMessage));
		}
	}

	/**
	 * Handles the send reply. A null response means no network, and the error flag means a server
	 * failure. A parsed reply with null data shows nothing.
	 */
	public void contactUsResponse(TResponse<String> response) {
		if (response == null) {
			showError(" please check network connection",
					findViewById(R.id.etMessage));
		} else if (response.isHasError()) {
			showError("please try later", findViewById(R.id.etMessage));
		} else if (response.getResponseContent() != null) {
			try {
				ObjectMapper mapper = new ObjectMapper();

				ResponsePojo<String> responseInfo = mapper
						.readValue(response.getResponseContent(),
								new TypeReference<ResponsePojo<String>>() {
								});

				if (responseInfo != null && responseInfo.getData() != null) {
					if (responseInfo.isSuccess()) {
						try {
							Toast.makeText(context,
									responseInfo.getData() + "",
									Toast.LENGTH_SHORT).show();
							// The screen closes right after the toast. A Toast stays on screen
							// after its activity finishes, so the message still appears.
							finish();

						} catch (Exception e) {
							e.printStackTrace();
						}

					} else {
						showError("please try later",
								findViewById(R.id.etMessage));

					}
				}

			} catch (Exception e) {
				showError("please try later", findViewById(R.id.etMessage));
				Log.e("Contact US", e.toString());
			}
		}
	}

	/**
	 * Shows a plain long snackbar, with no change to the system UI.
	 */
	public void showError(String errorMsg, View view) {
		Snackbar.make(view, errorMsg, Snackbar.LENGTH_LONG).show();
	}

}
