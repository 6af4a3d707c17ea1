/*
 * Shows saved addresses as rows, each with the title-cased address, a title chosen from the
 * address type, and a default badge whose look depends on is_default. getView reuses rows through
 * a ViewHolder stored in the row's tag. On every bind it attaches three tap handlers. Delete and
 * set-default pass the address id to background tasks through deleteAddress and defaultAddress,
 * and edit opens UpdateAddressActivity with the address as an extra. The list given to the
 * constructor is kept by reference and returned by getList, so a caller that changes it must call
 * notifyDataSetChanged to refresh the rows.
 */
package com.velraren.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.velraren.R;
import com.velraren.UpdateAddressActivity;
import com.velraren.async.DefaultAddressTask;
import com.velraren.async.DeleteAddressTask;
import com.velraren.loader.ImageLoader;
import com.velraren.utils.Utils;
import com.velraren.vo.AddressVO;
import com.velraren.vo.CartVo;

import java.util.ArrayList;

public class AddressListAdapter extends BaseAdapter {

    /**
     * getCount and getView read this list directly, so any position handed to getView must be a
     * valid index in it.
     */
    private ArrayList<AddressVO> pList;
    private Context context;
    private ImageLoader mLoader;
    private LayoutInflater inflater;
    private CartVo cart;

    /**
     * The context is used for inflation, the gray color lookup, starting the edit activity and
     * building both tasks, so it must be able to start activities.
     */
    public AddressListAdapter(ArrayList<AddressVO> pList, Context context) {
        this.pList = pList;
        this.context = context;
        this.cart = cart;
        mLoader = new ImageLoader(context);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public ArrayList<AddressVO> getList() {
        return this.pList;
    }


    @Override
    public int getCount() {
        // An empty list shows no rows, and a null list throws here.
        return pList.size();
    }

    @Override
    public Object getItem(int i) {
        // The tap handlers read pList by position and never call getItem, so returning null here
        // does not affect them.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }


    /**
     * Holds the row's child views so that a recycled row skips the findViewById lookups.
     */
    public class ViewHolder {
        TextView tvTitle;
        TextView tvDefault;
        TextView tvAddress;
        ImageView imDelete;
        RelativeLayout rlEdit;
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup) {

        ViewHolder holder;
        // A row is inflated fresh when none is offered or when the offered one has no holder tag.
        // Otherwise its cached holder is reused and every field below is written again.
        if (convertView == null || (convertView.getTag() == null)) {
            // With a null root the attach flag has no effect, and the row comes back unattached.
            convertView = inflater.inflate(R.layout.address_item,
                    null, true);
            holder = new ViewHolder();
            holder.imDelete = convertView.findViewById(R.id.imDelete);
            holder.rlEdit = convertView.findViewById(R.id.rlEdit);
            holder.tvTitle = convertView.findViewById(R.id.tvTitle);
            holder.tvDefault = convertView.findViewById(R.id.tvDefault);
            holder.tvAddress = convertView.findViewById(R.id.tvAddress);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Declared final because the edit handler captures it.
        final AddressVO address = pList.get(i);
        holder.tvAddress.setText(Utils.toTitleCase(address.getAddress()));
        // getType must not be null here. The match ignores case: "home" gives "My Address", and
        // every other value gives "Office Address".
        if (address.getType().equalsIgnoreCase("home"))
            holder.tvTitle.setText("My Address");
        else if (address.getType().equalsIgnoreCase("office"))
            holder.tvTitle.setText("Office Address");
        else
            holder.tvTitle.setText("Office Address");
        // is_default 0 shows a green, centered, tappable "Set as default" badge. Any other value
        // shows a gray, end-aligned "Default" label on a transparent background. Both branches set
        // text, color, background and gravity, so a recycled row never keeps the other state's
        // styling.
        if(address.getIs_default()==0) {
            holder.tvDefault.setText("Set as default");
            holder.tvDefault.setTextColor(Color.WHITE);
            holder.tvDefault.setBackgroundResource(R.drawable.ic_confirm_green);
            holder.tvDefault.setGravity(Gravity.CENTER);
        }else{
            holder.tvDefault.setText("Default");
            holder.tvDefault.setTextColor(ActivityCompat.getColor(context, R.color.gray));
            holder.tvDefault.setBackgroundColor(Color.TRANSPARENT);
            holder.tvDefault.setGravity(Gravity.END);
        }
        // The handler captures position i and reads pList when tapped, so it acts on whatever item
        // sits at that index at tap time.
        holder.imDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteAddress(pList.get(i));
            }
        });

        // Unlike the other handlers, this one sends the AddressVO bound now. putExtra only accepts
        // it if AddressVO is Serializable or Parcelable.
        holder.rlEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, UpdateAddressActivity.class);
                intent.putExtra("address", address);
                context.startActivity(intent);
            }
        });
        // Tapping an address that is already the default does nothing. Only is_default 0 starts
        // the default task.
        holder.tvDefault.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddressVO clickedAddress = pList.get(i);
                if(clickedAddress.getIs_default()==0) {
                    defaultAddress(clickedAddress);
                }
            }
        });
        return convertView;
    }

    /**
     * Only the id goes to the task. This method neither removes the item from pList nor notifies
     * the adapter.
     */
    public void deleteAddress(AddressVO address) {
        new DeleteAddressTask(context).execute(address.getId());
    }

    /**
     * Like deleteAddress, it sends only the id and leaves pList and the rows as they are.
     */
    public void defaultAddress(AddressVO address) {
        new DefaultAddressTask(context).execute(address.getId());
    }

    /**
     * Only delegates to the base class, which tells attached observers to rebind.
     */
    @Override
    public void notifyDataSetChanged() {

        super.notifyDataSetChanged();
    }
}
