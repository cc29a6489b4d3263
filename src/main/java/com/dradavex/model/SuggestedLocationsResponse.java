/*
 * Turns a JSON response object into four lists of suggested locations. Nearby airports become
 * Location objects, and address history is split into tagged and untagged entries. Tagged
 * addresses become AddressTag objects. Every list is created empty before parsing, so a null
 * response or an absent array leaves that list empty rather than null.
 */
package com.dradavex.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.dradavex.services.JsonService;

import java.util.ArrayList;

public class SuggestedLocationsResponse {

    public ArrayList<AddressHistory> addressHistoryList;
    public ArrayList<AddressHistory> tagedHistoryList;
    public ArrayList<Location> nearbyAirports;
    public ArrayList<AddressTag> taggedAddresses;

    public SuggestedLocationsResponse(JsonObject rsp) {
        addressHistoryList = new ArrayList<>();
        tagedHistoryList = new ArrayList<>();
        nearbyAirports = new ArrayList<>();
        taggedAddresses = new ArrayList<>();

        if (rsp != null) {
            // Nearby Airports
            JsonArray airports = JsonService.asJsonArray(rsp.get("nearby_airports"));

            // Each array is checked separately, so a missing key skips only its own list.
            if (airports != null) {
                for (int i = 0; i < airports.size(); i++) {
                    nearbyAirports.add(new Location((JsonObject) airports.get(i)));
                }
            }

            // Address History
            JsonArray addresses = JsonService.asJsonArray(rsp.get("address_history_list"));
            if (addresses != null) {
                for (int i = 0; i < addresses.size(); i++) {
                    AddressHistory address = new AddressHistory((JsonObject) addresses.get(i));

                    // Each history entry lands in exactly one list, chosen by its nested location
                    // type compared ignoring case. A type of "TAGGED" or "tagged" goes to
                    // tagedHistoryList, and any other type goes to addressHistoryList.
                    if (address.location.locationType.equalsIgnoreCase("TAGGED"))
                        tagedHistoryList.add(address);
                    else
                        addressHistoryList.add(address);
                }
            }

            // Tagged Address History
            JsonArray taggedAddressList = JsonService.asJsonArray(rsp.get("tagged_addresses"));
            if (taggedAddressList != null) {
                for (int i = 0; i < taggedAddressList.size(); i++) {
                    taggedAddresses.add(new AddressTag((JsonObject) taggedAddressList.get(i)));
                }
            }
        }

    }

    /**
     * Leaves all four lists empty, the same state as parsing a null response.
     */
    public SuggestedLocationsResponse() {
        addressHistoryList = new ArrayList<>();
        tagedHistoryList = new ArrayList<>();
        nearbyAirports = new ArrayList<>();
        taggedAddresses = new ArrayList<>();
    }

}
