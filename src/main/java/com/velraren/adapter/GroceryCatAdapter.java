/*
 * Shows each category of a list as a row with its name in the Roboto regular face and its image
 * loaded by Picasso from its URL. The shared grocery row layout is inflated only when the recycled
 * view carries no holder tag.
 */
package com.velraren.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velraren.R;
import com.velraren.utils.ZTypeface;
import com.velraren.vo.Category;
import com.velraren.widgets.RoundRectCornerImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class GroceryCatAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Category> pList;
	private LayoutInflater inflater = null;

	public GroceryCatAdapter(ArrayList<Category> pList, Context c) {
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

	public class ViewHolder {

		TextView tvName, tvLocation;
		RoundRectCornerImageView imProfile;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		ViewHolder holder;
		// Views without a holder tag are inflated and tagged; tagged ones reuse the stored holder,
		// so findViewById runs once per row view.
		if (convertView == null || convertView.getTag() == null) {
			vi = inflater.inflate(R.layout.grocery_row_item,
					null);
			holder = new ViewHolder();


			holder.imProfile = vi.findViewById(R.id.imImage);
			holder.tvName = vi.findViewById(R.id.tvName);
			holder.tvLocation = vi.findViewById(R.id.tvAddress);
			holder.tvName.setTypeface(ZTypeface.robotoRegular(context));
			vi.setTag(holder);
		} else {
			holder = (ViewHolder) vi.getTag();
		}

		Category c = pList.get(position);
		// A null name still sets empty text, so a recycled row does not keep the previous
		// category's name.
		if (c.getName() != null)
			holder.tvName.setText(c.getName());
		else
			holder.tvName.setText("");

		if (getCount() < 4) {
			Picasso.get().load(c.getImage_url()).into(holder.imProfile);
		} else {
			Picasso.get().load(c.getImage_url()).into(holder.imProfile);
		}

		return vi;
	}

}
