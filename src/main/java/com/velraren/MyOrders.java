/*
 * Lists orders a page at a time in a ListView. initLayout puts pageNo back to 1 and starts a
 * GetOrdersTask for offset start and page size limit. getOrders receives each reply as a
 * TResponse, appends a good page to cList, and binds or refreshes the OrderAdapter. After each
 * good page it installs a scroll listener that asks for the next page once the last row is
 * visible, guarded by isLoading and hasMoreItems. Failed, error or unparsable replies end in
 * showError, which shows a Snackbar and hides the system UI while it is up.
 */
package com.velraren;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.velraren.adapter.OrderAdapter;
import com.velraren.async.GetOrdersTask;
import com.velraren.vo.ErrorData;
import com.velraren.vo.Order;
import com.velraren.vo.OrderPojo;
import com.velraren.vo.ResponsePojo;
import com.velraren.vo.TResponse;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

public class MyOrders extends BaseActivity {
    /**
     * Every page received so far, in arrival order; it stays null until the first good reply,
     * which is how getOrders tells the first page from later ones.
     */
    private ArrayList<Order> cList;
    private LayoutInflater inflater;

    private OrderAdapter pAdapter;
    /**
     * Set when the scroll listener starts a request and cleared by getOrders, so the listener
     * starts no new request while one it started is pending.
     */
    private boolean isLoading = false;
    /**
     * Turns false when a page comes back empty or when no orders exist at all, which stops further
     * loads from scrolling.
     */
    private boolean hasMoreItems = true;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Page size, sent with every request.
     */
    int limit = 10;
    /**
     * Offset of the last page received; the listener asks for start + limit.
     */
    int start = 0;
    /**
     * Number of the last page received; the listener asks for pageNo + 1.
     */
    int pageNo = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_layout);
        initLayout();
        setToolbar("MY ORDERS");
    }

    public void initLayout(){
        // Only pageNo is put back to 1 here; start keeps whatever value it already has.
        this.pageNo=1;
        findViewById(R.id.listView).setVisibility(View.VISIBLE);
        GetOrdersTask ordersTask = new GetOrdersTask(this.context, pageNo);
        // Both paging values go to the task as strings, for example "0" and "10" on a new
        // activity.
        ordersTask.execute(String.valueOf(start),String.valueOf(limit));
        findViewById(R.id.btToolbar).setVisibility(View.INVISIBLE);
    }

    public void getOrders(TResponse<String> tResponse) {
        ResponsePojo errorPojo;
        // Any reply ends the load, so a page that failed is asked for again on the next scroll.
        isLoading = false;
        if(tResponse==null){
            showError(" please check network connection",findViewById(R.id.listView));
        }else {
            if(tResponse.isHasError()){
                showError("please try later",findViewById(R.id.listView));
            }else {
                if(tResponse.getResponseContent()!=null){
                    try {
                        ObjectMapper objectMapper = new ObjectMapper();
                        Log.d("velraren","Parsing categories");
                        // A body whose lowercased text contains response":"error is treated as an
                        // error reply and parsed as ErrorData instead of as orders.
                        if(!tResponse.getResponseContent().toLowerCase().contains("response\":\"error")){
                            ListView listView = ((ListView) findViewById(R.id.listView));
                            // A parse failure, or a data list that is not an ArrayList at the cast
                            // below, falls into the outer catch and shows the generic message.
                            ResponsePojo<OrderPojo> responsePojo = objectMapper.readValue(tResponse.getResponseContent(), new TypeReference<ResponsePojo<OrderPojo>>() {});
                            if(responsePojo.getData().getData().isEmpty()){
                                hasMoreItems=false;
                            }else {
                                hasMoreItems=true;
                            }
                            ArrayList<Order> pageOrders = (ArrayList<Order>) responsePojo.getData().getData();
                            // Worked example: the first reply creates cList and leaves start 0 and
                            // pageNo 1. The scroll request then asks for offset 10, page 2. When
                            // that page arrives, start becomes 10 and pageNo 2, so the next scroll
                            // asks for offset 20, page 3.
                            if (cList == null) {
                                cList = new ArrayList();
                            } else {
                                // start and pageNo move on to a next page only once it has arrived.
                                start = start + limit;
                                pageNo = pageNo + 1;
                            }
                            cList.addAll(pageOrders);
                            if (pAdapter == null) {
                                pAdapter = new OrderAdapter(cList, context);
                                listView.setAdapter(pAdapter);
                            } else {
                                pAdapter.notifyDataSetChanged();
                            }
                            // After appending, an empty cList means no page has held any order, so
                            // the user sees a no-orders message and paging stops.
                            if (cList != null &&  cList.isEmpty()) {
                                showError("You haven't placed an order yet", findViewById(R.id.listView));
                                hasMoreItems=false;
                            }
                            isLoading = false;
                            // The listener is replaced after every good page. It reads the fields
                            // when a scroll happens, so it uses the current start, pageNo and
                            // flags.
                            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                                public void onScrollStateChanged(AbsListView view, int scrollState) {
                                }

                                // Load the next page once the end of the list is reached
                                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                                    // Fires when the last row is on screen: with 10 rows, first
                                    // visible 6 and 4 visible, 6 + 4 = 10. The totalItemCount > 0
                                    // check keeps an empty list from triggering a load.
                                    if (totalItemCount > 0 && !isLoading && hasMoreItems && ((firstVisibleItem + visibleItemCount) == totalItemCount)) {
                                        isLoading = true;
                                        GetOrdersTask ordersTask = new GetOrdersTask(context,pageNo + 1);
                                        ordersTask.execute(String.valueOf(start + limit),String.valueOf(limit));
                                    }
                                }
                            });
                        }else {
                            // An error body whose result is set carries a server message in
                            // ErrorData. If reading that message throws, the generic text is shown
                            // instead.
                            errorPojo = objectMapper.readValue(tResponse.getResponseContent(), new TypeReference<ResponsePojo<ErrorData>>() {});
                            if (errorPojo == null) {
                                return;
                            }
                            if(errorPojo.getResult()!=null){
                                try {
                                    showError(((ErrorData)errorPojo.getData()).getMessage(),findViewById(R.id.listView));
                                }catch (Exception e){
                                    showError("please try later",findViewById(R.id.listView));
                                }
                            }else {
                                showError("please try later",findViewById(R.id.listView));
                            }
                        }
                    } catch (Exception e) {
                        showError("please try later",findViewById(R.id.listView));
                        Log.e("parse order",e.toString());
                    }
                }
            }
        }
    }

    public void finish() {
        super.finish();
    }

    protected void onStop() {
        super.onStop();
    }

    /**
     * Every failure path in getOrders reports through this Snackbar. Its callback hides the system
     * UI while the bar is shown and restores it only when the bar times out, so other dismiss
     * events leave it hidden.
     */
    public void showError(String msg,View view){
        Snackbar snackbar = Snackbar.make(view, msg, Snackbar.LENGTH_LONG);
        snackbar.setCallback(new Snackbar.Callback() {

            @Override
            public void onDismissed(Snackbar snackbar, int event) {
                if (event == DISMISS_EVENT_TIMEOUT) {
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
}
