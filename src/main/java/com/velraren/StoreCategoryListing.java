/*
 * Drives a grid that shows either stores or product search results, and handles the server replies
 * for search and cart actions. initLayout sets up a three-column grid and fetches grocery details
 * when a store is set. getProductsSearch switches the grid to two columns backed by
 * ProductListingAdapter, and on an empty result shows a persistent "No product found" snackbar
 * whose action opens CustomProductDialog. showAddCartResponse confirms a save, stores "showCart"
 * as "1" in shared preferences and swaps the toolbar icon; onResume restores that icon from the
 * same preference. The snackbars hide the system UI while shown and bring it back only when they
 * time out.
 */
package com.velraren;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.velraren.adapter.CategoryAdapter;
import com.velraren.adapter.ProductListingAdapter;
import com.velraren.async.GetGroceryDetailsTask;
import com.velraren.async.GetProductsSearchTask;
import com.velraren.utils.Utils;
import com.velraren.vo.CartPojo;
import com.velraren.vo.Category;
import com.velraren.vo.ErrorData;
import com.velraren.vo.NotificationVO;
import com.velraren.vo.Product;
import com.velraren.vo.ResponsePojo;
import com.velraren.vo.StoreVo;
import com.velraren.vo.TResponse;
import com.velraren.widgets.CustomProductDialog;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

public class StoreCategoryListing extends BaseActivity{

