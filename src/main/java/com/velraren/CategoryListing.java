/*
 * Shows a store's categories in a grid and lets the user search its products, add items to the
 * cart and open a category's product list. onCreate reads the store and an optional notification
 * from the intent, and initLayout starts the category load. getGrocery fills a 3-column category
 * grid from a category reply, and getProductsSearch swaps in a 2-column product grid for each
 * search of three or more characters. The two loads share the task fields, so each new load
 * cancels the older ones. The snackbar field holds the one reusable "No product found" message.
 */
package com.velraren;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.velraren.utils.DateUtil;
import com.velraren.utils.Utils;
import com.velraren.vo.CartPojo;
import com.velraren.vo.Category;
import com.velraren.vo.ErrorData;
import com.velraren.vo.NotificationVO;
import com.velraren.vo.Product;
import com.velraren.vo.ProductListVo;
import com.velraren.vo.ResponsePojo;
import com.velraren.vo.StorePojo;
import com.velraren.vo.StoreVo;
import com.velraren.vo.TResponse;
import com.velraren.widgets.CustomProductDialog;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Date;

public class CategoryListing extends BaseActivity {

	/**
	 * Set only by getGrocery. The grid click listener compares the grid's current adapter with
	 * this field to tell the category grid from search results.
	 */
	private CategoryAdapter adapter;
	/**
	 * Comes from the "store" extra. When it is null, both the first load and getGroceryTask do
	 * nothing. Its id is sent with every category load and search.
	 */
	private StoreVo store = null;
	/**
	 * Read once from the intent, used by the first successful category parse, then cleared in
	 * getGrocery.
	 */
	private NotificationVO notificationVO;
	private GetProductsSearchTask searchTask;
	private GetGroceryDetailsTask getGroceryDetailsTask;
	/**
	 * Parsed from the category reply and forwarded to ProductListing both from a grid tap and from
	 * a notification.
	 */
	private StorePojo storePojo;
	/**
	 * Created lazily by noProductError and reused after that. Every other snackbar in this class
	 * is a local that is built for a single message.
	 */
	private Snackbar snackbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.category_layout);
		// The extras are read before initLayout because initLayout needs store to start the load.
		store = (StoreVo) getIntent().getSerializableExtra("store");
		notificationVO = (NotificationVO) getIntent().getSerializableExtra(
				"notification");
		initLayout();
		setToolbar("CATEGORY");
	}

	public void initLayout() {
		final EditText etSearch = findViewById(R.id.etSearch);
		GridView gridView = findViewById(R.id.gridView);
		// The grid starts with 3 columns for categories. getProductsSearch sets it to 2 for
		// products, and getGrocery sets it back to 3.
		gridView.setNumColumns(3);
		gridView.setVisibility(View.VISIBLE);
		if (store != null) {
			// The first load is kept in getGroceryDetailsTask, so a later load or a search can
			// cancel it.
			getGroceryDetailsTask = new GetGroceryDetailsTask(context);
			getGroceryDetailsTask.execute(store.getId());
		}
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {

				// Only a tap on the category grid opens a category. After a search the grid holds a
				// ProductListingAdapter, whose rows handle their own taps.
				if (adapter != null && parent.getAdapter() == adapter && adapter.getItem(position) != null) {

					Bundle params = new Bundle();
					// Analytics parameters are the category id, the category name and the current
					// time, formatted with the pattern yyyy-MM-dd HH:mm:ss.
					params.putString("item_id", adapter.getItem(position).getId());
					params.putString("item_name", adapter.getItem(position)
							.getName());
					params.putString("start_date", DateUtil.dateToString(
							new Date(), "yyyy-MM-dd HH:mm:ss"));
					mFirebaseAnalytics.logEvent("CATEGORY_VIEW", params);

					// ProductListing receives the tapped Category, the parsed storePojo and the
					// store.
					Intent intent = new Intent(context, ProductListing.class);
					intent.putExtra("category", adapter.getItem(position));
					intent.putExtra("storePojo", storePojo);
					intent.putExtra("store",  store);

					startActivity(intent);
				}
			}
		});

		findViewById(R.id.btToolbar).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						// The cart opens only for a stored user that has a token. Otherwise a
						// login snackbar is shown.
						if (Utils.getUser(context) != null&& Utils.getUser(context).getToken() != null)
						{
							Intent intent = new Intent(context,
									CartActivity.class);
							intent.putExtra("store", store);
							startActivity(intent);
						}

						else
							showLoginError(view);

					}
				});

		findViewById(R.id.imClear).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						// setText(null) below also fires afterTextChanged with an empty Editable,
						// which resets the icon and reloads the categories as well.
						if (Utils.getText(etSearch) != null) {
							etSearch.setText(null);
							Drawable top = getResources().getDrawable(
									R.drawable.ic_search_mag);
							etSearch.setCompoundDrawablesWithIntrinsicBounds(
									null, null, top, null);
							getGroceryTask();
						}
					}
				});

		etSearch.addTextChangedListener(new TextWatcher() {

			@SuppressWarnings("deprecation")
			public void afterTextChanged(Editable s) {

				// Empty text puts the magnifier icon back and reloads the categories. Texts of one
				// or two characters fall through both branches, so a text such as "ap" leaves the
				// grid as it was.
				if (s == null || s.length() < 1) {
					Drawable top = getResources().getDrawable(
							R.drawable.ic_search_mag);
					etSearch.setCompoundDrawablesWithIntrinsicBounds(null,
							null, top, null);
					getGroceryTask();
				} else {

					// search only from the third character on
					if (s.length() > 2) {
						// Only one search may be in flight, and no category load. The older tasks are
						// cancelled so a late reply cannot overwrite the newer results.
						if (searchTask != null && !searchTask.isCancelled())
							searchTask.cancel(true);
						if (getGroceryDetailsTask != null && !getGroceryDetailsTask.isCancelled())
							getGroceryDetailsTask.cancel(true);
						// The cross icon marks that a search is active, and the clear button sits
						// at that position.
						Drawable top = getResources().getDrawable(
								R.drawable.ic_cross);
						etSearch.setCompoundDrawablesWithIntrinsicBounds(null,
								null, top, null);
						searchTask = new GetProductsSearchTask(context);
						// Arguments go as query text first, then store id.
						searchTask.execute(s.toString(), store.getId());
					}
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {

			}
		});

		// Any "No product found" snackbar still showing is dismissed when the layout is set up.
		if (snackbar != null && snackbar.isShown())
			snackbar.dismiss();

	}

	/**
	 * Cancels any running search or category load, then starts a new category load. The cancel
	 * step keeps only the newest reply relevant.
	 */
	public void getGroceryTask() {
		if (store !=  null){
			if (searchTask != null && !searchTask.isCancelled())
				searchTask.cancel(true);
			if (getGroceryDetailsTask != null
					&& !getGroceryDetailsTask.isCancelled())
				getGroceryDetailsTask.cancel(true);

			getGroceryDetailsTask = new GetGroceryDetailsTask(context);
			getGroceryDetailsTask .execute(store.getId());
		}
	}

	/**
	 * Handles a category reply. A null response means no network, and the error flag means a
	 * server failure. Null content shows nothing.
	 */
	public void getGrocery(TResponse<String> response) {

		if (response == null) {
			showError(" please check network connection",
					findViewById(R.id.gridView));
		} else if (response.isHasError()) {
			showError("please try later", findViewById(R.id.gridView));
		} else if (response.getResponseContent() != null) {
			try {

				ObjectMapper mapper = new ObjectMapper();
				Log.d("velraren", "Parsing categories");
				// A raw, case-insensitive text check picks the parse target. A body containing
				// response":"error is read as ErrorData, and any other body is read as StorePojo.
				if (!response.getResponseContent().toLowerCase()
						.contains("response\":\"error")) {
					GridView gridView = findViewById(R.id.gridView);
					gridView.setNumColumns(3);
					storePojo = mapper.readValue(
							response.getResponseContent(),
							new TypeReference<ResponsePojo<StorePojo>>() {
							}).getData();
					// Attaches the current store to the parsed data so ProductListing receives
					// both together.
					storePojo.setGrocery(store);
					// This is a raw cast. If getCategory returns another list type, the
					// ClassCastException lands in the outer catch and shows "please try later".
					ArrayList<Category> category = (ArrayList) storePojo
							.getCategory();
					adapter = new CategoryAdapter(category, context);
					gridView.setAdapter(adapter);

					// A pending notification opens its category once, as soon as the categories
					// are known.
					if (notificationVO != null)
						showNotificationView(notificationVO, category);
					// Cleared even when it was already null. Later reloads, such as after clearing
					// a search, therefore never reopen the notification's category.
					notificationVO = null;

					// The "No product found" snackbar is hidden only when at least one category
					// came back.
					if (snackbar != null && snackbar.isShown()
							&& !category.isEmpty())
						snackbar.dismiss();
				} else {
					ResponsePojo<ErrorData> errorData = mapper
							.readValue(response.getResponseContent(),
									new TypeReference<ResponsePojo<ErrorData>>() {
									});

					// Without a result, the branch below shows "please try later".
					if (errorData == null) {
						return;
					}
					if (errorData.getResult() == null) {
						showError("please try later",
								findViewById(R.id.gridView));
					} else {
						// getData or getMessage can fail on a partial error body. Either failure
						// falls back to the generic message.
						try {
							showError(errorData.getData().getMessage(),
									findViewById(R.id.gridView));
						} catch (Exception e) {
							showError("please try later", findViewById(R.id.gridView));
						}
					}
				}
			} catch (Exception e) {
				// This catches Jackson parse errors and cast errors, so a malformed body shows
				// "please try later" and is logged.
				showError("please try later", findViewById(R.id.gridView));
				Log.e("parse order", e.toString());
			}
		}
	}

	/**
	 * Follows the same reply checks as getGrocery, but parses a ProductListVo and replaces the
	 * grid contents with product cards.
	 */
	public void getProductsSearch(TResponse<String> response) {

		if (response == null) {
			showError(" please check network connection",
					findViewById(R.id.gridView));
		} else if (response.isHasError()) {
			showError("please try later", findViewById(R.id.gridView));
		} else if (response.getResponseContent() != null) {
			try {

				ObjectMapper mapper = new ObjectMapper();
				Log.d("velraren", "Parsing categories");
				if (!response.getResponseContent().toLowerCase()
						.contains("response\":\"error")) {
					GridView gridView = findViewById(R.id.gridView);
					ResponsePojo<ProductListVo> responses = mapper
							.readValue(response.getResponseContent(),
									new TypeReference<ResponsePojo<ProductListVo>>() {
									});

					// Product results use 2 columns. The next category reply restores 3.
					gridView.setNumColumns(2);

					// The list sits two levels deep: the ResponsePojo's data is a ProductListVo,
					// and that object's data is the product list.
					ArrayList<Product> products = (ArrayList<Product>) responses
							.getData().getData();
					// This local shadows the adapter field. The field keeps the category adapter,
					// so a tap on a product never passes the check in the grid click listener.
					ProductListingAdapter adapter = new ProductListingAdapter(
							products, context, store);
					gridView.setAdapter(adapter);

					if (snackbar != null && snackbar.isShown()
							&& !products.isEmpty())
						snackbar.dismiss();

					// An empty, non-null list hides the keyboard and shows the persistent "No
					// product found" snackbar, anchored on the search box.
					if (responses.getData().getData() != null
							&& responses.getData().getData().isEmpty()) {
						EditText et = findViewById(R.id.etSearch);

						dismissKeyboard(et);
						noProductError(et);
					}

				} else {
					ResponsePojo<ErrorData> errorData = mapper
							.readValue(response.getResponseContent(),
									new TypeReference<ResponsePojo<ErrorData>>() {
									});

					if (errorData == null) {
						return;
					}
					if (errorData.getResult() == null) {
						showError("please try later",
								findViewById(R.id.gridView));
					} else {
						try {
							showError(errorData.getData().getMessage(),
									findViewById(R.id.gridView));
						} catch (Exception e) {
							showError("please try later", findViewById(R.id.gridView));
						}
					}
				}
			} catch (Exception e) {
				showError("please try later", findViewById(R.id.gridView));
				Log.e("parse order", e.toString());
			}
		}
	}

	/**
	 * The snackbar is built once, with indefinite length and an action that opens the custom
	 * product dialog. Later calls reuse it, so it stays anchored to the view from the first call.
	 */
	public void noProductError(View view) {
		if (snackbar == null) {
			snackbar = Snackbar.make(view, "No product found", Snackbar.LENGTH_INDEFINITE)
					.setAction("Add your item", new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							showCustomProduct();
						}
					});

			 snackbar.setCallback(new Snackbar.Callback() {
			 @Override
			 public void onDismissed(Snackbar snackbar, int event) {
			 if(event == Snackbar.Callback.DISMISS_EVENT_TIMEOUT) {
			 // Snackbar closed on its own
			 showSystemUI();
			 }
			 }



			 @Override
			 public void onShown(Snackbar sb) {
			 hideSystemUI();
			 Log.e("hide","hide");
			 }
			 });
		}
		// The isShown check stops repeated empty searches from re-showing a snackbar that is
		// already visible.
		if (!snackbar.isShown())
			snackbar.show();

	}

	/**
	 * Handles an add-to-cart reply. A successful reply with data offers a "View cart" action and
	 * stores "1" under "showCart", which onResume reads. It also switches to the full-cart icon
	 * and clears the search, which reloads the categories through afterTextChanged. A reply with
	 * null data shows nothing.
	 */
	public void showAddCartResponse(TResponse<String> response) {

		if (response == null) {
			showError(" please check network connection",
					findViewById(R.id.gridView));
		} else if (response.isHasError()) {
			showError("please try later", findViewById(R.id.gridView));
		} else if (response.getResponseContent() != null) {
			try {

				ObjectMapper mapper = new ObjectMapper();

				ResponsePojo<CartPojo> responseInfo = mapper
						.readValue(response.getResponseContent(),
								new TypeReference<ResponsePojo<CartPojo>>() {
								});

				if (responseInfo != null && responseInfo.getData() != null) {
					if (responseInfo.isSuccess()) {
						try {
							Snackbar.make(findViewById(R.id.gridView),
									"Saved item to cart", Snackbar.LENGTH_SHORT)
									.setAction("View cart", new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											Intent intent = new Intent(context,
													CartActivity.class);
											intent.putExtra("store", store);
											startActivity(intent);
										}
									}).show();


							Utils.setSharedPreference(context, "showCart", "1");
							ImageView cart = findViewById(R.id.btToolbar);
							cart.setImageResource(R.drawable.ic_cart_full);

							EditText et = findViewById(R.id.etSearch);
							if (et.getText() != null && et.getText().length() > 0)
								et.setText(null);

						} catch (Exception e) {
							e.printStackTrace();
						}

					} else {
						showError("please try later",
								findViewById(R.id.gridView));

					}
				}

			} catch (Exception e) {
				showError("please try later", findViewById(R.id.gridView));
				Log.e("parse order", e.toString());
			}
		}
	}

	/**
	 * Shows the custom product dialog for the current store. The dialog is centred, full width and
	 * wrap height, and can be cancelled.
	 */
	public void showCustomProduct() {
		CustomProductDialog dialog = new CustomProductDialog(context, store);

		// Setting dialogview
		Window window = dialog.getWindow();
		android.view.WindowManager.LayoutParams layoutParams = window
				.getAttributes();
		layoutParams.gravity = Gravity.CENTER;
		// ANDing with the complement clears only the blur-behind bit and leaves every other window
		// flag as it was.
		layoutParams.flags &= ~(android.view.WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		window.setAttributes(layoutParams);
		dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);

		dialog.setCancelable(true);
		dialog.show();
	}

	/**
	 * Asks the user to log in. The Login action starts LoginActivity, and the system UI comes back
	 * only when the snackbar times out.
	 */
	public void showLoginError(View view) {

		hideSystemUI();

		Snackbar snackbar = Snackbar.make(view, "Please login!", Snackbar.LENGTH_SHORT)
				.setAction("Login", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, LoginActivity.class);
						context.startActivity(intent);
					}
				});

        snackbar.setCallback(new Snackbar.Callback() {
            @Override
            public void onDismissed(Snackbar snackbar, int event) {
                if(event == Snackbar.Callback.DISMISS_EVENT_TIMEOUT) {
                    // Snackbar closed on its own
                    showSystemUI();
                }
            }



            @Override
            public void onShown(Snackbar sb) {
                hideSystemUI();
                Log.e("hide","hide");
            }
        });
        snackbar.show();

	}

	/**
	 * Shows a long snackbar anchored on the given view. The system UI is hidden while it shows and
	 * restored only on a timeout dismissal. A swipe or a replacement by another snackbar leaves it
	 * hidden.
	 */
	public void showError(String errorMsg, View view) {

		Snackbar snackbar = Snackbar.make(view, errorMsg, Snackbar.LENGTH_LONG) ;

		snackbar.setCallback(new Snackbar.Callback() {
			@Override
			public void onDismissed(Snackbar snackbar, int event) {
				if(event == Snackbar.Callback.DISMISS_EVENT_TIMEOUT) {
					// Snackbar closed on its own
					showSystemUI();
				}
			}



			@Override
			public void onShown(Snackbar sb) {
				hideSystemUI();
			}
		});
		snackbar.show();

	}

	/**
	 * Runs on every resume, so returning from the cart or another screen refreshes the icon. Only
	 * the stored value "1", in any case, shows the full cart, and anything else, including a
	 * missing value, shows the empty one.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		String cartShow = Utils.getSharedPreference(context, "showCart");

		ImageView cart = findViewById(R.id.btToolbar);

		if (cartShow != null && cartShow.equalsIgnoreCase("1"))
			cart.setImageResource(R.drawable.ic_cart_full);

		else
			cart.setImageResource(R.drawable.ic_cart);

	}

	/**
	 * Compares the notification's category with each category id, ignoring case. The first match
	 * opens ProductListing with the notification attached. No match, a null argument or an empty
	 * list does nothing.
	 */
	public void showNotificationView(final NotificationVO notificationVO,
									 ArrayList<Category> category) {
		if (notificationVO != null && category != null && !category.isEmpty()
				&& notificationVO.getCategory() != null) {
			for (Category c : category) {
				if (notificationVO.getCategory().equalsIgnoreCase(c.getId())) {
					Intent intent = new Intent(context, ProductListing.class);
					intent.putExtra("category", c);
					intent.putExtra("storePojo", storePojo);
					intent.putExtra("notification", notificationVO);
					intent.putExtra("store",  store);
					startActivity(intent);
					break;
				}
			}
		}

	}
}
