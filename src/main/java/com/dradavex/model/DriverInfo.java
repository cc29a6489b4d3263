/*
 * Holds a driver and vehicle description, built either from JSON or from just an id and a first
 * name. Static helpers turn an instance into display strings and return "" for a null driver.
 */
package com.dradavex.model;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.dradavex.services.JsonService;

import java.io.Serializable;

public class DriverInfo implements Serializable {
    public String driverId;
    public String firstName;
    public String lastName;
    public String nickName, sortName;
    public String carMake;
    public String carModel;
    public String imgUrl;
    public String licencePlate;


    /**
     * Every field other than driverId and firstName stays null, which the helpers below treat as
     * empty.
     */
    public DriverInfo(String driverId, String firstName) {
        this.driverId = driverId;
        this.firstName = firstName;
    }


    public DriverInfo(JsonObject value) {
        driverId = JsonService.asString(JsonService.getProperty(value, "driver_id"),"");
        firstName = JsonService.asString(JsonService.getProperty(value, "first_name"),"");
        lastName = JsonService.asString(JsonService.getProperty(value, "last_name"),"");
        carMake = JsonService.asString(JsonService.getProperty(value, "car_make"),"");
        carModel = JsonService.asString(JsonService.getProperty(value, "car_model"),"");
        imgUrl = JsonService.asString(JsonService.getProperty(value, "img_url"),"");
        licencePlate = JsonService.asString(JsonService.getProperty(value, "licence_plate"),"");
        nickName = JsonService.asString(JsonService.getProperty(value, "nick_name"),"");
        sortName = JsonService.asString(JsonService.getProperty(value, "sort_name"),"");

    }
    /**
     * Returns nickName when it is non-empty, else sortName. firstName and lastName are never used
     * here, and for an instance built by the two-argument constructor the result is null.
     */
    public static  String fullName (DriverInfo driver) {

        if (driver == null) {
            return "";
        }

        if (!TextUtils.isEmpty(driver.nickName)) {
            return driver.nickName;
        }

            return driver.sortName;
    }

    public static  String carClass (DriverInfo driver) {

        if (driver == null) {
            return "";
        }
        StringBuilder ret = new StringBuilder();

        if (!TextUtils.isEmpty(driver.carMake)) {
            ret.append(driver.carMake);
        }

        // A space is added only when make text was already appended: make "A" and model "B" give
        // "A B", model alone gives "B", and neither gives "".
        if (!TextUtils.isEmpty(driver.carModel)) {
            ret.append(ret.toString().isEmpty() ? driver.carModel : " "+ driver.carModel);
        }


        return ret.toString();
    }
    public static  String driverId (DriverInfo driver) {

        // Prefixes the id with "#", so "42" becomes "#42"; a null or empty id gives "".
        if (driver != null && !TextUtils.isEmpty(driver.driverId)) {
            return "#" + driver.driverId;
        }

        return "";
    }

}
