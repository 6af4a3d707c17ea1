package com.velraren;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.util.Pair;

import com.velraren.async.FetchProfileTask;
import com.velraren.async.GetDeliveryFeeTask;
import com.velraren.async.PlaceOrderTask;
import com.velraren.utils.DateUtil;
import com.velraren.utils.FloatingWidgetService;
import com.velraren.utils.Utils;
import com.velraren.vo.DeliveryFeePojo;
import com.velraren.vo.DeliveryFeeVO;
import com.velraren.vo.ErrorData;
import com.velraren.vo.PickupSlot;
import com.velraren.vo.ResponsePojo;
import com.velraren.vo.StoreVo;
import com.velraren.vo.TResponse;
import com.velraren.vo.UserVo;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

/**
 * Checkout for the cart CartActivity hands over in its extras (store, price, cartID, disCode,
 * disPrice, count). It shows the summary, the delivery address, the wallet and the delivery slots
 * of that address, and posts the order with the chosen slot.
 */
public class PlaceOrder extends BaseActivity {
    private StoreVo store;
    private double price;
    private String cartID;
    private String disCode;
    private double disPrice;
    private int count;
    /**
     * Stays 0 until getDeliveryFee succeeds. With price 50 and disPrice 5, the first total is 45,
     * and a fee of 10 then raises it to 55.
     */
    private double deliveryFee = 0d;
    /**
     * Null when no saved address has an id. placeOrder refuses to send in that case, and no fee or
     * slots are requested.
     */
    private String addressId;

