/*
 * Jackson-bound holder for a delivery fee response: a list of DeliveryFeeVO slots plus a fee and a
 * pending amount, with unknown JSON keys ignored.
 */
package com.velraren.vo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DeliveryFeePojo implements Serializable {


    private static final long serialVersionUID = 1L;


    private List<DeliveryFeeVO> slots;

    /**
     * Primitive doubles read as 0.0 when the key is absent, so a missing fee cannot be told apart
     * from a zero fee.
     */
    private double delivery_fee;

    private double pending_amount;

    public double getDelivery_fee() {
        return delivery_fee;
    }

    public void setDelivery_fee(double delivery_fee) {
        this.delivery_fee = delivery_fee;
    }

    public List<DeliveryFeeVO> getSlots() {
        return slots;
    }

    public void setSlots(List<DeliveryFeeVO> slots) {
        this.slots = slots;
    }

    public double getPending_amount() {
        return pending_amount;
    }

    public void setPending_amount(double pending_amount) {
        this.pending_amount = pending_amount;
    }
}
