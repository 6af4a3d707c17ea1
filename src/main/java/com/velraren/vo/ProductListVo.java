package com.velraren.vo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

/**
 * One page of a product list reply; data holds the products of the page.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ProductListVo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Read from the data key of the page. Null when the reply omits it.
     */
    private List<Product> data;

    public List<Product> getData() {
        return data;
    }
}
