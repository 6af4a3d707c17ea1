package com.velraren.vo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * A dashboard banner. A "web" banner opens content as a URL; a "product" banner points to a
 * store, category and product by id.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AdsVO implements Serializable {

    /**
     * Keys follow the getter names, e.g. getImage_url reads "image_url". Keys the server adds
     * later are ignored.
     */
    private static final long serialVersionUID = 1L;

    private String image_url;

    private String type;

    private String content;

    private String grocery;

    private String category;

    private String product;

    private String title;

    /**
     * How long the banner stays, in milliseconds.
     */
    private int duration;

    public String getImage_url() {
        return image_url;
    }

    public String getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public String getGrocery() {
        return grocery;
    }

    public String getCategory() {
        return category;
    }

    public String getProduct() {
        return product;
    }

    public String getTitle() {
        return title;
    }

    /**
     * A missing key reads as 0.
     */
    public int getDuration() {
        return duration;
    }
}
