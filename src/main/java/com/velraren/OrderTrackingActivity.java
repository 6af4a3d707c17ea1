package com.velraren;

import android.os.Bundle;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.velraren.utils.Utils;
import com.velraren.vo.Order;

/**
 * Shows how far the order in the "order" extra has come: the steps pending, accepted, dispatched
 * and completed, with the steps reached in green and the rest in grey. Nothing is fetched.
 */
public class OrderTrackingActivity extends BaseActivity {
    private Order order;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_tracking);
        // The extra is required, since initLayout uses it without a null check.
        order = (Order) getIntent().getSerializableExtra("order");
        setToolbar("Track Order");
        initLayout();
    }

    public void initLayout() {
        ((TextView) findViewById(R.id.tvNumber)).setText("Order Number: " + order.getOrder_number());
        ((TextView) findViewById(R.id.tvStatus)).setText("Status: " + Utils.toTitleCase(order.getStatus()));

        // The two arrays pair up by index and must keep this order, since every step up to the
        // reached index turns green.
        String[] statuses = {"pending", "accepted", "dispatched", "completed"};
        int[] steps = {R.id.tvPending, R.id.tvAccepted, R.id.tvDispatched, R.id.tvCompleted};
        // A status outside the four steps (cancelled) leaves every step grey.
        int reached = -1;
        // For example, "Dispatched" gives reached 2, so pending, accepted and dispatched are green
        // and completed is grey.
        for (int i = 0; i < statuses.length; i++) {
            if (statuses[i].equalsIgnoreCase(order.getStatus())) {
                reached = i;
            }
        }
        for (int i = 0; i < steps.length; i++) {
            ((TextView) findViewById(steps[i])).setTextColor(ActivityCompat.getColor(context,
                    i <= reached ? R.color.colorPrimary : R.color.gray));
        }
    }
}
