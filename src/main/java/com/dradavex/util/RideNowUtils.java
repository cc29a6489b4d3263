/*
 * Rough ride estimates: an ETA built from straight-line distance mapped to fixed minute bands, and
 * the position of the car closest to a point.
 */
package com.dradavex.util;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.dradavex.model.Directions;
import com.dradavex.model.Eta;
import com.dradavex.model.websocket.response.WebSocketData;

import java.util.ArrayList;

public class RideNowUtils {

    /**
     * Uses straight-line distance, not a route. Dividing by 1609.34, the metres per mile,
     * turns 16093.4 into 10.0.
     */
    public static Eta etaFromDirections(Directions dir) {
        double distance = LocationUtils.distanceBetween(dir.startLocation, dir.endLocation);
        Eta ride = new Eta();
        // Minutes come from distance bands, not from a speed.
        ride.timeInMinutes = getTimeInMinutes(distance);
        ride.distanceInMiles = distance / 1609.34;
        return ride;
    }

    /**
     * Cars lacking a latitude or longitude are skipped, and the result is null if none remain. The
     * strict greater-than keeps the earlier car on a tie.
     */
    public static LatLng getNearestCarPosition(ArrayList<WebSocketData> cars, LatLng position) {
        LatLng bestLatLng = null;
        for (WebSocketData car : cars) {
            if (car.latitude == null || car.longitude == null) {
                continue;
            }
            LatLng latLng = new LatLng(car.latitude, car.longitude);
            if (bestLatLng == null || getDistance(position, bestLatLng) > getDistance(position, latLng)) {
                bestLatLng = latLng;
            }
        }
        return bestLatLng;
    }


    private static double getDistance(LatLng pos1, LatLng pos2) {
        float[] distance = new float[1];
        // Android writes the distance in metres into the first array slot.
        Location.distanceBetween(pos1.latitude, pos1.longitude, pos2.latitude, pos2.longitude, distance);
        return distance[0];
    }

    /**
     * Band mapping: under 500 gives 3, under 1000 gives 5, under 1500 gives 8, under 2000 gives
     * 10, under 4000 gives 15, otherwise 20. For example, 1200 gives 8.
     */
    private static double getTimeInMinutes(double distance) {
        if (distance < 500) {
            return 3;
        } else if (distance < 1000) {
            return 5;
        } else if (distance < 1500) {
            return 8;
        } else if (distance < 2000) {
            return 10;
        } else if (distance < 4000) {
            return 15;
        } else {
            return 20;
        }
    }
}
