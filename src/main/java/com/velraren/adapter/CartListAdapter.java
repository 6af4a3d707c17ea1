/*
 * Shows cart lines with name, quantity, a Kg or Qty unit label and a price in QAR, and lets the
 * user remove a line or change its quantity. Plus and minus change the product in place, refresh
 * the rows, then send UpdateCartTask. Remove starts DeleteCartTask first, then drops the row.
 * Every request carries the cart id and the token from Utils.getUser, followed by the attribute id
 * and/or cleaning mode id when the product has them. Removal also writes the remaining line count
 * to the "cartCount" shared preference.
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
import com.velraren.async.DeleteCartTask;
import com.velraren.async.UpdateCartTask;
import com.velraren.utils.Utils;
import com.velraren.vo.CartVo;
import com.velraren.vo.Product;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CartListAdapter extends BaseAdapter {

    private ArrayList<Product> pList;
    private Context context;
    private LayoutInflater inflater;
    private CartVo cart;

    /**
     * cart must not be null. deleteProduct and updateProduct read its cart id, and updateProduct
     * also reads its grocery value.
     */
    public CartListAdapter(ArrayList<Product> pList, Context context, CartVo cart) {
        this.pList = pList;
        this.context = context;
        this.cart = cart;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public ArrayList<Product> getList() {
        return this.pList;
    }


    @Override
    public int getCount() {
        return pList.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }


    public class ViewHolder {
        /**
         * Holds the row's child views so that a recycled row skips the findViewById lookups.
         */
        ImageView imProfile, tvRemove, imMinus, imPlus;
        TextView tvName, tvQty, tvPrice, tvQtyTitle;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {

        ViewHolder holder;
        // A row is inflated fresh when none is offered or it has no holder tag. Otherwise the
        // cached holder is reused.
        if (convertView == null || (convertView.getTag() == null)) {
            convertView = inflater.inflate(R.layout.cart_item,
                    null, true);
            holder = new ViewHolder();
            holder.imProfile = convertView.findViewById(R.id.imIcon);
            holder.tvRemove = convertView.findViewById(R.id.tvRemove);
            holder.imMinus = convertView.findViewById(R.id.imMinus);
            holder.imPlus = convertView.findViewById(R.id.imPlus);
            holder.tvName = convertView.findViewById(R.id.tvTitle);
            holder.tvQty = convertView.findViewById(R.id.tvQty);
            holder.tvPrice = convertView.findViewById(R.id.tvPrice);
            holder.tvQtyTitle = convertView.findViewById(R.id.tvQtyTitle);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Product product = pList.get(position);
        // A positive min_weight labels the quantity in Kg. Otherwise the label is Qty.
        if (product.getMin_weight() > 0)
            holder.tvQtyTitle.setText("Kg");
        else
            holder.tvQtyTitle.setText("Qty");
        // The bound product is stored on each button, so the handlers read it from the tapped
        // view's tag instead of a captured variable.
        holder.imMinus.setTag(product);
        holder.imPlus.setTag(product);
        holder.tvRemove.setTag(product);
        // deleteProduct runs before the item is removed, so its count already leaves out this
        // line. Removing by the captured position and then notifying rebinds the remaining rows
        // with their new positions.
        holder.tvRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Product p = (Product) v.getTag();
                deleteProduct(p);
                pList.remove(position);
                notifyDataSetChanged();
            }
        });

        holder.imPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Product tappedProduct = (Product) v.getTag();
                // Steps up by 1, except that 0.5 jumps straight to 1. For example, 0.5 gives 1, 1
                // gives 2, and 2.5 gives 3.5.
                double qty = tappedProduct.getQuantity()==0.5?1:1+tappedProduct.getQuantity();
                // With a max weight, the new value must not exceed the max. Without one it must
                // stay below 20, so 19 is the highest. Anything else is ignored.
                if ((tappedProduct.getMax_weight() > 0 && qty <= tappedProduct.getMax_weight())
                        || (tappedProduct.getMax_weight() == 0 && qty < 20))
                    tappedProduct.setQuantity(qty);
                else
                    return;
                // The tag holds the object bound from pList at this position, already changed in
                // place. set writes it back to the captured slot, and the refresh shows the new
                // quantity and price before the request is sent.
                pList.set(position, tappedProduct);
                notifyDataSetChanged();
                updateProduct(tappedProduct);
            }
        });
        holder.imMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Product tappedProduct = (Product) v.getTag();
                // Above 1 the quantity steps down by 1. At exactly 1 it drops to 0.5 only when
                // min_weight is positive, and otherwise to 0. For example, 3 gives 2, 1 with
                // min_weight 0.5 gives 0.5, 1 with min_weight 0 gives 0, and 0.5 gives 0.
                double qty = tappedProduct.getQuantity() > 1 ? tappedProduct.getQuantity() - 1 : tappedProduct.getQuantity() == 1 && tappedProduct.getMin_weight() > 0 ? 0.5 : 0;
                // A result of 0, or one below min_weight, leaves the product unchanged and sends
                // nothing, so minus never removes a line. With min_weight 2, going from 2 to 1 is
                // refused.
                if (qty > 0 && (qty >= tappedProduct.getMin_weight()))
                    tappedProduct.setQuantity(qty);
                else if(qty > 0 && (qty >= tappedProduct.getMin_weight()))
                    tappedProduct.setQuantity(qty);
                else
                    return;
                pList.set(position, tappedProduct);
                notifyDataSetChanged();
                updateProduct(tappedProduct);
            }
        });
        holder.tvName.setText(Utils.toTitleCase(product.getName()));
        // The double is shown as it converts to text, so 2 appears as "2.0".
        holder.tvQty.setText("" + product.getQuantity());
        // The attribute's price, a string parsed as a double, replaces the product price, and a
        // cleaning mode's price is added on top. The sum is then multiplied by quantity. For
        // example, quantity 2, attribute price "10" and cleaning price "3" give 2 × 13 = 26 before
        // Utils.roundOff. parseDouble throws on a price string that is not numeric.
        if (product.getAttribute() != null) {
            if (product.getCleaning_mode() != null) {
                holder.tvName.setText(Utils.toTitleCase(product.getName() + " - " + product.getAttribute().getAttribute_name() + " "
                        + product.getCleaning_mode().getCleaning_mode()));
                holder.tvPrice.setText("QAR " + Utils.roundOff(String.valueOf(product.getQuantity() * (Double.parseDouble(product.getAttribute().getPrice()) + Double.parseDouble(product.getCleaning_mode().getPrice())))));
            } else {
                holder.tvName.setText(Utils.toTitleCase(product.getName() + " - " + product.getAttribute().getAttribute_name()));
                holder.tvPrice.setText("QAR " + Utils.roundOff(String.valueOf(product.getQuantity() * Double.parseDouble(product.getAttribute().getPrice()))));
            }
        } else if (product.getCleaning_mode() != null) {
            holder.tvName.setText(Utils.toTitleCase(product.getName() + " - " + product.getCleaning_mode().getCleaning_mode()));
            holder.tvPrice.setText("QAR " + Utils.roundOff(String.valueOf(product.getQuantity() * (product.getPrice() + Double.parseDouble(product.getCleaning_mode().getPrice())))));
        } else {
            holder.tvPrice.setText("QAR " + Utils.roundOff(String.valueOf(product.getQuantity() * product.getPrice())));
        }
        // The image comes from image_url first, then from the image_url of getImages, and
        // otherwise from the bundled ic_default drawable.
        if (product.getImage_url() != null)
            Picasso.get().load(product.getImage_url()).into(holder.imProfile);

        else if (product.getImages() != null)

            Picasso.get().load(product.getImages().getImage_url()).into(holder.imProfile);

        else
            holder.imProfile.setImageResource(R.drawable.ic_default);


        return convertView;
    }

    /**
     * After the three base arguments (cart id, product id, token), the attribute id comes before
     * the cleaning mode id when both exist. The boolean passed to the task is true exactly when a
     * cleaning mode id is included.
     */
    public void deleteProduct(Product product) {
        if (product.getAttribute() != null) {
            if (product.getCleaning_mode() != null) {

                new DeleteCartTask(context, product.isCustom(), true).execute(cart.getCart_id(), product.getId(), Utils.getUser(context).getToken(), product.getAttribute().getProduct_attributes_id(), product.getCleaning_mode().getCleaning_modes_id());
            } else {

                new DeleteCartTask(context, product.isCustom(), false).execute(cart.getCart_id(), product.getId(), Utils.getUser(context).getToken(), product.getAttribute().getProduct_attributes_id());
            }
        } else if (product.getCleaning_mode() != null) {

            new DeleteCartTask(context, product.isCustom(), true).execute(cart.getCart_id(), product.getId(), Utils.getUser(context).getToken(), product.getCleaning_mode().getCleaning_modes_id());
        } else {
            new DeleteCartTask(context, product.isCustom(), false).execute(cart.getCart_id(), product.getId(), Utils.getUser(context).getToken());
        }
        // Called before the row is removed from pList, so subtracting 1 gives the count after
        // removal. For example, 3 lines store "2".
        int count = this.getCount() - 1;
        Utils.setSharedPreference(context, "cartCount", String.valueOf(count));
    }

    /**
     * Uses the same argument order as deleteProduct, with the new quantity as a string inserted
     * after the product id. The same boolean rule holds, and the cart's grocery value is also
     * passed to the task.
     */
    public void updateProduct(Product product) {

        if (product.getAttribute() != null) {
            if (product.getCleaning_mode() != null) {

                new UpdateCartTask(context, product.isCustom(), true, cart.getGrocery()).execute(cart.getCart_id(), product.getId(), String.valueOf(product.getQuantity()), Utils.getUser(context).getToken(), product.getAttribute().getProduct_attributes_id(), product.getCleaning_mode().getCleaning_modes_id());
            } else {

                new UpdateCartTask(context, product.isCustom(), false, cart.getGrocery()).execute(cart.getCart_id(), product.getId(), String.valueOf(product.getQuantity()), Utils.getUser(context).getToken(), product.getAttribute().getProduct_attributes_id());
            }
        } else if (product.getCleaning_mode() != null) {

            new UpdateCartTask(context, product.isCustom(), true, cart.getGrocery()).execute(cart.getCart_id(), product.getId(), String.valueOf(product.getQuantity()), Utils.getUser(context).getToken(), product.getCleaning_mode().getCleaning_modes_id());
        } else {
            new UpdateCartTask(context, product.isCustom(), false, cart.getGrocery()).execute(cart.getCart_id(), product.getId(), String.valueOf(product.getQuantity()), Utils.getUser(context).getToken());
        }
    }

    /**
     * Only delegates to the base class. Every handler here calls it after changing pList.
     */
    @Override
    public void notifyDataSetChanged() {

        super.notifyDataSetChanged();
    }
}
