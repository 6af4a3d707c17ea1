/*
 * Binds a list of Product rows to product_item views and turns taps on them into navigation or
 * favourite changes. getView reuses rows through a ViewHolder tag and sets stock, favourite,
 * title, price and image state. It then attaches two click listeners that read the list at the
 * captured position. A row tap opens AlternateProductListing for out-of-stock items and the
 * bottom-anchored dialog from showProduct otherwise, while a heart tap starts SetFavTask and flips
 * the local flag at once. Both listeners and showProduct share the store field, which is rebuilt
 * from the tapped product when the host context is a FavoriteListing.
 */
package com.velraren.adapter;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velraren.AlternateProductListing;
import com.velraren.BaseActivity;
import com.velraren.CategoryListing;
import com.velraren.FavoriteListing;
import com.velraren.ProductListing;
import com.velraren.R;
import com.velraren.async.SetFavTask;
import com.velraren.loader.ImageLoader;
import com.velraren.utils.Utils;
import com.velraren.vo.Product;
import com.velraren.vo.StoreVo;
import com.velraren.widgets.ProductDetailsDialog;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ProductListingAdapter extends BaseAdapter {

    private Context context;
    /**
     * Held by reference, so updateList swaps the backing list and favourite taps write straight
     * into the caller's Product objects.
     */
    private ArrayList<Product> pList;
    private ImageLoader mLoader;
    /**
     * May be null, in which case a tap on an out-of-stock row opens nothing.
     */
    private StoreVo store;
    private LayoutInflater inflater;

    public ProductListingAdapter(ArrayList<Product> pList, Context ctx,
                                 StoreVo storeVo) {

        this.pList = pList;
        this.context = ctx;
        this.mLoader = new ImageLoader(ctx);
        this.store = storeVo;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    /**
     * Replaces the list reference rather than copying rows, then tells the attached list view to
     * redraw.
     */
    public void updateList(ArrayList<Product> pList) {
        this.pList = pList;
        notifyDataSetChanged();
        notifyDataSetInvalidated();
    }

    public int getCount() {
        return pList.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public Product getProduct(int position) {
        return pList.get(position);
    }

    public ArrayList<Product> getList() {
        return pList;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        // A recycled view is reused only if it carries a holder tag; otherwise a fresh
        // product_item is inflated and its child views are looked up once and cached in the tag.
        if (convertView != null && convertView.getTag() != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.product_item, null);
            holder = new ViewHolder();
            holder.imProfile = convertView.findViewById(R.id.imIcon);
            holder.tvTitle = convertView.findViewById(R.id.tvTitle);
            holder.tvPrice = convertView.findViewById(R.id.tvPrice);
            holder.tvStock = (TextView) convertView
                    .findViewById(R.id.tvOutStock);
            holder.imFav = convertView.findViewById(R.id.imFav);
            convertView.setTag(holder);
        }

        final Product rowProduct = pList.get(position);
        // Both visibility and alpha are set in each branch because a recycled row keeps whatever
        // the previous product left; an in_stock of 0 shows the out-of-stock label and dims the
        // image to 40 percent.
        if (rowProduct.getIn_stock() == 0) {
            holder.tvStock.setVisibility(View.VISIBLE);
            holder.imProfile.setAlpha(0.4f);
        } else {
            // INVISIBLE rather than GONE keeps the label's space, so rows keep the same layout
            // whether or not it shows.
            holder.tvStock.setVisibility(View.INVISIBLE);
            holder.imProfile.setAlpha(1.0f);
        }

        // Any non-zero favourite value counts as selected.
        if (rowProduct.getFavourite() == 0) {
            holder.imFav.setImageResource(R.drawable._ic_fav_unselected);
        } else {
            holder.imFav.setImageResource(R.drawable._ic_fav_selected);
        }

        holder.tvTitle.setText(Utils.toTitleCase(rowProduct.getName()));
        holder.tvPrice.setText("QAR " + Utils.roundOff(String.valueOf(rowProduct.getPrice())));

        // A null URL falls back to ic_default so a recycled row never keeps the previous product's
        // picture; Picasso loads a non-null URL asynchronously into the same ImageView.
        if (rowProduct.getImage_url() != null) {
            Picasso.get().load(rowProduct.getImage_url()).into(holder.imProfile);
        } else {
            holder.imProfile.setImageResource(R.drawable.ic_default);
        }

        // Listeners are reattached on every bind so the captured position always matches the
        // product currently shown in this row.
        convertView.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                Product product = pList.get(position);

                // Favourites can span stores, so the store is rebuilt from the product's grocery
                // id and name; this overwrites the shared field that showProduct and the favourite
                // tap also read.
                if (context instanceof FavoriteListing) {
                    store = new StoreVo();
                    store.setId(product.getGrocery_id());
                    store.setName(product.getGrocery_name());
                }
                // An out-of-stock row passes both product and store as intent extras; with no
                // store the tap does nothing.
                if (product.getIn_stock() == 0) {
                    if (store != null) {
                        Intent intent = new Intent(context, AlternateProductListing.class);
                        intent.putExtra("product", product);
                        intent.putExtra("store", store);
                        context.startActivity(intent);
                    }
                } else {
                    showProduct(product);
                }
            }
        });

        holder.imFav.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                // Requires a saved user with a token; without one the tap only asks the host
                // activity to show its login error.
                if (Utils.getUser(context) != null && Utils.getUser(context).getToken() != null) {

                    Product product = pList.get(position);

                    if (context instanceof FavoriteListing) {
                        store = new StoreVo();
                        store.setId(product.getGrocery_id());
                        store.setName(product.getGrocery_name());
                    }
                    // The change is applied optimistically: the task is started, the local flag
                    // flipped and the icon swapped without waiting for the server. The first task
                    // argument is "1" to add and "0" to remove, followed by the product id and the
                    // store id.
                    if (product.getFavourite() == 0) {
                        new SetFavTask(context).execute("1", product.getId(), store.getId());
                        pList.get(position).setFavourite(1);
                        ((ImageView) v).setImageResource(R.drawable._ic_fav_selected);
                    } else {
                        new SetFavTask(context).execute("0", product.getId(), store.getId());
                        ((ImageView) v).setImageResource(R.drawable._ic_fav_unselected);
                        pList.get(position).setFavourite(0);
                    }
                    // Redraws so the rebound row reads the flipped flag and keeps the matching
                    // icon.
                    notifyDataSetChanged();
                } else {
                    // Only these three host types get a login message; from any other context the
                    // tap has no visible effect.
                    if (context instanceof CategoryListing) {
                        ((CategoryListing) context).showLoginError(v);
                    } else if (context instanceof ProductListing) {
                        ((ProductListing) context).showLoginError(v);
                    } else if (context instanceof AlternateProductListing) {
                        ((AlternateProductListing) context).showLoginError(v);
                    }
                }
            }
        });

        return convertView;
    }

    /**
     * Child views of one row, looked up once and stored as that row's tag.
     */
    public class ViewHolder {

        ImageView imProfile, imFav;
        TextView tvTitle, tvPrice, tvStock;
    }

    /**
     * Logs the product through the host, which must be a BaseActivity for the cast to succeed, and
     * opens the details dialog for the current store id.
     */
    public void showProduct(Product product) {

        ProductDetailsDialog dialog = new ProductDetailsDialog(context, product, store.getId());
        ((BaseActivity)context).logProduct(product);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        // Pins the dialog to the bottom of the screen and clears only the blur-behind bit, leaving
        // the other window flags as they were.
        wlp.gravity = Gravity.BOTTOM;
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
        window.setAttributes(wlp);
        // Full screen width, with height sized to the dialog content.
        dialog.getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
        dialog.setCancelable(true);
        dialog.show();
    }
}
