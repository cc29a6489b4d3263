/*
 * Holds fixed contact numbers, email addresses, web page links and the ride status texts shown to
 * passengers, all as compile-time string constants.
 */
package com.dradavex.util;

public class Constants {
    public static final String AS_DIRECTED_PHONE_NUMBER = "+12125550177";
    public static final String SUPPORT_PHONE_NUMBER = "+1800-555-0199";
    public static final String EVENT_SUPPORT_PHONE_NUMBER = "+12125550142";
    /**
     * Support and feedback share one address; changing it means editing both constants.
     */
    public static final String SUPPORT_EMAIL_ADDRESS = "appsupport@coach-service.example";
    public static final String FEEDBACK_EMAIL_ADDRESS = "appsupport@coach-service.example";
    public static final String COMPANY_PHONE_NUMBER = "+1212-555-0100";
    public static final String TERMS_AND_CONDITIONS_URL = "https://www.coach-service.example/terms-and-conditions";
    public static final String PRIVACY_POLICY_URL = "https://www.coach-service.example/privacy-policy";
    /**
     * Points at the same page as the terms link.
     */
    public static final String CANCELLATION_POLICY = "https://www.coach-service.example/terms-and-conditions";
    public static final String MARKETING_PREFERENCES = "https://www.ride-service.example/marketing-preferences";
    public static final String FAQ_URL = "https://www.ride-service.example/frequently-asked-questions-mobile";

    /**
     * Inner class holding only constants, read as Constants.RideStatusMessages without an
     * instance.
     */
    public class RideStatusMessages {
        /**
         * Waiting and en-route messages have identical text, so changing one does not update the
         * other.
         */
        public static final String MESSAGE_DRIVER_WAITING = "We are currently unable to preview your driver’s info/location. If needed, tap the call button below to contact your driver.";
        public static final String MESSAGE_DRIVER_ON_ROUTE = "We are currently unable to preview your driver’s info/location. If needed, tap the call button below to contact your driver.";
        public static final String MESSAGE_HEADING_TO_DESTINATION = "We are currently unable to preview your driver’s info/location.";
        public static final String TITLE_WAITING_PASSENGER = "Stop charges have begun.";
        /**
         * The wait charge rate is part of the text, so the rate shown to users changes only by
         * editing this string.
         */
        public static final String TITLE_PICKUP_WAITING = "Driver is waiting and wait time charges have begun ($1/min).";
        public static final String TITLE_DRIVING_PASSENGER = "Thank you for choosing Metro Car Service. Enjoy your ride!";
        public static final String TITLE_DRIVER_IS_GOING_TO_PICKUP_LOCATION = "Your driver is on the way to your pickup location.";
        public static final String TITLE_DRIVER_IS_CIRCLING = "Your driver is circling. Please call your driver when you're ready for pickup.";
        public static final String TITLE_DRIVER_IS_GOING_TO_PICKUP_LOCATION_LATE = "Driver en route, but running a bit late. We apologize for any inconvenience.";
        public static final String TITLE_DRIVER_IS_ON_LOCATION = "Your driver is on location.";
    }
}
