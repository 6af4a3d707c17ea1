/*
 * Holds a subcategory's id and name as parsed from JSON, plus a selected flag for the subcategory
 * bar. Jackson ignores unknown keys, and the setters let code build entries itself or mark one as
 * selected.
 */
package com.velraren.vo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * A subcategory of a category; selected is local state of the subcategory bar.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SubCategory implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;

    private String subcat_name;

    /**
     * Stays false after parsing unless the JSON carries a selected key.
     */
    private boolean selected;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSubcat_name() {
        return subcat_name;
    }

    public void setSubcat_name(String subcat_name) {
        this.subcat_name = subcat_name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
