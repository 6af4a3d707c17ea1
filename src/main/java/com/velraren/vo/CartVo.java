package com.velraren.vo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

/**
 * Cart totals and state. grocery is set locally to the store id of the cart.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CartVo implements Serializable {

    /**
     * The amount fields read as 0 when their key is absent.
     */
    private static final long serialVersionUID = 1L;

    private String cart_id;

    /**
     * Coupon code applied to the cart, if any.
     */
    private String discount_applied;

    private double discount_price;

    private double total_price;

    private double delivery_charge;

    /**
     * Null, not empty, when the reply has no slots.
     */
    private List<SlotVO> slots;

    private String grocery;

    public String getCart_id() {
        return cart_id;
    }

    public String getDiscount_applied() {
        return discount_applied;
    }

    public double getDiscount_price() {
        return discount_price;
    }

    public double getTotal_price() {
        return total_price;
    }

    public double getDelivery_charge() {
        return delivery_charge;
    }

    public List<SlotVO> getSlots() {
        return slots;
    }

    public String getGrocery() {
        return grocery;
    }

    /**
     * The value is set after parsing and is not part of the reply.
     */
    public void setGrocery(String grocery) {
        this.grocery = grocery;
    }
}
