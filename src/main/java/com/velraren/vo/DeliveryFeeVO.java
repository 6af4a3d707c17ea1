/*
 * Jackson fills date and slots by key name; slots stays null when its key is absent, and date
 * keeps the server's text unparsed.
 */
package com.velraren.vo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

/**
 * One day of delivery slots in the delivery-fee reply.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DeliveryFeeVO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String date;

    private List<PickupSlot> slots;

    public String getDate() {
        return date;
    }

    public List<PickupSlot> getSlots() {
        return slots;
    }
}
