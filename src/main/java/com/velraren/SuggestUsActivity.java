/*
 * Reuses the contact-us layout as a suggestion form. The name, mobile and email fields are
 * prefilled when a user is signed in, and the call button is hidden. Send checks name, mobile and
 * message before starting SuggestionsTask. contactUsResponse shows the returned data as a toast
 * and closes the screen on success, or shows a snackbar anchored on the message field otherwise.
 */
package com.velraren;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.velraren.async.SuggestionsTask;
import com.velraren.utils.Utils;
import com.velraren.utils.ZValidation;
import com.velraren.vo.ResponsePojo;
import com.velraren.vo.TResponse;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.material.snackbar.Snackbar;

public class SuggestUsActivity  extends BaseActivity implements View.OnClickListener{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contactus);
		setToolbar("Suggest US");
		initLayout();
	}
	
	public void initLayout(){
		EditText etName = findViewById(R.id.etName);
		EditText etMob = findViewById(R.id.etMob);
		EditText etEmail = findViewById(R.id.etEmail);
		findViewById(R.id.btSend).setOnClickListener(this);
		findViewById(R.id.btCall).setOnClickListener(this);
		EditText message =findViewById(R.id.etMessage);
		message.setHint("Suggest an item or a service");
		etName.requestFocus();
		// Prefilling happens only when Utils.getUser returns a user, but the values themselves
		// come from the inherited me field.
		if(Utils.getUser(context)!=null){
			etName.setText(me.getName());
			etMob.setText(me.getPhone());
			etEmail.setText(me.getEmail());
		}
		// The call button is hidden, so its case in onClick cannot be reached by tapping on this
		// screen.
		findViewById(R.id.btCall).setVisibility(View.INVISIBLE);
		findViewById(R.id.btSend).setOnClickListener(this);	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btSend :
			sendMessage();
			break;
		case R.id.btCall:
			Intent intent = new Intent(android.content.Intent.ACTION_DIAL);
			intent.setData(Uri.parse("tel:+15550100000"));
			context.startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	public void sendMessage(){
		EditText etName = findViewById(R.id.etName);
		EditText etMob = findViewById(R.id.etMob);
		EditText etEmail = findViewById(R.id.etEmail);
		EditText etMessage = findViewById(R.id.etMessage);
		// The checks stop at the first empty field, and each error snackbar is anchored to etName.
		// Email is not checked, so it can be sent empty.
		if(ZValidation.isEmpty(etName)){
			showError("Enter valid name", etName);
			etName.requestFocus();
			return;
		}
		if(ZValidation.isEmpty(etMob)){
			showError("Enter valid contact number", etName);
			etMob.requestFocus();
			return;
		}
		
		if(ZValidation.isEmpty(etMessage)){
			showError("Enter valid message", etName);
			etMessage.requestFocus();
			return;
		}
		// The task receives its arguments in this order: name, email, mobile, message.
		new SuggestionsTask(context).execute(Utils.getText(etName),Utils.getText(etEmail),Utils.getText(etMob),Utils.getText(etMessage));
		
		
	}
	
	
	public void contactUsResponse(TResponse<String> tResponse){
		if(tResponse ==null){
			showError(" please check network connection", findViewById(R.id.etMessage));
		}else if(tResponse.isHasError()){
			showError("please try later", findViewById(R.id.etMessage));
		}else if(tResponse.getResponseContent() != null){
			
			try{
				ObjectMapper mapper = new ObjectMapper();
				ResponsePojo<String> reply = mapper.readValue(tResponse.getResponseContent(), new TypeReference<ResponsePojo<String>>() {});
				// A reply whose data is null shows nothing and leaves the form open.
				if(reply !=null && reply.getData()!=null){
					if(reply.isSuccess()){
						try{
							// The server's data string itself is the toast text.
							Toast.makeText(context, reply.getData(), Toast.LENGTH_SHORT).show();
							finish();
							
						}catch (Exception tx) {
							tx.printStackTrace();
						}
						
						
					}else{
						showError("please try later", findViewById(R.id.etMessage));
					}
				}
			}catch (Exception e) {
				showError("please try later", findViewById(R.id.etMessage));
				Log.e("Contact US", e.toString());
			}
		}
	}
	
	public void showError(String message, View v){
		Snackbar.make(v, message,  Snackbar.LENGTH_LONG).show();
	}
}
