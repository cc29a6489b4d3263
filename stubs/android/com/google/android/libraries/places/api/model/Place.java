// Stand-in for Places SDK's Place: the fields asked for, read from the web service's place-details
// "result" object; getters of fields not asked for return null.
package com.google.android.libraries.places.api.model;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public final class Place {
    private final Map<Field, Object> values = new EnumMap<>(Field.class);

    /** Reads the details response's "result" object, keeping only the given fields. */
    public Place(JSONObject result, List<Field> fields) {
        for (Field field : fields) {
            Object value = field.read(result);
            if (value != null) {
                values.put(field, value);
            }
        }
    }

    public String getFormattedAddress() {
        return (String) values.get(Field.FORMATTED_ADDRESS);
    }

    public LatLng getLocation() {
        return (LatLng) values.get(Field.LOCATION);
    }

    public String getPrimaryTypeDisplayName() {
        return (String) values.get(Field.PRIMARY_TYPE_DISPLAY_NAME);
    }

    /** Each field with the web service's name for it (the details request's "fields" parameter). */
    public enum Field {
        ID("place_id"),
        DISPLAY_NAME("name"),
        FORMATTED_ADDRESS("formatted_address"),
        LOCATION("geometry/location"),
        INTERNATIONAL_PHONE_NUMBER("international_phone_number"),
        PRIMARY_TYPE_DISPLAY_NAME("types");

        public final String webServiceName;

        Field(String webServiceName) {
            this.webServiceName = webServiceName;
        }

        Object read(JSONObject result) {
            switch (this) {
                case LOCATION:
                    JSONObject geometry = result.optJSONObject("geometry");
                    JSONObject location = geometry == null ? null : geometry.optJSONObject("location");
                    return location == null ? null : new LatLng(location.optDouble("lat"), location.optDouble("lng"));
                case PRIMARY_TYPE_DISPLAY_NAME:
                    // "train_station" -> "Train station"
                    JSONArray types = result.optJSONArray("types");
                    String type = types == null || types.length() == 0 ? "" : types.optString(0).replace('_', ' ');
                    return type.isEmpty() ? null : Character.toUpperCase(type.charAt(0)) + type.substring(1);
                default:
                    return result.has(webServiceName) ? result.optString(webServiceName) : null;
            }
        }
    }
}
