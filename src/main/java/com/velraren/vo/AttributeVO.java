package com.velraren.vo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * Used for both product variants (product_attributes_id, attribute_name) and cleaning modes
 * (cleaning_modes_id, cleaning_mode); each carries its own price.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AttributeVO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Only the pair matching its use is filled; the other two stay null.
     */
    private String product_attributes_id;

    private String attribute_name;

    /**
     * Price as text; callers parse it with Double.parseDouble.
     */
    private String price;

    private String cleaning_modes_id;

    private String cleaning_mode;

    public String getProduct_attributes_id() {
        return product_attributes_id;
    }

    public String getAttribute_name() {
        return attribute_name;
    }

    /**
     * Double.parseDouble throws on null or non-numeric text, so callers need a price here.
     */
    public String getPrice() {
        return price;
    }

    public String getCleaning_modes_id() {
        return cleaning_modes_id;
    }

    public String getCleaning_mode() {
        return cleaning_mode;
    }
}
