/*
 * Shows a two-column grid of products for one category of a store, or for a whole store when the
 * intent carries no category, with a subcategory chip row, a search box, a sort dialog and paging
 * on scroll. initLayout wires the controls and sends the first request. The methods that take a
 * TResponse parse the JSON with Jackson: getProducts, getStoreProducts and getProductsBySub append
 * pages to the shared list cList, while getProductsSearch shows its results in a separate adapter.
 * The isLoading and hasMoreItems flags and the page counters decide when a scroll listener asks
 * for the next page, and a chip tap resets them. Other methods turn cart, favourite and
 * product-detail responses into snackbars and dialogs.
 */
package com.velraren;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.velraren.adapter.ProductListingAdapter;
import com.velraren.async.GetProductsByCatTask;
import com.velraren.async.GetProductsByStoreTask;
import com.velraren.async.GetProductsBySubCatTask;
import com.velraren.async.GetProductsDetailsTask;
import com.velraren.async.GetProductsSearchTask;
import com.velraren.utils.Utils;
import com.velraren.utils.ZValidation;
import com.velraren.vo.CartPojo;
import com.velraren.vo.Category;
import com.velraren.vo.ErrorData;
import com.velraren.vo.NotificationVO;
import com.velraren.vo.Product;
import com.velraren.vo.ProductListVo;
import com.velraren.vo.ResponsePojo;
import com.velraren.vo.StoreVo;
import com.velraren.vo.SubCategory;
import com.velraren.vo.TResponse;
import com.velraren.widgets.CustomProductDialog;
import com.velraren.widgets.ProductDetailsDialog;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Collections;

public class ProductListing extends BaseActivity {
    /**
     * Category from the intent. When it is null the screen lists the whole store and no chip row
     * is shown.
     */
    private Category categoryVo;
    private LayoutInflater inflater;
    /**
     * Store whose id goes into every product, search, cart and detail request made here.
     */
    private StoreVo store;
    private GetProductsByCatTask getProductsByCatTask;
    /**
     * The running search request, kept so that a newer query or a cleared box can cancel it first.
     */
    private GetProductsSearchTask searchTask;

    /**
     * Browsing list that collects every page loaded so far. Search results are never added here,
     * so setProductList can bring the browsing list back once the search box is cleared.
     */
    private ArrayList<Product> cList;
    private GridView listView;
    /**
     * Adapter on the grid. A chip tap sets it to null so that the next page response builds a
     * fresh one.
     */
    private ProductListingAdapter pAdapter;
    /**
     * The indefinite "No product found" snackbar. It is created once and then reused.
     */
    private Snackbar snackbar;
    private NotificationVO notificationVO;
    /**
     * Sort dialog. It is built on first use and kept, so the checked radio button also decides how
     * sortProducts orders later pages.
     */
    private Dialog sortDialog;

    /**
     * The synthetic "All" chip with id "-1". Its selected flag tells the store scroll listener
     * whether paging is allowed.
     */
    private SubCategory subCategory = new SubCategory();
    /**
     * The chip whose id goes into subcategory page requests.
     */
    private SubCategory subCategorySelected = new SubCategory();

