/*
 * Static helpers around one shared Gson instance and one JsonParser. Serialization uses a fixed
 * date pattern and snake_case field names. Tree access is lenient: parse and conversion failures
 * become null, or a default the caller supplies, instead of exceptions. Request classes chain
 * parseJson, asJsonObject or asJsonArray, and getProperty, so each step is written to accept null
 * from the step before.
 */
package com.dradavex.services;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class JsonService {
    /**
     * Object field names map between camelCase and lower_case_with_underscores, e.g.
     * pickupDateTime and pickup_date_time. Date fields use a millisecond pattern with a numeric
     * zone offset. Map keys are not renamed.
     */
    private static final Gson gson = new GsonBuilder()
            .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ")
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .create();
    private static final JsonParser parser = new JsonParser();

    public static <T> String toJson(T obj) {
        return gson.toJson(obj);
    }

    public static <T> T fromJson(String json, Class<T> cls) {
        return gson.fromJson(json, cls);
    }

    public static String fromMap(Map<String, Object> map) {
        return gson.toJson(map);
    }

    /**
     * Any exception during parsing is swallowed and yields null.
     */
    public static JsonElement parseJson(String json) {
        try {
            return parser.parse(json);
        }
        catch (Exception e) {
            return null;
        }
    }

    public static JsonObject parseJsonObject(String json) {
        return JsonService.asJsonObject(parseJson(json));
    }

    public static boolean exists(JsonElement json) {
        return json != null && !json.isJsonNull();
    }

    /**
     * Walks nested objects by name, e.g. getProperty(o, "a", "b") returns o.a.b. A missing name or
     * a non-object along the path ends as null, because the failing cast or get throws and the
     * exception is swallowed. With no names, it returns json itself.
     */
    public static JsonElement getProperty(JsonObject json, String... names) {
        JsonElement result = json;
        try {
            for (String name : names) {
                result = ((JsonObject) result).get(name);
            }
            return result;
        }
        catch (Exception e) { }
        return null;
    }

    public static HashMap<String, Object> toMap(JsonElement json) {
        // Gson's default handling of Object values yields nested maps, lists, strings, booleans,
        // and numbers as Double.
        Type type = new TypeToken<HashMap<String, Object>>(){}.getType();
        return gson.fromJson(json, type);
    }

    public static <T> HashMap<String, Object> asMap(T obj) {
        JsonElement json = gson.toJsonTree(obj);
        return toMap(json);
    }

    public static <T> String asMapArray(T obj) {
        return gson.toJson(obj);
    }

    /**
     * getAsString throws for a null reference, JsonNull, an object or an array, so each of those
     * returns def.
     */
    public static String asString(JsonElement json, String def) {
        try {
            return json.getAsString();
        }
        catch (Exception e) {
            return def;
        }
    }

    public static boolean asBoolean(JsonElement json, boolean def) {
        try {
            return json.getAsBoolean();
        }
        catch (Exception e) {
            return def;
        }
    }

    /**
     * A string primitive "12" gives 12, while "abc" or an object gives def.
     */
    public static int asInt(JsonElement json, int def) {
        try {
            return json.getAsInt();
        }
        catch (Exception e) {
            return def;
        }
    }

    /**
     * Like asInt, but null marks an absent or non-numeric value instead of a default.
     */
    public static Integer asOptInt(JsonElement json) {
        try {
            return json.getAsInt();
        }
        catch (Exception e) {
            return null;
        }
    }

    /**
     * The default parameter is an int, widened to long on return.
     */
    public static long asLong(JsonElement json, int def) {
        try {
            return json.getAsLong();
        }
        catch (Exception e) {
            return def;
        }
    }

    public static double asDouble(JsonElement json, double def) {
        try {
            return json.getAsDouble();
        }
        catch (Exception e) {
            return def;
        }
    }

    /**
     * Returns null for null, JsonNull, primitives and arrays, so callers need only a null check.
     */
    public static JsonObject asJsonObject(JsonElement json) {
        if (json == null || !json.isJsonObject()) return null;
        return json.getAsJsonObject();
    }

    /**
     * Converts the map through Gson's tree model.
     */
    public static JsonObject asJsonObject(Map<String, Object> map) {
        return gson.toJsonTree(map).getAsJsonObject();
    }

    /**
     * Returns null for anything that is not an array, which the request classes check before
     * looping.
     */
    public static JsonArray asJsonArray(JsonElement json) {
        if (json == null || !json.isJsonArray()) return null;
        return json.getAsJsonArray();
    }
}
