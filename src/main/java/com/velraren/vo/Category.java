/*
 * Read from a reply by Jackson; unknown keys are skipped, and an absent key leaves its field null,
 * so getSubcategory can return null rather than an empty list.
 */
package com.velraren.vo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

/**
 * A store category with its subcategories.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Category implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;

    private String name;

    private String image_url;

    private List<SubCategory> subcategory;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage_url() {
        return image_url;
    }

    public List<SubCategory> getSubcategory() {
        return subcategory;
    }
}
