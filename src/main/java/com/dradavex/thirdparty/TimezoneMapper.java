package com.dradavex.thirdparty;

import net.iakovlev.timeshape.TimeZoneEngine;

import java.time.ZoneId;
import java.util.Locale;

/**
 * Maps a coordinate to the id of the time zone in force there, using the zone shapes of the
 * timeshape library. The shapes cover the whole globe, seas included (as Etc/GMT zones), and are
 * loaded on the first lookup, which takes a few seconds.
 */
public class TimezoneMapper {

    private static class Engine {
        static final TimeZoneEngine INSTANCE = TimeZoneEngine.initialize();
    }

    /**
     * Always gives an id: a point the shapes do not cover gets the Etc/GMT zone of its 15-degree
     * longitude band, e.g. longitude -74 gives "Etc/GMT+5" (Etc ids count westwards).
     */
    public static String latLngToTimezoneString(double lat, double lng) {
        return Engine.INSTANCE.query(lat, lng).map(ZoneId::getId).orElseGet(() -> {
            long hours = Math.round(-lng / 15);
            return hours == 0 ? "Etc/GMT" : String.format(Locale.US, "Etc/GMT%+d", hours);
        });
    }
}
