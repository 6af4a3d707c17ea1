package com.velraren.vo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * A delivery slot in the cart reply; the app reads none of its keys.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SlotVO implements Serializable {

    /**
     * With no fields, any keys in the slot are dropped on parsing.
     */
    private static final long serialVersionUID = 1L;
}
