/*
 * Parses a price quote for one vehicle type from a JSON object into mostly raw string fields,
 * leaving formatting and arithmetic to callers. Every string field has an empty-string fallback
 * when its property is missing. Only the invoice total is also converted to a number. Stops and
 * the pricing breakup summary are read from arrays into Location and Charge objects, and empty
 * stop objects are dropped.
 */
package com.dradavex.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.dradavex.model.price.VehicleType;
import com.dradavex.services.JsonService;

import java.util.ArrayList;

public class Price {
    public String accountDiscount;
    public String accountDiscountPct;
    public String acctSvcChg;
    public String additionalPassengerCharge;
    public String airportFee;
    public String baseCharge;
    public String cancellationCharge;
    public String companyPhone;
    public String currencyCode;
    public String extraSvcChgTotal;
    public String hourlyRideMinutesRequested;
    /**
     * Stays 0.0 when invoice_total is absent, which looks the same as a real zero total. Check
     * invoiceTotalString, which stays null in that case, to tell them apart.
     */
    public double invoiceTotal;
    public String invoiceTotalString;
    public String meetGreetChg;
    public String minimumHours;
    /**
     * Not filled by the JSON constructor; vehicleTypeCode holds the vehicle_type string.
     */
    public VehicleType vehicleType;
    public String pricingDisclaimer;
    public String pricingMethod;
    /**
     * Initialized here, so it is an empty list and never null, even when the JSON has no
     * pricing_breakup_summary.
     */
    public ArrayList<Charge> pricingBreakupSummary = new ArrayList<Charge>();
    public String promotionValue;
    public String responseMessage;
    public String responseStatus;
    public String rideDurationActual;
    public String rideMiles;
    /**
     * Unlike pricingBreakupSummary, this stays null when the JSON has no stops array.
     */
    public ArrayList<Location> stops;
    public String stopChgTotal;
    public String udfchgTotal;
    public String vehicleHourlyRate;
    public String vehicleTypeCode;
    public String voucherRate;
    public String voucherTotal;

    public Price(JsonObject prices) {
        vehicleTypeCode = JsonService.asString(JsonService.getProperty(prices, "vehicle_type"), "");
        responseStatus = JsonService.asString(JsonService.getProperty(prices, "response_status"), "");
        responseMessage = JsonService.asString(JsonService.getProperty(prices, "response_message"), "");
        accountDiscount = JsonService.asString(JsonService.getProperty(prices, "account_discount"), "");
        accountDiscountPct = JsonService.asString(JsonService.getProperty(prices, "account_discount_pct"), "");
        acctSvcChg = JsonService.asString(JsonService.getProperty(prices, "acct_svc_chg"), "");
        additionalPassengerCharge = JsonService.asString(JsonService.getProperty(prices, "additional_passenger_charge"), "");
        airportFee = JsonService.asString(JsonService.getProperty(prices, "airport_fee"), "");
        baseCharge = JsonService.asString(JsonService.getProperty(prices, "base_charge"), "");
        extraSvcChgTotal = JsonService.asString(JsonService.getProperty(prices, "extra_svc_chg_total"), "");
        hourlyRideMinutesRequested = JsonService.asString(JsonService.getProperty(prices, "hourly_ride_minutes_requested"), "");

        // Parsed only when the property is present. A non-numeric value makes Double.parseDouble
        // throw NumberFormatException out of the constructor: "12.50" gives 12.5, but "$12.50"
        // throws.
        if (JsonService.exists(JsonService.getProperty(prices, "invoice_total"))) {
            invoiceTotalString = JsonService.asString(JsonService.getProperty(prices, "invoice_total"), "");
            invoiceTotal = Double.parseDouble(invoiceTotalString);
        }

        meetGreetChg = JsonService.asString(JsonService.getProperty(prices, "meet_greet_chg"), "");
        pricingMethod = JsonService.asString(JsonService.getProperty(prices, "pricing_method"), "");
        rideDurationActual = JsonService.asString(JsonService.getProperty(prices, "ride_duration_actual"), "");
        rideMiles = JsonService.asString(JsonService.getProperty(prices, "ride_miles"), "");
        stopChgTotal = JsonService.asString(JsonService.getProperty(prices, "stop_chg_total"), "");
        vehicleHourlyRate = JsonService.asString(JsonService.getProperty(prices, "vehicle_hourly_rate"), "");
        voucherRate = JsonService.asString(JsonService.getProperty(prices, "voucher_rate"), "");
        voucherTotal = JsonService.asString(JsonService.getProperty(prices, "voucher_total"), "");
        cancellationCharge = JsonService.asString(JsonService.getProperty(prices, "cancellation_charge"), "");
        currencyCode = JsonService.asString(JsonService.getProperty(prices, "currency_code"), "");
        minimumHours = JsonService.asString(JsonService.getProperty(prices, "minimum_hours"), "");
        pricingDisclaimer = JsonService.asString(JsonService.getProperty(prices, "pricing_disclaimer"), "");
        promotionValue = JsonService.asString(JsonService.getProperty(prices, "promotion_value"), "");
        udfchgTotal = JsonService.asString(JsonService.getProperty(prices, "udfchg_total"), "");
        companyPhone = JsonService.asString(JsonService.getProperty(prices, "company_phone"), "");

        JsonArray stopsJson = JsonService.asJsonArray(JsonService.getProperty(prices, "stops"));
        if (stopsJson != null) {
            stops = new ArrayList<>();
            for (int i = 0; i < stopsJson.size(); i++) {
                // A non-object element throws ClassCastException.
                JsonObject stop = (JsonObject) stopsJson.get(i);
                // Compares the serialized form, so only a completely empty object is skipped. For
                // example, a stops array holding {} and one filled object yields one Location.
                if (!stop.toString().equals("{}")) {
                    stops.add(new Location(stop));
                }
            }
        }

        JsonArray pricingBreakupSummaryJson = JsonService.asJsonArray(JsonService.getProperty(prices, "pricing_breakup_summary"));
        if (pricingBreakupSummaryJson != null) {
            for (int i = 0; i < pricingBreakupSummaryJson.size(); i++) {
                // Charges are appended in array order; no sorting happens here.
                JsonObject charge = (JsonObject) pricingBreakupSummaryJson.get(i);
                pricingBreakupSummary.add(new Charge(charge));
            }
        }
    }
}
