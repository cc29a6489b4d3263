/*
 * Turns Dates into display strings, epoch seconds or time-zone abbreviations, and parses server
 * and display strings into Dates. Most formatters build a fresh US-locale SimpleDateFormat for
 * each call and set its zone in one of three ways: from a coordinate through TimezoneMapper and
 * setTimezoneFromPosition, from a fixed whole-hour GMT offset, or from a zone ID. Otherwise they
 * leave the device default zone in place. The Location overloads pull out the coordinate and pass
 * null through, so a missing location falls back to the device zone. Most parsers try a primary
 * pattern, then a second one, and return null when neither matches. No formatter or other state is
 * kept between calls.
 */
package com.dradavex.util;

import com.google.android.gms.maps.model.LatLng;
import com.dradavex.model.Location;
import com.dradavex.thirdparty.TimezoneMapper;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {

    public static String getAbbreviatedTimeZone(Date departureTime, Location location) {
        return getAbbreviatedTimeZone(departureTime, location != null ? location.getCoordinate(): null);
    }

    public static String getAbbreviatedTimeZone(Date departureTime, LatLng location) {

        // Starts as the empty string, so a null location or an unmapped coordinate returns ""
        // rather than null.
        String zoneAbbr = "";

        if (location != null) {
            String timeZoneString = TimezoneMapper.latLngToTimezoneString(location.latitude,
                    location.longitude);
            if(timeZoneString != null) {
                // TimeZone.getTimeZone returns GMT for an ID it does not recognise, so an
                // unrecognised mapper result shows as a GMT abbreviation.
                TimeZone timeZone = TimeZone.getTimeZone(timeZoneString);

                if (timeZone != null) {
                    // The daylight flag is taken at departureTime itself, so one zone can give its
                    // standard or its daylight abbreviation depending on the date passed. Zones
                    // with no short US name come back in the "GMT+hh:mm" form, which the next step
                    // shortens.
                    zoneAbbr = timeZone.getDisplayName(timeZone.inDaylightTime(departureTime), TimeZone.SHORT, Locale.US);
                    if (zoneAbbr == null) {
                        zoneAbbr = "";
                    }
                    zoneAbbr = trimTimezoneAbbr(zoneAbbr);
                }
            }
        }

        return zoneAbbr;
    }

    // Drops a leading zero from the hour offset, e.g. "GMT-08:00" -> "GMT-8"
    private static String trimTimezoneAbbr(String in) {
        // A '+' is searched for before a '-'. Names with no sign, such as a plain letter
        // abbreviation, skip the branch and return unchanged.
        int signIndex = in.indexOf("+");
        if (signIndex < 0) {
            signIndex = in.indexOf("-");
        }
        // Needs at least one character after the zero and leaves two-digit hours alone. For
        // example, "GMT+05:30" becomes "GMT+5:30" and keeps its minutes, while "GMT-10:00" is
        // returned as is.
        if ((signIndex >= 0) && ((signIndex + 2) < in.length()) && in.charAt(signIndex + 1) == '0') {
            String part1 = in.substring(0, signIndex + 1);
            String part2 = in.substring(signIndex + 2);
            in = part1 + part2;
            // Runs only after a leading zero was dropped, so ":00" is removed from "GMT+3:00" but
            // not from an unchanged "GMT-10:00".
            if (in.endsWith(":00")) {
                in = in.substring(0, in.length() - 3);
            }
        }
        return in;
    }

    /**
     * Unlike the other Location overloads, this one calls getCoordinate without a null check, so
     * pickupLocation must be non-null.
     */
    public static long prepareDateForDirections(Date departureTime, Location pickupLocation) {
        return prepareDateForDirections(departureTime, pickupLocation.getCoordinate());
    }

    /**
     * Returns epoch seconds. It reads the wall-clock fields in the pickup zone, rebuilds them as
     * UTC and then removes the zone offset. For example, 17:00Z in a zone at -8h gives local
     * fields of 09:00, which become 09:00Z and then 17:00Z after the offset is subtracted. The
     * result is departureTime's own instant, truncated to whole seconds.
     */
    private static long prepareDateForDirections(Date departureTime, LatLng pickupLocation) {
        String timeZoneString = TimezoneMapper.latLngToTimezoneString(pickupLocation.latitude, pickupLocation.longitude);
        TimeZone timeZone = TimeZone.getTimeZone(timeZoneString);

        int offset = 0;
        // Starts in the device default zone and switches to the pickup zone only when both the
        // zone and departureTime are present; otherwise offset stays 0.
        Calendar dateWithTimezone = Calendar.getInstance();
        if (timeZone != null && departureTime != null){

            offset = timeZone.getOffset(departureTime.getTime());
            dateWithTimezone.setTimeZone(timeZone);
        }
        dateWithTimezone.setTime(departureTime);

        //Convert this to UTC based on the offset to create a UTC date
        Calendar newDate = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // Clears every field so that none of the current time's fields leak into the rebuilt date.
        newDate.clear();
        newDate.set(dateWithTimezone.get(Calendar.YEAR), dateWithTimezone.get(Calendar.MONTH), dateWithTimezone.get(Calendar.DATE),
                dateWithTimezone.get(Calendar.HOUR_OF_DAY), dateWithTimezone.get(Calendar.MINUTE), dateWithTimezone.get(Calendar.SECOND));
        // The six-argument set leaves milliseconds at the cleared 0, so they are copied across
        // separately.
        newDate.set(Calendar.MILLISECOND, dateWithTimezone.get(Calendar.MILLISECOND));
        // Subtracting a negative offset adds time: -8h of offset moves 09:00Z forward to 17:00Z.
        newDate.add(Calendar.MILLISECOND, -offset);

        // Integer division drops the leftover milliseconds, so 1,500 ms gives 1.
        return newDate.getTimeInMillis() / 1000;
    }

    /**
     * Changes the caller's formatter in place. A null location leaves the formatter's current zone
     * untouched.
     */
    public static void setTimezoneFromLocation(SimpleDateFormat sdf, Location location) {
        if(location != null) {
            setTimezoneFromPosition(sdf, location.getCoordinate());
        }
    }

    public static String toPickupTimeFullDate(Date pickupTime, Location location) {
        return toPickupTimeFullDate(pickupTime, location != null ? location.getCoordinate(): null);
    }

    public static String toPickupTimeFullDateAirport(Date pickupTime, Location location) {
        return toPickupTimeFullDateAirport(pickupTime, location != null ? location.getCoordinate(): null);
    }

    // Hour:minute included in full date
    private static String toPickupTimeFullDate(Date pickupTime, LatLng location) {
        // The quoted ', ' puts a literal comma and space into the output, and hh with a gives
        // 12-hour time, for example "Monday, 05 March 09:30 AM".
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE', 'dd MMMM hh:mm a", Locale.US);
        setTimezoneFromPosition(sdf, location);
        return sdf.format(pickupTime);
    }

    private static String toPickupTimeFullDateAirport(Date pickupTime, LatLng location) {
        // Same pattern and zone handling as toPickupTimeFullDate.
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE', 'dd MMMM hh:mm a", Locale.US);
        setTimezoneFromPosition(sdf, location);
        return sdf.format(pickupTime);
    }

    public static String toPickupTimeShortDate(Date pickupTime, Location location) {
        return toPickupTimeShortDate(pickupTime, location != null ? location.getCoordinate(): null);
    }

    /**
     * No zone is set, so the day is the one on the device's clock, which can differ from the
     * pickup place's date near midnight.
     */
    public static String toPickupTimeShortDateNoTimezone(Date pickupTime) {
        SimpleDateFormat sdf = new SimpleDateFormat("EEE', 'MMM dd", Locale.US);
        return sdf.format(pickupTime);
    }

    /**
     * Gives a weekday and a day such as "Mon, Mar 05" in the zone of the coordinate, or in the
     * device zone when the coordinate is null or unmapped.
     */
    public static String toPickupTimeShortDate(Date pickupTime, LatLng location) {
        SimpleDateFormat sdf = new SimpleDateFormat("EEE', 'MMM dd", Locale.US);
        setTimezoneFromPosition(sdf, location);
        return sdf.format(pickupTime);
    }

    /**
     * Formats the calendar day at a fixed whole-hour offset, so no daylight switch is applied
     * within that offset.
     */
    public static String toEstimatedArrivalForm(Date date, int utcOffset) {
        SimpleDateFormat sdf = new SimpleDateFormat("EEE', 'MMM dd", Locale.US);
        setTimezoneFromUtcOffset(sdf, utcOffset);
        return sdf.format(date);
    }

    private static String toEstimatedArrivalFormTimeLatLng(Date date, LatLng location) {
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a", Locale.US);
        setTimezoneFromPosition(sdf, location);
        return sdf.format(date);
    }

    public static String toEstimatedArrivalFormTime(Date date, int utcOffset) {
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a", Locale.US);
        setTimezoneFromUtcOffset(sdf, utcOffset);
        return sdf.format(date);
    }

    /**
     * Same output as toEstimatedArrivalFormTime for the same arguments.
     */
    public static String toEstimatedArrivalFormTimeAirport(Date date, int utcOffset) {
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a", Locale.US);
        setTimezoneFromUtcOffset(sdf, utcOffset);
        return sdf.format(date);
    }

    /**
     * Same output as toEstimatedArrivalFormTime for the same date and offset.
     */
    public static String formatFlightDateWithTimeZoneOffset(Date date, int offset) {
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a", Locale.US);
        setTimezoneFromUtcOffset(sdf, offset);
        return sdf.format(date);
    }

    /**
     * An ID that TimeZone does not recognise formats in GMT.
     */
    public static String formatFlightDateWithTimeZone(Date date, String timeZoneId) {
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a", Locale.US);
        TimeZone tz = TimeZone.getTimeZone(timeZoneId);
        sdf.setTimeZone(tz);
        return sdf.format(date);
    }

    public static String toEstimatedArrivalForm(Date date, Location location) {
        return toEstimatedArrivalForm(date, location != null ? location.getCoordinate(): null);
    }

    public static String toEstimatedArrivalFormAirport(Date date, Location location) {
        return toEstimatedArrivalFormAirport(date, location != null ? location.getCoordinate(): null);
    }

    public static String toEstimatedArrivalForm(Date date, LatLng location) {
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a", Locale.US);
        setTimezoneFromPosition(sdf, location);
        return sdf.format(date);
    }

    public static String toEstimatedArrivalFormAirport(Date date, LatLng location) {
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a", Locale.US);
        setTimezoneFromPosition(sdf, location);
        return sdf.format(date);
    }

    /**
     * Gives the same result as toEstimatedArrivalForm(Date, Location), with the null check written
     * inline.
     */
    public static String toTripEstimatedArrivalForm(Date pickupTime, Location location) {
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a", Locale.US);
        LatLng coord = null;
        if(location != null) {
            coord = location.getCoordinate();
        }
        setTimezoneFromPosition(sdf, coord);
        return sdf.format(pickupTime);
    }

    public static String toTripHoursMinutes(Date pickupTime, Location location) {
        return toTripHoursMinutes(pickupTime, location != null ? location.getCoordinate(): null);
    }

    public static String toTripHoursMinutesAirport(Date pickupTime, Location location) {
        return toTripHoursMinutesAirport(pickupTime, location != null ? location.getCoordinate(): null);
    }


    public static String toTripHoursMinutes(Date pickupTime, LatLng location) {
        // Uses 12-hour hh with no AM/PM marker; toTripAmPm supplies the marker for the same
        // instant and zone.
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm", Locale.US);
        setTimezoneFromPosition(sdf, location);
        return sdf.format(pickupTime);
    }

    public static String toTripHoursMinutesAirport(Date pickupTime, LatLng location) {
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm", Locale.US);
        setTimezoneFromPosition(sdf, location);
        return sdf.format(pickupTime);
    }

    public static String toTripAmPm(Date pickupTime, Location location) {
        return toTripAmPm(pickupTime, location != null ? location.getCoordinate(): null);
    }

    public static String toTripAmPmAirport(Date pickupTime, Location location) {
        return toTripAmPmAirport(pickupTime, location != null ? location.getCoordinate(): null);
    }

    public static String toTripAmPm(Date pickupTime, LatLng location) {
        // The pattern "a" gives only "AM" or "PM".
        SimpleDateFormat sdf = new SimpleDateFormat("a", Locale.US);
        setTimezoneFromPosition(sdf, location);
        return sdf.format(pickupTime);
    }

    public static String toTripAmPmAirport(Date pickupTime, LatLng location) {
        SimpleDateFormat sdf = new SimpleDateFormat("a", Locale.US);
        setTimezoneFromPosition(sdf, location);
        return sdf.format(pickupTime);
    }

    /**
     * Reads "yyyy-MM-dd HH:mm:ss" as wall time in the location's zone. Only ParseException is
     * caught, so location must be non-null. The fallback reads "MM/dd/yyyy hh:mm a" followed by a
     * literal Z as GMT. Null is returned when both fail.
     */
    public static Date parseJobSearchDateNew(String isoDate, LatLng location) {
        Date parsed = null;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

            String timeZoneString = TimezoneMapper.latLngToTimezoneString(location.latitude, location.longitude);
            TimeZone timeZone = TimeZone.getTimeZone(timeZoneString);

            sdf.setTimeZone(timeZone);
            parsed = sdf.parse(isoDate);
        } catch (ParseException e) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm a 'Z'", Locale.US);
                sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
                parsed = sdf.parse(isoDate);
            } catch (ParseException e1) {
            }
        }
        return parsed;
    }

    /**
     * Same steps and patterns as parseJobSearchDateNew.
     */
    public static Date parseJobSearchDate(String isoDate, LatLng location) {
        Date parsed = null;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

            String timeZoneString = TimezoneMapper.latLngToTimezoneString(location.latitude, location.longitude);
            TimeZone timeZone = TimeZone.getTimeZone(timeZoneString);

            sdf.setTimeZone(timeZone);
            parsed = sdf.parse(isoDate);
        } catch (ParseException e) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm a 'Z'", Locale.US);

                sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
                parsed = sdf.parse(isoDate);
            } catch (ParseException e1) {
            }
        }
        return parsed;
    }

    /**
     * Returns the milliseconds from now until the parsed time: negative when the time is past, and
     * 0 when neither pattern parses.
     */
    public static long getJobSearchDateMillisFromNow(String isoDate) {
        Calendar now = Calendar.getInstance();
        try {
            // XX takes a numeric offset such as -0800, or Z for GMT. The second pattern below has
            // no zone and reads the text in the device's default zone.
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm a XX", Locale.US);
            TimeZone tz = sdf.getTimeZone();
            Date d = sdf.parse(isoDate);

            if (d != null) {
                if (tz != null) {
                    // A Calendar's getTime gives the same instant whatever its zone, so setting
                    // the zone here does not change the difference below.
                    now.setTimeZone(tz);
                }

                // For example, a time 30 minutes ahead gives 1,800,000.
                return (d.getTime() - now.getTime().getTime());
            }
        } catch (Exception e) {
            // No zone specified, try the format without one
        }

        try {
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm a", Locale.US);
            TimeZone tz = sdf.getTimeZone();
            Date d = sdf.parse(isoDate);

            if (d != null) {
                if (tz != null) {
                    now.setTimeZone(tz);
                }

                return (d.getTime() - now.getTime().getTime());
            }
        } catch (Exception e) {
            // Will be handled below
        }
        // Also the value a time exactly equal to now would give, so callers cannot tell the two
        // cases apart.
        return 0;
    }

    /**
     * Reads minute-precision wall time in the named zone and returns null if parsing fails.
     * parse(String) stops after the pattern and ignores any trailing text such as seconds.
     */
    public static Date parseFromDisplayDate(String isoDate, String timeZone) {
        TimeZone tz = TimeZone.getTimeZone(timeZone);
        Date parsed = null;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.US);
        sdf.setTimeZone(tz);
        try {
            parsed = sdf.parse(isoDate);
        } catch (ParseException e) {
        }
        return parsed;
    }

    /**
     * The numeric Z pattern takes offsets such as "+0000" or "GMT-08:00" but not a bare letter Z.
     * Strings ending in Z therefore fail here, and the fallback reads them as GMT.
     */
    public static Date parseFromServer(String isoDate) {
        Date parsed = null;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
            parsed = sdf.parse(isoDate);
        } catch (ParseException e) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
                sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
                parsed = sdf.parse(isoDate);
            } catch (ParseException e1) {
            }
        }
        return parsed;
    }

    /**
     * The first pattern has no zone, so it reads the text in the device default zone. The 'T' form
     * in the fallback is read as GMT instead.
     */
    public static Date parseFromServerNew(String isoDate) {
        Date parsed = null;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            parsed = sdf.parse(isoDate);
        } catch (ParseException e) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
                sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
                parsed = sdf.parse(isoDate);
            } catch (ParseException e1) {
            }
        }
        return parsed;
    }

    /**
     * A flight's local time is read at the airport's offset from GMT, in whole hours.
     */
    public static Date parseFromServerDepartureNew(String isoDate, int utcOffset) {
        // setTimezoneFromUtcOffset turns an offset of -5 into a fixed GMT-05:00 zone before
        // parsing.
        Date parsed = null;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            setTimezoneFromUtcOffset(sdf, utcOffset);
            parsed = sdf.parse(isoDate);
        } catch (ParseException e) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
                sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
                parsed = sdf.parse(isoDate);
            } catch (ParseException e1) {
            }
        }
        return parsed;
    }


    /**
     * The primary pattern reads wall time with milliseconds in the named zone. The fallback reads
     * the literal-Z form as GMT.
     */
    public static Date parseFromServerNewTimeZone(String isoDate, String timeZone) {
        Date parsed = null;
        try {
            DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
            sdf.setTimeZone(TimeZone.getTimeZone(timeZone));
            parsed = sdf.parse(isoDate);
        } catch (ParseException e) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
                sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
                parsed = sdf.parse(isoDate);
            } catch (ParseException e1) {
            }
        }
        return parsed;
    }

    /**
     * Parses only the millisecond literal-Z form, as GMT. On failure it prints the stack trace and
     * returns null.
     */
    public static Date parseEarliestTime(String isoDate) {
        Date parsed = null;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
            sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
            parsed = sdf.parse(isoDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return parsed;
    }

    /**
     * Parses seconds precision with no zone text, as GMT, and returns null after printing the
     * stack trace on failure.
     */
    public static Date parseLeadTime(String isoDate) {
        Date parsed = null;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
            parsed = sdf.parse(isoDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return parsed;
    }

    public static String toEditHourlyRideFrom(Date date, Location location) {
        return formatDateBasedOnLocation(date, location, "hh:mm a");
    }

    /**
     * Z adds the RFC 822 offset of the chosen zone, such as "-0800", after the time.
     */
    public static String toHourlyRideTo(Date date, Location location) {
        return formatDateBasedOnLocation(date, location, "hh:mm a Z");
    }

    public static String toTripitDate(Date date, Location location) {
        return formatDateBasedOnLocation(date, location, "yyyy-MM-dd");
    }

    public static String toTripitDateNew(Date date, Location location) {
        // Uses 24-hour HH, unlike the hh-based display patterns.
        return formatDateBasedOnLocation(date, location, "yyyy-MM-dd HH:mm:ss");
    }

    public static String toTripitTime(Date date, Location location) {
        return formatDateBasedOnLocation(date, location, "hh:mm a");
    }

    /**
     * A null location leaves the new formatter in the device default zone.
     */
    private static String formatDateBasedOnLocation(Date date, Location location, String pattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.US);
        if (location != null) {
            setTimezoneFromPosition(sdf, location.getCoordinate());
        }

        return sdf.format(date);
    }

    /**
     * Every coordinate-based formatter sets its zone through here. A null coordinate or a null
     * mapper result leaves the formatter's existing zone in place.
     */
    private static void setTimezoneFromPosition(SimpleDateFormat sdf, LatLng location){
        if(location != null){
            String timeZoneString = TimezoneMapper.latLngToTimezoneString(location.latitude, location.longitude);
            if(timeZoneString != null){
                TimeZone timeZone = TimeZone.getTimeZone(timeZoneString);
                sdf.setTimeZone(timeZone);
            }
        }
    }

    /**
     * Returns null when the location or its coordinate is null. Otherwise an unrecognised zone ID
     * gives GMT rather than null.
     */
    public static TimeZone getTimeZoneForLocation(Location location) {
        TimeZone timeZone = null;

        if(location != null && location.getCoordinate() != null) {
            String timeZoneString = TimezoneMapper.latLngToTimezoneString(location.getCoordinate().latitude, location.getCoordinate().longitude);
            timeZone = TimeZone.getTimeZone(timeZoneString);

        }
        return timeZone;
    }

    // Uses the zone at the given whole-hour offset from GMT
    private static void setTimezoneFromUtcOffset(SimpleDateFormat sdf, int utcOffset) {
        // utcOffset is the offset in force at that time, daylight saving included, as the flight
        // service gives it, so a fixed zone is taken rather than a place whose raw offset matches
        // (which may save daylight). For example, -5 becomes GMT-05:00.
        sdf.setTimeZone(TimeZone.getTimeZone(String.format(Locale.US, "GMT%+d", utcOffset)));
    }
}
