/*
 * Shows one product in a full-screen dialog and lets the user pick a variant, a cleaning mode and
 * a quantity, then add it to the cart. The constructor sets the layout and calls initLayout, which
 * fills the views, preselects the first attribute and first cleaning mode, and sets the starting
 * quantity from the minimum weight. The plus and minus buttons and the two popup menus change the
 * product's quantity, attributeVO and cleaningMode, then call updatePrice to redraw the total from
 * those three. The add-cart button checks login, stock and cleaning choice, hands request pairs to
 * AddCartTask, logs an app event and closes the dialog. The favourite icon flips the product's
 * flag and sends it through SetFavTask.
 */
package com.velraren.widgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.util.Pair;

import com.velraren.AlternateProductListing;
import com.velraren.CategoryListing;
import com.velraren.ProductListing;
import com.velraren.R;
import com.velraren.async.AddCartTask;
import com.velraren.async.SetFavTask;
import com.velraren.utils.Utils;
import com.velraren.vo.AttributeVO;
import com.velraren.vo.Product;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ProductDetailsDialog extends Dialog implements View.OnClickListener {
    private Product product;
    private Context context;
    /**
     * Used only for the first quantity label in initLayout; later quantity changes are kept on the
     * product instead.
     */
    private int qty = 1;
    /**
     * Selected variant, or null when the product has no attributes; updatePrice and addItem read
     * it.
     */
    private AttributeVO attributeVO;
    private boolean changeLine;
    private int additionalWidth;
    private int layoutWidth;
    private LinearLayout newLayout;
    private LinearLayout multipleLayout;
    private int tempWidth = 0;
    private LayoutInflater inflater;
    private int counter = 0;
    /**
     * Sent with both cart and favourite requests.
     */
    private String grocery_id;
    /**
     * Selected cleaning mode, or null when none is offered; its price is added to the unit price
     * in updatePrice.
     */
    private AttributeVO cleaningMode;
    AppEventsLogger logger;

    /**
     * setContentView must run before initLayout, because every findViewById there needs the
     * inflated layout.
     */
    public ProductDetailsDialog(Context context, Product product, String groceryId) {
        super(context, R.style.full_screen_dialog);
        setContentView(R.layout.product_details);
        this.product = product;
        this.context = context;
        logger = AppEventsLogger.newLogger(context);
        this.grocery_id = groceryId;
        initLayout();
    }


    /**
     * Several steps here write the price label, but updatePrice at the end overwrites them all, so
     * the final text always comes from the chosen attribute, cleaning mode and quantity.
     */
    private void initLayout() {
        if (product != null) {
            TextView tvTitle = this.findViewById(R.id.tvTitle);
            TextView tvPrice = this.findViewById(R.id.tvPrice);
            TextView tvQty = this.findViewById(R.id.tvQty);
            TextView tvType = this.findViewById(R.id.tvType);
            TextView tvDescription = this.findViewById(R.id.tvDescription);
            TextView tvQtyTitle = this.findViewById(R.id.tvQtyTitle);
            TextView tvCuttingype = findViewById(R.id.tvCuttingype);
            ImageView imIcon = this.findViewById(R.id.imIcon);
            ImageView imFav = this.findViewById(R.id.imFav);
            tvQty.setText(Utils.roundOff(String.valueOf(qty)));
            tvDescription.setMovementMethod(new ScrollingMovementMethod());
            tvTitle.setText(product.getName().toUpperCase());
            tvPrice.setText(Html.fromHtml("QAR " + Utils.roundOff(String.valueOf(product.getPrice()))));
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A URL of 5 characters or fewer is treated as absent and the default drawable is
            // shown.
            if (product.getImage_url() != null && product.getImage_url().length() > 5) {
                Picasso.get().load(product.getImage_url()).into(imIcon);
            } else {
                imIcon.setImageResource(R.drawable.ic_default);

            }
            // Preselecting the first mode lets addItem pass its cleaning-mode check without the
            // user opening the menu; with no modes, both the label and its title are hidden.
            if (product.getCleaning_modes() != null && !product.getCleaning_modes().isEmpty()) {
                cleaningMode = product.getCleaning_modes().get(0);
                tvCuttingype.setText(cleaningMode.getCleaning_mode());
                tvCuttingype.setOnClickListener(this);
            } else {
                findViewById(R.id.tvCuttingype).setVisibility(View.GONE);
                findViewById(R.id.tvCuttingTitle).setVisibility(View.GONE);
            }
            // If the first entry is null, attributeVO stays null and the variant row stays
            // visible, so pricing falls back to the product's own price.
            if (product.getAttributes() != null && !product.getAttributes().isEmpty()) {
                if (product.getAttributes().get(0) != null) {
                    attributeVO = product.getAttributes().get(0);
                    tvType.setText(attributeVO.getAttribute_name());
                    tvPrice.setText(Html.fromHtml("QAR " + Utils.roundOff(String.valueOf(attributeVO.getPrice()))));
                    Toast.makeText(context, attributeVO.getAttribute_name(), Toast.LENGTH_SHORT).show();
                }
            } else {
                findViewById(R.id.rlVarients).setVisibility(View.GONE);
            }
            if (product.getFavourite() == 0)
                imFav.setImageResource(R.drawable._ic_fav_unselected);
            else
                imFav.setImageResource(R.drawable._ic_fav_selected);

            if (product.getDescription() != null) {
                tvDescription.setText(product.getDescription());
            }
            // Starting quantity: a minimum weight in (0, 1] gives 1.0, one above 1 becomes the
            // start, e.g. 2.5 gives 2.5; zero or negative keeps 1.0.
            product.setQuantity(1.0);
            if (product.getMin_weight() <= 1 && product.getMin_weight() > 0) {
                tvQtyTitle.setText("Weight(Kg)");
                product.setQuantity(1.0);
                tvQty.setText("1.00");
                tvPrice.setText("QAR " + Utils.roundOff(String.valueOf(product.getQuantity() * product.getPrice())));

            } else if (product.getMin_weight() > 1) {
                tvQtyTitle.setText("Weight(Kg)");
                product.setQuantity(product.getMin_weight());
                tvQty.setText(Utils.roundOff(product.getMin_weight()));
                tvPrice.setText("QAR " + Utils.roundOff(String.valueOf(product.getQuantity() * product.getPrice())));
            }
            // Decides the final title, overriding the ones set above; a null type or "number"
            // gives "Quantity", any other type gives "Weight(Kg)".
            if (product.getQuantity_type() != null && !product.getQuantity_type().equalsIgnoreCase("number")) {
                tvQtyTitle.setText("Weight(Kg)");
            } else {
                tvQtyTitle.setText("Quantity");
            }
            findViewById(R.id.rlData).setOnClickListener(this);
            findViewById(R.id.llContainer).setOnClickListener(this);
            findViewById(R.id.tvQty).setOnClickListener(this);
            findViewById(R.id.tvType).setOnClickListener(this);
            findViewById(R.id.btAddCart).setOnClickListener(this);
            findViewById(R.id.imFav).setOnClickListener(this);
            findViewById(R.id.imPlus).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // From 0.5 the next step is 1, otherwise the quantity goes up by 1, up to the
                    // max weight if one is set. Without a max weight, the quantity stays below 20.
                    double qty = (product.getQuantity() == .5) ? 1 : product.getQuantity() + 1;
                    // With max weight 3, going from 2 to 3 is kept but 2.5 to 3.5 is ignored;
                    // without a max weight, 18 goes to 19 but 19 cannot reach 20.
                    if ((product.getMax_weight() > 0 && qty <= product.getMax_weight())
                            || (product.getMax_weight() == 0 && qty < 20)) {
                        product.setQuantity(qty);
                    } else {
                        return;
                    }
                    updatePrice();
                }
            });

            // Steps down by 1 while above 1; from exactly 1 it drops to 0.5 only if a minimum
            // weight is set, otherwise qty stays 0 and the tap is ignored.
            findViewById(R.id.imMinus).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    double qty = 0;
                    if (product.getQuantity() > 1) {
                        qty = product.getQuantity() - 1;
                    } else if (product.getQuantity() == 1 && product.getMin_weight() > 0) {
                        qty = .5;
                    }
                    // The new value must be positive and at least the minimum weight: with minimum
                    // 0.5, 1 goes to 0.5; with minimum 2.5, 3.5 goes to 2.5 but 2.5 stays.
                    if (qty > 0 && qty >= product.getMin_weight()) {
                        product.setQuantity(qty);
                    } else if (qty > 0 && qty >= product.getMin_weight()) {
                        product.setQuantity(qty);
                    } else {
                        return;
                    }
                    updatePrice();
                }
            });
        }
        updatePrice();
    }

    /**
     * Dispatches by view id; rlData and tvQty match no branch, so their clicks do nothing here.
     */
    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.llContainer) {
            this.dismiss();
        } else if (i == R.id.tvType) {
            showAttributes(v);
        } else if (i == R.id.tvCuttingype) {
            showCleaningMode(v);
        } else if (i == R.id.btAddCart) {
            // Without a user or token, the login error goes to the host screen only if the context
            // is one of the three listing activities; the cart is not touched either way.
            if (Utils.getUser(context) == null || Utils.getUser(context).getToken() == null) {
                if (context instanceof CategoryListing) {
                    ((CategoryListing) context).showLoginError(v);
                } else if (context instanceof ProductListing) {
                    ((ProductListing) context).showLoginError(v);
                } else if (context instanceof AlternateProductListing) {
                    ((AlternateProductListing) context).showLoginError(v);
                }
                return;
            }
            addItem();
        } else if (i == R.id.imFav) {
            // The flag and icon change at once, without waiting for SetFavTask; the first argument
            // is the new state, "1" to mark and "0" to unmark.
            if (product.getFavourite() == 0) {
                new SetFavTask(context).execute("1", product.getId(), grocery_id);
                product.setFavourite(1);
                ((ImageView) v).setImageResource(R.drawable._ic_fav_selected);
            } else {
                new SetFavTask(context).execute("0", product.getId(), grocery_id);
                product.setFavourite(0);
                ((ImageView) v).setImageResource(R.drawable._ic_fav_unselected);
            }
        }
    }

    /**
     * v must be a TextView, as it is cast to one. Menu items are the attribute names, and a pick
     * is matched back case-insensitively, so with duplicate names each match is applied in turn
     * and the last one wins. The price set on the label is then replaced by updatePrice, and
     * returning false leaves the event unconsumed.
     */
    public void showAttributes(View v) {
        final TextView tvType = (TextView) v;
        PopupMenu popup = new PopupMenu(context, v);
        for (AttributeVO attr : product.getAttributes()) {
            popup.getMenu().add(attr.getAttribute_name());
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                for (AttributeVO attr : product.getAttributes()) {
                    if (attr.getAttribute_name().equalsIgnoreCase(item.getTitle().toString())) {
                        TextView tvType = findViewById(R.id.tvType);
                        TextView tvPrice = findViewById(R.id.tvPrice);
                        tvType.setText(attr.getAttribute_name());
                        tvPrice.setText(Html.fromHtml("QAR " + Utils.roundOff(String.valueOf(attr.getPrice()))));
                        attributeVO = attr;
                        updatePrice();
                    }
                }
                return false;
            }
        });
        popup.show();
    }

    /**
     * Same flow as showAttributes, for cleaning modes: the picked name is matched
     * case-insensitively, stored in cleaningMode and the total recomputed.
     */
    public void showCleaningMode(View v) {
        final TextView tvCleaning = findViewById(R.id.tvCuttingype);
        PopupMenu popup = new PopupMenu(context, v);
        for (AttributeVO cleaning : product.getCleaning_modes()) {
            popup.getMenu().add(cleaning.getCleaning_mode());
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                for (AttributeVO cleaning : product.getCleaning_modes()) {
                    if (cleaning.getCleaning_mode().equalsIgnoreCase(item.getTitle().toString())) {
                        ProductDetailsDialog.this.cleaningMode = cleaning;
                        tvCleaning.setText(cleaning.getCleaning_mode());
                        updatePrice();
                    }
                }
                return false;
            }
        });
        popup.show();
    }

    /**
     * Checks run in order: stock first, then the pairs are built, then the cleaning-mode rule, so
     * a missing mode stops the request after the pairs exist but before anything is sent.
     */
    public void addItem() {
        TextView tvQty = this.findViewById(R.id.tvQty);
        if (product.getIn_stock() == 0) {
            Toast.makeText(context, "Out of stock", Toast.LENGTH_SHORT).show();
            return;
        }
        ArrayList<Pair<String, String>> pairs = new ArrayList<>();
        pairs.add(new Pair<String, String>("grocery_id", grocery_id));
        pairs.add(new Pair<String, String>("product_id", product.getId()));
        // cleaning_mode is added in both branches whenever a mode is set; attribute_id only when a
        // variant is chosen.
        if (attributeVO != null) {
            pairs.add(new Pair<String, String>("attribute_id", attributeVO.getProduct_attributes_id()));
            if (cleaningMode != null) {
                pairs.add(new Pair<String, String>("cleaning_mode", cleaningMode.getCleaning_modes_id()));
            }

        } else if (cleaningMode != null) {
            pairs.add(new Pair<String, String>("cleaning_mode", cleaningMode.getCleaning_modes_id()));
        }
        // A cleaning mode is required only for products that offer modes.
        if (product.getCleaning_modes() != null && !product.getCleaning_modes().isEmpty()) {
            if (cleaningMode == null) {
                Toast.makeText(context, "Please select the cleaning/cutting type", Toast.LENGTH_SHORT).show();
                return;
            }
        }


        // Quantity is sent as the label text, so it carries Utils.roundOff formatting rather than
        // the raw double.
        pairs.add(new Pair<String, String>("quantity", Utils.getText(tvQty)));
        new AddCartTask(context, pairs).execute();
        logAddedToCartEvent();
        // The dialog closes right after the task starts; the cart result is not awaited here.
        dismiss();
    }

    /**
     * Logs a Facebook app events AddedToCart event whose value is the product's base price, not
     * the computed total, with the product id, content type and currency.
     */
    public void logAddedToCartEvent() {

        Bundle params = new Bundle();
        params.putString("fb_content", product.getId());
        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "product");
        params.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, "QAR");
        logger.logEvent(AppEventsConstants.EVENT_NAME_ADDED_TO_CART,
                product.getPrice(),
                params);


    }

    /**
     * Refreshes the quantity label, then shows quantity × (unit price + cleaning price), where the
     * unit price is the parsed attribute price if a variant is chosen, else the product price.
     * Example: quantity 2, attribute "12.5", cleaning "3" gives 2 × 15.5 = 31.0. A non-numeric
     * price string makes Double.parseDouble throw.
     */
    public void updatePrice() {
        TextView tvPrice = this.findViewById(R.id.tvPrice);
        TextView tvQty = this.findViewById(R.id.tvQty);
        tvQty.setText(Utils.roundOff(product.getQuantity()));
        if (attributeVO != null) {
            if (cleaningMode != null) {
                tvPrice.setText("QAR " + Utils.roundOff(String.valueOf(product.getQuantity() * (Double.parseDouble(attributeVO.getPrice()) + Double.parseDouble(cleaningMode.getPrice())))));
            } else
                tvPrice.setText("QAR " + Utils.roundOff(String.valueOf(product.getQuantity() * Double.parseDouble(attributeVO.getPrice()))));
        } else {
            if (cleaningMode != null) {
                tvPrice.setText("QAR " + Utils.roundOff(String.valueOf(product.getQuantity() * (product.getPrice() + Double.parseDouble(cleaningMode.getPrice())))));
            } else {
                tvPrice.setText("QAR " + Utils.roundOff(String.valueOf(product.getQuantity() * product.getPrice())));
            }
        }

    }
}
