/*
 * Fills each grocery store row with a summary line, a title-cased address and an image, reusing
 * recycled rows through a tagged holder. For every row, getView compares each pickup day against
 * today's date from getDate and converts that day's slot times to epoch milliseconds with
 * getTimeToMillis to choose the slot to show. The summary joins the minimum order, the payment
 * methods, the delivery charge and that slot. When no slot is found, it falls back to the store's
 * status message.
 */
package com.velraren.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velraren.R;
import com.velraren.utils.Utils;
import com.velraren.utils.ZTypeface;
import com.velraren.vo.PickupSlot;
import com.velraren.vo.StoreVo;
import com.velraren.widgets.RoundRectCornerImageView;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class GroceryAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<StoreVo> pList;
    private LayoutInflater inflater = null;

    public GroceryAdapter(ArrayList<StoreVo> pList, Context c) {
        this.pList = pList;
        context = c;
        inflater = (LayoutInflater) c
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        return pList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Calendar months start at 0, hence the +1; month index 2 and day 5 become "03" and "05",
     * giving the year-month-day shape that getView compares with each pickup day's date string.
     */
    public String getDate() {
        DecimalFormat formatter = new DecimalFormat("00");
        Calendar c = Calendar.getInstance();
        int month = c.get(Calendar.MONTH);
        return c.get(Calendar.YEAR) + "-" + formatter.format((month + 1)) + "-" + formatter.format(c.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Expects the date as year-month-day and the time as hours:minutes:seconds, all numeric; fewer
     * parts throw ArrayIndexOutOfBoundsException and non-numeric parts throw
     * NumberFormatException. Milliseconds are never set, so they keep the value from the current
     * instant.
     */
    public long getTimeToMillis(String date, String time){
        String[] dateArr = date.split("-");
        Calendar c = Calendar.getInstance();
        String[] timeArr = time.split(":");
        c.set(Calendar.DAY_OF_MONTH, Integer.parseInt(dateArr[2]));
        c.set(Calendar.MONTH, (Integer.parseInt(dateArr[1])-1));
        c.set(Calendar.YEAR, Integer.parseInt(dateArr[0]));
        c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(timeArr[0]));
        c.set(Calendar.MINUTE, Integer.parseInt(timeArr[1]));
        c.set(Calendar.SECOND, Integer.parseInt(timeArr[2]));
        return c.getTimeInMillis();
    }

    public class ViewHolder {

        TextView tvName, tvLocation, tvDetails;
        RoundRectCornerImageView imProfile;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        ViewHolder holder;
        if (convertView == null || convertView.getTag() == null) {
            vi = inflater.inflate(R.layout.grocery_row_item,
                    null);
            holder = new ViewHolder();

            holder.imProfile = vi.findViewById(R.id.imImage);
            holder.tvName = vi.findViewById(R.id.tvName);
            holder.tvLocation = vi.findViewById(R.id.tvAddress);
            holder.tvDetails = vi.findViewById(R.id.tvDetails);
            holder.tvName.setTypeface(ZTypeface.robotoRegular(context));
            vi.setTag(holder);
        } else {
            holder = (ViewHolder) vi.getTag();
        }

        Calendar c = Calendar.getInstance();
        long currentMillis = c.getTimeInMillis(), minMillis = Long.MAX_VALUE;
        StoreVo store = pList.get(position);
        String date = getDate();
        String nextSlot = null;

        // Today's express slot wins, otherwise the earliest upcoming slot
        if(store.getSlots() != null){
            // Only days whose date string equals today's exactly are scanned. An express slot is
            // taken at once, and the break leaves only this day's slot loop. Otherwise the
            // earliest slot still after now wins: with now at 10:00 and slots at 09:00, 11:00 and
            // 12:00, 09:00 fails the first test and 11:00 beats 12:00.
            for(PickupSlot day: pList.get(position).getSlots()){
                if(date.equals(day.getDate())){
                    for(PickupSlot slot: day.getSlots()){
                        String time = slot.getTime();
                        long slotMillis = getTimeToMillis(day.getDate(), time);
                        if(slot.getDisplay_value().contains("express")){
                            nextSlot = slot.getDisplay_value();
                            break;
                        }
                        if(currentMillis < slotMillis && minMillis > slotMillis){
                            minMillis = slotMillis;
                            nextSlot = slot.getDisplay_value();
                        }
                    }
                }
            }
        }

        String subTitle = "Min Order "+pList.get(position).getMin_order()+" | ";

        if (pList.get(position).getPayment_methods() != null) {
            subTitle += pList.get(position).getPayment_methods();
        }

        subTitle += " | Delivery Charge "+pList.get(position).getDelivery_charge();

        if(nextSlot != null && !nextSlot.isEmpty()){
            subTitle += " | Next Slot "+nextSlot;
        }
        else if(pList.get(position).getDelivery_status_message() != null){
            // Assigning rather than appending drops the order, payment and charge parts, so the
            // row shows only the status message.
            subTitle = " " + pList.get(position).getDelivery_status_message();
        }

        holder.tvName.setText(subTitle);

        // Selecting the view is what lets marquee-ellipsized text scroll, if the layout sets that
        // mode.
        holder.tvName.setSelected(true);

        holder.tvLocation.setText(Utils.toTitleCase(pList.get(position).getAddress()));

        // Lists of fewer than four stores load the regular image; larger ones load the grid image.
        if (getCount() < 4)
            Picasso.get().load(pList.get(position).getImage()).into(holder.imProfile);
        else
            Picasso.get().load(pList.get(position).getGrid_image()).into(holder.imProfile);

        return vi;
    }

}
