/*
 * Shows a two-column grid of alternative products for one product within a store, both received as
 * serializable extras. initLayout starts GetProductsByAltTask with the product id, and getProducts
 * turns the JSON reply into a ProductListingAdapter. showFavResponse and showAddCartResponse are
 * public handlers for favourite and add-to-cart replies. After a successful add, a "showCart"
 * shared preference is set to "1". onResume reads that flag to choose the full or empty cart icon
 * on the toolbar button.
 */
package com.velraren;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.velraren.adapter.ProductListingAdapter;
import com.velraren.async.GetProductsByAltTask;
import com.velraren.utils.Utils;
import com.velraren.vo.CartPojo;
import com.velraren.vo.ErrorData;
import com.velraren.vo.Product;
import com.velraren.vo.ProductPojo;
import com.velraren.vo.ResponsePojo;
import com.velraren.vo.StoreVo;
import com.velraren.vo.TResponse;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

public class AlternateProductListing extends BaseActivity {
	/**
	 * Replaced with a new adapter on every successful load.
	 */
	private ProductListingAdapter pAdapter;
	/**
	 * Passed to each adapter and to CartActivity so the cart opens for the same store.
	 */
	private StoreVo store;
	/**
	 * Null when the screen is started without a "product" extra. In that case no request is made
	 * and the grid stays empty.
	 */
	private Product productVo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_layout);
		store = (StoreVo) getIntent().getSerializableExtra("store");
		productVo = (Product) getIntent().getSerializableExtra("product");
		initLayout();
		setToolbar(Utils.toTitleCase("Alternate Products"));
	}

	public void initLayout() {
		EditText etSearch = findViewById(R.id.etSearch);
		GridView gridView = findViewById(R.id.gridView);
		gridView.setNumColumns(2);
		// The toolbar button opens the cart only for a stored user with a token; otherwise it
		// shows a login prompt.
		View btCart = findViewById(R.id.btToolbar);
		btCart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Utils.getUser(context) != null && Utils.getUser(context).getToken() != null) {
					Intent mainIntent = new Intent(context, CartActivity.class);
					mainIntent.putExtra("store", store);
					startActivity(mainIntent);
				} else {

					showLoginError(v);
				}
			}
		});
		gridView.setVisibility(View.VISIBLE);
		// The search field is hidden because this listing is fixed to one product's alternates.
		etSearch.setVisibility(View.GONE);
		if (productVo != null) {
			new GetProductsByAltTask(context).execute(productVo.getId());
		}
	}

	/**
	 * Follows the same null, error-flag and error-body branches as the other handlers. A null data
	 * or product list throws inside the try block and ends as "please try later".
	 */
	public void getProducts(TResponse<String> result) {
		if (result == null) {
			View rootView = findViewById(R.id.gridView);
			showError(" please check network connection", rootView);
		} else {
			if (result.isHasError()) {
				View rootView = findViewById(R.id.gridView);
				showError("please try later", rootView);
			} else {
				if (result.getResponseContent() != null && result.getResponseContent() != null) {
					ResponsePojo<ErrorData> responsePojo = null;

					try {
						ObjectMapper objectMapper = new ObjectMapper();
						Log.d("velraren", "Parsing categories");
						if (!result.getResponseContent().toLowerCase().contains("response\":\"error")) {
							GridView gridView = findViewById(R.id.gridView);
							ResponsePojo<ProductPojo> productPojo = objectMapper.readValue(result.getResponseContent(), new TypeReference<ResponsePojo<ProductPojo>>() {
							});
							// The cast relies on Jackson building an ArrayList for the products
							// list.
							ArrayList<Product> productsNew = (ArrayList<Product>) productPojo.getData().getProducts();
							pAdapter = new ProductListingAdapter(productsNew, context,store);
							gridView.setAdapter(pAdapter);
						} else {

							// Shows the server's data message. If data is null, the exception is
							// caught and replaced by the generic message; a null result also gives
							// the generic message.
							responsePojo = objectMapper.readValue(result.getResponseContent(), new TypeReference<ResponsePojo<ErrorData>>() {
							});
							if (responsePojo != null) {
								if (responsePojo.getResult() != null) {
									try {
										View rootView = findViewById(R.id.gridView);
										showError(responsePojo.getData().getMessage(), rootView);
									} catch (Exception e) {
										View rootView = findViewById(R.id.gridView);
										showError("please try later", rootView);
									}
								} else {
									View rootView = findViewById(R.id.gridView);
									showError("please try later", rootView);
								}
							}
						}

					} catch (Exception e) {
						View rootView = findViewById(R.id.gridView);
						showError("please try later", rootView);
						Log.e("parse order", e.toString());
					}

				}
			}

		}

	}

	/**
	 * The body is parsed as a raw ResponsePojo, and the top-level message is shown rather than one
	 * inside data. Nothing is shown when data is null.
	 */
	public void showFavResponse(TResponse<String> result) {
		if (result == null) {
			View rootView = findViewById(R.id.gridView);
			showError(" please check network connection", rootView);
		} else {
			if (result.isHasError()) {
				View rootView = findViewById(R.id.gridView);
				showError("please try later", rootView);
			} else {
				if (result.getResponseContent() != null && result.getResponseContent() != null) {
					ResponsePojo responsePojo = null;
					try {
						ObjectMapper objectMapper = new ObjectMapper();
						responsePojo = objectMapper.readValue(result.getResponseContent(), new TypeReference<ResponsePojo>() {
						});
						if (responsePojo != null && responsePojo.getData() != null) {
							if (responsePojo.getResult() != null) {
								try {
									View rootView = findViewById(R.id.gridView);
									showError(responsePojo.getMessage(), rootView);
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {
								View rootView = findViewById(R.id.gridView);
								showError("please try later", rootView);
							}
						}
					} catch (Exception e) {
						View rootView = findViewById(R.id.gridView);
						showError("please try later", rootView);
						Log.e("parse order", e.toString());
					}

				}
			}

		}

	}

	/**
	 * When both data and result are non-null, shows a short snackbar whose View cart action opens
	 * CartActivity for this store, then marks the cart as non-empty.
	 */
	public void showAddCartResponse(TResponse<String> result) {
		if (result == null) {
			View rootView = findViewById(R.id.gridView);
			showError(" please check network connection", rootView);
		} else {
			if (result.isHasError()) {
				View rootView = findViewById(R.id.gridView);
				showError("please try later", rootView);
			} else {
				if (result.getResponseContent() != null && result.getResponseContent() != null) {
					ResponsePojo<CartPojo> responsePojo = null;
					try {
						ObjectMapper objectMapper = new ObjectMapper();
						responsePojo = objectMapper.readValue(result.getResponseContent(), new TypeReference<ResponsePojo<CartPojo>>() {
						});
						if (responsePojo != null && responsePojo.getData() != null) {
							if (responsePojo.getResult() != null) {
								try {
									View rootView = findViewById(R.id.gridView);
									Snackbar snackbar = Snackbar
											.make(rootView, "Saved item to cart", Snackbar.LENGTH_SHORT)
											.setAction("View cart", new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													Intent mainIntent = new Intent(context, CartActivity.class);
													mainIntent.putExtra("store", store);
													startActivity(mainIntent);
												}
											});
									snackbar.show();
									// Storing the flag lets the full cart icon survive later
									// resumes, since onResume reads it back.
									Utils.setSharedPreference(context, "showCart", "1");
									View btCart = findViewById(R.id.btToolbar);
									((ImageView) btCart).setImageResource(R.drawable.ic_cart_full);
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {
								View rootView = findViewById(R.id.gridView);
								showError("please try later", rootView);
							}
						}
					} catch (Exception e) {
						View rootView = findViewById(R.id.gridView);
						showError("please try later", rootView);
						Log.e("parse order", e.toString());
					}

				}
			}

		}

	}

	/**
	 * Hides system UI at once and again when the snackbar shows, but restores it only on timeout.
	 * The Login action opens LoginActivity.
	 */
	public void showLoginError(View rootView) {
		hideSystemUI();
		Snackbar errorSnackBar = Snackbar.make(rootView, "Please login!", Snackbar.LENGTH_SHORT).setAction("Login", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mainIntent = new Intent(context, LoginActivity.class);
				context.startActivity(mainIntent);
			}
		});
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
				Log.e("hide", "hide");
			}
		});

		errorSnackBar.show();
	}

	/**
	 * Long snackbar anchored to the given view, with the same hide-while-shown and
	 * restore-on-timeout handling.
	 */
	public void showError(String errorMessage, View rootView) {

		Snackbar errorSnackBar = Snackbar.make(rootView, errorMessage, Snackbar.LENGTH_LONG);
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

	/**
	 * Any value other than "1", including an unset preference, gives the empty cart icon. The cast
	 * needs btToolbar to be an ImageView in this layout.
	 */
	@Override
	protected void onResume() {

		super.onResume();
		String cartStatus = Utils.getSharedPreference(context, "showCart");
		View ivToolBar = findViewById(R.id.btToolbar);
		if (cartStatus != null && cartStatus.equalsIgnoreCase("1")) {
			((ImageView) ivToolBar).setImageResource(R.drawable.ic_cart_full);
		} else {
			((ImageView) ivToolBar).setImageResource(R.drawable.ic_cart);
		}
	}
}
