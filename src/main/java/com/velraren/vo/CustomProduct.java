/*
 * Jackson fills the fields by key name; as primitive doubles, price and quantity read 0 when their
 * key is absent, and quantity can hold a fractional amount.
 */
package com.velraren.vo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * A free-text item the user added to the cart.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CustomProduct implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;

    private String name;

    private double price;

    private double quantity;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public double getPrice() {
        return price;
    }

    public double getQuantity() {
        return quantity;
    }
}
