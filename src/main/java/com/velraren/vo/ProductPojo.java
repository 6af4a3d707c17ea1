/*
 * Maps a products reply whose list sits under a "products" key; Jackson skips other keys, and
 * getProducts returns null when the key is absent.
 */
package com.velraren.vo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

/**
 * Alternative products reply.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ProductPojo implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<Product> products;

    public List<Product> getProducts() {
        return products;
    }
}
