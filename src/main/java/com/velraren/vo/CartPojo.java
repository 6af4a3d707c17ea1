package com.velraren.vo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

/**
 * A cart reply: the cart totals, its products and its custom (free text) items.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CartPojo implements Serializable {

    private static final long serialVersionUID = 1L;

    private CartVo cart;

    /**
     * A missing list stays null, not empty, so callers must check both lists.
     */
    private List<Product> products;

    private List<CustomProduct> cust_products;

    public CartVo getCart() {
        return cart;
    }

    public List<Product> getProducts() {
        return products;
    }

    public List<CustomProduct> getCust_products() {
        return cust_products;
    }
}
