package com.velraren.vo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

/**
 * A grocery store as listed on the dashboard. nextSlot is set locally from the delivery-fee
 * reply, not by the server.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class StoreVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;

    private String name;

    private String address;

    private String image;

    private String grid_image;

    /**
     * Minimum cart value needed to place an order.
     */
    private double min_order;

    private String payment_methods;

    /**
     * A primitive double, so it reads 0 when the key is absent.
     */
    private double delivery_charge;

    private String delivery_status_message;

    /**
     * 1 opens the category screen for this store, otherwise its product list.
     */
    private int display_category;

    /**
     * Day groups, each with its own slots list of times.
     */
    private List<PickupSlot> slots;

    /**
     * Display value of the next pickup slot of today; set locally.
     */
    private String nextSlot;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public String getImage() {
        return image;
    }

    public String getGrid_image() {
        return grid_image;
    }

    /**
     * 0 when the key is absent, like the other primitive fields.
     */
    public double getMin_order() {
        return min_order;
    }

    public String getPayment_methods() {
        return payment_methods;
    }

    public double getDelivery_charge() {
        return delivery_charge;
    }

    public void setDelivery_charge(double delivery_charge) {
        this.delivery_charge = delivery_charge;
    }

    public String getDelivery_status_message() {
        return delivery_status_message;
    }

    /**
     * Reads 0 when the key is absent, so such a store opens its product list.
     */
    public int getDisplay_category() {
        return display_category;
    }

    public List<PickupSlot> getSlots() {
        return slots;
    }

    public String getNextSlot() {
        return nextSlot;
    }

    /**
     * The setter also makes nextSlot a writable JSON property, so a copy serialised by Jackson
     * keeps it after a round trip.
     */
    public void setNextSlot(String nextSlot) {
        this.nextSlot = nextSlot;
    }
}
