/*
 * Holds a dashboard response deserialized by Jackson: lists of stores, advertisements and
 * categories, plus three integer fields for versions and a mandatory flag, each reached through a
 * plain getter and setter pair. The class annotation makes Jackson skip JSON keys with no matching
 * property instead of failing. Absent keys leave the lists null and the ints 0, so callers must
 * check the lists before iterating.
 */
package com.velraren.vo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DashboardPojo implements Serializable {


    private static final long serialVersionUID = 1L;


    private List<StoreVo> grocery;

    private List<AdsVO> advertisement;

    private List<Category> category;

    /**
     * Jackson takes the property name from getVersion_android, so the JSON key is version_android
     * with the underscore.
     */
    private int version_android;

    private int version;

    private int mandatory;

    public List<StoreVo> getGrocery() {
        return grocery;
    }

    public void setGrocery(List<StoreVo> grocery) {
        this.grocery = grocery;
    }

    public List<AdsVO> getAdvertisement() {
        return advertisement;
    }

    public void setAdvertisement(List<AdsVO> advertisement) {
        this.advertisement = advertisement;
    }

    public int getVersion_android() {
        return version_android;
    }

    public void setVersion_android(int version_android) {
        this.version_android = version_android;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getMandatory() {
        return mandatory;
    }

    public void setMandatory(int mandatory) {
        this.mandatory = mandatory;
    }

    public List<Category> getCategory() {
        return category;
    }

    public void setCategory(List<Category> category) {
        this.category = category;
    }
}
