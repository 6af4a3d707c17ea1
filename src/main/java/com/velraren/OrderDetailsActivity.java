/*
 * Fills a read-only screen from the Order passed in the "order" extra and lets the user reorder
 * it. initLayout sets every text, the item list and the reorder button once, in onCreate. Reorder
 * sends the order's id with DuplicateOrderTask, and the reply comes back in orderStatus.
 * orderStatus either shows the server's error or opens CartActivity for the store.
 */
package com.velraren;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velraren.adapter.OrderCartAdapter;
import com.velraren.async.DuplicateOrderTask;
import com.velraren.utils.DateUtil;
import com.velraren.utils.Utils;
import com.velraren.vo.ErrorData;
import com.velraren.vo.Order;
import com.velraren.vo.ResponsePojo;
import com.velraren.vo.StoreVo;
import com.velraren.vo.TResponse;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

/**
 * Shows the order passed in the "order" extra: number, date, status, items and totals. Reorder
 * copies its items into a new cart and opens that cart.
 */
public class OrderDetailsActivity extends BaseActivity {
    private Order order;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_details);
        // The screen needs this extra, because every view that initLayout fills reads from order.
        order = (Order) getIntent().getSerializableExtra("order");
        setToolbar("Order Details");
        initLayout();
    }

    public void initLayout() {
        ((TextView) findViewById(R.id.tvNumber)).setText("Order Number: " + order.getOrder_number());
        ((TextView) findViewById(R.id.tvDate)).setText("Date: " + DateUtil.changeDateFormat(order.getDelivery_date(), "yyyy-MM-dd hh:mm:ss", "dd-MM-yyyy"));
        // The same labels as the order list: completed is Delivered, unknown statuses Cancelled.
        String status;
        // equalsIgnoreCase is used, so "Completed" and "COMPLETED" both show Delivered.
        if (order.getStatus().equalsIgnoreCase("completed")) {
            status = "Delivered";
        } else if (order.getStatus().equalsIgnoreCase("pending") || order.getStatus().equalsIgnoreCase("accepted")
                || order.getStatus().equalsIgnoreCase("dispatched")) {
            status = Utils.toTitleCase(order.getStatus());
        } else {
            status = "Cancelled";
        }
        ((TextView) findViewById(R.id.tvStatus)).setText("Status: " + status);
        if (order.getAddress() != null) {
            ((TextView) findViewById(R.id.tvAddress)).setText(Utils.toTitleCase(order.getAddress()));
        }

        // Without a product list the ListView gets no adapter and stays empty. The items are
        // copied into a new ArrayList for the adapter.
        if (order.getProducts() != null) {
            ((ListView) findViewById(R.id.listView)).setAdapter(new OrderCartAdapter(new ArrayList<>(order.getProducts()), this));
        }

        ((TextView) findViewById(R.id.tvTotalPrice)).setText("QAR " + Utils.roundOff(order.getTotal_price()));
        ((TextView) findViewById(R.id.tvDiscount)).setText("QAR " + Utils.roundOff(order.getDiscount_price()));
        ((TextView) findViewById(R.id.tvDelivery)).setText("QAR " + Utils.roundOff(order.getDelivery_charge()));
        ((TextView) findViewById(R.id.tvTotal)).setText("QAR " + Utils.roundOff(order.getTotal_price() + order.getDelivery_charge() - order.getDiscount_price()));

        findViewById(R.id.btReorder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button can be pressed again before a reply arrives, and each press starts
                // another DuplicateOrderTask.
                new DuplicateOrderTask(context).execute(order.getId());
            }
        });
    }

    /**
     * Callback of DuplicateOrderTask. On success the cart of the reply's grocery (or else the
     * order's) is opened.
     */
    public void orderStatus(TResponse<String> resp) {
        if (resp == null) {
            showError(" please check network connection", findViewById(R.id.btReorder));
        } else if (resp.isHasError()) {
            showError("please try later", findViewById(R.id.btReorder));
        } else if (resp.getResponseContent() != null) {
            try {
                ObjectMapper mapper = new ObjectMapper();
                // The body is parsed as an error reply before its kind is known, so a body that
                // Jackson cannot map ends in the catch and shows "please try later".
                ResponsePojo<ErrorData> reply = mapper.readValue(resp.getResponseContent(), new TypeReference<ResponsePojo<ErrorData>>() {
                });
                // The error test is a substring check on the lowercased raw body.
                // {"response":"error",...} matches, but "response": "error" with a space does not,
                // and it is then handled as a success.
                if (resp.getResponseContent().toLowerCase().contains("response\":\"error")) {
                    // When result or data is missing, the error is dropped without any message,
                    // but the method still returns.
                    if (reply != null && reply.getResult() != null && reply.getData() != null) {
                        showError(reply.getData().getMessage(), findViewById(R.id.btReorder));
                    }
                    return;
                }
                // The reply's data also carries the store the cart belongs to.
                JsonNode grocery = mapper.readTree(resp.getResponseContent()).path("data").get("grocery");
                // Only a JSON object is converted. A missing, null or scalar grocery falls back to
                // the order's own store.
                StoreVo store = grocery != null && grocery.isObject() ? mapper.treeToValue(grocery, StoreVo.class) : order.getGrocery();
                if (reply.getData() != null) {
                    Toast.makeText(context, reply.getData().getMessage(), Toast.LENGTH_SHORT).show();
                }
                // With no store from either source, only the toast appears and the screen stays
                // open.
                if (store != null) {
                    Intent intent = new Intent(context, CartActivity.class);
                    intent.putExtra("store", store);
                    startActivity(intent);
                }
            } catch (Exception e) {
                showError("please try later", findViewById(R.id.btReorder));
                Log.e("parse reorder", e.toString());
            }
        }
    }

    public void showError(String msg, View view) {
        Snackbar.make(view, msg, Snackbar.LENGTH_LONG).show();
    }
}
