/*
 * With no setters, Jackson fills each private field whose getter it sees, matching the reply's
 * keys by name, such as is_default; being Serializable, an address can ride in an Intent extra.
 */
package com.velraren.vo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * One saved delivery address.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AddressVO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;

    private String address;

    /**
     * "home", "office" or anything else for others.
     */
    private String type;

    /**
     * 1 for the user's default address.
     */
    private int is_default;

    /**
     * Kept as text as received; parse it before doing arithmetic.
     */
    private String latitude;

    private String longitude;

    public String getId() {
        return id;
    }

    public String getAddress() {
        return address;
    }

    public String getType() {
        return type;
    }

    public int getIs_default() {
        return is_default;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }
}
