/*
 * Reads a car class, its label and two merchandising image links from JSON, passing "" as the
 * fallback for each key. It is Serializable and holds only strings, so it can be carried inside
 * other serialized objects without extra work.
 */
package com.dradavex.model.profile;

import com.google.gson.JsonObject;
import com.dradavex.services.JsonService;

import java.io.Serializable;

public class CarClassRestriction implements Serializable {
    public String carClass;
    public String carClassLabel;
    public String mediumMerchandisingImageUrl;
    public String bigMerchandisingImageUrl;

    public CarClassRestriction(JsonObject json) {
        this.carClass = JsonService.asString(JsonService.getProperty(json, "car_class"), "");
        this.carClassLabel = JsonService.asString(JsonService.getProperty(json, "car_class_label"), "");
        this.mediumMerchandisingImageUrl = JsonService.asString(JsonService.getProperty(json, "medium_merchandising_image_url"), "");
        this.bigMerchandisingImageUrl = JsonService.asString(JsonService.getProperty(json, "big_merchandising_image_url"), "");
    }
}