    /**
     * Every selectable slot with the date of its day ("yyyy-MM-dd"), in the order of the spinner.
     */
    private ArrayList<PickupSlot> slotList = new ArrayList<>();
    /**
     * Runs parallel to slotList and to the spinner labels: index i of all three refers to the same
     * slot. getDeliveryFee clears both lists and appends to them together, so their sizes always
     * match.
     */
    private ArrayList<String> slotDays = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.place_order);
        store = (StoreVo) getIntent().getSerializableExtra("store");
        price = getIntent().getDoubleExtra("price", 0d);
        cartID = getIntent().getStringExtra("cartID");
        disCode = getIntent().getStringExtra("disCode");
        disPrice = getIntent().getDoubleExtra("disPrice", 0d);
        count = getIntent().getIntExtra("count", 0);
        setToolbar("Checkout");
        initLayout();

        // Sent every time the screen opens; only the wallet balance from the reply is used.
        new FetchProfileTask(context).execute(me.getToken());
        // Slots and fee belong to an address, so without a chosen one nothing is asked.
        if (addressId != null) {
            new GetDeliveryFeeTask(context).execute(store.getId(), addressId);
        }
    }

    public void initLayout() {
        ((TextView) findViewById(R.id.tvCount)).setText(String.valueOf(count));
        // Without a coupon the discount title keeps its layout text.
        if (disCode != null) {
            ((TextView) findViewById(R.id.tvDiscountTitle)).setText("Discount (" + disCode + ")");
        }
        TextView tvAddress = findViewById(R.id.tvAddress);
        // An address returned without an id counts as no address.
        if (me.getMyAddress() != null && me.getMyAddress().getId() != null) {
            addressId = me.getMyAddress().getId();
            tvAddress.setText(Utils.toTitleCase(me.getMyAddress().getAddress()));
        } else {
            tvAddress.setText("Choose your address");
        }
        setTotalPrice();

        findViewById(R.id.btPlaceOrder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                placeOrder(view);
            }
        });
    }

    /**
     * Total = price + delivery fee - discount.
     */
    public void setTotalPrice() {
        ((TextView) findViewById(R.id.tvTotalPrice)).setText("QAR " + Utils.roundOff(price));
        ((TextView) findViewById(R.id.tvDiscount)).setText("QAR " + Utils.roundOff(disPrice));
        ((TextView) findViewById(R.id.tvDelivery)).setText("QAR " + Utils.roundOff(deliveryFee));
        ((TextView) findViewById(R.id.tvTotal)).setText("QAR " + Utils.roundOff(price + deliveryFee - disPrice));
    }

    /**
     * Sends the order for the slot picked in the spinner. The delivery date is the slot's day and
     * time, "yyyy-MM-dd HH:mm:ss"; a slot whose display value mentions express is sent as express.
     */
    public void placeOrder(View view) {
        if (addressId == null) {
            showError("Choose your address", view);
            return;
        }
        Spinner spSlots = findViewById(R.id.spSlots);
        int position = spSlots.getSelectedItemPosition();
        // getSelectedItemPosition returns -1 when the spinner has nothing selected. slotList is
        // empty before the fee reply arrives and when the address has no slots.
        if (slotList.isEmpty() || position < 0) {
            showError("Delivery not available for the selected location", view);
            return;
        }
        PickupSlot slot = slotList.get(position);
        // The match is case-insensitive and on a substring, so a display value such as "Express
        // Delivery" sends is_express 1, and a null value sends 0.
        boolean express = slot.getDisplay_value() != null && slot.getDisplay_value().toLowerCase().contains("express");

        List<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<>("access_token", me.getToken()));
        params.add(new Pair<>("cart_id", cartID));
        params.add(new Pair<>("grocery_id", store.getId()));
        params.add(new Pair<>("address_id", addressId));
        // slotDays holds the day as yyyy-MM-dd, so this gives the documented format only when
        // slot.getTime() is HH:mm:ss. getTime is sent here, while the label shows show_time.
        params.add(new Pair<>("delivery_date", slotDays.get(position) + " " + slot.getTime()));
        params.add(new Pair<>("is_express", express ? "1" : "0"));
        // The coupon is sent only when CartActivity passed one, and the same code is used for the
        // discount title.
        if (disCode != null) {
            params.add(new Pair<>("coupon_code", disCode));
        }
        // The activity itself is handed to the task, and its reply comes back in orderStatus.
        new PlaceOrderTask(this, params).execute();
    }

    /**
     * Callback of FetchProfileTask; only the wallet balance of the fresh profile is shown.
     */
    public void profileResponse(TResponse<String> response) {
        if (response == null) {
            showError(" please check network connection", findViewById(R.id.btPlaceOrder));
        } else if (response.isHasError()) {
            showError("please try later", findViewById(R.id.btPlaceOrder));
        } else if (response.getResponseContent() != null) {
            try {
                ObjectMapper mapper = new ObjectMapper();
                // The error marker is checked before parsing, so the body is read as UserVo only
                // when it is not an error.
                if (!response.getResponseContent().toLowerCase().contains("response\":\"error")) {
                    ResponsePojo<UserVo> responseVO = mapper.readValue(response.getResponseContent(), new TypeReference<ResponsePojo<UserVo>>() {
                    });
                    // The wallet label stays as it is when the profile has no wallet. A value that
                    // Double.valueOf cannot read ends in the catch and shows "please try later".
                    if (responseVO.getData() != null && responseVO.getData().getWallet() != null) {
                        ((TextView) findViewById(R.id.tvWallet)).setText("QAR " + Utils.roundOff(Double.valueOf(responseVO.getData().getWallet())));
                    }
                } else {
                    ResponsePojo<ErrorData> responseVO = mapper.readValue(response.getResponseContent(), new TypeReference<ResponsePojo<ErrorData>>() {
                    });
                    // An error reply without result or data is dropped without any message.
                    if (responseVO != null && responseVO.getResult() != null && responseVO.getData() != null) {
                        showError(responseVO.getData().getMessage(), findViewById(R.id.btPlaceOrder));
                    }
                }
            } catch (Exception e) {
                showError("please try later", findViewById(R.id.btPlaceOrder));
                Log.e("parse profile", e.toString());
            }
        }
    }

    /**
     * Callback of GetDeliveryFeeTask: the fee joins the total and every slot of every day fills
     * the spinner. No slots means the address is outside delivery.
     */
    public void getDeliveryFee(TResponse<String> resp) {
        if (resp == null) {
            showError(" please check network connection", findViewById(R.id.btPlaceOrder));
        } else if (resp.isHasError()) {
            showError("please try later", findViewById(R.id.btPlaceOrder));
        } else if (resp.getResponseContent() != null) {
            try {
                ObjectMapper mapper = new ObjectMapper();
                // The same substring test as the other callbacks, so spacing in the JSON matters.
                if (resp.getResponseContent().toLowerCase().contains("response\":\"error")) {
                    ResponsePojo<ErrorData> errorPojo = mapper.readValue(resp.getResponseContent(), new TypeReference<ResponsePojo<ErrorData>>() {
                    });
                    if (errorPojo != null && errorPojo.getResult() != null && errorPojo.getData() != null) {
                        showError(errorPojo.getData().getMessage(), findViewById(R.id.btPlaceOrder));
                    }
                    return;
                }
                ResponsePojo<DeliveryFeePojo> feePojo = mapper.readValue(resp.getResponseContent(), new TypeReference<ResponsePojo<DeliveryFeePojo>>() {
                });
                // A reply without data leaves the old fee, total and slots as they were. Only the
                // top-level message, if any, is shown.
                if (feePojo.getData() == null) {
                    if (feePojo.getMessage() != null) {
                        Toast.makeText(context, feePojo.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
                deliveryFee = feePojo.getData().getDelivery_fee();
                setTotalPrice();

                // Both lists are cleared, so a second reply replaces the slots instead of
                // appending to them, and the lists stay index-aligned.
                slotList.clear();
                slotDays.clear();
                ArrayList<String> labels = new ArrayList<>();
                if (feePojo.getData().getSlots() != null) {
                    for (DeliveryFeeVO day : feePojo.getData().getSlots()) {
                        // A day without a slot list adds nothing, and so adds no label either.
                        if (day.getSlots() == null) {
                            continue;
                        }
                        for (PickupSlot slot : day.getSlots()) {
                            slotList.add(slot);
                            slotDays.add(day.getDate());
                            // The day and show_time are reformatted only for display. With
                            // show_time "14:30:00", "hh:mm a" gives the time in 12-hour form with
                            // an AM/PM marker.
                            String label = DateUtil.changeDateFormat(day.getDate(), "yyyy-MM-dd", "dd-MM-yyyy")
                                    + " " + DateUtil.changeDateFormat(slot.getShow_time(), "HH:mm:ss", "hh:mm a");
                            if (slot.getDisplay_value() != null) {
                                label = label + " (" + slot.getDisplay_value() + ")";
                            }
                            labels.add(label);
                        }
                    }
                }
                // The labels were added in the same loop as slotList, so the spinner position
                // picked in placeOrder indexes the right slot and day.
                ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, labels);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                ((Spinner) findViewById(R.id.spSlots)).setAdapter(adapter);
                // The empty adapter is still set, so any earlier slots vanish from the spinner.
                if (slotList.isEmpty()) {
                    showError("Delivery not available for the selected location", findViewById(R.id.btPlaceOrder));
                }
            } catch (Exception e) {
                showError("please try later", findViewById(R.id.btPlaceOrder));
                Log.e("parse delivery fee", e.toString());
            }
        }
    }

    /**
     * Callback of PlaceOrderTask. A placed order empties the cart shortcut, starts the floating
     * order widget and moves to MyOrders.
     */
    public void orderStatus(TResponse<String> resp) {
        if (resp == null) {
            showError(" please check network connection", findViewById(R.id.btPlaceOrder));
        } else if (resp.isHasError()) {
            showError("please try later", findViewById(R.id.btPlaceOrder));
        } else if (resp.getResponseContent() != null) {
            try {
                ObjectMapper mapper = new ObjectMapper();
                // The body is parsed as ErrorData before the error check. The success path also
                // reads its message from this same object.
                ResponsePojo<ErrorData> orderPojo = mapper.readValue(resp.getResponseContent(), new TypeReference<ResponsePojo<ErrorData>>() {
                });
                if (resp.getResponseContent().toLowerCase().contains("response\":\"error")) {
                    if (orderPojo != null && orderPojo.getResult() != null && orderPojo.getData() != null) {
                        showError(orderPojo.getData().getMessage(), findViewById(R.id.btPlaceOrder));
                    }
                    return;
                }
                // The message comes from data when there is data, and otherwise from the top-level
                // message.
                String message = orderPojo.getData() != null ? orderPojo.getData().getMessage() : orderPojo.getMessage();
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                // Removes the "showCart" preference once the order is placed.
                Utils.deleteSharedPreference(context, "showCart");
                startService(new Intent(context, FloatingWidgetService.class));
                startActivity(new Intent(context, MyOrders.class));
                // finish removes checkout from the back stack, so Back from MyOrders does not
                // return here.
                finish();
            } catch (Exception e) {
                showError("please try later", findViewById(R.id.btPlaceOrder));
                Log.e("parse order", e.toString());
            }
        }
    }

    public void showError(String msg, View view) {
        Snackbar.make(view, msg, Snackbar.LENGTH_LONG).show();
    }
}
