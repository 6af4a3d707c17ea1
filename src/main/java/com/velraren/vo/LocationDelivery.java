package com.velraren.vo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * Delivery location; the app reads none of its keys.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LocationDelivery implements Serializable {

    /**
     * With no fields and unknown keys ignored, any JSON object parses into it.
     */
    private static final long serialVersionUID = 1L;
}
