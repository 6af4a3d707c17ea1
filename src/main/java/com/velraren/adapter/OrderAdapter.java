/*
 * Lists orders with their number, delivery date, a colored status badge and an action label, and
 * routes taps to tracking, rating or detail screens. getView maps each order's status string to
 * badge text, background, action label and timer visibility. The tap handlers read the status
 * again to pick the screen they start. updateList swaps the backing list that getView and the
 * handlers read by position.
 */
package com.velraren.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velraren.OrderDetailsActivity;
import com.velraren.OrderTrackingActivity;
import com.velraren.R;
import com.velraren.RateOrderActivity;
import com.velraren.utils.DateUtil;
import com.velraren.vo.Order;
import com.dhims.timerview.TimerTextView;

import java.util.ArrayList;

public class OrderAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Order> pList;
    private LayoutInflater inflater = null;
    private boolean isExpress = false;

    public OrderAdapter(ArrayList<Order> pList, Context c) {
        this.pList = pList;
        context = c;
        inflater = (LayoutInflater) c
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    /**
     * Stores the given list by reference, then tells observers both that the data changed and that
     * it is invalidated.
     */
    public void updateList(ArrayList<Order> pList) {
        this.pList = pList;
        notifyDataSetChanged();
        notifyDataSetInvalidated();
    }

    @Override
    public int getCount() {
        return pList.size();
    }

    /**
     * Returns the order itself, typed as Order, as getOrder also does.
     */
    @Override
    public Order getItem(int position) {
        return pList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public Order getOrder(int pos) {
        return pList.get(pos);
    }


    public class ViewHolder {

        TextView tvTitle, tvDate, tvStatus, tvTrack;

        TimerTextView tvTimer;

        LinearLayout llTrack;

    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        ViewHolder holder;
        if (convertView == null || convertView.getTag() == null) {
            vi = inflater.inflate(R.layout.order_item,
                    null);
            holder = new ViewHolder();

            holder.tvTitle = vi.findViewById(R.id.tvNumber);
            holder.tvDate = vi.findViewById(R.id.tvDate);
            holder.tvStatus = vi.findViewById(R.id.tvStatus);
            holder.tvTrack = vi.findViewById(R.id.tvTracking);
            holder.llTrack = vi.findViewById(R.id.llTrack);
            holder.tvTimer = vi.findViewById(R.id.tvTimer);
            vi.setTag(holder);
        } else
            holder = (ViewHolder) vi.getTag();

        // Each status branch below sets the track label and timer visibility again, so a recycled
        // row never keeps the previous order's state.
        holder.tvTrack.setVisibility(View.VISIBLE);


        Order order = pList.get(position);

        holder.tvTitle.setText("Order Number: " + order.getOrder_number());
        // Passes the source pattern and the day-month-year target pattern to DateUtil for the
        // conversion.
        holder.tvDate.setText("Date: " + DateUtil.changeDateFormat(order.getDelivery_date(), "yyyy-MM-dd hh:mm:ss", "dd-MM-yyyy"));

        // Status is compared ignoring case and must not be null. Completed shows Delivered in
        // green with Rate us and no timer. Pending, accepted and dispatched show orange with Track
        // Order and the timer. Any other status, including an unknown one, is displayed as
        // Cancelled in red with Rate us.
        if (order.getStatus().equalsIgnoreCase("completed")) {
            holder.tvStatus.setText("Delivered");
            holder.tvStatus.setBackgroundResource(R.drawable.green_fill_bg);
            holder.tvTrack.setVisibility(View.VISIBLE);
            holder.tvTrack.setText("Rate us");
            holder.tvTimer.setVisibility(View.GONE);
        } else if (order.getStatus().equalsIgnoreCase("pending")) {
            holder.tvStatus.setText("Pending");
            holder.tvStatus.setBackgroundResource(R.drawable.orange_fill_bg);
            holder.tvTrack.setVisibility(View.VISIBLE);
            holder.tvTrack.setText("Track Order");
            holder.tvTimer.setVisibility(View.VISIBLE);
        } else if (order.getStatus().equalsIgnoreCase("accepted")) {
            holder.tvStatus.setText("Accepted");
            holder.tvStatus.setBackgroundResource(R.drawable.orange_fill_bg);
            holder.tvTrack.setVisibility(View.VISIBLE);
            holder.tvTrack.setText("Track Order");
            holder.tvTimer.setVisibility(View.VISIBLE);
        } else if (order.getStatus().equalsIgnoreCase("dispatched")) {
            holder.tvStatus.setText("Dispatched");
            holder.tvStatus.setBackgroundResource(R.drawable.orange_fill_bg);
            holder.tvTrack.setVisibility(View.VISIBLE);
            holder.tvTrack.setText("Track Order");
            holder.tvTimer.setVisibility(View.VISIBLE);
        } else {
            holder.tvStatus.setText("Cancelled");
            holder.tvStatus.setBackgroundResource(R.drawable.red_fill_bg);
            holder.tvTrack.setVisibility(View.VISIBLE);
            holder.tvTrack.setText("Rate us");
            holder.tvTimer.setVisibility(View.GONE);
        }

        if (order.getIs_express() == 1) {
            DateUtil.stringToDate(order.getCreated_date(), "yyyy-MM-dd hh:mm:ss");

        }


        // Listeners are attached on every call, so a reused row acts on its current position; the
        // order is read again at tap time from whatever list is current.
        holder.llTrack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Order order = pList.get(position);
                // The same three statuses that show Track Order open tracking, and all others open
                // rating, so the screen matches the label. Passing the order as an extra requires
                // Order to be Serializable or Parcelable.
                if (order.getStatus().equalsIgnoreCase("pending") || order.getStatus().equalsIgnoreCase("dispatched") || order.getStatus().equalsIgnoreCase("accepted")) {
                    Intent oTrack = new Intent(context, OrderTrackingActivity.class);
                    oTrack.putExtra("order", order);
                    context.startActivity(oTrack);
                } else {
                    Intent rateIntent = new Intent(context, RateOrderActivity.class);
                    rateIntent.putExtra("order", order);
                    context.startActivity(rateIntent);
                }
            }
        });

        // Tapping the row opens the details screen for the order at this position, looked up at
        // tap time.
        vi.setOnClickListener(view -> {
            Order clickedOrder = pList.get(position);
            Intent detailsIntent = new Intent(context, OrderDetailsActivity.class);
            detailsIntent.putExtra("order", clickedOrder);
            context.startActivity(detailsIntent);
        });
        return vi;
    }

}
