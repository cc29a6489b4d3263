/*
 * Holds a time in minutes and a distance in miles as boxed Doubles, null until assigned.
 */
package com.dradavex.model;

public class Eta {
    public Double timeInMinutes;
    public Double distanceInMiles;

    /*
{"time_in_minutes":28.0,"distance_in_miles":13.6}
     */

}
