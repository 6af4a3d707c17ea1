package com.velraren.vo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

/**
 * Used at two levels of the slots list: a day group (date and its slots) and a single slot
 * (time, show_time and display_value).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PickupSlot implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * "yyyy-MM-dd" of a day group.
     */
    private String date;

    /**
     * Holds entries of this same class, so the day group's slots are parsed with the same fields
     * and read through getSlots.
     */
    private List<PickupSlot> slots;

    /**
     * "HH:mm:ss".
     */
    private String time;

    /**
     * "HH:mm:ss".
     */
    private String show_time;

    /**
     * Label shown for the slot; it contains "express" for an express slot.
     */
    private String display_value;

    public String getDate() {
        return date;
    }

    public List<PickupSlot> getSlots() {
        return slots;
    }

    public String getTime() {
        return time;
    }

    /**
     * The getter keeps the underscore so that Jackson's property name matches the show_time key.
     * The same holds for getDisplay_value.
     */
    public String getShow_time() {
        return show_time;
    }

    public String getDisplay_value() {
        return display_value;
    }
}
