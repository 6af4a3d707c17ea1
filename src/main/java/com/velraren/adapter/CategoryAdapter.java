/*
 * Binds a list of categories to category_item rows, each showing the category name and an image
 * that Picasso loads from image_url. Rows are reused through a ViewHolder stored in the row tag.
 * updateList swaps in a new list and then signals both a data change and an invalidation. getItem
 * and getCategory both return the category at the given position.
 */
package com.velraren.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velraren.R;
import com.velraren.vo.Category;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CategoryAdapter extends BaseAdapter {
    private ArrayList<Category> pList;
    private Context context;
    private LayoutInflater inflater;

    public CategoryAdapter(ArrayList<Category> pList, Context context) {
        this.pList = pList;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * The list is replaced by reference, not copied. After the change notice,
     * notifyDataSetInvalidated also tells observers that the old data is no longer valid.
     */
    public void updateList(ArrayList<Category> pList) {
        this.pList = pList;
        notifyDataSetChanged();
        notifyDataSetInvalidated();
    }


    @Override
    public int getCount() {
        // An empty list shows no rows, and a null list throws here.
        return pList.size();
    }

    @Override
    public Category getItem(int i) {
        return pList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    public Category getCategory(int i) {
        return pList.get(i);
    }


    /**
     * Holds the row's child views so that a recycled row skips the findViewById lookups.
     */
    public class ViewHolder {
        ImageView imIcon;
        TextView tvTitle;

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {

        ViewHolder holder;
        // A row is inflated fresh when none is offered or the offered one has no holder tag.
        // Otherwise its cached holder is reused and both fields are set again below.
        if (convertView == null || (convertView.getTag() == null)) {
            convertView = inflater.inflate(R.layout.category_item,
                    null, true);
            holder = new ViewHolder();

            holder.tvTitle = convertView.findViewById(R.id.tvTitle);
            holder.imIcon = convertView.findViewById(R.id.imIcon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Category category = pList.get(position);
        Picasso.get().load(category.getImage_url()).into(holder.imIcon);
        // Logs at error level on every bind.
        Log.e("Category "+category.getName(),String.valueOf(category.getImage_url()));
        holder.tvTitle.setText(category.getName());
        return convertView;
    }


}