    /**
     * True while a page or search request is running. It stops the scroll listeners from sending
     * the same request again while onScroll keeps firing.
     */
    private boolean isLoading = false;
    /**
     * Set false when a page comes back empty, which ends paging until a chip tap sets it true
     * again.
     */
    private boolean hasMoreItems = true;
    /**
     * Page size sent with category and store requests. It becomes 1000 when the notification names
     * a product.
     */
    int limit = 20;
    /**
     * Offset sent with category and store requests. It starts at 20 and grows by limit on each
     * scroll trigger, for example 20, then 40, then 60.
     */
    int start = 20;
    /**
     * Page counter passed to the category and store tasks. Each of their responses adds one to it,
     * errors included.
     */
    int pageNo = 1;
    int subCategoryPageNo = 1;
    /**
     * True while a real subcategory chip is selected. The category scroll listener then pages with
     * GetProductsBySubCatTask instead of GetProductsByCatTask.
     */
    private boolean subCategoryView = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_layout);
        // The intent extras must be read before initLayout, because it uses categoryVo, store and
        // notificationVO to choose the first request.
        categoryVo = (Category) getIntent().getSerializableExtra("category");
        store = (StoreVo) getIntent().getSerializableExtra("store");
        notificationVO = (NotificationVO) getIntent().getSerializableExtra("notification");
        initLayout();
        // With no category the toolbar shows the store name, otherwise the category name, both in
        // title case.
        if (categoryVo == null) {
            setToolbar(Utils.toTitleCase(store.getName()));
        } else {
            setToolbar(Utils.toTitleCase(categoryVo.getName()));
        }
    }

    /**
     * Puts the browsing list cList back on the grid in a new adapter, replacing search results,
     * and redraws the chips. It does nothing while cList is null or empty.
     */
    public void setProductList() {
        if (listView != null) {
            if (cList != null && !cList.isEmpty()) {
                populateSubCat();
                pAdapter = new ProductListingAdapter(cList, context, store);
                listView.setAdapter(pAdapter);
            }
        }
    }

    public void initLayout() {
        final EditText etSearch = findViewById(R.id.etSearch);
        listView = findViewById(R.id.gridView);
        // The grid uses two columns.
        listView.setNumColumns(2);
        // Both page counters restart at 1 so that the first response of either kind begins
        // counting from the first page.
        pageNo = 1;
        subCategoryPageNo = 1;
        listView.setVisibility(View.VISIBLE);
        // A notification that names a product raises the page size from 20 to 1000 for every later
        // request made with limit.
        if (notificationVO != null && notificationVO.getProduct() != null) {
            limit = 1000;
        }
        // A category loads through GetProductsByCatTask. Without one, the whole store loads. With
        // neither, no request is sent.
        if (categoryVo != null) {
            new GetProductsByCatTask(context, pageNo).execute(categoryVo.getId(),
                    store.getId(), String.valueOf(start), String.valueOf(limit));
        } else if (store != null) {
            new GetProductsByStoreTask(context, pageNo).execute(store.getId(), String.valueOf(start), String.valueOf(limit));
        }
        // The cart button opens CartActivity only when a user with a token is stored. Otherwise it
        // shows the login snackbar.
        findViewById(R.id.btToolbar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.getUser(context) == null || Utils.getUser(context).getToken() == null) {
                    showLoginError(view);
                } else {
                    Intent i = new Intent(context, CartActivity.class);
                    i.putExtra("store", store);
                    startActivity(i);
                }
            }
        });

        findViewById(R.id.btSort).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSort();
            }
        });

        findViewById(R.id.imClear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting the text to null also fires the watcher below with an empty Editable,
                // which cancels any running search. This click then resets the icon and restores
                // the list itself as well.
                if (Utils.getText(etSearch) != null) {
                    etSearch.setText(null);
                    Drawable img = getResources().getDrawable(R.drawable.ic_search_mag);
                    etSearch.setCompoundDrawablesWithIntrinsicBounds(null, null, img, null);
                    setProductList();
                }
            }
        });

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Only afterTextChanged reacts to typing. Empty text goes back to the browsing list,
            // one or two characters do nothing, and three or more start a search. For example,
            // "mi" sends nothing and "mil" sends a request.
            @Override
            public void afterTextChanged(Editable s) {
                if (s == null) {
                    Drawable img = getResources().getDrawable(R.drawable.ic_search_mag);
                    etSearch.setCompoundDrawablesWithIntrinsicBounds(null, null, img, null);
                    if (searchTask != null && !searchTask.isCancelled()) {
                        searchTask.cancel(true);
                    }
                    setProductList();
                    isLoading = false;
                }
                // An empty box cancels any running search, restores cList and clears isLoading so
                // that scroll paging can go on.
                if (s.length() < 1) {
                    if (searchTask != null && !searchTask.isCancelled()) {
                        searchTask.cancel(true);
                    }
                    setProductList();
                    Drawable img = getResources().getDrawable(R.drawable.ic_search_mag);
                    etSearch.setCompoundDrawablesWithIntrinsicBounds(null, null, img, null);
                    isLoading = false;
                } else if (s.length() > 2) {
                    // A newer query cancels the running one, so a slower earlier response cannot
                    // replace newer results.
                    if (searchTask != null && !searchTask.isCancelled()) {
                        searchTask.cancel(true);
                    }
                    // isLoading stays true until getProductsSearch clears it, which blocks scroll
                    // paging while search results are shown.
                    isLoading = true;
                    // The chip row is hidden during a search because the results do not belong to
                    // a subcategory.
                    findViewById(R.id.hScroll).setVisibility(View.GONE);
                    findViewById(R.id.subBorder).setVisibility(View.GONE);
                    searchTask = new GetProductsSearchTask(context);
                    searchTask.execute(s.toString(), store.getId());
                    Drawable img = getResources().getDrawable(R.drawable.ic_cross);
                    etSearch.setCompoundDrawablesWithIntrinsicBounds(null, null, img, null);
                }
            }
        });
        // The "All" chip starts out selected and is the active chip, so the first requests cover
        // the whole category.
        subCategory.setSubcat_name("All");
        subCategory.setId("-1");
        subCategory.setSelected(true);
        subCategorySelected = subCategory;
        // Because of the short-circuit, cList is only read when a snackbar already exists and is
        // showing.
        if (snackbar != null && snackbar.isShown() && !cList.isEmpty()) {
            snackbar.dismiss();
        }
        // Draws the chip row once at startup. A category without subcategories hides the row.
        populateSubCat();
    }

    /**
     * Rebuilds the chip row from the current selected flags, with "All" first and then each
     * subcategory in list order. Otherwise it hides the row and its border.
     */
    public void populateSubCat() {
        if (categoryVo != null && categoryVo.getSubcategory() != null && !categoryVo.getSubcategory().isEmpty()) {
            LinearLayout llSubCat = findViewById(R.id.llSubcategory);
            findViewById(R.id.hScroll).setVisibility(View.VISIBLE);
            // The inflater must be set before addCategories runs, because addCategories uses it to
            // inflate each chip.
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Old chips are removed first, so repeated calls after a tap or a restore do not add
            // duplicates.
            llSubCat.removeAllViews();
            addCategories(subCategory);
            for (SubCategory vo : categoryVo.getSubcategory()) {
                addCategories(vo);
            }
            findViewById(R.id.subBorder).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.hScroll).setVisibility(View.GONE);
            findViewById(R.id.subBorder).setVisibility(View.GONE);
        }
    }

    /**
     * Takes a category page response. It appends the products to cList, refreshes or creates the
     * adapter, applies the chosen sort and installs the scroll listener that asks for the next
     * page.
     */
    public void getProducts(TResponse<String> response) {
        // pageNo goes up before any check, so a failed response still moves the counter forward.
        pageNo++;
        if (response == null) {
            showError(" please check network connection", findViewById(R.id.gridView));
        } else if (response.isHasError()) {
            showError("please try later", findViewById(R.id.gridView));
        } else {
            if (response.getResponseContent() != null) {
                ResponsePojo<ErrorData> errorResponse;
                try {
                    ObjectMapper mapper = new ObjectMapper();
                    ResponsePojo<ProductListVo> result;
                    ArrayList<Product> data;
                    // A body whose lower-case text contains the error marker is read as an
                    // ErrorData payload below. Any other body is read as a product list.
                    if (!response.getResponseContent().toLowerCase().contains("response\":\"error")) {
                        listView = findViewById(R.id.gridView);
                        result = mapper.readValue(response.getResponseContent(), new TypeReference<ResponsePojo<ProductListVo>>() {
                        });
                        // An empty page turns off further paging. Any products turn it back on.
                        if (result.getData().getData().isEmpty()) {
                            hasMoreItems = false;
                        } else {
                            hasMoreItems = true;
                        }

                        data = (ArrayList<Product>) result.getData().getData();
                        // Collections.sort is stable. After shuffling, the rank sort keeps a
                        // random order among equal ranks, and the stock sort keeps rank order
                        // within each stock group.
                        Collections.shuffle(data);
                        Collections.sort(data, Product.rankAscComparator);
                        Collections.sort(data, Product.stockDscComparator);

                        // cList is null only before the first page or after a chip tap. Later
                        // pages are appended to it.
                        if (cList == null) {
                            cList = new ArrayList<>();
                        }
                        cList.addAll(data);
                        // The whole list is sorted by stock again, so new in-stock items join the
                        // matching group and the earlier order inside each group is kept.
                        Collections.sort(cList, Product.stockDscComparator);
                        isLoading = false;
                        // The first page creates the adapter over cList. Later pages only notify
                        // it.
                        if (pAdapter == null) {
                            pAdapter = new ProductListingAdapter(cList, context, store);
                            listView.setAdapter(pAdapter);
                        } else {
                            pAdapter.notifyDataSetChanged();
                        }
                        // Re-applies the user's sort choice, if one exists, after the new page is
                        // merged.
                        sortProducts();
                        // A new listener replaces the old one on each response. It reads the
                        // shared fields when it fires, not the values from when it was set.
                        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                            @Override
                            public void onScrollStateChanged(AbsListView absListView, int i) {

                            }

                            @Override
                            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                                // When "All" is selected, paging is by offset through the category
                                // task. With a subcategory selected, it goes through the
                                // subcategory task, which gets only the page counter.
                                if (!subCategoryView) {
                                    if (totalItemCount > 0) {
                                        if (!isLoading && hasMoreItems) {
                                            // Fires when the last item is visible. For example, 20
                                            // items with the first visible at 14 and 6 visible
                                            // gives 14 + 6 = 20.
                                            if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
                                                // isLoading is set before the request is sent, so
                                                // the next onScroll call during the same scroll does
                                                // not send it again.
                                                isLoading = true;
                                                // The offset moves one page forward before the
                                                // request, for example from 20 to 40 when limit is
                                                // 20.
                                                start = start + limit;
                                                new GetProductsByCatTask(context, pageNo).execute(categoryVo.getId(),
                                                        store.getId(), String.valueOf(start), String.valueOf(limit));
                                            }
                                        }
                                        Log.e("Loading", start + " " + isLoading);
                                    }
                                } else {
                                    if (totalItemCount > 0) {
                                        if (!isLoading && hasMoreItems) {
                                            if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
                                                isLoading = true;
                                                new GetProductsBySubCatTask(context, subCategoryPageNo).execute(subCategorySelected.getId(),
                                                        store.getId());
                                            }
                                        }
                                    }
                                }
                            }
                        });
                        Log.e("notify", "call");
                        // A notification passed in the intent is handled once the list has data.
                        // showNotificationView then clears the field.
                        if (notificationVO != null) {
                            showNotificationView(notificationVO, cList);
                        }
                        return;
                    }
                    // Server-side errors come back as an ErrorData payload
                    errorResponse = mapper.readValue(response.getResponseContent(), new TypeReference<ResponsePojo<ErrorData>>() {
                    });
                    // An error payload without a result shows "please try later" below.
                    if (errorResponse == null) {
                        // An error body that parses to null ends here with no message.
                        return;
                    }
                    if (errorResponse.getResult() == null) {
                        showError("please try later", findViewById(R.id.gridView));
                        return;
                    }
                } catch (Exception e) {
                    // Any parse or mapping failure, including a list body with missing data, shows
                    // a generic message. Nothing is added to the list.
                    showError("please try later", findViewById(R.id.gridView));
                    Log.e("parse order", e.toString() + "");
                    return;
                }
                // An error payload without data shows "please try later".
                try {
                    // The server's own message is shown when the payload has one. A missing data
                    // object throws and falls back to the generic message.
                    showError(errorResponse.getData().getMessage(), findViewById(R.id.gridView));
                } catch (Exception e) {
                    showError("please try later", findViewById(R.id.gridView));
                }
            }
        }
    }

    /**
     * Takes a whole-store page response. It follows getProducts, except that a page is sorted by
     * rank before being merged and the scroll listener pages through the store task.
     */
    public void getStoreProducts(TResponse<String> response) {
        pageNo++;

        if (response == null) {
            showError(" please check network connection", findViewById(R.id.gridView));
        } else if (response.isHasError()) {
            showError("please try later", findViewById(R.id.gridView));
        } else {
            if (response.getResponseContent() != null) {
                ResponsePojo<ErrorData> errorResponse;
                try {
                    ObjectMapper mapper = new ObjectMapper();
                    Log.d("velraren", "Parsing categories");
                    if (!response.getResponseContent().toLowerCase().contains("response\":\"error")) {
                        listView = findViewById(R.id.gridView);
                        ResponsePojo<ProductListVo> result = mapper.readValue(response.getResponseContent(), new TypeReference<ResponsePojo<ProductListVo>>() {
                        });
                        ArrayList<Product> data = (ArrayList<Product>) result.getData().getData();
                        if (result.getData().getData().isEmpty()) {
                            hasMoreItems = false;
                        } else {
                            hasMoreItems = true;
                        }
                        // Within a page, the shuffle and stable rank sort randomize only the order
                        // among equal ranks. The merge below sorts by stock.
                        Collections.shuffle(data);
                        Collections.sort(data, Product.rankAscComparator);
                        if (cList == null) {
                            cList = new ArrayList<>();
                        }
                        cList.addAll(data);
                        Collections.sort(cList, Product.stockDscComparator);
                        if (pAdapter == null) {
                            pAdapter = new ProductListingAdapter(cList, context, store);
                            listView.setAdapter(pAdapter);
                        } else {
                            pAdapter.notifyDataSetChanged();
                        }
                        isLoading = false;
                        sortProducts();
                        // This listener replaces any listener set earlier and pages by offset
                        // while "All" is selected.
                        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                            @Override
                            public void onScrollStateChanged(AbsListView absListView, int i) {

                            }

                            @Override
                            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                                // Store paging only runs while the "All" chip is selected, which
                                // is always the case when no category is shown.
                                if (subCategory.isSelected()) {
                                    if (totalItemCount > 0) {
                                        if (!isLoading && hasMoreItems) {
                                            if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
                                                isLoading = true;
                                                start = start + limit;
                                                new GetProductsByStoreTask(context, pageNo).execute(store.getId(), String.valueOf(start), String.valueOf(limit));
                                            }
                                        }
                                    }
                                }

                            }
                        });
                        // Opens the notified product once the first store page is in.
                        if (notificationVO != null) {
                            showNotificationView(notificationVO, cList);
                        }
                        return;
                    }
                    errorResponse = mapper.readValue(response.getResponseContent(), new TypeReference<ResponsePojo<ErrorData>>() {
                    });
                    if (errorResponse == null) {
                        return;
                    }
                    if (errorResponse.getResult() == null) {
                        showError("please try later", findViewById(R.id.gridView));
                        return;
                    }
                } catch (Exception e) {
                    showError("please try later", findViewById(R.id.gridView));
                    Log.e("parse order", e.toString() + "");
                    return;
                }
                try {
                    showError(errorResponse.getData().getMessage(), findViewById(R.id.gridView));
                } catch (Exception e) {
                    showError("please try later", findViewById(R.id.gridView));
                }
            }
        }
    }

    /**
     * Takes an add-to-cart response. On success it offers a link to the cart, records that the
     * cart has items and clears any search.
     */
    public void showAddCartResponse(TResponse<String> response) {
        if (response == null) {
            showError(" please check network connection", findViewById(R.id.gridView));
        } else if (response.isHasError()) {
            showError("please try later", findViewById(R.id.gridView));
        } else {
            if (response.getResponseContent() != null) {
                try {
                    ObjectMapper mapper = new ObjectMapper();
                    ResponsePojo<CartPojo> cartResponse = mapper.readValue(response.getResponseContent(), new TypeReference<ResponsePojo<CartPojo>>() {
                    });
                    // A response without data shows nothing at all. Only a response that has data
                    // but no success flag shows the generic error.
                    if (cartResponse != null && cartResponse.getData() != null) {
                        if (cartResponse.isSuccess()) {
                            try {
                                // Failures while updating the views are only logged, so a bad view
                                // state cannot turn a saved item into an error message.
                                Snackbar snack = Snackbar.make(findViewById(R.id.gridView), "Saved item to cart", Snackbar.LENGTH_SHORT);
                                snack.setAction("View cart", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent i = new Intent(context, CartActivity.class);
                                        i.putExtra("store", store);
                                        startActivity(i);
                                    }
                                }).show();
                                // The "showCart" flag "1" is what onResume reads to pick the full
                                // cart icon.
                                Utils.setSharedPreference(context, "showCart", "1");
                                ImageView cartView = findViewById(R.id.btToolbar);
                                cartView.setImageResource(R.drawable.ic_cart_full);
                                EditText etSearch = findViewById(R.id.etSearch);
                                // Clearing the search fires the text watcher, which restores the
                                // browsing list.
                                if (etSearch.getText() != null && etSearch.getText().length() > 0) {
                                    etSearch.setText(null);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            showError("please try later", findViewById(R.id.gridView));
                        }
                    }
                } catch (Exception e) {
                    showError("please try later", findViewById(R.id.gridView));
                    Log.e("parse order", e.toString() + "");
                }

            }
        }
    }

    /**
     * Inflates one chip for vo and appends it to the row. A tap resets paging state, marks vo as
     * the only selected chip, loads its first page and rebuilds the row.
     */
    public void addCategories(SubCategory vo) {
        LinearLayout llSubCat = findViewById(R.id.llSubcategory);
        // Needs the inflater that populateSubCat sets up, so chips are only added from there.
        LinearLayout catView = (LinearLayout) inflater.inflate(R.layout.subcategory_item, null);
        final TextView categoryTitle = catView.findViewById(R.id.tvCategoryTitle);
        // INVISIBLE rather than GONE keeps the border's space, so chips keep the same height
        // whether or not they are selected.
        if (vo.isSelected()) {
            catView.findViewById(R.id.viewBorder).setVisibility(View.VISIBLE);
        } else {
            catView.findViewById(R.id.viewBorder).setVisibility(View.INVISIBLE);
        }
        categoryTitle.setText(vo.getSubcat_name());
        catView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GridView grid = findViewById(R.id.gridView);
                TextView catName = view.findViewById(R.id.tvCategoryTitle);
                View borderView = view.findViewById(R.id.viewBorder);
                subCategorySelected = vo;
                // The reset happens on every tap: paging can start again, the list restarts empty
                // and both counters return to 1.
                hasMoreItems = true;
                cList = new ArrayList<>();
                // With the adapter null, the next page response builds a new adapter over the new
                // cList and sets it on the grid.
                pAdapter = null;
                subCategoryPageNo=1;
                pageNo = 1;
                // Selection and loading only happen when the tapped chip was not already selected.
                if (!vo.isSelected()) {
                    // Chip ids are compared without case. "-1" means the "All" chip, whose flag is
                    // kept apart from the category's subcategory list.
                    if (vo.getId().equalsIgnoreCase("-1")) {
                        subCategory.setSelected(true);
                    } else {
                        subCategory.setSelected(false);
                    }
                    // Exactly one subcategory, the one whose id matches, is flagged. All others
                    // are cleared. When "All" is tapped, none match.
                    for (int i = 0; i < categoryVo.getSubcategory().size(); i++) {
                        if (vo.getId().equalsIgnoreCase(categoryVo.getSubcategory().get(i).getId())) {
                            categoryVo.getSubcategory().get(i).setSelected(true);
                        } else {
                            categoryVo.getSubcategory().get(i).setSelected(false);
                        }
                    }
                    if (vo.getId().equalsIgnoreCase("-1")) {
                        subCategoryView = false;
                        // "All" reloads the first page: the task pages by pageNo, reset above, and
                        // does not send start.
                        new GetProductsByCatTask(context, pageNo).execute(categoryVo.getId(),
                                store.getId(), String.valueOf(start), String.valueOf(limit));
                    } else {
                        // In subcategory mode the category scroll listener pages through
                        // GetProductsBySubCatTask with subCategoryPageNo.
                        subCategoryView = true;
                        new GetProductsBySubCatTask(context, subCategoryPageNo).execute(vo.getId(), store.getId());
                    }
                    catName.setSelected(true);
                    borderView.setVisibility(View.VISIBLE);
                }
                // The row is rebuilt from the updated flags, so the selection also survives the
                // redraw along with the direct view changes above.
                populateSubCat();
            }
        });
        llSubCat.addView(catView);
    }

    /**
     * Takes a subcategory page response and merges it into cList in the same way as
     * getStoreProducts. It sets no scroll listener of its own, because the category listener
     * already handles subcategory paging.
     */
    public void getProductsBySub(TResponse<String> response) {
        // The subcategory counter goes up before any check, errors included. The category counter
        // is left alone.
        subCategoryPageNo++;
        if (response == null) {
            showError(" please check network connection", findViewById(R.id.gridView));
        } else if (response.isHasError()) {
            showError("please try later", findViewById(R.id.gridView));
        } else {
            if (response.getResponseContent() != null) {
                ResponsePojo<ErrorData> errorResponse;
                try {
                    ObjectMapper mapper = new ObjectMapper();
                    ResponsePojo<ProductListVo> result;
                    ArrayList<Product> data;

                    if (!response.getResponseContent().toLowerCase().contains("response\":\"error")) {
                        GridView grid = findViewById(R.id.gridView);
                        // Leading and trailing whitespace and newlines are stripped before
                        // parsing. The error path below reads the raw body.
                        result = mapper.readValue(response.getResponseContent().trim().replace("\n", ""), new TypeReference<ResponsePojo<ProductListVo>>() {
                        });
                        data = (ArrayList<Product>) result.getData().getData();
                        if (result.getData().getData().isEmpty()) {
                            hasMoreItems = false;
                        } else {
                            hasMoreItems = true;
                        }
                        Collections.shuffle(data);
                        Collections.sort(data, Product.rankAscComparator);
                        if (cList == null) {
                            cList = new ArrayList<>();
                        }
                        cList.addAll(data);
                        Collections.sort(cList, Product.stockDscComparator);
                        if (pAdapter == null) {
                            pAdapter = new ProductListingAdapter(cList, context, store);
                            grid.setAdapter(pAdapter);
                        } else {
                            pAdapter.notifyDataSetChanged();
                        }
                        isLoading = false;
                        sortProducts();
                        return;
                    }
                    errorResponse = mapper.readValue(response.getResponseContent(), new TypeReference<ResponsePojo<ErrorData>>() {
                    });
                    if (errorResponse == null) {
                        return;
                    }
                    if (errorResponse.getResult() == null) {
                        showError("please try later", findViewById(R.id.gridView));
                        return;
                    }
                } catch (Exception e) {
                    showError("please try later", findViewById(R.id.gridView));
                    e.printStackTrace();
                    Log.e("parse order", e.toString() + "");
                    return;
                }
                try {
                    showError(errorResponse.getData().getMessage(), findViewById(R.id.gridView));
                } catch (Exception e) {
                    showError("please try later", findViewById(R.id.gridView));
                }
            }
        }
    }

    /**
     * Takes a favourite toggle response. It shows the server message and then refreshes either the
     * browsing grid or the current search results.
     */
    public void showFavResponse(TResponse<String> response) {
        if (response == null) {
            showError(" please check network connection", findViewById(R.id.gridView));
        } else if (response.isHasError()) {
            showError("please try later", findViewById(R.id.gridView));
        } else {
            if (response.getResponseContent() != null) {
                try {
                    ObjectMapper mapper = new ObjectMapper();
                    // The body is read with the raw ResponsePojo type, so only the success flag,
                    // message and whether data is present are used.
                    ResponsePojo<String> favResponse = mapper.readValue(response.getResponseContent(), new TypeReference<ResponsePojo>() {
                    });
                    if (favResponse != null && favResponse.getData() != null) {
                        if (favResponse.isSuccess()) {
                            try {
                                // showError is also used for success text here. It shows the
                                // server's message in a long snackbar.
                                showError(favResponse.getMessage(), findViewById(R.id.gridView));

                                if (ZValidation.isEmpty(findViewById(R.id.etSearch))) {
                                    // After a favourite change, this redraws the browsing list, which
                                    // already holds the new flag, or reloads the current search.
                                    pAdapter.notifyDataSetChanged();
                                } else {
                                    new GetProductsSearchTask(context).execute(Utils.getText(findViewById(R.id.etSearch)), store.getId());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            showError("please try later", findViewById(R.id.gridView));
                        }
                    }
                } catch (Exception e) {
                    showError("please try later", findViewById(R.id.gridView));
                    Log.e("parse order", e.toString() + "");
                }
            }
        }
    }

    /**
     * This clears isLoading first, so paging resumes even when the response fails.
     */
    public void getProductsSearch(TResponse<String> response) {
        // Clearing this first also ends the block set while the query was typed.
        isLoading = false;
        if (response == null) {
            showError(" please check network connection", findViewById(R.id.gridView));
        } else if (response.isHasError()) {
            showError("please try later", findViewById(R.id.gridView));
        } else {
            if (response.getResponseContent() != null) {
                ResponsePojo<ErrorData> errorResponse;
                try {
                    ObjectMapper mapper = new ObjectMapper();
                    Log.d("velraren", "Parsing categories");
                    if (!response.getResponseContent().toLowerCase().contains("response\":\"error")) {
                        GridView grid = findViewById(R.id.gridView);
                        ResponsePojo<ProductListVo> result = mapper.readValue(response.getResponseContent(), new TypeReference<ResponsePojo<ProductListVo>>() {
                        });
                        ArrayList<Product> data = (ArrayList<Product>) result.getData().getData();
                        // The search results get their own adapter. cList is left untouched, so
                        // clearing the box can restore it.
                        pAdapter = new ProductListingAdapter(data, context, store);
                        grid.setAdapter(pAdapter);
                        // A non-empty result dismisses the "No product found" snackbar left over
                        // from an earlier empty search.
                        if (snackbar != null && snackbar.isShown() && !data.isEmpty()) {
                            snackbar.dismiss();
                        }
                        // An empty result closes the keyboard and offers the user a way to add
                        // their own item.
                        if (result.getData() != null && result.getData().getData().isEmpty()) {
                            EditText etSearch = findViewById(R.id.etSearch);
                            dismissKeyboard(etSearch);
                            noProductError(etSearch);
                        }
                        return;
                    }
                    errorResponse = mapper.readValue(response.getResponseContent(), new TypeReference<ResponsePojo<ErrorData>>() {
                    });
                    if (errorResponse == null) {
                        return;
                    }
                    if (errorResponse.getResult() == null) {
                        showError("please try later", findViewById(R.id.gridView));
                        return;
                    }
                } catch (Exception e) {
                    showError("please try later", findViewById(R.id.gridView));
                    Log.e("parse order", e.toString() + "");
                    return;
                }
                try {
                    showError(errorResponse.getData().getMessage(), findViewById(R.id.gridView));
                } catch (Exception e) {
                    showError("please try later", findViewById(R.id.gridView));
                }
            }
        }
    }

    /**
     * Shows the indefinite "No product found" snackbar with an action that opens the custom
     * product dialog. It is created on the first call and only shown again later when it is not
     * already on screen.
     */
    public void noProductError(View view) {
        // The snackbar is tied to the view passed on the first call. Later calls reuse it and
        // ignore their view.
        if (snackbar == null) {
            snackbar = Snackbar.make(view, "No product found", Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction("Add your item", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showCustomProduct();
                }
            });
            // While the snackbar is shown the system UI is hidden. The callback shows it again
            // only when the snackbar is dismissed by timeout.
            snackbar.setCallback(new Snackbar.Callback() {
                @Override
                public void onDismissed(Snackbar snackbar, int event) {
                    if (event == Snackbar.Callback.DISMISS_EVENT_TIMEOUT) {
                        showSystemUI();
                    }
                }

                @Override
                public void onShown(Snackbar snackbar) {
                    hideSystemUI();
                    Log.e("hide", "hide");
                }
            });
        }
        if (!snackbar.isShown()) {
            snackbar.show();
        }
    }

    /**
     * Opens the dialog for adding a product that is not in the list. It is centered, full width
     * and as tall as its content.
     */
    public void showCustomProduct() {
        CustomProductDialog dialog = new CustomProductDialog(context, store);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        // Clears only the blur flag bit and leaves the other window flags as they are.
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
        window.setAttributes(wlp);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Shows a short snackbar with a Login action each time it is called. It hides the system UI
     * until the snackbar times out.
     */
    public void showLoginError(View view) {
        hideSystemUI();
        Snackbar snackbar = Snackbar.make(view, "Please login!", Snackbar.LENGTH_SHORT);
        snackbar.setAction("Login", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(context, LoginActivity.class);
                context.startActivity(i);
            }
        });

        snackbar.setCallback(new Snackbar.Callback() {
            @Override
            public void onDismissed(Snackbar snackbar, int event) {
                if (event == Snackbar.Callback.DISMISS_EVENT_TIMEOUT) {
                    showSystemUI();
                }
            }

            @Override
            public void onShown(Snackbar snackbar) {
                hideSystemUI();
                Log.e("hide", "hide");
            }
        });
        snackbar.show();
    }

    /**
     * Shows any message in a long snackbar on the given view. The system UI stays hidden while it
     * is shown and comes back only when it times out, not when it is swiped or replaced.
     */
    public void showError(String message, View view) {
        Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_LONG);
        snackbar.setCallback(new Snackbar.Callback() {
            @Override
            public void onDismissed(Snackbar snackbar, int event) {
                if (event == Snackbar.Callback.DISMISS_EVENT_TIMEOUT) {
                    showSystemUI();
                }
            }

            @Override
            public void onShown(Snackbar snackbar) {
                hideSystemUI();
            }
        });
        snackbar.show();
    }

    /**
     * The stored "showCart" flag is read again on every resume, so the cart icon matches a value
     * saved while this screen was not in front.
     */
    @Override
    protected void onResume() {
        super.onResume();
        String showCart = Utils.getSharedPreference(context, "showCart");
        ImageView cartView = findViewById(R.id.btToolbar);
        if (showCart != null && showCart.equalsIgnoreCase("1")) {
            cartView.setImageResource(R.drawable.ic_cart_full);
        } else {
            cartView.setImageResource(R.drawable.ic_cart);
        }
    }

    /**
     * Asks for the details of the product named in the notification. The response goes through
     * getProductsDetails and showProduct.
     */
    public void showNotificationView(NotificationVO vo, final ArrayList<Product> pList) {
        Log.e("notify", "In call" + vo.getProduct());
        // The detail lookup runs once, when the first products are loaded and the notification
        // names a product.
        if (vo != null && pList != null && !pList.isEmpty() && vo.getProduct() != null) {
            new GetProductsDetailsTask(context).execute(vo.getGrocery(), vo.getProduct());
            // Clearing the field stops getProducts and getStoreProducts from asking again when
            // later pages arrive.
            notificationVO = null;
        }
    }

    /**
     * Shows a product in a bottom-aligned dialog that is full width and gets the store id.
     */
    public void showProduct(Product product) {
        ProductDetailsDialog dialog = new ProductDetailsDialog(context, product, store.getId());
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.BOTTOM;
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
        window.setAttributes(wlp);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Builds the sort dialog on first use and shows it each time. Done applies the checked option
     * and closes it. Cancelling closes it without sorting.
     */
    public void showSort() {
        // Reusing the dialog keeps the radio choice, which sortProducts also reads when new pages
        // are merged.
        if (sortDialog == null) {
            sortDialog = new Dialog(this, R.style.full_screen_dialog);
            final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.sort_dialog, null);
            Button btDone = view.findViewById(R.id.btDone);
            RadioGroup rgSort = view.findViewById(R.id.rgSort);
            sortDialog.setCancelable(true);
            Window window = sortDialog.getWindow();
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.gravity = Gravity.BOTTOM;
            wlp.flags &= ~WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
            window.setAttributes(wlp);
            sortDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            btDone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sortProducts();
                    sortDialog.dismiss();
                }
            });
            sortDialog.setContentView(view);
        }
        sortDialog.show();
    }

    public void sortProducts() {
        // Until the sort dialog has been created there is no radio group, and the list keeps its
        // server order. Without an adapter there is no list to sort.
        if (sortDialog != null && sortDialog.findViewById(R.id.rgSort) != null && pAdapter != null) {
            // The adapter's list is sorted in place and handed back through updateList.
            ArrayList<Product> pList = pAdapter.getList();
            // Each option sorts by its own key and then does a stable stock sort, so stock groups
            // come first with the key order kept inside each group. If no option is checked, no
            // case matches and the order is left as it is.
            switch (((RadioGroup) sortDialog.findViewById(R.id.rgSort)).getCheckedRadioButtonId()) {
                case R.id.rbByName:
                    Collections.sort(pList, Product.nameComparator);
                    Collections.sort(pList, Product.stockDscComparator);
                    pAdapter.updateList(pList);
                    break;
                case R.id.rbPriceAsc:
                    Collections.sort(pList, Product.priceAscComparator);
                    Collections.sort(pList, Product.stockDscComparator);
                    pAdapter.updateList(pList);
                    break;
                case R.id.rbPriceDsc:
                    Collections.sort(pList, Product.priceDscComparator);
                    Collections.sort(pList, Product.stockDscComparator);
                    pAdapter.updateList(pList);
                    break;
            }
        }
    }

    /**
     * Takes a single-product detail response and opens its dialog on success. A response without
     * data shows nothing.
     */
    public void getProductsDetails(TResponse<String> response) {
        if (response == null) {
            showError(" please check network connection", findViewById(R.id.gridView));
        } else if (response.isHasError()) {
            showError("please try later", findViewById(R.id.gridView));
        } else {
            if (response.getResponseContent() != null) {
                try {
                    ObjectMapper mapper = new ObjectMapper();
                    ResponsePojo<Product> detailsResponse = mapper.readValue(response.getResponseContent(), new TypeReference<ResponsePojo<Product>>() {
                    });
                    if (detailsResponse != null && detailsResponse.getData() != null) {
                        // Only a successful response with data opens the dialog. Dialog failures
                        // are only logged.
                        if (detailsResponse.isSuccess()) {
                            try {
                                showProduct(detailsResponse.getData());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            showError("please try later", findViewById(R.id.gridView));
                        }
                    }
                } catch (Exception e) {
                    showError("please try later", findViewById(R.id.gridView));
                    Log.e("parse order", e.toString() + "");
                }
            }
        }
    }


}
