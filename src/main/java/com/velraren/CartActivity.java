/*
 * Cart screen for the single store passed as the "store" extra. onCreate starts GetCartTask, whose
 * reply comes back through getCartDetails. That method fills the list, stores cart and, while no
 * delivery fee is known yet, starts GetDeliveryFeeTask. The replies to fee, coupon and delete
 * requests arrive in getDeliveryFee, applyCouponStatus and deleteCartStatus; on success each
 * updates cart or deliveryFee and calls setTotalPrice. setTotalPrice redraws the totals and
 * records totalPrice, which the place-order button checks against the store minimum before opening
 * PlaceOrder. Failed loads show a snackbar whose RETRY action reruns GetCartTask.
 */
package com.velraren;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velraren.adapter.CartListAdapter;
import com.velraren.async.ApplyCouponTask;
import com.velraren.async.GetCartTask;
import com.velraren.async.GetDeliveryFeeTask;
import com.velraren.utils.DateUtil;
import com.velraren.utils.Utils;
import com.velraren.vo.AddressVO;
import com.velraren.vo.CartPojo;
import com.velraren.vo.CartVo;
import com.velraren.vo.CustomProduct;
import com.velraren.vo.DeliveryFeePojo;
import com.velraren.vo.ErrorData;
import com.velraren.vo.LocationDelivery;
import com.velraren.vo.Product;
import com.velraren.vo.ResponsePojo;
import com.velraren.vo.SlotVO;
import com.velraren.vo.StoreVo;
import com.velraren.vo.TResponse;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Date;

public class CartActivity extends BaseActivity {
    /**
     * Hides BaseActivity's public context field; super.onCreate sets that one and onCreate here
     * sets this one, both to this activity.
     */
    private Context context;
    private StoreVo store;
    /**
     * Cart subtotal without the delivery fee, written only by setTotalPrice. It stays 0 until a
     * cart with a non-negative total has been drawn, and it is what checkout compares and passes
     * on.
     */
    private double totalPrice = 0d;
    /**
     * Fee taken from GetDeliveryFeeTask. Each successful cart load asks for the fee again while
     * this is still 0, and setTotalPrice treats any value below 1 as no fee.
     */
    private double deliveryFee = 0d;
    private CartVo cart;
    private ArrayList<SlotVO> slots;
    private LocationDelivery location;

    /**
     * Last code entered in the coupon dialog, used to prefill the field when the dialog reopens.
     * It is kept whether or not the server accepts it.
     */
    private String coupon;

