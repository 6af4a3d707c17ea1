/*
 * Control runs from onStartCommand through GetOrdersTask to setOrders, which filters the reply and
 * hands the active orders to showWidget to build and attach the overlay. widgetView is non-null
 * only while a view is attached. removeWidget detaches it, and it runs before each new view, on a
 * tap and in onDestroy. Each failure path ends in stopSelf.
 */
package com.velraren.utils;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velraren.MyOrders;
import com.velraren.R;
import com.velraren.async.GetOrdersTask;
import com.velraren.vo.Order;
import com.velraren.vo.OrderPojo;
import com.velraren.vo.ResponsePojo;
import com.velraren.vo.TResponse;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;

/**
 * Started once an order is placed. It loads the first page of orders and floats a small view over
 * other apps listing the active ones (pending, accepted, dispatched); a tap opens MyOrders and
 * closes the view.
 */
public class FloatingWidgetService extends Service {
    /**
     * Assigned in showWidget before addView, so it is set whenever widgetView is non-null.
     */
    private WindowManager windowManager;
    private View widgetView;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The same first page MyOrders asks for; GetOrdersTask shows no dialog for a service.
        new GetOrdersTask(this, 1).execute("0", "10");
        // The system does not recreate the service after killing its process; each start runs a
        // fresh fetch.
        return START_NOT_STICKY;
    }

    /**
     * Callback of GetOrdersTask. Any failure, or no active order, stops the service without a
     * view.
     */
    public void setOrders(TResponse<String> tResponse) {
        // The lower-cased reply is searched for the text response":"error, so a body such as
        // {"response":"Error"} counts as a failure.
        if (tResponse == null || tResponse.isHasError() || tResponse.getResponseContent() == null
                || tResponse.getResponseContent().toLowerCase().contains("response\":\"error")) {
            stopSelf();
            return;
        }
        try {
            ObjectMapper objectMapper = new ObjectMapper();
            // The anonymous TypeReference keeps the generic type, so Jackson builds
            // ResponsePojo<OrderPojo>; the order list is the data of its data.
            ResponsePojo<OrderPojo> responsePojo = objectMapper.readValue(tResponse.getResponseContent(), new TypeReference<ResponsePojo<OrderPojo>>() {});
            ArrayList<Order> active = new ArrayList<>();
            for (Order order : responsePojo.getData().getData()) {
                // Matching ignores case, so "Accepted" counts; completed and cancelled orders are
                // left out. A missing list or status throws here and ends in the catch below.
                if (order.getStatus().equalsIgnoreCase("pending") || order.getStatus().equalsIgnoreCase("accepted")
                        || order.getStatus().equalsIgnoreCase("dispatched")) {
                    active.add(order);
                }
            }
            if (active.isEmpty()) {
                stopSelf();
                return;
            }
            showWidget(active);
        } catch (Exception e) {
            Log.e("floating widget", e.toString());
            stopSelf();
        }
    }

    private void showWidget(ArrayList<Order> orders) {
        // Removing first means a second reply replaces the overlay instead of stacking another
        // one.
        removeWidget();
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.floating_widget, null);
        LinearLayout llWidgetOrders = view.findViewById(R.id.llWidgetOrders);
        for (Order order : orders) {
            // Inflating without attaching gives the row the list's layout params; the item
            // layout's root must be a TextView, and a failed cast lands in the catch in setOrders.
            TextView row = (TextView) inflater.inflate(R.layout.floating_widget_item, llWidgetOrders, false);
            // For order number 1024 with status dispatched, the row reads "Order 1024:
            // Dispatched".
            row.setText("Order " + order.getOrder_number() + ": " + Utils.toTitleCase(order.getStatus()));
            llWidgetOrders.addView(row);
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FloatingWidgetService.this, MyOrders.class);
                // Starting an activity from a service context needs a new task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                removeWidget();
                stopSelf();
            }
        });

        // TYPE_APPLICATION_OVERLAY exists from Android O; older releases use TYPE_PHONE.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        // Pinned to the top end corner, 100 pixels below the top.
        params.gravity = Gravity.TOP | Gravity.END;
        params.y = 100;

        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        try {
            windowManager.addView(view, params);
            // Recorded only after the window manager accepts the view, so removeWidget never
            // removes an unattached view.
            widgetView = view;
        } catch (Exception e) {
            // Without the draw-over-other-apps permission the window is refused.
            Log.e("floating widget", e.toString());
            stopSelf();
        }
    }

    private void removeWidget() {
        if (widgetView != null) {
            // Clearing the field makes later calls do nothing, such as the one in onDestroy after
            // a tap.
            windowManager.removeView(widgetView);
            widgetView = null;
        }
    }

    @Override
    public void onDestroy() {
        removeWidget();
        super.onDestroy();
    }
}
