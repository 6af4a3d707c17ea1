/*
 * Jackson-bound pair of image URLs, a full-size one and a thumbnail, kept as plain strings;
 * unknown keys are ignored and absent keys leave a field null, so callers must null-check before
 * loading.
 */
package com.velraren.vo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ImageVO implements Serializable {


    private static final long serialVersionUID = 1L;


    private String image_url;

    private String thumb_image_url;

    public String getThumb_image_url() {
        return thumb_image_url;
    }

    public void setThumb_image_url(String thumb_image_url) {
        this.thumb_image_url = thumb_image_url;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }
}
