package com.velraren.vo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

/**
 * A store's details reply: its categories. grocery is set locally to the store shown.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class StorePojo implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<Category> category;

    /**
     * Only setGrocery writes it. Having no getter, it is left out when Jackson serialises the
     * object.
     */
    private StoreVo grocery;

    public List<Category> getCategory() {
        return category;
    }

    public void setGrocery(StoreVo grocery) {
        this.grocery = grocery;
    }
}
