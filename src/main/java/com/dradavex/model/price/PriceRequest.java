/*
 * Builds one priced vehicle option from a JSON object: the same vehicle type fields that
 * VehicleType reads, plus a merchandising text, an availability status and a nested receipt.
 */
package com.dradavex.model.price;

import com.google.gson.JsonObject;
import com.dradavex.model.AvailabilityStatus;
import com.dradavex.model.Receipt;
import com.dradavex.services.JsonService;

public class PriceRequest {
    public String vehicleTypeCode;
    public String vehicleTypeDescription;
    public int passengerCapacity;
    public int luggageCapacity;
    public int numberOfChildSeats;
    public String imageUrl;

    public String mediumImageUrl;
    public String vehicleTypeDescriptionLong;
    public String merchandisingLongDescription;

    public AvailabilityStatus status;
    public String statusDescription;

    public Receipt receipt;

    /**
     * Fields are read in declaration order, with "" or 0 passed as the fallback for each plain
     * key.
     */
    public PriceRequest(JsonObject json) {
        this.vehicleTypeCode = JsonService.asString(JsonService.getProperty(json, "vehicle_type_code"), "");
        this.vehicleTypeDescription = JsonService.asString(JsonService.getProperty(json, "vehicle_type_description"), "");
        this.passengerCapacity = JsonService.asInt(JsonService.getProperty(json, "passenger_capacity"), 0);
        this.luggageCapacity = JsonService.asInt(JsonService.getProperty(json, "luggage_capacity"), 0);
        this.numberOfChildSeats = JsonService.asInt(JsonService.getProperty(json, "number_of_child_seats"), 0);
        this.imageUrl = JsonService.asString(JsonService.getProperty(json, "image_url"), "");
        this.mediumImageUrl = JsonService.asString(JsonService.getProperty(json, "medium_image_url"), "");
        this.vehicleTypeDescriptionLong = JsonService.asString(JsonService.getProperty(json, "vehicle_type_description_long"), "");
        this.merchandisingLongDescription = JsonService.asString(JsonService.getProperty(json, "merchandising_long_description"), "");
        // The status text goes through AvailabilityStatus.from, and "" is passed when the key is
        // absent, so that method decides what a missing or unknown status becomes.
        this.status = AvailabilityStatus.from(JsonService.asString(JsonService.getProperty(json, "status"), ""));
        this.statusDescription = JsonService.asString(JsonService.getProperty(json, "status_description"), "");
        // A Receipt is built even when the "receipt" key is missing; it is given whatever
        // asJsonObject returns in that case.
        this.receipt = new Receipt(JsonService.asJsonObject(JsonService.getProperty(json, "receipt")));
    }
}
