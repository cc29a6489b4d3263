/*
 * Reads a vehicle type from a JSON object: its code, its short and long descriptions, its
 * passenger, luggage and child seat counts, and two image links. Each key is read on its own with
 * "" or 0 as the fallback, so a partial object still yields an instance.
 */
package com.dradavex.model.price;

import com.google.gson.JsonObject;
import com.dradavex.services.JsonService;

public class VehicleType {
    public String vehicleTypeCode;
    public String vehicleTypeDescription;
    public int passengerCapacity;
    public int luggageCapacity;
    public int numberOfChildSeats;
    public String imageUrl;

    public String mediumImageUrl;
    public String vehicleTypeDescriptionLong;

    /**
     * The key names match those read in PriceRequest, so renaming one on the server side means
     * changing both classes.
     */
    public VehicleType(JsonObject json) {
        this.vehicleTypeCode = JsonService.asString(JsonService.getProperty(json, "vehicle_type_code"), "");
        this.vehicleTypeDescription = JsonService.asString(JsonService.getProperty(json, "vehicle_type_description"), "");
        this.passengerCapacity = JsonService.asInt(JsonService.getProperty(json, "passenger_capacity"), 0);
        this.luggageCapacity = JsonService.asInt(JsonService.getProperty(json, "luggage_capacity"), 0);
        this.numberOfChildSeats = JsonService.asInt(JsonService.getProperty(json, "number_of_child_seats"), 0);
        this.imageUrl = JsonService.asString(JsonService.getProperty(json, "image_url"), "");
        this.mediumImageUrl = JsonService.asString(JsonService.getProperty(json, "medium_image_url"), "");
        this.vehicleTypeDescriptionLong = JsonService.asString(JsonService.getProperty(json, "vehicle_type_description_long"), "");
    }
}
