/*
 * Shows the user's favorite products in a two-column grid and reports server replies in a
 * Snackbar. Loading starts in initLayout, which launches GetFavoritesTask, and getFavorites parses
 * a JSON reply into a list of Product and installs a new ProductListingAdapter each time.
 * showAddCartResponse and showFavResponse handle replies to cart and favorite actions, and a
 * successful favorite change starts GetFavoritesTask again so the grid is rebuilt from the server.
 * All three handlers use the same ladder: a null response means no network, while an error flag or
 * a parse failure gives a generic retry message. Every message goes through showError, which hides
 * the system UI while the Snackbar is visible.
 */
package com.velraren;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;

import com.velraren.adapter.ProductListingAdapter;
import com.velraren.async.GetFavoritesTask;
import com.velraren.vo.CartPojo;
import com.velraren.vo.ErrorData;
import com.velraren.vo.Product;
import com.velraren.vo.ResponsePojo;
import com.velraren.vo.TResponse;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

public class FavoriteListing extends BaseActivity {

    private LayoutInflater inflater;
    private ArrayList<Product> cList;
    /**
     * Replaced on every successful getFavorites rather than updated, so the grid shows the most
     * recently fetched list.
     */
    private ProductListingAdapter pAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fav_list_layout);
        initLayout();
        setToolbar("FAVORITES");
    }

    public void initLayout() {
        GridView gridView = findViewById(R.id.gridView);

        gridView.setNumColumns(2);
        gridView.setVisibility(View.VISIBLE);

        // The fetch runs asynchronously, so no adapter is set on the grid until a reply is parsed
        // in getFavorites.
        new GetFavoritesTask(context).execute();
        // INVISIBLE rather than GONE keeps the button's space in the toolbar layout while hiding
        // it.
        findViewById(R.id.btToolbar).setVisibility(View.INVISIBLE);
    }

    /**
     * Only a parsed reply whose success flag is true produces the confirmation. A false flag or
     * unparseable JSON shows the retry text, and a null body or a JSON null produces no message.
     */
    public void showAddCartResponse(TResponse<String> t) {
        if (t == null) {
            showError(" please check network connection",findViewById(R.id.gridView));
        } else if (t.isHasError()) {
            showError("please try later" ,findViewById(R.id.gridView));
        } else {
            if (t.getResponseContent() != null) {
                try {
                    ObjectMapper mapper = new ObjectMapper();
                    // The anonymous TypeReference keeps the generic argument for Jackson; any
                    // mismatch between the JSON and ResponsePojo<CartPojo> throws and lands in the
                    // catch below.
                    ResponsePojo<CartPojo> res = mapper.readValue(t.getResponseContent(), new TypeReference<ResponsePojo<CartPojo>>() {
                    });

                    if (res != null) {
                        if (res != null && res.isSuccess()) {
                            try {
                                showError("Saved item to cart" ,findViewById(R.id.gridView));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            showError("please try later" ,findViewById(R.id.gridView));
                        }
                    }
                } catch (Exception ex) {
                    showError("please try later" ,findViewById(R.id.gridView));
                    Log.e("parse order", ex.toString());
                }
            }
        }
    }

    public void getFavorites(TResponse<String> t) {
        if (t == null) {
            showError(" please check network connection",findViewById(R.id.gridView));
        } else if (t.isHasError()) {
            showError("please try later" ,findViewById(R.id.gridView));
        } else {
            if (t.getResponseContent() != null) {
                try {
                    ObjectMapper mapper = new ObjectMapper();
                    Log.d("shopwell", "Parsing categories");
                    // Error replies are told apart by a case-insensitive text search for the exact
                    // fragment response":"error before parsing, because their data field holds an
                    // ErrorData object rather than a product list.
                    if (!t.getResponseContent().toLowerCase().contains("response\":\"error")) {

                        GridView gridView = findViewById(R.id.gridView);
                        ResponsePojo<List<Product>> res = mapper.readValue(t.getResponseContent(), new TypeReference<ResponsePojo<List<Product>>>() {
                        });
                        // The cast works because Jackson builds an ArrayList by default for a List
                        // target. A JSON null data field makes products null, and that null is
                        // passed to the adapter.
                        ArrayList<Product> products = (ArrayList<Product>) res.getData();

                        pAdapter = new ProductListingAdapter(products, context, null);
                        gridView.setAdapter(pAdapter);
                    } else {
                        ResponsePojo<ErrorData> res = mapper.readValue(t.getResponseContent(), new TypeReference<ResponsePojo<ErrorData>>() {
                        });
                        if (res != null) {
                            // The server's own message is shown only when the result field is
                            // present. If data is null, getMessage throws and the inner catch
                            // falls back to the retry text.
                            if (res != null && res.getResult() != null) {
                                try {
                                    showError(res.getData().getMessage() ,findViewById(R.id.gridView));
                                } catch (Exception e) {
                                    showError("please try later" ,findViewById(R.id.gridView));
                                }

                            } else {
                                showError("please try later" ,findViewById(R.id.gridView));
                            }
                        }
                    }
                } catch (Exception ex) {
                    showError("please try later" ,findViewById(R.id.gridView));
                    Log.e("parse order", ex.toString());
                }
            }
        }
    }

    /**
     * The raw ResponsePojo type is enough here because only the success flag and the message are
     * read.
     */
    public void showFavResponse(TResponse<String> t) {
        if (t == null) {
            showError(" please check network connection",findViewById(R.id.gridView));
        } else if (t.isHasError()) {
            showError("please try later" ,findViewById(R.id.gridView));
        } else {
            if (t.getResponseContent() != null) {
                try {
                    ObjectMapper mapper = new ObjectMapper();
                    ResponsePojo res = mapper.readValue(t.getResponseContent(), new TypeReference<ResponsePojo>() {
                    });

                    if (res != null) {
                        if (res != null && res.isSuccess()) {
                            try {
                                // On success the grid is not edited locally; the list is fetched
                                // again so it matches the server.
                                showError(res.getMessage() ,findViewById(R.id.gridView));
                                // reload the favorites list
                                new GetFavoritesTask(context).execute();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            showError("please try later" ,findViewById(R.id.gridView));
                        }
                    }
                } catch (Exception ex) {
                    showError("please try later" ,findViewById(R.id.gridView));
                    Log.e("parse order", ex.toString());
                }
            }
        }
    }

    /**
     * Shows msg as a long Snackbar anchored to view. The system UI is hidden when the Snackbar
     * appears and is shown again only when it times out, so a swipe or a replacing Snackbar leaves
     * it hidden.
     */
    public void showError(String msg,View view){
        Snackbar snackbar= Snackbar.make(view,msg,Snackbar.LENGTH_LONG);
        snackbar.setCallback(new Snackbar.Callback()
        {
            @Override
            public void onDismissed(Snackbar transientBottomBar, int event) {
                if (event == Snackbar.Callback.DISMISS_EVENT_TIMEOUT){
                    showSystemUI();
                }
            }
            @Override
            public void onShown(Snackbar snackbar)
            {
                hideSystemUI();
            }
        });

        snackbar.show();
    }
}