	private CategoryAdapter adapter;
	/**
	 * Holds the single "No product found" snackbar, which is built once and reused. A search that
	 * returns products dismisses it.
	 */
	private Snackbar snackbar;
	/**
	 * The store list read by grid taps; it stays null unless assigned, and then taps do nothing.
	 */
	private ArrayList<StoreVo> sList;
	private NotificationVO notificationVO;
	private GetProductsSearchTask searchTask;
	StoreVo store;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.category_layout);
		
		notificationVO =(NotificationVO) getIntent().getSerializableExtra("notification");
		
		initLayout();
		setToolbar("CATEGORY");
	}
	
	public void initLayout(){
		EditText search=findViewById(R.id.etSearch);
		final GridView grid = findViewById(R.id.gridView);
		// Three columns for the store grid; search results switch it to two columns.
		grid.setNumColumns(3);
		grid.setVisibility(View.VISIBLE);
		if(store != null){
			new GetGroceryDetailsTask(context).execute(store.getId());
		}

		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only a grid of stores opens one; sList is not filled here, and product rows
				// from a search handle their own taps.
				if(sList == null){
					return;
				}
				StoreVo storeVo =sList.get(position);
				// A display_category of 1 opens CategoryListing. Any other value goes straight to
				// ProductListing.
				if(storeVo.getDisplay_category() == 1){
					Intent intent = new Intent(context, CategoryListing.class);
					intent.putExtra("store", storeVo);
					startActivity(intent);

				}else{
					Intent intent = new Intent(context, ProductListing.class);
					intent.putExtra("store", storeVo);
					startActivity(intent);

				}
			}
		});

		findViewById(R.id.btToolbar).setVisibility(View.GONE);
		
		// snackbar is still null when the screen is first built, so this only matters when
		// initLayout runs again.
		if(snackbar != null && snackbar.isShown()){
			snackbar.dismiss();
		}
		
	}
	

	
	public void getGrocery(TResponse<String> tResponse){
		
	}
	
	public void getProductsSearch(TResponse<String> tResponse){
		if(tResponse ==null){
			showError(" please check network connection", findViewById(R.id.gridView));
		}else if(tResponse.isHasError()){
			showError("please try later", findViewById(R.id.gridView));
		}else if(tResponse.getResponseContent() != null){
			
			try{
				ObjectMapper mapper = new ObjectMapper();
				Log.d("velraren", "Parsing categories");
				// The raw body is lowercased and checked for the error marker before a type is
				// chosen, because error replies and product replies have different data shapes.
				// For example, a body containing "response":"Error" takes the error branch.
				if(tResponse.getResponseContent().toLowerCase().contains("response\":\"error")){
					ResponsePojo<ErrorData> errorResponse = mapper.readValue(tResponse.getResponseContent(), new TypeReference<ResponsePojo<ErrorData>>() {});
					if(errorResponse !=null){
						if(errorResponse.getResult() !=null){
							try{
								// If data is null, getMessage throws, and the inner catch falls
								// back to the generic text.
								ErrorData data =errorResponse.getData();
								showError(data.getMessage(),  findViewById(R.id.gridView));
								
							}catch (Exception e) {
								showError("please try later", findViewById(R.id.gridView));
							}
							
						}else{
							showError("please try later", findViewById(R.id.gridView));
						}
					}
				}else{
					final GridView grid = findViewById(R.id.gridView);

					ResponsePojo<List<Product>> productsResponse= mapper.readValue(tResponse.getResponseContent(), new TypeReference<ResponsePojo<List<Product>>>() {});
					grid.setNumColumns(2);
					// The cast works because Jackson builds an ArrayList for a List target by
					// default.
					ArrayList<Product> list = (ArrayList<Product>) productsResponse.getData();
					grid.setAdapter(new ProductListingAdapter(list, context, store));
					// The no-product snackbar is dismissed only when the new results are
					// non-empty, so an empty search leaves it on screen.
					if(snackbar != null && snackbar.isShown() && !list.isEmpty()){
						snackbar.dismiss();
					}
					// The keyboard is dismissed first so the empty-result snackbar is not hidden
					// behind it.
					if(productsResponse.getData() != null && productsResponse.getData().isEmpty()){
						EditText etSearch = findViewById(R.id.etSearch);
						dismissKeyboard(etSearch);
						noProductError(etSearch);
					}
				}
			}catch (Exception e) {
				showError("please try later", findViewById(R.id.gridView));
				Log.e("parse order", e.toString());
			}
		
			
		}
	}
	
	public void noProductError(final View v){
		// The action and callback are attached only when the snackbar is first built; later empty
		// results reuse that instance.
		if(snackbar == null){
			snackbar = Snackbar.make(v, "No product found", Snackbar.LENGTH_INDEFINITE).setAction("Add your item", new  View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showCustomProduct();
				}
			});
			snackbar.setCallback(new Snackbar.Callback() {

				@Override
				public void onShown(Snackbar snackbar) {
					super.onShown(snackbar);
					hideSystemUI();
					Log.e("hide", "hide");
				}
				
				@Override
				public void onDismissed(Snackbar snackbar, int event) { 
					// Only a timeout brings the system UI back. Swiping, tapping the action or
					// dismissing in code leaves it hidden.
					if (event == Snackbar.Callback.DISMISS_EVENT_TIMEOUT){
						showSystemUI();
					}
				}

			});
		}
		// The isShown guard keeps repeated empty searches from showing the same snackbar again.
		if(!snackbar.isShown()){
			snackbar.show();
		}
	}
	
	public void showAddCartResponse(TResponse<String> tResponse){
		if(tResponse ==null){
			showError(" please check network connection", findViewById(R.id.gridView));
		}else if(tResponse.isHasError()){
			showError("please try later", findViewById(R.id.gridView));
		}else if(tResponse.getResponseContent() != null){
			
			try{
				ObjectMapper mapper = new ObjectMapper();
				ResponsePojo<CartPojo> cartResponse = mapper.readValue(tResponse.getResponseContent(), new TypeReference<ResponsePojo<CartPojo>>() {});
				// A reply without data shows nothing; a reply with data but no result shows the
				// generic error.
				if(cartResponse !=null && cartResponse.getData()!=null){
					if(cartResponse.getResult() !=null){
						try{
							EditText etSearch = findViewById(R.id.etSearch);
							// The search box is cleared after a successful save.
							etSearch.setText(null);

							Snackbar.make(findViewById(R.id.gridView), "Saved item to cart", Snackbar.LENGTH_SHORT).setAction("View cart", new  View.OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent intent = new Intent(context, CartActivity.class);
									intent.putExtra("store", store);
									startActivity(intent);

								}
							}).show();
							// This flag persists the full-cart state so that onResume can show the
							// right icon after the user leaves and comes back.
							Utils.setSharedPreference(context, "showCart", "1");

							ImageView imageView =findViewById(R.id.btToolbar);
							imageView.setImageResource(R.drawable.ic_cart_full);
						}catch (Exception tx) {
							tx.printStackTrace();
						}
						
						
					}else{
						showError("please try later", findViewById(R.id.gridView));
					}
				}
			}catch (Exception e) {
				showError("please try later", findViewById(R.id.gridView));
				Log.e("parse order", e.toString());
			}
		}
	}
	

	
	public void showCustomProduct(){

		
		CustomProductDialog addDialog = new CustomProductDialog(context, store);
		Window dialogWindow = addDialog.getWindow();
		WindowManager.LayoutParams params = dialogWindow.getAttributes();
		params.gravity = Gravity.CENTER;
	    // Clears the blur-behind bit and keeps every other flag; the dialog is centred, full width
	    // and as tall as its content.
	    params.flags &= ~WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
		dialogWindow.setAttributes(params);
		
		addDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		addDialog.setCancelable(true);
		addDialog.show(); 
		
	}
	
	
	
	 public  void showLoginError(View v){
		 hideSystemUI();
		 // This local snackbar shadows the field, so the login prompt never replaces or dismisses
		 // the no-product snackbar.
		 Snackbar snackbar =Snackbar.make(v, "Please login!", Snackbar.LENGTH_SHORT).setAction("Login", new View.OnClickListener() {
				
				@Override
				public void onClick(View v) { 
					Intent intent = new Intent(context, LoginActivity.class);
					context.startActivity(intent);
				}
			});
		 
		 snackbar.setCallback(new Snackbar.Callback() {

				@Override
				public void onShown(Snackbar snackbar) {
					super.onShown(snackbar);
					hideSystemUI();
					Log.e("hide", "hide");
				}
				
				@Override
				public void onDismissed(Snackbar snackbar, int event) { 
					if (event == Snackbar.Callback.DISMISS_EVENT_TIMEOUT){
						showSystemUI();
					}
				}

			});
		 snackbar.show();
	}
	 
	
	public void showError(String message , final View v){
		Snackbar snackBar = Snackbar.make(v, message, Snackbar.LENGTH_LONG);
		snackBar.setCallback(new Snackbar.Callback() {

			@Override
			public void onShown(Snackbar snackbar) {
				super.onShown(snackbar);
				hideSystemUI();
			}
			
			@Override
			public void onDismissed(Snackbar snackbar, int event) { 
				if (event == Snackbar.Callback.DISMISS_EVENT_TIMEOUT){
					showSystemUI();
				}
			}

		});
		snackBar.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		String showCart = Utils.getSharedPreference(context, "showCart");
		ImageView imageView =findViewById(R.id.btToolbar);
		// Only "1", in any letter case, shows the full cart; a missing value or any other value
		// shows the empty cart.
		if(showCart != null && showCart.equalsIgnoreCase("1")){
			imageView.setImageResource(R.drawable.ic_cart_full);
		}else{
			imageView.setImageResource(R.drawable.ic_cart);
		}
	}
	
	/**
	 * Opens ProductListing for the first category whose id matches the notification's category,
	 * ignoring case. It does nothing on null or empty input or when no category matches.
	 */
	public void showNotificationView(NotificationVO vo, ArrayList<Category> list){
		if(vo == null || list == null || list.isEmpty() || vo.getCategory() ==null){
			return;
		}
		for(Category category : list){
			if(vo.getCategory().equalsIgnoreCase(category.getId())){
				Intent intent = new Intent(context, ProductListing.class);
				intent.putExtra("category", category);
				intent.putExtra("notification", vo);
				intent.putExtra("store", store);
				startActivity(intent);
				break;
			}
		}
		
	}

};
