/*
 * Parses a ride receipt from JSON by reading three named maps of charges. It builds one ordered
 * charges list from the base and additional maps. sorted_charges is kept only as a map and does
 * not feed the list.
 */
package com.dradavex.model;

import com.google.gson.JsonObject;
import com.dradavex.services.JsonService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class Receipt {
    public int id;
    public String carClass;
    public int jobId;
    public String total;
    public String discount;
    /**
     * Holds the base charges sorted by sequence number, followed by the additional charges sorted
     * by sequence number. The two groups are never merged into one order.
     */
    public ArrayList<Charge> charges = new ArrayList<>();
    public HashMap<String, Charge> baseCharges = new HashMap<>();
    public HashMap<String, Charge> additionalCharges = new HashMap<>();
    public HashMap<String, Charge> sortedCharges = new HashMap<>();

    public Receipt(JsonObject receiptJson) {
        id = JsonService.asInt(JsonService.getProperty(receiptJson, "id"), 0);
        carClass = JsonService.asString(JsonService.getProperty(receiptJson, "car_class"), "");
        jobId = JsonService.asInt(JsonService.getProperty(receiptJson, "job_id"), 0);
        baseCharges = mapCharges(receiptJson, "base_charges");
        additionalCharges = mapCharges(receiptJson, "additional_charges");
        sortedCharges = mapCharges(receiptJson, "sorted_charges");
        charges.addAll(asSortedArray(baseCharges));
        charges.addAll(asSortedArray(additionalCharges));
        total = JsonService.asString(JsonService.getProperty(receiptJson, "total"), "");
        discount = JsonService.asString(JsonService.getProperty(receiptJson, "discount"), "");
    }

    /**
     * Only entries whose values are maps become Charge objects, keyed by their JSON property name,
     * and other values are dropped. When asMap gives null, the result is an empty map rather than
     * null.
     */
    private HashMap<String, Charge> mapCharges(JsonObject json, String propertyName) {
        HashMap<String, Charge> result = new HashMap<>();

        HashMap<String, Object> charges = JsonService.asMap(JsonService.getProperty(json, propertyName));

        if (charges != null) {
            for (Map.Entry<String, Object> entry : charges.entrySet()) {
                if (entry.getValue() instanceof Map) {
                    result.put(entry.getKey(), new Charge(JsonService.asJsonObject((Map<String, Object>) entry.getValue())));
                }
            }
        }

        return result;
    }

    private ArrayList<Charge> asSortedArray(HashMap<String, Charge> map) {
        ArrayList<Charge> list = new ArrayList<>();
        list.addAll(map.values());
        // Sorts ascending by sequenceNumber, so charges numbered 3, 1, 2 come out as 1, 2, 3
        // whatever the HashMap's iteration order.
        Collections.sort(list, new Comparator<Charge>() {
            @Override
            public int compare(Charge one, Charge another) {
                return one.sequenceNumber - another.sequenceNumber;
            }
        });

        return list;
    }

    public double getTotalCharge() {
        return 0.0f;
    }

    public void setCreditCharge(double credit) {
    }

    public double getCreditCharge() {
        return 0.0f;

    }

    public double getTotalPrice() {
        return 0.0f;
    }
}