    private CartListAdapter cAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cart_layout);
        // The extra must be present, because its id is used right away to request the cart.
        store = (StoreVo) getIntent().getSerializableExtra("store");
        context = this;
        new GetCartTask(context).execute(store.getId(), Utils.getUser(context).getToken());
        setToolbar("YOUR CART");
        View btPlaceOrder = findViewById(R.id.btPlaceOrder);
        btPlaceOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An adapter exists only after a successful cart load, so this one test covers
                // both a cart that has not loaded and a cart with no items.
                if (cAdapter == null || cAdapter.getCount() < 1) {
                    showError("Please add items to purchase", findViewById(R.id.btPlaceOrder));

                } else {
                    // Example: with a store minimum of 50 and a subtotal of 42.5, the
                    // minimum-order dialog opens instead of checkout. The check uses the cart's
                    // own total, before the delivery fee is added here.
                    if (totalPrice < store.getMin_order()) {
                        showMinAlert();
                    } else {
                        Intent intent = new Intent(context, PlaceOrder.class);
                        intent.putExtra("store", store);
                        intent.putExtra("price", totalPrice);
                        // cart is set whenever cAdapter exists, because both are assigned together
                        // on a successful cart load and cleared together on a failed reload.
                        intent.putExtra("cartID", cart.getCart_id());
                        intent.putExtra("disCode", cart.getDiscount_applied());
                        intent.putExtra("disPrice", cart.getDiscount_price());
                        intent.putExtra("count", cAdapter.getCount());
                        // A BEGIN_CHECKOUT event with the cart id and the current local time is
                        // logged just before PlaceOrder starts.
                        Bundle bundle = new Bundle();
                        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, cart.getCart_id());
                        bundle.putString(FirebaseAnalytics.Param.START_DATE, DateUtil.dateToString(new Date(), "yyyy-MM-dd HH:mm:ss"));
                        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.BEGIN_CHECKOUT, bundle);

                        startActivity(intent);
                    }
                }
            }
        });

        // The discount title doubles as the button that opens the coupon dialog.
        final TextView discountTv = findViewById(R.id.tvDiscountTitle);
        discountTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCouponAlert();
            }
        });
    }

    /**
     * Reuses the update-alert layout as a full-screen translucent dialog. Its only button is
     * relabelled Cancel and just closes the dialog.
     */
    private void showMinAlert() {
        final Dialog minOrderDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialoglayout = inflater.inflate(R.layout.dialog_update_alert, null);
        Button okBt = dialoglayout.findViewById(R.id.btConfirm);
        TextView msgTv = dialoglayout.findViewById(R.id.tvMessage);
        msgTv.setText("Minimum cart value is QAR " + Utils.roundOff(store.getMin_order()) + " to place the order");
        okBt.setText("Cancel");
        minOrderDialog.setCancelable(true);
        okBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                minOrderDialog.dismiss();

            }
        });

        minOrderDialog.setContentView(dialoglayout);
        minOrderDialog.show();
    }

    /**
     * Handles the GetCartTask reply. A null reply, an error flag or any exception while parsing
     * leads to the retry snackbar. Otherwise the raw text decides which JSON shape to parse. Every
     * path that does not return early ends in setTotalPrice.
     */
    public void getCartDetails(TResponse<String> resp) {
        if (resp == null) {
            retryCart();
        } else if (resp.isHasError()) {
            retryCart();

        } else if (resp.getResponseContent() != null) {
            try {
                ObjectMapper mapper = new ObjectMapper();

                String response = resp.getResponseContent();

                // A lower-cased substring test picks the error shape; a body such as
                // {"Response":"Error",...} matches and is read as ResponsePojo<ErrorData>.
                if (response.toLowerCase().contains("response\":\"error")) {
                    ResponsePojo<ErrorData> errorResponse = mapper.readValue(resp.getResponseContent(),
                            new TypeReference<ResponsePojo<ErrorData>>() {
                            });
                    if (errorResponse != null) {
                        // "Cart is empty" closes the screen from the snackbar action and deletes
                        // the showCart preference. Any other error shows the server's data message
                        // as a toast, and if that data is missing the exception is caught and
                        // retry is offered. Both paths return before setTotalPrice, so earlier
                        // totals stay on screen.
                        if (!errorResponse.isSuccess() && (errorResponse.getMessage().equalsIgnoreCase("Cart is empty"))) {
                            Snackbar.make(findViewById(R.id.listView), "Empty Cart", Snackbar.LENGTH_INDEFINITE)
                                    .setAction("View Products", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            finish();
                                        }
                                    }).show();
                            Utils.deleteSharedPreference(context, "showCart");
                            return;
                        }

                        Toast.makeText(context, errorResponse.getData().getMessage(), Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else {
                    ListView cartListView = findViewById(R.id.listView);
                    ResponsePojo<CartPojo> cartPojo = mapper.readValue(resp.getResponseContent(),
                            new TypeReference<ResponsePojo<CartPojo>>() {
                            });

                    // A reply that parses but is not a success is also shown as an empty cart.
                    // cart and the list are cleared, so setTotalPrice returns without drawing.
                    if (cartPojo.isSuccess() == false) {
                        Snackbar.make(findViewById(R.id.listView), "Empty Cart", Snackbar.LENGTH_INDEFINITE)
                                .setAction("View Products", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        finish();
                                    }
                                }).show();

                        cart = null;
                        cAdapter = null;
                        cartListView.setAdapter(null);
                    } else {
                        // The cart is tagged with this store's id before it is handed to the
                        // adapter.
                        cart = cartPojo.getData().getCart();
                        cart.setGrocery(store.getId());
                        slots = (ArrayList<SlotVO>) cart.getSlots();
                        ArrayList<Product> customProducts = new ArrayList<>();
                        ArrayList<Product> cartProducts = new ArrayList<>();
                        Product product;
                        // Custom items are copied into Product objects marked custom and appended
                        // after the catalogue products, so the list shows catalogue items first.
                        for (CustomProduct cp : cartPojo.getData().getCust_products()) {
                            product = new Product();
                            product.setName(cp.getName());
                            product.setId(cp.getId());
                            product.setPrice(cp.getPrice());
                            product.setQuantity(cp.getQuantity());
                            product.setCustom(true);
                            customProducts.add(product);
                        }
                        cartProducts.addAll(cartPojo.getData().getProducts());
                        cartProducts.addAll(customProducts);
                        // This note is replaced by setTotalPrice's amount whenever the cart's
                        // total_price is not negative.
                        if (cart.getDelivery_charge() > 0d) {
                            TextView deliveryCharge = findViewById(R.id.tvDelivery);
                            deliveryCharge.setText("Delivery Charges " + Utils.roundOff(String.valueOf(cart.getDelivery_charge())) + " extra");
                        }
                        cAdapter = new CartListAdapter(cartProducts, context, cart);

                        cartListView.setAdapter(cAdapter);
                        // The fee request needs the saved user to have an address with an id, and
                        // its reply arrives in getDeliveryFee.
                        if (deliveryFee == 0d) {
                            AddressVO addressVO = Utils.getUser(context).getMyAddress();
                            if (addressVO != null && addressVO.getId() != null) {
                                new GetDeliveryFeeTask(context).execute(store.getId(), addressVO.getId());
                            }
                        }

                    }
                }
            } catch (Exception e) {
                Log.e("cart", e.toString());
                retryCart();
            }
        }
        setTotalPrice();
    }


    /**
     * Example: total_price 100, discount 10 and fee 15 show a subtotal of 100, delivery of 15 and
     * a final total of 105. With a fee of 0.5 the delivery shows 0.00 and the final total is 90.
     */
    public void setTotalPrice() {
        TextView discountTv = findViewById(R.id.tvDiscountTitle);
        TextView discountPriceTv = findViewById(R.id.tvDiscount);
        double discount = 0d;

        // Returns before totalPrice is reset, so after the cart is cleared totalPrice keeps its
        // last value.
        if (cart == null) {
            return;
        }
        if (cart.getDiscount_price() > 0d) {
            discount = cart.getDiscount_price();
            discountPriceTv.setText("QAR " + Utils.roundOff(discount));
        } else {
            discountPriceTv.setText("");
        }

        if (cart.getDiscount_applied() != null) {
            discountTv.setText(cart.getDiscount_applied());
        } else {
            discountTv.setText("Apply Coupon");
        }

        totalPrice = 0d;
        TextView totalCartValueTv = findViewById(R.id.tvTotalPrice);
        // A negative total_price leaves totalPrice at 0 and does not touch the subtotal, delivery
        // or final-total views.
        if (cart != null && cart.getTotal_price() >= 0) {
            totalPrice = cart.getTotal_price();
            totalCartValueTv.setText(Html.fromHtml("QAR " + Utils.roundOff(String.valueOf(totalPrice))));
            TextView deliveryCharge = findViewById(R.id.tvDelivery);
            TextView finalTotal = findViewById(R.id.tvTotal);
            // A fee below 1, or a subtotal of exactly 0, shows delivery as QAR 0.00 and leaves the
            // fee out of the final total.
            if (deliveryFee < 1 || totalPrice == 0D) {
                deliveryCharge.setText("QAR 0.00");
                finalTotal.setText("QAR " + Utils.roundOff(totalPrice - discount));
                return;
            }
            deliveryCharge.setVisibility(View.VISIBLE);
            deliveryCharge.setText("QAR " + Utils.roundOff(deliveryFee));
            finalTotal.setText("QAR " + Utils.roundOff(totalPrice + deliveryFee - discount));

        }
    }


    /**
     * The indefinite snackbar stays until its RETRY action runs GetCartTask again, and that reply
     * goes back through getCartDetails.
     */
    public void retryCart() {
        Snackbar.make(findViewById(R.id.listView), "Unable fetch cart", Snackbar.LENGTH_INDEFINITE)
                .setAction("RETRY", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new GetCartTask(context).execute(store.getId(), Utils.getUser(context).getToken());
                    }
                }).show();
    }

    /**
     * Handles a reply that carries an updated cart. A null reply only shows a network message. An
     * error flag, or the word error anywhere in the body in any letter case, triggers a full
     * reload through GetCartTask. On success only cart and the totals are refreshed; the list
     * adapter keeps its old items.
     */
    public void deleteCartStatus(TResponse<String> resp) {
        if (resp == null) {
            showError(" please check network connection", findViewById(R.id.listView));
        } else if (resp.isHasError()) {
            showError("please try again", findViewById(R.id.listView));
            new GetCartTask(context).execute(store.getId(), Utils.getUser(context).getToken());
        } else if (resp.getResponseContent() != null) {
            try {
                String response = resp.getResponseContent();
                if (response.toLowerCase().contains("error")) {
                    new GetCartTask(context).execute(store.getId(), Utils.getUser(context).getToken());
                    return;
                }
                ObjectMapper mapper = new ObjectMapper();
                ResponsePojo<CartPojo> cartPojo = mapper.readValue(resp.getResponseContent(),
                        new TypeReference<ResponsePojo<CartPojo>>() {
                        });
                cart = cartPojo.getData().getCart();

                setTotalPrice();
            } catch (Exception e) {
                showError("please try again", findViewById(R.id.listView));
            }
        }

    }

    /**
     * Follows the same flow as deleteCartStatus, except that an error body is not reloaded: its
     * data message, if present, is shown as a toast. A successful reply replaces cart, so
     * setTotalPrice shows the new discount amount and the applied code in the title.
     */
    public void applyCouponStatus(TResponse<String> resp) {
        if (resp == null) {
            showError(" please check network connection", findViewById(R.id.listView));
        } else if (resp.isHasError()) {
            showError("please try again", findViewById(R.id.listView));
            new GetCartTask(context).execute(store.getId(), Utils.getUser(context).getToken());
        } else if (resp.getResponseContent() != null) {
            try {
                ObjectMapper mapper = new ObjectMapper();
                String response = resp.getResponseContent();
                if (response.toLowerCase().contains("error")) {
                    ResponsePojo<ErrorData> errorResponse = mapper.readValue(resp.getResponseContent(),
                            new TypeReference<ResponsePojo<ErrorData>>() {
                            });
                    if (errorResponse != null && errorResponse.getData() != null && errorResponse.getData().getMessage() != null)
                        Toast.makeText(context, errorResponse.getData().getMessage(), Toast.LENGTH_SHORT).show();
                    return;
                }
                ResponsePojo<CartPojo> cartPojo = mapper.readValue(resp.getResponseContent(),
                        new TypeReference<ResponsePojo<CartPojo>>() {
                        });
                cart = cartPojo.getData().getCart();

                setTotalPrice();
            } catch (Exception e) {
                showError("please try again", findViewById(R.id.listView));
            }
        }
    }

    /**
     * Shows a long snackbar on the given view. It calls hideSystemUI when shown, and calls
     * showSystemUI only when the snackbar times out, not when it is swiped or replaced.
     */
    public void showError(String msg, View vw) {
        Snackbar snackbar = Snackbar.make(vw, msg, Snackbar.LENGTH_LONG);
        snackbar.setCallback(new Snackbar.Callback() {
            @Override
            public void onDismissed(Snackbar snackbar, int event) {
                if (event == Snackbar.Callback.DISMISS_EVENT_TIMEOUT) {
                    showSystemUI();

                }
            }

            @Override
            public void onShown(Snackbar snackbar) {

                hideSystemUI();

            }
        });


        snackbar.show();
    }

    /**
     * Null or error replies are ignored without a message, and parse exceptions are only logged. A
     * reply with data sets deliveryFee and redraws the totals. A missing or empty slot list also
     * warns that delivery is unavailable, but the fee is still applied.
     */
    public void getDeliveryFee(TResponse<String> resp) {
        if (resp != null && !resp.isHasError() && resp.getResponseContent() != null) {
            try {
                ObjectMapper mapper = new ObjectMapper();

                ResponsePojo<DeliveryFeePojo> feeResponse = mapper.readValue(resp.getResponseContent(),
                        new TypeReference<ResponsePojo<DeliveryFeePojo>>() {
                        });
                if (feeResponse != null && feeResponse.getData() != null) {

                    if (feeResponse.getData() != null) {

                        deliveryFee = feeResponse.getData().getDelivery_fee();
                        if (feeResponse.getData().getSlots() == null || feeResponse.getData().getSlots().isEmpty()) {
                            showError("Delivery not available for the selected location", findViewById(R.id.tvTotal));

                        }
                        setTotalPrice();
                    }


                } else if (feeResponse.getMessage() != null)
                    Toast.makeText(context, feeResponse.getMessage(), Toast.LENGTH_SHORT).show();

            } catch (Exception e) {
                Log.e("cart", e.toString());
            }
        }
    }

    /**
     * Does nothing until a cart with an id has loaded. The button closes the dialog first, then
     * sends the entered code with the cart id and me's token to ApplyCouponTask. If Utils.getText
     * returns null, no request is made and coupon is unchanged.
     */
    public void showCouponAlert() {
        if (cart == null || cart.getCart_id() == null) {
            return;
        }
        final Dialog couponDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialoglayout = inflater.inflate(R.layout.dialog_coupon, null);
        Button okBt = dialoglayout.findViewById(R.id.btConfirm);
        final EditText etCoupon = dialoglayout.findViewById(R.id.etCoupon);
        if (coupon != null) {
            etCoupon.setText(coupon);
        }
        couponDialog.setCancelable(true);
        okBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                couponDialog.dismiss();
                String couponCode = Utils.getText(etCoupon);
                if (couponCode != null) {
                    coupon = couponCode;
                    new ApplyCouponTask(context).execute(cart.getCart_id(), couponCode, me.getToken());
                }
            }
        });

        couponDialog.setContentView(dialoglayout);
        couponDialog.show();
    }


}
