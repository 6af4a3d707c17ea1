package com.velraren.vo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

/**
 * An order as listed by the server, with the details shown on the order screen.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Order implements Serializable {

    /**
     * Missing numeric keys read as 0, so a missing is_express means not express.
     */
    private static final long serialVersionUID = 1L;

    private String id;

    private String order_number;

    /**
     * "yyyy-MM-dd hh:mm:ss".
     */
    private String delivery_date;

    /**
     * pending, accepted, dispatched, completed or cancelled.
     */
    private String status;

    /**
     * 1 for an express order.
     */
    private int is_express;

    private String created_date;

    /**
     * Here grocery is a whole store object, unlike the id string in NotificationVO.
     */
    private StoreVo grocery;

    /**
     * The ordered products, as in the cart (quantity, attribute, cleaning_mode).
     */
    private List<Product> products;

    /**
     * Totals come from the server as they are; nothing here recomputes them from the products.
     */
    private double total_price;

    private double discount_price;

    private double delivery_charge;

    private String address;

    public String getId() {
        return id;
    }

    public String getOrder_number() {
        return order_number;
    }

    /**
     * Matches the pattern DateUtil.stringToDate needs to read it.
     */
    public String getDelivery_date() {
        return delivery_date;
    }

    /**
     * FloatingWidgetService treats pending, accepted and dispatched as active, ignoring case.
     */
    public String getStatus() {
        return status;
    }

    public int getIs_express() {
        return is_express;
    }

    public String getCreated_date() {
        return created_date;
    }

    public StoreVo getGrocery() {
        return grocery;
    }

    public List<Product> getProducts() {
        return products;
    }

    public double getTotal_price() {
        return total_price;
    }

    public double getDiscount_price() {
        return discount_price;
    }

    public double getDelivery_charge() {
        return delivery_charge;
    }

    public String getAddress() {
        return address;
    }
}
