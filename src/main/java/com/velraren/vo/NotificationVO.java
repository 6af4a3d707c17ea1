/*
 * Filled through setters, for example from push message data, then passed as an Intent extra by
 * Java serialization. Serializing it with store set needs StoreVo to be Serializable too.
 */
package com.velraren.vo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * Ids a notification or banner points to; store is filled locally once the store is known.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NotificationVO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String grocery;

    private String category;

    private String product;

    private StoreVo store;

    public String getGrocery() {
        return grocery;
    }

    public void setGrocery(String grocery) {
        this.grocery = grocery;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getProduct() {
        return product;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    /**
     * No getter here reads store back; it travels with the object when serialized.
     */
    public void setStore(StoreVo store) {
        this.store = store;
    }
}
