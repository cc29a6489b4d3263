/*
 * Converts booking-related model objects into other models and into the key-value parameter map
 * sent for a booking request. toPassenger and toAccount copy a few fields and pass null through;
 * toPrice merges an estimate, an optional receipt and job details; toParamsHashMap flattens a
 * BookingRequest into snake_case keys, leaving out optional entries that are empty and building a
 * nested card map with a computed expiry date.
 */
package com.dradavex.util;

import com.google.gson.JsonObject;
import com.dradavex.model.Account;
import com.dradavex.model.AccountRequirement;
import com.dradavex.model.BookingCustomer;
import com.dradavex.model.BookingRequest;
import com.dradavex.model.BookingResponse;
import com.dradavex.model.CreditCard;
import com.dradavex.model.Passenger;
import com.dradavex.model.PaymentAccount;
import com.dradavex.model.Price;
import com.dradavex.model.Receipt;
import com.dradavex.model.jobsearch.JobSearchResponse;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class BookingUtils {
    public static Passenger toPassenger(BookingCustomer customerProfile) {
        // A null profile yields null rather than an empty passenger.
        if (customerProfile != null){
            Passenger passenger = new Passenger((JsonObject)null);
            passenger.firstName = customerProfile.firstName;
            passenger.lastName = customerProfile.lastName;
            passenger.email = customerProfile.email;
            passenger.phone = customerProfile.phone;
            return passenger;
        }
        return null;
    }
    public static Account toAccount(PaymentAccount paymentAccount) {
        // Null in gives null out; the account id maps to accountCode.
        if (paymentAccount != null) {
            Account account = new Account(null);
            account.accountCode =  paymentAccount.id;
            account.accountName = paymentAccount.name;
            return account;
        }
        return null;
    }
    public static Price toPrice(BookingResponse estimate, Receipt receipt, JobSearchResponse jobDetailsResponse ) {
        // estimate and jobDetailsResponse must be non-null; receipt may be null.
        Price price = new Price(null);
        price.vehicleType.vehicleTypeDescription = estimate.carClassDescription;
        if (receipt != null) {
            price.vehicleTypeCode = receipt.carClass;
        }
        price.vehicleType.passengerCapacity = jobDetailsResponse.paxCapacity;
        price.vehicleType.luggageCapacity = jobDetailsResponse.luggageCapacity;
        // Job details are applied last, so their car class and description overwrite the values
        // taken from the receipt and estimate.
        price.vehicleTypeCode = jobDetailsResponse.carClass;
        price.vehicleType.vehicleTypeDescription = jobDetailsResponse.carClassDesc;
        return price;
    }

    public static HashMap<String, Object> toParamsHashMap(BookingRequest bookingRequest) {
        HashMap<String, Object> map = new HashMap<>();

        // Core trip fields are always present, with null values kept as null entries.
        map.put("pickup", bookingRequest.pickup);
        map.put("drop_off", bookingRequest.dropOff);
        map.put("number_of_passengers", bookingRequest.numberOfPassengers);
        map.put("reservation_vehicle_type", bookingRequest.reservationVehicleType);
        map.put("payment_method", bookingRequest.paymentMethod);
        map.put("special_instructions", bookingRequest.specialInstructions);

        // Promo code and reservation number are sent only when non-empty, so an empty string and
        // null both leave the key out.
        if (bookingRequest.promoCode != null && !bookingRequest.promoCode.equalsIgnoreCase("")) {
            map.put("promo_code", bookingRequest.promoCode);
        }
        if (bookingRequest.reservationNumber != null && !bookingRequest.reservationNumber.equalsIgnoreCase("")) {
                map.put("reservation_number", bookingRequest.reservationNumber);
        }

        map.put("authorized_wait_applicable", bookingRequest.authorizedWaitApplicable);

        // udf_list is added only when there is at least one requirement, each converted to its own
        // map.
        if (bookingRequest.accountRequirements != null && bookingRequest.accountRequirements.size() > 0) {
            ArrayList<HashMap<String, Object>> accountRequirementsList = new ArrayList<HashMap<String, Object>>();
            for (AccountRequirement item : bookingRequest.accountRequirements) {
                accountRequirementsList.add(AccountRequirement.toMap(item));
            }
            map.put("udf_list", accountRequirementsList);
        }

        // paymentMethod must be non-null; card details are added only for CREDIT_CARD in any
        // letter case and when card info is present.
        if (bookingRequest.paymentMethod.equalsIgnoreCase("CREDIT_CARD")) {
            CreditCard creditCardInfo = bookingRequest.creditCardInfo;
            if (creditCardInfo != null) {
                HashMap<String, Object> creditCard = new HashMap<>();

                creditCard.put("payment_method_id", creditCardInfo.paymentMethodId);
                creditCard.put("number", creditCardInfo.number);
                creditCard.put("type", creditCardInfo.type);
                creditCard.put("valid_thru", creditCardInfo.validThru);
                creditCard.put("holder_name", creditCardInfo.holderName);
                creditCard.put("expiry", creditCardInfo.expiry);
                creditCard.put("security_code", creditCardInfo.securityCode);
                creditCard.put("billing_zip", creditCardInfo.billingZip);
                creditCard.put("street_address", bookingRequest.billingAddress);
                creditCard.put("display_cvv_and_zip", creditCardInfo.displayCvvAndZip);

                // expiryDate is read as MM/YY, with characters 0-1 as the month and 3-4 as the
                // year, e.g. "07/27" gives month "7" and year "2027", and "11/26" gives month "11"
                // and year "2026".
                String expiryDate = creditCardInfo.expiryDate.substring(0, 1);

                String expiryMonth;
                if (expiryDate.equalsIgnoreCase("0")) {
                    expiryMonth = creditCardInfo.expiryDate.substring(1, 2);
                } else {
                    expiryMonth = creditCardInfo.expiryDate.substring(0, 2);
                }

                String expiryYear = "20" + creditCardInfo.expiryDate.substring(3, 5);

                Calendar cal = Calendar.getInstance();
                // Day is set to 1 before the month changes so a current day such as the 31st
                // cannot roll a short month forward, e.g. February into March.
                cal.set(Calendar.DAY_OF_MONTH, 1);
                cal.set(Calendar.YEAR, Integer.parseInt(expiryYear));
                cal.set(Calendar.MONTH, Integer.parseInt(expiryMonth) - 1);
                // Expiry is the month's last day, e.g. "07/27" becomes 2027-07-31 and "02/28"
                // becomes 2028-02-29.
                cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
                String expiry_date = new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
                creditCard.put("expiry_date", expiry_date);

                map.put("credit_card_info", creditCard);
            }
        }

        map.put("pickup_date_time", bookingRequest.pickupDateTime);
        map.put("account_code", bookingRequest.accountCode);
        map.put("passenger_profile_id", bookingRequest.passengerProfileId);
        map.put("passenger_first_name", bookingRequest.passengerFirstName);
        map.put("passenger_last_name", bookingRequest.passengerLastName);
        map.put("passenger_email", bookingRequest.passengerEmail);
        map.put("passenger_phone", bookingRequest.passengerPhone);
        map.put("session_id", bookingRequest.sessionId);
        map.put("stops", bookingRequest.stops);
        // Duration is sent only when present and positive, so 0 or null leaves the key out.
        if (bookingRequest.rideDurationMinutes != null && bookingRequest.rideDurationMinutes > 0) {
            map.put("ride_duration_minutes", bookingRequest.rideDurationMinutes);
        }

        map.put("extra_services", bookingRequest.extraServices);
        map.put("is_ride_true_hourly", bookingRequest.isRideHourly);
        map.put("pickup_date_time_offset_minutes", bookingRequest.pickupDateTimeOffsetMinutes);
        map.put("is_guest_booking", bookingRequest.isGuestBooking);

        return map;
    }

    private static void putIfNotNull(HashMap<String, Object> item, String key, Object value) {
        if (value != null) {
            item.put(key, value);
        }
    }
}
