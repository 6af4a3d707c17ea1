package com.velraren.vo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

/**
 * One page of the orders reply; data holds the orders of the page.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderPojo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Null when the reply has no data key; any unknown keys are skipped rather than rejected.
     */
    private List<Order> data;

    public List<Order> getData() {
        return data;
    }
}
