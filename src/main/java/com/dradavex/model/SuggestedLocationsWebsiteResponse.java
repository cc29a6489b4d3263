/*
 * Parses a suggested-locations JSON object into five lists. These are nearby airports as Airport
 * objects, address history split into tagged and untagged entries, tagged addresses, and
 * landmarks. Every list starts empty, and each array is read only when the lookup returns
 * non-null, so missing keys leave empty lists. The parsing follows the same steps as
 * SuggestedLocationsResponse, with an added landmarks step.
 */
package com.dradavex.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.dradavex.model.flight.Airport;
import com.dradavex.services.JsonService;

import java.util.ArrayList;

public class SuggestedLocationsWebsiteResponse {

    public ArrayList<AddressHistory> addressHistoryList;
    public ArrayList<AddressHistory> taggedHistoryList;
    /**
     * Holds Airport objects here, where SuggestedLocationsResponse uses Location for the same key.
     */
    public ArrayList<Airport> nearbyAirports;
    public ArrayList<AddressTag> taggedAddresses;
    public ArrayList<Landmark> landmarksList;

    public SuggestedLocationsWebsiteResponse(JsonObject object) {
        addressHistoryList = new ArrayList<>();
        taggedHistoryList = new ArrayList<>();
        nearbyAirports = new ArrayList<>();
        taggedAddresses = new ArrayList<>();
        landmarksList = new ArrayList<>();

        if (object != null) {
            // Nearby Airports
            JsonArray array = JsonService.asJsonArray(object.get("nearby_airports"));

            if (array != null) {
                for (int i = 0; i < array.size(); i++) {
                    // Each element is cast to JsonObject and passed to the Airport constructor, so
                    // airports keep the array's order.
                    nearbyAirports.add(new Airport((JsonObject) array.get(i)));
                }
            }

            // Address History
            JsonArray addresses = JsonService.asJsonArray(object.get("address_history_list"));
            if (addresses != null) {
                for (int i = 0; i < addresses.size(); i++) {
                    AddressHistory address = new AddressHistory((JsonObject) addresses.get(i));
                    // Each history entry goes to exactly one list. It goes to taggedHistoryList
                    // when its location type equals TAGGED ignoring case, and to
                    // addressHistoryList otherwise.
                    if (address.location.locationType.equalsIgnoreCase("TAGGED"))
                        taggedHistoryList.add(address);
                    else
                        addressHistoryList.add(address);
                }
            }

            // Tagged Address History
            JsonArray taggedAddressList = JsonService.asJsonArray(object.get("tagged_addresses"));
            if (taggedAddressList != null) {
                for (int i = 0; i < taggedAddressList.size(); i++) {
                    taggedAddresses.add(new AddressTag((JsonObject) taggedAddressList.get(i)));
                }
            }

            // Landmark List
            JsonArray landmarkList = JsonService.asJsonArray(object.get("landmarks_list"));
            // Landmarks are read last and kept in array order, each element cast to JsonObject
            // first.
            if (landmarkList != null) {
                for (int i = 0; i < landmarkList.size(); i++) {
                    landmarksList.add(new Landmark((JsonObject) landmarkList.get(i)));
                }
            }

        }

    }

    /**
     * Produces the same state as parsing a null object: five empty, non-null lists.
     */
    public SuggestedLocationsWebsiteResponse() {
        addressHistoryList = new ArrayList<>();
        taggedHistoryList = new ArrayList<>();
        nearbyAirports = new ArrayList<>();
        taggedAddresses = new ArrayList<>();
        landmarksList = new ArrayList<>();
    }

}
