/*
 * Collects a three-level rating and optional feedback text for the order passed in the launching
 * intent, and sends them with RateOrderTask. The rating field is shared by the icon click handlers
 * and the submit handler: 0 means nothing is chosen, and happy, neutral and sad set it to 5, 3 and
 * 1. Submit refuses to send while rating is 0. getRatingDetails turns the reply into either a
 * toast followed by closing the screen, or a snackbar anchored on the submit button.
 */
package com.velraren;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.velraren.async.RateOrderTask;
import com.velraren.utils.Utils;
import com.velraren.vo.ErrorData;
import com.velraren.vo.Order;
import com.velraren.vo.ResponsePojo;
import com.velraren.vo.TResponse;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.material.snackbar.Snackbar;

public class RateOrderActivity extends BaseActivity{

	/**
	 * 0 is the "no choice" state that blocks submit; only the values 0, 1, 3 and 5 are ever
	 * assigned.
	 */
	private int rating =0;
	private Order order;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rate_order);
		
		// The intent must carry a Serializable Order under "order", because submit reads
		// order.getId() without a null check.
		order= (Order) getIntent().getSerializableExtra("order");
		initLayout();
		setToolbar("FEEDBACK");
	}
	
	public void initLayout(){
		findViewById(R.id.btToolbar).setVisibility(View.INVISIBLE);
		final ImageView imHappy= findViewById(R.id.imHappy);
		final ImageView imSad= findViewById(R.id.imSad);
		final ImageView imNeutral= findViewById(R.id.imNeutral);
		
		// Picking one icon greys the other two and clears their selected flag; tapping the picked
		// one again clears the rating.
		imHappy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(imHappy.isSelected()){
					imHappy.setImageResource(R.drawable.ic_happy_grey);
					rating =0;
					imHappy.setSelected(false);
				}else{
					imHappy.setSelected(true);
					imSad.setSelected(false);
					imNeutral.setSelected(false);
					imHappy.setImageResource(R.drawable.ic_happy_green);
					imSad.setImageResource(R.drawable.ic_sad_grey);
					imNeutral.setImageResource(R.drawable.ic_neutral_grey);
					rating =5;
				}
			
			}
		});
		imSad.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping an already selected icon turns it grey and resets rating to 0, so the
				// user must pick again before submitting.
				if(imSad.isSelected()){
					imSad.setSelected(false);
					imSad.setImageResource(R.drawable.ic_sad_grey);
					rating =0;
					imSad.setSelected(false);
				}else{
					imSad.setSelected(true);
					imHappy.setSelected(false);
					imNeutral.setSelected(false);
					imHappy.setImageResource(R.drawable.ic_happy_grey);
					imSad.setImageResource(R.drawable.ic_sad_green);
					imNeutral.setImageResource(R.drawable.ic_neutral_grey);
					rating =1;
				}

			}
		});
		imNeutral.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(imNeutral.isSelected()){
					imNeutral.setSelected(false);
					imNeutral.setImageResource(R.drawable.ic_neutral_grey);
					rating =0;
				}else{
					imNeutral.setSelected(true);
					imHappy.setSelected(false);
					imSad.setSelected(false);
					imHappy.setImageResource(R.drawable.ic_happy_grey);
					imSad.setImageResource(R.drawable.ic_sad_grey);
					imNeutral.setImageResource(R.drawable.ic_neutral_green);
					rating =3;
				}
				
			}
		});
		
		findViewById(R.id.btSubmit).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String feedBack= Utils.getText(findViewById(R.id.etFeedback));
				if(rating == 0){
					showError("Please add your rating", v);
					return;
				}
				// Feedback text is only sent when it has at least two characters
				if(feedBack==null || feedBack.length()<2){
					new RateOrderTask(context).execute(order.getId(),String.valueOf(rating));
					
				}else{
					// For example, rating 3 with "ok" is sent as three arguments, while an empty
					// or one-letter text uses the two-argument call above.
					new RateOrderTask(context).execute(order.getId(),String.valueOf(rating),feedBack);
				}
			}
		});
	}
	
	/**
	 * Checks the reply in order: null means no connection, the error flag means a server failure,
	 * and otherwise the body is parsed as ResponsePojo<ErrorData>.
	 */
	public void getRatingDetails(TResponse<String> tResponse){
	
		if(tResponse ==null){
			showError(" please check network connection", findViewById(R.id.btSubmit));
		}else if(tResponse.isHasError()){
			showError("please try later", findViewById(R.id.btSubmit));
		}else if(tResponse.getResponseContent() != null){
			
			try{
				ObjectMapper mapper = new ObjectMapper();
				ResponsePojo<ErrorData> reply = mapper.readValue(tResponse.getResponseContent(), new TypeReference<ResponsePojo<ErrorData>>() {});
				// A reply with no message shows nothing and leaves the screen open, whether or not
				// it reports success.
				if(reply !=null && reply.getMessage() !=null){
					if(reply.isSuccess()){
						try{
							Toast.makeText(context, reply.getMessage(), Toast.LENGTH_SHORT).show();
							finish();
						
						}catch (Exception tx) {
							tx.printStackTrace();
						}
						
						
					}else{
						showError("please try later", findViewById(R.id.btSubmit));
					}
				}
			}catch (Exception e) {
				// Both parse failures and a failing success flag show the same "please try later"
				// text.
				showError("please try later", findViewById(R.id.btSubmit));
				Log.e("parse order", e.toString());
			}
		}
	}
	
	public void showError(String message, View v){
		Snackbar.make(v, message,  Snackbar.LENGTH_LONG).show();
	}
}
