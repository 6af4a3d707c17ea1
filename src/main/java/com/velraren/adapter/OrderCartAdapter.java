/*
 * Displays cart products as read-only rows, each with a title, a quantity, a line total in QAR and
 * an image. The title is the product name plus any chosen attribute and cleaning mode. getView
 * picks one of four pricing branches depending on which of attribute and cleaning mode are
 * present, then multiplies the resulting unit price by the quantity.
 */
package com.velraren.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velraren.R;
import com.velraren.utils.Utils;
import com.velraren.vo.Product;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class OrderCartAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Product> pList;
	private LayoutInflater inflater = null;

	public OrderCartAdapter(ArrayList<Product> pList, Context c) {
		this.pList = pList;
		context = c;
		inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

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
	 * Returns the same list the adapter renders, not a copy.
	 */
	public ArrayList<Product> getList() {
		return this.pList;
	}

	public class ViewHolder {

		TextView tvName, tvQty, tvPrice;
		ImageView imProfile, imPlus, imMinus, tvRemove;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		ViewHolder holder;
		if (convertView == null || convertView.getTag() == null) {
			vi = inflater.inflate(R.layout.cart_item, null);
			holder = new ViewHolder();

			holder.imProfile = vi.findViewById(R.id.imIcon);
			holder.tvRemove = vi.findViewById(R.id.tvRemove);
			holder.imMinus = vi.findViewById(R.id.imMinus);
			holder.imPlus = vi.findViewById(R.id.imPlus);
			holder.tvName = vi.findViewById(R.id.tvTitle);
			holder.tvQty = vi.findViewById(R.id.tvQty);
			holder.tvPrice = vi.findViewById(R.id.tvPrice);

			vi.setTag(holder);
		} else {
			holder = (ViewHolder) vi.getTag();
		}

		Product p = pList.get(position);
		// Plus, minus and remove controls are hidden on every bind, so quantities cannot be
		// changed from these rows.
		holder.imMinus.setVisibility(View.INVISIBLE);
		holder.imPlus.setVisibility(View.INVISIBLE);
		holder.tvRemove.setVisibility(View.INVISIBLE);

		// An attribute price replaces the product price; a cleaning price is added per unit. The
		// prices are strings parsed with Double.parseDouble, so a non-numeric price throws
		// NumberFormatException.
		if (p.getAttribute() != null && p.getCleaning_mode() != null) {
			// With both present, quantity 2, attribute price 12 and cleaning price 3 give 2 * (12
			// + 3) = 30 before rounding.
			holder.tvName.setText(Utils.toTitleCase(p.getName()+" - "+p.getAttribute().getAttribute_name()+" "+p.getCleaning_mode().getCleaning_mode()));
			holder.tvPrice.setText("QAR "
					+ Utils.roundOff(String.valueOf(p.getQuantity()
					* (Double.parseDouble(p.getAttribute().getPrice()) + Double.parseDouble(p.getCleaning_mode().getPrice())))));
		} else if (p.getAttribute() != null) {
			holder.tvName.setText(Utils.toTitleCase(p.getName()+" - "+p.getAttribute().getAttribute_name()));
			// Here the attribute price alone is used: quantity 3 at 4.5 gives 13.5 before
			// Utils.roundOff.
			holder.tvPrice.setText("QAR "
					+ Utils.roundOff(String.valueOf(p.getQuantity()
					* Double.parseDouble(p.getAttribute().getPrice()))));
		} else if(p.getCleaning_mode() != null){
			holder.tvName.setText(Utils.toTitleCase(p.getName()+" - "+p.getCleaning_mode().getCleaning_mode()));
			// For example, quantity 2, price 10 and cleaning price 5 give 30.
			holder.tvPrice.setText("QAR "
					+ Utils.roundOff(String.valueOf(p.getQuantity()
					* (p.getPrice() + Double.parseDouble(p.getCleaning_mode().getPrice())))));
		}else {
			// With neither option, the numeric product price is used as is, so quantity 4 at 2.5
			// gives 10.
			holder.tvName.setText(Utils.toTitleCase(p.getName()));
			holder.tvPrice.setText("QAR "
					+ Utils.roundOff(String.valueOf(p.getQuantity()
					* p.getPrice())));
		}
		holder.tvQty.setText(Utils.roundOff(p.getQuantity()));

		// A null URL sets the default drawable, which also replaces any image left in a recycled
		// row.
		if (p.getImage_url() != null) {
			Picasso.get().load(p.getImage_url()).into(holder.imProfile);
		} else {
			holder.imProfile.setImageResource(R.drawable.ic_default);
		}
		
		return vi;
	}

	/**
	 * Only delegates to BaseAdapter, so observers are notified exactly as the base class does.
	 */
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

}
