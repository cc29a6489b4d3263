/*
 * Turns a network result into a typed bus message. Each static Event field holds a Factory, and
 * calling fire(content) on it wraps the content in a new instance of the matching final inner
 * class, then posts that instance to the greenrobot default bus. Subscribers registered on that
 * bus, for example through EventBus.register, choose what they hear by the parameter class of
 * their @Subscribe methods, so the event class, not the content type, decides who gets a message.
 * Nothing is kept between calls. The only shared state is the default bus itself, and a message
 * fired before a subscriber registers is never replayed to it.
 */
package com.dradavex.events;

import com.dradavex.model.Account;
import com.dradavex.model.AccountFop;
import com.dradavex.model.AccountRequirement;
import com.dradavex.model.AccountRequirementValue;
import com.dradavex.model.AddressHistory;
import com.dradavex.model.AuthData;
import com.dradavex.model.AuthError;
import com.dradavex.model.BookingLinked;
import com.dradavex.model.BookingResponse;
import com.dradavex.model.Customer;
import com.dradavex.model.CustomerFop;
import com.dradavex.model.Directions;
import com.dradavex.model.DriverDetails;
import com.dradavex.model.DriverInfo;
import com.dradavex.model.InvitationRewardValue;
import com.dradavex.model.Location;
import com.dradavex.model.Nearby;
import com.dradavex.model.Passenger;
import com.dradavex.model.PassengerAccount;
import com.dradavex.model.Payment;
import com.dradavex.model.Prediction;
import com.dradavex.model.Price;
import com.dradavex.model.PromoCodeWithInfo;
import com.dradavex.model.Receipt;
import com.dradavex.model.SavedRide;
import com.dradavex.model.SuggestedLocationsResponse;
import com.dradavex.model.SuggestedLocationsWebsiteResponse;
import com.dradavex.model.Terminal;
import com.dradavex.model.TerminalPickupPrice;
import com.dradavex.model.UdfValidation;
import com.dradavex.model.booking.LeadTime;
import com.dradavex.model.earnings.CustomerReward;
import com.dradavex.model.earnings.EarningsResponse;
import com.dradavex.model.flight.Airport;
import com.dradavex.model.flight.FlightInfo;
import com.dradavex.model.jobsearch.JobSearchFilterResponse;
import com.dradavex.model.login.AppVersionResponse;
import com.dradavex.model.paging.PagedResponse;
import com.dradavex.model.price.VehicleType;
import com.dradavex.model.profile.CarClassRestriction;
import com.dradavex.model.profile.NotificationsPreferences;
import com.dradavex.model.profile.PassengerInfo;
import com.dradavex.model.registration.RegistrationResponse;
import com.dradavex.model.websocket.response.WebSocketData;
import com.dradavex.model.websocket.response.WebSocketMessage;
import com.dradavex.model.websocket.response.WebSocketMultipleMessage;
import com.dradavex.networking.flight.SearchAirline;
import com.dradavex.networking.flight.SearchAirport;
import com.dradavex.networking.flight.SearchFBO;
import com.dradavex.networking.google.GetPlaceDetails;
import com.dradavex.networking.job.GetJobEditTime;
import com.dradavex.networking.job.GetJobStatus;
import com.dradavex.networking.location.GetLocationsFromNearbyName;
import com.dradavex.util.ResponseWithId;
import com.dradavex.util.RideFetcher;

import java.util.ArrayList;
import java.util.Date;

/**
 * Every event the network layer reports. For each event there is an inner class, which
 * subscribers take as the parameter of an @Subscribe method and whose content they read, and a
 * static field of the same name in lowerCamel case, whose fire(content) posts an instance of that
 * class to the greenrobot default bus. Delivery is synchronous, on the thread that fires.
 */
public final class NetworkEvents {

    /**
     * The class only groups static members. The private constructor stops any code from making an
     * instance, so callers reach every event as NetworkEvents.someEvent.fire(content) and
     * subscribers name the inner classes directly.
     */
    private NetworkEvents() { }

    /**
     * Makes the event instance that carries a content.
     */
    private interface Factory<T> {
        /**
         * Implemented by each event's constructor reference, such as ApiFailure::new. That fits
         * because the constructor takes one T, and the instance it builds is returned as Object.
         * Returning Object lets one Event type serve every event class, and the bus then
         * dispatches on the runtime class of whatever create returns.
         */
        Object create(T content);
    }

    /**
     * The firer of one event.
     */
    public static final class Event<T> {
        /**
         * Assigned once in the constructor and final, so a given Event field builds instances of
         * one event class for the whole life of the process.
         */
        private final Factory<T> factory;

        /**
         * Package-private, so only code in com.dradavex.events can define a new event. Code in
         * other packages can only fire the fields declared below, and cannot make an Event that
         * posts an arbitrary class.
         */
        Event(Factory<T> factory) {
            // The factory is stored without a null check. Every field below passes a constructor
            // reference, which is never null, so fire never meets a null factory.
            this.factory = factory;
        }

        public void fire(T content) {
            // getDefault is looked up on every fire, so the message reaches whatever is registered
            // on the default bus at that moment. Because this is post and not postSticky, a
            // subscriber that registers after this call never sees this event. It should fetch the
            // state itself if it may miss the message.
            org.greenrobot.eventbus.EventBus.getDefault().post(factory.create(content));
        }
    }

    /**
     * Each event follows one pattern. A final class has a package-private constructor that stores
     * the content in a public final field, and a static Event field follows it whose type argument
     * must equal that constructor's parameter type, or the ::new reference will not compile. Here
     * the content is a boxed Integer, so a subscriber that unboxes it with int n = e.content
     * throws NullPointerException when null was fired.
     */
    public static final class ActivateCorporateAccountFailure { public final Integer content; ActivateCorporateAccountFailure(Integer content) { this.content = content; } }
    /**
     * Static fields are set when NetworkEvents is first loaded, in declaration order. No field
     * refers to another, so the order of these pairs has no effect and a new pair can go anywhere
     * in the list.
     */
    public static final Event<Integer> activateCorporateAccountFailure = new Event<>(ActivateCorporateAccountFailure::new);
    /**
     * Events typed Object, like this one, accept any value, null included. The content is whatever
     * the firer chose, so a subscriber should rely on the event's arrival, not on its content,
     * unless the firing code shows what it passes.
     */
    public static final class ActivateCorporateAccountSuccess { public final Object content; ActivateCorporateAccountSuccess(Object content) { this.content = content; } }
    public static final Event<Object> activateCorporateAccountSuccess = new Event<>(ActivateCorporateAccountSuccess::new);
    /**
     * The CustomerFop passed to fire is stored by reference, not copied. Every subscriber of
     * AddCreditCardSuccess receives the same object and sees any change another subscriber makes
     * to it.
     */
    public static final class AddCreditCardSuccess { public final CustomerFop content; AddCreditCardSuccess(CustomerFop content) { this.content = content; } }
    public static final Event<CustomerFop> addCreditCardSuccess = new Event<>(AddCreditCardSuccess::new);
    public static final class AddCustomerRewardFailure { public final String content; AddCustomerRewardFailure(String content) { this.content = content; } }
    public static final Event<String> addCustomerRewardFailure = new Event<>(AddCustomerRewardFailure::new);
    /**
     * The success carries Object while its failure partner above carries a String, so the two
     * handlers read content of different types.
     */
    public static final class AddCustomerRewardSuccess { public final Object content; AddCustomerRewardSuccess(Object content) { this.content = content; } }
    public static final Event<Object> addCustomerRewardSuccess = new Event<>(AddCustomerRewardSuccess::new);
    /**
     * ApiFailure and ApiFailureCallUs below are distinct classes with different content types.
     * Posting one never reaches a subscriber of the other, so a handler for general API failures
     * must subscribe to both if it should react to both.
     */
    public static final class ApiFailure { public final String content; ApiFailure(String content) { this.content = content; } }
    public static final Event<String> apiFailure = new Event<>(ApiFailure::new);
    /**
     * Object content again, so the value the handler receives may be null or of any type the firer
     * passes.
     */
    public static final class ApiFailureCallUs { public final Object content; ApiFailureCallUs(Object content) { this.content = content; } }
    public static final Event<Object> apiFailureCallUs = new Event<>(ApiFailureCallUs::new);
    /**
     * AuthFailure carries an AuthError object rather than a String, unlike most failures here, so
     * its subscribers read structured error data from content instead of showing a message string.
     */
    public static final class AuthFailure { public final AuthError content; AuthFailure(AuthError content) { this.content = content; } }
    public static final Event<AuthError> authFailure = new Event<>(AuthFailure::new);
    /**
     * A refresh failure is its own class, separate from AuthFailure. A subscriber of AuthFailure
     * is not told when a refresh fails.
     */
    public static final class AuthRefreshFailure { public final Object content; AuthRefreshFailure(Object content) { this.content = content; } }
    public static final Event<Object> authRefreshFailure = new Event<>(AuthRefreshFailure::new);
    /**
     * The AuthData passed to fire reaches subscribers as the same instance. Any field a subscriber
     * changes on it is changed for later subscribers and for the firer too.
     */
    public static final class AuthSuccess { public final AuthData content; AuthSuccess(AuthData content) { this.content = content; } }
    public static final Event<AuthData> authSuccess = new Event<>(AuthSuccess::new);
    /**
     * Boolean content can be true, false or null. A test such as if (e.content) throws
     * NullPointerException when null was fired, whereas Boolean.TRUE.equals(e.content) treats null
     * as false. The same holds for every Boolean event below.
     */
    public static final class CanRateDriverSuccess { public final Boolean content; CanRateDriverSuccess(Boolean content) { this.content = content; } }
    public static final Event<Boolean> canRateDriverSuccess = new Event<>(CanRateDriverSuccess::new);
    /**
     * Cancel failure and success both carry Object. A subscriber tells the two outcomes apart only
     * by which class its method takes.
     */
    public static final class CancelBookingFailure { public final Object content; CancelBookingFailure(Object content) { this.content = content; } }
    public static final Event<Object> cancelBookingFailure = new Event<>(CancelBookingFailure::new);
    public static final class CancelBookingSuccess { public final Object content; CancelBookingSuccess(Object content) { this.content = content; } }
    public static final Event<Object> cancelBookingSuccess = new Event<>(CancelBookingSuccess::new);
    /**
     * Check-app-version failure carries a String and its success an AppVersionResponse. The two
     * handlers therefore receive unrelated content types for the same request.
     */
    public static final class CheckAppVersionFailure { public final String content; CheckAppVersionFailure(String content) { this.content = content; } }
    public static final Event<String> checkAppVersionFailure = new Event<>(CheckAppVersionFailure::new);
    public static final class CheckAppVersionSuccess { public final AppVersionResponse content; CheckAppVersionSuccess(AppVersionResponse content) { this.content = content; } }
    public static final Event<AppVersionResponse> checkAppVersionSuccess = new Event<>(CheckAppVersionSuccess::new);
    /**
     * The airport check reports failure as a String, and success as a single Airport object, not a
     * list.
     */
    public static final class CheckIfPlaceIsAirportFailure { public final String content; CheckIfPlaceIsAirportFailure(String content) { this.content = content; } }
    public static final Event<String> checkIfPlaceIsAirportFailure = new Event<>(CheckIfPlaceIsAirportFailure::new);
    public static final class CheckIfPlaceIsAirportSuccess { public final Airport content; CheckIfPlaceIsAirportSuccess(Airport content) { this.content = content; } }
    public static final Event<Airport> checkIfPlaceIsAirportSuccess = new Event<>(CheckIfPlaceIsAirportSuccess::new);
    /**
     * Only a success class is declared for the promo code check, so a subscriber cannot learn of
     * its failure through a dedicated event here.
     */
    public static final class CheckPromoCodeSuccess { public final PromoCodeWithInfo content; CheckPromoCodeSuccess(PromoCodeWithInfo content) { this.content = content; } }
    public static final Event<PromoCodeWithInfo> checkPromoCodeSuccess = new Event<>(CheckPromoCodeSuccess::new);
    /**
     * Subscribers share the firer's list object. Adding or removing items in one handler changes
     * what later handlers and the firer see, and an empty list is delivered just like a full one,
     * so emptiness must be checked by the subscriber.
     */
    public static final class CheckUdfSuccess { public final ArrayList<UdfValidation> content; CheckUdfSuccess(ArrayList<UdfValidation> content) { this.content = content; } }
    public static final Event<ArrayList<UdfValidation>> checkUdfSuccess = new Event<>(CheckUdfSuccess::new);
    /**
     * Close-profile failure carries a String message, and its success, two lines below, carries
     * Object.
     */
    public static final class CloseProfileFailure { public final String content; CloseProfileFailure(String content) { this.content = content; } }
    public static final Event<String> closeProfileFailure = new Event<>(CloseProfileFailure::new);
    public static final class CloseProfileSuccess { public final Object content; CloseProfileSuccess(Object content) { this.content = content; } }
    public static final Event<Object> closeProfileSuccess = new Event<>(CloseProfileSuccess::new);
    /**
     * This event and the next both carry AccountFop but are distinct classes. A subscriber of one
     * does not receive the other despite the matching content type.
     */
    public static final class CreateAccountCreditCardFormOfPaymentSuccess { public final AccountFop content; CreateAccountCreditCardFormOfPaymentSuccess(AccountFop content) { this.content = content; } }
    public static final Event<AccountFop> createAccountCreditCardFormOfPaymentSuccess = new Event<>(CreateAccountCreditCardFormOfPaymentSuccess::new);
    public static final class CreateAccountGlobalCreditCardFormOfPaymentSuccess { public final AccountFop content; CreateAccountGlobalCreditCardFormOfPaymentSuccess(AccountFop content) { this.content = content; } }
    public static final Event<AccountFop> createAccountGlobalCreditCardFormOfPaymentSuccess = new Event<>(CreateAccountGlobalCreditCardFormOfPaymentSuccess::new);
    /**
     * Create, create-linked, edit, get-booking-job and get-job-by-id successes all carry a single
     * BookingResponse. Each still needs its own handler because dispatch is by event class.
     */
    public static final class CreateBookingSuccess { public final BookingResponse content; CreateBookingSuccess(BookingResponse content) { this.content = content; } }
    public static final Event<BookingResponse> createBookingSuccess = new Event<>(CreateBookingSuccess::new);
    /**
     * Linked creation reports through its own class, so a screen waiting for CreateBookingSuccess
     * is not triggered by a linked booking.
     */
    public static final class CreateLinkedBookingSuccess { public final BookingResponse content; CreateLinkedBookingSuccess(BookingResponse content) { this.content = content; } }
    public static final Event<BookingResponse> createLinkedBookingSuccess = new Event<>(CreateLinkedBookingSuccess::new);
    /**
     * The delete successes for account cards, global cards and customer forms of payment are three
     * classes, all carrying Object. A screen that reacts to any card deletion needs a method for
     * each.
     */
    public static final class DeleteAccountCreditCardSuccess { public final Object content; DeleteAccountCreditCardSuccess(Object content) { this.content = content; } }
    public static final Event<Object> deleteAccountCreditCardSuccess = new Event<>(DeleteAccountCreditCardSuccess::new);
    public static final class DeleteAccountGlobalCreditCardSuccess { public final Object content; DeleteAccountGlobalCreditCardSuccess(Object content) { this.content = content; } }
    public static final Event<Object> deleteAccountGlobalCreditCardSuccess = new Event<>(DeleteAccountGlobalCreditCardSuccess::new);
    public static final class DeleteCustomerFormOfPaymentSuccess { public final Object content; DeleteCustomerFormOfPaymentSuccess(Object content) { this.content = content; } }
    public static final Event<Object> deleteCustomerFormOfPaymentSuccess = new Event<>(DeleteCustomerFormOfPaymentSuccess::new);
    /**
     * These two delete successes carry a String, unlike most delete events here, which carry
     * Object. The handler receives whatever String the firer passes.
     */
    public static final class DeleteFavoritePlaceSuccess { public final String content; DeleteFavoritePlaceSuccess(String content) { this.content = content; } }
    public static final Event<String> deleteFavoritePlaceSuccess = new Event<>(DeleteFavoritePlaceSuccess::new);
    public static final class DeleteFromAccountSuccess { public final String content; DeleteFromAccountSuccess(String content) { this.content = content; } }
    public static final Event<String> deleteFromAccountSuccess = new Event<>(DeleteFromAccountSuccess::new);
    public static final class DeletePreferredDriverSuccess { public final Object content; DeletePreferredDriverSuccess(Object content) { this.content = content; } }
    public static final Event<Object> deletePreferredDriverSuccess = new Event<>(DeletePreferredDriverSuccess::new);
    public static final class DeleteRewardProfileSuccess { public final Object content; DeleteRewardProfileSuccess(Object content) { this.content = content; } }
    public static final Event<Object> deleteRewardProfileSuccess = new Event<>(DeleteRewardProfileSuccess::new);
    /**
     * DeleteRideSuccess carries a boxed Integer. Unboxing needs a null check, as with the other
     * Integer event at the top.
     */
    public static final class DeleteRideSuccess { public final Integer content; DeleteRideSuccess(Integer content) { this.content = content; } }
    public static final Event<Integer> deleteRideSuccess = new Event<>(DeleteRideSuccess::new);
    /**
     * Edit success carries the same BookingResponse type as creation, so one handler method can
     * pass either event's content to shared code.
     */
    public static final class EditBookingSuccess { public final BookingResponse content; EditBookingSuccess(BookingResponse content) { this.content = content; } }
    public static final Event<BookingResponse> editBookingSuccess = new Event<>(EditBookingSuccess::new);
    /**
     * byte[] content is the array itself. A subscriber that writes into it changes the bytes every
     * later subscriber reads, and a zero-length array is passed on as it is.
     */
    public static final class EventExcelReportSuccess { public final byte[] content; EventExcelReportSuccess(byte[] content) { this.content = content; } }
    public static final Event<byte[]> eventExcelReportSuccess = new Event<>(EventExcelReportSuccess::new);
    public static final class FlightCheckFindFailure { public final String content; FlightCheckFindFailure(String content) { this.content = content; } }
    public static final Event<String> flightCheckFindFailure = new Event<>(FlightCheckFindFailure::new);
    /**
     * The three flight check successes share ArrayList<FlightInfo> as content, and each has its
     * own String failure partner. Results of one lookup reach only that lookup's handlers.
     */
    public static final class FlightCheckFindSuccess { public final ArrayList<FlightInfo> content; FlightCheckFindSuccess(ArrayList<FlightInfo> content) { this.content = content; } }
    public static final Event<ArrayList<FlightInfo>> flightCheckFindSuccess = new Event<>(FlightCheckFindSuccess::new);
    public static final class FlightCheckGetFromFailure { public final String content; FlightCheckGetFromFailure(String content) { this.content = content; } }
    public static final Event<String> flightCheckGetFromFailure = new Event<>(FlightCheckGetFromFailure::new);
    public static final class FlightCheckGetFromSuccess { public final ArrayList<FlightInfo> content; FlightCheckGetFromSuccess(ArrayList<FlightInfo> content) { this.content = content; } }
    public static final Event<ArrayList<FlightInfo>> flightCheckGetFromSuccess = new Event<>(FlightCheckGetFromSuccess::new);
    public static final class FlightCheckGetToFailure { public final String content; FlightCheckGetToFailure(String content) { this.content = content; } }
    public static final Event<String> flightCheckGetToFailure = new Event<>(FlightCheckGetToFailure::new);
    public static final class FlightCheckGetToSuccess { public final ArrayList<FlightInfo> content; FlightCheckGetToSuccess(ArrayList<FlightInfo> content) { this.content = content; } }
    public static final Event<ArrayList<FlightInfo>> flightCheckGetToSuccess = new Event<>(FlightCheckGetToSuccess::new);
    /**
     * Requirement values have both outcomes. The plain requirements list below has only a success
     * class.
     */
    public static final class GetAccountRequirementValuesFailure { public final String content; GetAccountRequirementValuesFailure(String content) { this.content = content; } }
    public static final Event<String> getAccountRequirementValuesFailure = new Event<>(GetAccountRequirementValuesFailure::new);
    public static final class GetAccountRequirementValuesSuccess { public final ArrayList<AccountRequirementValue> content; GetAccountRequirementValuesSuccess(ArrayList<AccountRequirementValue> content) { this.content = content; } }
    public static final Event<ArrayList<AccountRequirementValue>> getAccountRequirementValuesSuccess = new Event<>(GetAccountRequirementValuesSuccess::new);
    public static final class GetAccountRequirementsSuccess { public final ArrayList<AccountRequirement> content; GetAccountRequirementsSuccess(ArrayList<AccountRequirement> content) { this.content = content; } }
    public static final Event<ArrayList<AccountRequirement>> getAccountRequirementsSuccess = new Event<>(GetAccountRequirementsSuccess::new);
    /**
     * TerminalPickupPrice arrives as one object, not as a list, so a subscriber gets a single
     * value per event.
     */
    public static final class GetAirportPickupOptionsSuccess { public final TerminalPickupPrice content; GetAirportPickupOptionsSuccess(TerminalPickupPrice content) { this.content = content; } }
    public static final Event<TerminalPickupPrice> getAirportPickupOptionsSuccess = new Event<>(GetAirportPickupOptionsSuccess::new);
    /**
     * Car class labels arrive as ArrayList<String>, and the class objects arrive as
     * CarClassRestriction items in the next event. The two lists are fired independently.
     */
    public static final class GetAllCarClassLabelsSuccess { public final ArrayList<String> content; GetAllCarClassLabelsSuccess(ArrayList<String> content) { this.content = content; } }
    public static final Event<ArrayList<String>> getAllCarClassLabelsSuccess = new Event<>(GetAllCarClassLabelsSuccess::new);
    public static final class GetAllCarClassesSuccess { public final ArrayList<CarClassRestriction> content; GetAllCarClassesSuccess(ArrayList<CarClassRestriction> content) { this.content = content; } }
    public static final Event<ArrayList<CarClassRestriction>> getAllCarClassesSuccess = new Event<>(GetAllCarClassesSuccess::new);
    /**
     * Four events carry ArrayList<Payment>: all forms of payment, by customer id, by profile id,
     * and personal. Their handlers cannot be told apart by content type, only by class.
     */
    public static final class GetAllFormOfPaymentsSuccess { public final ArrayList<Payment> content; GetAllFormOfPaymentsSuccess(ArrayList<Payment> content) { this.content = content; } }
    public static final Event<ArrayList<Payment>> getAllFormOfPaymentsSuccess = new Event<>(GetAllFormOfPaymentsSuccess::new);
    public static final class GetAsapAvailabilitySuccess { public final Boolean content; GetAsapAvailabilitySuccess(Boolean content) { this.content = content; } }
    public static final Event<Boolean> getAsapAvailabilitySuccess = new Event<>(GetAsapAvailabilitySuccess::new);
    /**
     * Predictions arrive as one list per fire. A later fire replaces nothing on its own; the
     * subscriber decides whether to merge or replace.
     */
    public static final class GetAutocompleteAddressesSuccess { public final ArrayList<Prediction> content; GetAutocompleteAddressesSuccess(ArrayList<Prediction> content) { this.content = content; } }
    public static final Event<ArrayList<Prediction>> getAutocompleteAddressesSuccess = new Event<>(GetAutocompleteAddressesSuccess::new);
    /**
     * The linked booking job arrives as a BookingLinked object, not as a BookingResponse like the
     * other booking successes.
     */
    public static final class GetBookingJobLinkedSuccess { public final BookingLinked content; GetBookingJobLinkedSuccess(BookingLinked content) { this.content = content; } }
    public static final Event<BookingLinked> getBookingJobLinkedSuccess = new Event<>(GetBookingJobLinkedSuccess::new);
    public static final class GetBookingJobSuccess { public final BookingResponse content; GetBookingJobSuccess(BookingResponse content) { this.content = content; } }
    public static final Event<BookingResponse> getBookingJobSuccess = new Event<>(GetBookingJobSuccess::new);
    /**
     * Cancelled, tracking and general ride lists share ArrayList<BookingResponse> as content, and
     * each comes through its own class.
     */
    public static final class GetCancelledRideSuccess { public final ArrayList<BookingResponse> content; GetCancelledRideSuccess(ArrayList<BookingResponse> content) { this.content = content; } }
    public static final Event<ArrayList<BookingResponse>> getCancelledRideSuccess = new Event<>(GetCancelledRideSuccess::new);
    public static final class GetCustomerAccountSuccess { public final ArrayList<Account> content; GetCustomerAccountSuccess(ArrayList<Account> content) { this.content = content; } }
    public static final Event<ArrayList<Account>> getCustomerAccountSuccess = new Event<>(GetCustomerAccountSuccess::new);
    public static final class GetCustomerFopSuccess { public final ArrayList<CustomerFop> content; GetCustomerFopSuccess(ArrayList<CustomerFop> content) { this.content = content; } }
    public static final Event<ArrayList<CustomerFop>> getCustomerFopSuccess = new Event<>(GetCustomerFopSuccess::new);
    /**
     * The customer profile has a String failure and a Customer success.
     */
    public static final class GetCustomerProfileFailure { public final String content; GetCustomerProfileFailure(String content) { this.content = content; } }
    public static final Event<String> getCustomerProfileFailure = new Event<>(GetCustomerProfileFailure::new);
    public static final class GetCustomerProfileSuccess { public final Customer content; GetCustomerProfileSuccess(Customer content) { this.content = content; } }
    public static final Event<Customer> getCustomerProfileSuccess = new Event<>(GetCustomerProfileSuccess::new);
    public static final class GetCustomerReaderNeededSuccess { public final Boolean content; GetCustomerReaderNeededSuccess(Boolean content) { this.content = content; } }
    public static final Event<Boolean> getCustomerReaderNeededSuccess = new Event<>(GetCustomerReaderNeededSuccess::new);
    /**
     * Customer rewards arrive as a list of CustomerReward from the earnings model package.
     */
    public static final class GetCustomerRewardsSuccess { public final ArrayList<CustomerReward> content; GetCustomerRewardsSuccess(ArrayList<CustomerReward> content) { this.content = content; } }
    public static final Event<ArrayList<CustomerReward>> getCustomerRewardsSuccess = new Event<>(GetCustomerRewardsSuccess::new);
    public static final class GetDriverInfoSuccess { public final DriverInfo content; GetDriverInfoSuccess(DriverInfo content) { this.content = content; } }
    public static final Event<DriverInfo> getDriverInfoSuccess = new Event<>(GetDriverInfoSuccess::new);
    /**
     * Date is mutable and is passed by reference. A subscriber that calls setTime on it changes
     * the value every later subscriber reads.
     */
    public static final class GetEarliestTimeSuccess { public final Date content; GetEarliestTimeSuccess(Date content) { this.content = content; } }
    public static final Event<Date> getEarliestTimeSuccess = new Event<>(GetEarliestTimeSuccess::new);
    /**
     * Only a failure class is declared for the event overview, so a successful result does not
     * reach subscribers through an event here.
     */
    public static final class GetEventOverviewFailure { public final String content; GetEventOverviewFailure(String content) { this.content = content; } }
    public static final Event<String> getEventOverviewFailure = new Event<>(GetEventOverviewFailure::new);
    public static final class GetFavoritePlacesSuccess { public final ArrayList<AddressHistory> content; GetFavoritePlacesSuccess(ArrayList<AddressHistory> content) { this.content = content; } }
    public static final Event<ArrayList<AddressHistory>> getFavoritePlacesSuccess = new Event<>(GetFavoritePlacesSuccess::new);
    /**
     * The three directions events all carry Directions. Since dispatch is by class, a handler for
     * GetGoogleDirectionsSuccess does not fire for the ride-now or ETA variants.
     */
    public static final class GetGoogleDirectionsForRideNowSuccess { public final Directions content; GetGoogleDirectionsForRideNowSuccess(Directions content) { this.content = content; } }
    public static final Event<Directions> getGoogleDirectionsForRideNowSuccess = new Event<>(GetGoogleDirectionsForRideNowSuccess::new);
    public static final class GetGoogleDirectionsForETASuccess { public final Directions content; GetGoogleDirectionsForETASuccess(Directions content) { this.content = content; } }
    public static final Event<Directions> getGoogleDirectionsForETASuccess = new Event<>(GetGoogleDirectionsForETASuccess::new);
    public static final class GetGoogleDirectionsSuccess { public final Directions content; GetGoogleDirectionsSuccess(Directions content) { this.content = content; } }
    public static final Event<Directions> getGoogleDirectionsSuccess = new Event<>(GetGoogleDirectionsSuccess::new);
    /**
     * The IP address is carried as a plain String. The EU check further down posts its own Boolean
     * success and Object failure classes.
     */
    public static final class GetIPAddressSuccess { public final String content; GetIPAddressSuccess(String content) { this.content = content; } }
    public static final Event<String> getIPAddressSuccess = new Event<>(GetIPAddressSuccess::new);
    public static final class GetInvitationCodeValuesSuccess { public final InvitationRewardValue content; GetInvitationCodeValuesSuccess(InvitationRewardValue content) { this.content = content; } }
    public static final Event<InvitationRewardValue> getInvitationCodeValuesSuccess = new Event<>(GetInvitationCodeValuesSuccess::new);
    /**
     * GetInviteCodesSuccess carries an EarningsResponse, not a code list, so its handler reads the
     * codes from that response object.
     */
    public static final class GetInviteCodesSuccess { public final EarningsResponse content; GetInviteCodesSuccess(EarningsResponse content) { this.content = content; } }
    public static final Event<EarningsResponse> getInviteCodesSuccess = new Event<>(GetInviteCodesSuccess::new);
    /**
     * A job fetched by id reports failure as a String and success as a single BookingResponse.
     */
    public static final class GetJobByIdFailure { public final String content; GetJobByIdFailure(String content) { this.content = content; } }
    public static final Event<String> getJobByIdFailure = new Event<>(GetJobByIdFailure::new);
    public static final class GetJobByIdSuccess { public final BookingResponse content; GetJobByIdSuccess(BookingResponse content) { this.content = content; } }
    public static final Event<BookingResponse> getJobByIdSuccess = new Event<>(GetJobByIdSuccess::new);
    /**
     * Cancellation fee and job pricing both carry a Receipt, through two separate classes.
     */
    public static final class GetJobCancellationFeeSuccess { public final Receipt content; GetJobCancellationFeeSuccess(Receipt content) { this.content = content; } }
    public static final Event<Receipt> getJobCancellationFeeSuccess = new Event<>(GetJobCancellationFeeSuccess::new);
    public static final class GetJobDriverFailure { public final String content; GetJobDriverFailure(String content) { this.content = content; } }
    public static final Event<String> getJobDriverFailure = new Event<>(GetJobDriverFailure::new);
    public static final class GetJobDriverSuccess { public final DriverDetails content; GetJobDriverSuccess(DriverDetails content) { this.content = content; } }
    public static final Event<DriverDetails> getJobDriverSuccess = new Event<>(GetJobDriverSuccess::new);
    /**
     * JobIdEditTimePair is nested in GetJobEditTime, so this file depends on that networking class
     * for the content type as well as for the import.
     */
    public static final class GetJobEditTimeSuccess { public final GetJobEditTime.JobIdEditTimePair content; GetJobEditTimeSuccess(GetJobEditTime.JobIdEditTimePair content) { this.content = content; } }
    public static final Event<GetJobEditTime.JobIdEditTimePair> getJobEditTimeSuccess = new Event<>(GetJobEditTimeSuccess::new);
    public static final class GetJobPricingSuccess { public final Receipt content; GetJobPricingSuccess(Receipt content) { this.content = content; } }
    public static final Event<Receipt> getJobPricingSuccess = new Event<>(GetJobPricingSuccess::new);
    public static final class GetJobStatusFailure { public final String content; GetJobStatusFailure(String content) { this.content = content; } }
    public static final Event<String> getJobStatusFailure = new Event<>(GetJobStatusFailure::new);
    /**
     * The status response type is nested in GetJobStatus; its failure partner carries a String.
     */
    public static final class GetJobStatusSuccess { public final GetJobStatus.GetJobStatusResponse content; GetJobStatusSuccess(GetJobStatus.GetJobStatusResponse content) { this.content = content; } }
    public static final Event<GetJobStatus.GetJobStatusResponse> getJobStatusSuccess = new Event<>(GetJobStatusSuccess::new);
    public static final class GetJobTrackabilitySuccess { public final Boolean content; GetJobTrackabilitySuccess(Boolean content) { this.content = content; } }
    public static final Event<Boolean> getJobTrackabilitySuccess = new Event<>(GetJobTrackabilitySuccess::new);
    /**
     * LeadTime comes from the booking model package and arrives as one object.
     */
    public static final class GetLeadTimeSuccess { public final LeadTime content; GetLeadTimeSuccess(LeadTime content) { this.content = content; } }
    public static final Event<LeadTime> getLeadTimeSuccess = new Event<>(GetLeadTimeSuccess::new);
    /**
     * GetLocationsFailure has no success class here. The name-based lookup below has its own
     * failure and success pair, which do not reach this handler.
     */
    public static final class GetLocationsFailure { public final String content; GetLocationsFailure(String content) { this.content = content; } }
    public static final Event<String> getLocationsFailure = new Event<>(GetLocationsFailure::new);
    public static final class GetLocationsFromNameFailure { public final String content; GetLocationsFromNameFailure(String content) { this.content = content; } }
    public static final Event<String> getLocationsFromNameFailure = new Event<>(GetLocationsFromNameFailure::new);
    public static final class GetLocationsFromNameSuccess { public final ArrayList<Location> content; GetLocationsFromNameSuccess(ArrayList<Location> content) { this.content = content; } }
    public static final Event<ArrayList<Location>> getLocationsFromNameSuccess = new Event<>(GetLocationsFromNameSuccess::new);
    /**
     * The nearby-name lookup reports failure with GetLocationsFromNearbyName.Failure rather than a
     * String, so its handler reads a typed failure object.
     */
    public static final class GetLocationsFromNearbyNameFailure { public final GetLocationsFromNearbyName.Failure content; GetLocationsFromNearbyNameFailure(GetLocationsFromNearbyName.Failure content) { this.content = content; } }
    public static final Event<GetLocationsFromNearbyName.Failure> getLocationsFromNearbyNameFailure = new Event<>(GetLocationsFromNearbyNameFailure::new);
    public static final class GetLocationsFromNearbyNameSuccess { public final GetLocationsFromNearbyName.Response content; GetLocationsFromNearbyNameSuccess(GetLocationsFromNearbyName.Response content) { this.content = content; } }
    public static final Event<GetLocationsFromNearbyName.Response> getLocationsFromNearbyNameSuccess = new Event<>(GetLocationsFromNearbyNameSuccess::new);
    /**
     * Nearby airports arrive as ArrayList<Airport>, the same content type as
     * SearchAirportHomeSuccess further down, but through a different class.
     */
    public static final class GetNearbyAirportsSuccess { public final ArrayList<Airport> content; GetNearbyAirportsSuccess(ArrayList<Airport> content) { this.content = content; } }
    public static final Event<ArrayList<Airport>> getNearbyAirportsSuccess = new Event<>(GetNearbyAirportsSuccess::new);
    public static final class GetNearbyPlacesSuccess { public final ArrayList<Nearby> content; GetNearbyPlacesSuccess(ArrayList<Nearby> content) { this.content = content; } }
    public static final Event<ArrayList<Nearby>> getNearbyPlacesSuccess = new Event<>(GetNearbyPlacesSuccess::new);
    /**
     * Reading notification preferences gives a NotificationsPreferences object. The update success
     * near the end carries only Object.
     */
    public static final class GetNotificationsPreferencesSuccess { public final NotificationsPreferences content; GetNotificationsPreferencesSuccess(NotificationsPreferences content) { this.content = content; } }
    public static final Event<NotificationsPreferences> getNotificationsPreferencesSuccess = new Event<>(GetNotificationsPreferencesSuccess::new);
    public static final class GetPassengerAccountsSuccess { public final ArrayList<PassengerAccount> content; GetPassengerAccountsSuccess(ArrayList<PassengerAccount> content) { this.content = content; } }
    public static final Event<ArrayList<PassengerAccount>> getPassengerAccountsSuccess = new Event<>(GetPassengerAccountsSuccess::new);
    public static final class GetPassengerInfoSuccess { public final PassengerInfo content; GetPassengerInfoSuccess(PassengerInfo content) { this.content = content; } }
    public static final Event<PassengerInfo> getPassengerInfoSuccess = new Event<>(GetPassengerInfoSuccess::new);
    /**
     * Passengers and passenger accounts come through separate classes with different element
     * types.
     */
    public static final class GetPassengersSuccess { public final ArrayList<Passenger> content; GetPassengersSuccess(ArrayList<Passenger> content) { this.content = content; } }
    public static final Event<ArrayList<Passenger>> getPassengersSuccess = new Event<>(GetPassengersSuccess::new);
    public static final class GetPaymentsForCustomerIdSuccess { public final ArrayList<Payment> content; GetPaymentsForCustomerIdSuccess(ArrayList<Payment> content) { this.content = content; } }
    public static final Event<ArrayList<Payment>> getPaymentsForCustomerIdSuccess = new Event<>(GetPaymentsForCustomerIdSuccess::new);
    public static final class GetPaymentsForProfileIdSuccess { public final ArrayList<Payment> content; GetPaymentsForProfileIdSuccess(ArrayList<Payment> content) { this.content = content; } }
    public static final Event<ArrayList<Payment>> getPaymentsForProfileIdSuccess = new Event<>(GetPaymentsForProfileIdSuccess::new);
    public static final class GetPaymentsPersonalSuccess { public final ArrayList<Payment> content; GetPaymentsPersonalSuccess(ArrayList<Payment> content) { this.content = content; } }
    public static final Event<ArrayList<Payment>> getPaymentsPersonalSuccess = new Event<>(GetPaymentsPersonalSuccess::new);
    /**
     * Place details use the Response type nested in GetPlaceDetails. GetPlaceSuccess below carries
     * a model Location instead.
     */
    public static final class GetPlaceDetailsSuccess { public final GetPlaceDetails.Response content; GetPlaceDetailsSuccess(GetPlaceDetails.Response content) { this.content = content; } }
    public static final Event<GetPlaceDetails.Response> getPlaceDetailsSuccess = new Event<>(GetPlaceDetailsSuccess::new);
    public static final class GetPlaceSuccess { public final Location content; GetPlaceSuccess(Location content) { this.content = content; } }
    public static final Event<Location> getPlaceSuccess = new Event<>(GetPlaceSuccess::new);
    /**
     * Preferred drivers arrive as ArrayList<String>, the same content type as the car class
     * labels, through a different class.
     */
    public static final class GetPreferredDriversSuccess { public final ArrayList<String> content; GetPreferredDriversSuccess(ArrayList<String> content) { this.content = content; } }
    public static final Event<ArrayList<String>> getPreferredDriversSuccess = new Event<>(GetPreferredDriversSuccess::new);
    public static final class GetPricingByTheHourFailure { public final String content; GetPricingByTheHourFailure(String content) { this.content = content; } }
    public static final Event<String> getPricingByTheHourFailure = new Event<>(GetPricingByTheHourFailure::new);
    /**
     * Hourly pricing success wraps its list in ResponseWithId, while point-to-point success below
     * carries the bare ArrayList<Price>. A handler for this event reads e.content as the wrapper,
     * not as a list.
     */
    public static final class GetPricingByTheHourSuccess { public final ResponseWithId<ArrayList<Price>> content; GetPricingByTheHourSuccess(ResponseWithId<ArrayList<Price>> content) { this.content = content; } }
    public static final Event<ResponseWithId<ArrayList<Price>>> getPricingByTheHourSuccess = new Event<>(GetPricingByTheHourSuccess::new);
    public static final class GetPricingPointToPointFailure { public final String content; GetPricingPointToPointFailure(String content) { this.content = content; } }
    public static final Event<String> getPricingPointToPointFailure = new Event<>(GetPricingPointToPointFailure::new);
    /**
     * Point-to-point pricing has a String failure partner just above, like the hourly pricing
     * pair.
     */
    public static final class GetPricingPointToPointSuccess { public final ArrayList<Price> content; GetPricingPointToPointSuccess(ArrayList<Price> content) { this.content = content; } }
    public static final Event<ArrayList<Price>> getPricingPointToPointSuccess = new Event<>(GetPricingPointToPointSuccess::new);
    /**
     * Recent and tagged locations both carry ArrayList<Location>, through separate classes.
     */
    public static final class GetRecentLocationsSuccess { public final ArrayList<Location> content; GetRecentLocationsSuccess(ArrayList<Location> content) { this.content = content; } }
    public static final Event<ArrayList<Location>> getRecentLocationsSuccess = new Event<>(GetRecentLocationsSuccess::new);
    public static final class GetRidesSuccess { public final ArrayList<BookingResponse> content; GetRidesSuccess(ArrayList<BookingResponse> content) { this.content = content; } }
    public static final Event<ArrayList<BookingResponse>> getRidesSuccess = new Event<>(GetRidesSuccess::new);
    public static final class GetSavedRidesFailure { public final String content; GetSavedRidesFailure(String content) { this.content = content; } }
    public static final Event<String> getSavedRidesFailure = new Event<>(GetSavedRidesFailure::new);
    /**
     * Saved rides arrive as a PagedResponse wrapping the list, so one event carries one page as
     * the firer built it.
     */
    public static final class GetSavedRidesSuccess { public final PagedResponse<ArrayList<SavedRide>> content; GetSavedRidesSuccess(PagedResponse<ArrayList<SavedRide>> content) { this.content = content; } }
    public static final Event<PagedResponse<ArrayList<SavedRide>>> getSavedRidesSuccess = new Event<>(GetSavedRidesSuccess::new);
    /**
     * The content type is nested in RideFetcher from the util package, unlike most content here,
     * which comes from the model packages.
     */
    public static final class GetSendSmsNotificationSuccess { public final RideFetcher.MiscFetchedData content; GetSendSmsNotificationSuccess(RideFetcher.MiscFetchedData content) { this.content = content; } }
    public static final Event<RideFetcher.MiscFetchedData> getSendSmsNotificationSuccess = new Event<>(GetSendSmsNotificationSuccess::new);
    /**
     * Suggestions, with or without a query, carry SuggestedLocationsResponse through two classes.
     * The website variant between them has its own response type.
     */
    public static final class GetSuggestedLocationsSuccess { public final SuggestedLocationsResponse content; GetSuggestedLocationsSuccess(SuggestedLocationsResponse content) { this.content = content; } }
    public static final Event<SuggestedLocationsResponse> getSuggestedLocationsSuccess = new Event<>(GetSuggestedLocationsSuccess::new);
    public static final class GetSuggestedLocationsWebsiteSuccess { public final SuggestedLocationsWebsiteResponse content; GetSuggestedLocationsWebsiteSuccess(SuggestedLocationsWebsiteResponse content) { this.content = content; } }
    public static final Event<SuggestedLocationsWebsiteResponse> getSuggestedLocationsWebsiteSuccess = new Event<>(GetSuggestedLocationsWebsiteSuccess::new);
    public static final class GetSuggestedLocationsWithQuerySuccess { public final SuggestedLocationsResponse content; GetSuggestedLocationsWithQuerySuccess(SuggestedLocationsResponse content) { this.content = content; } }
    public static final Event<SuggestedLocationsResponse> getSuggestedLocationsWithQuerySuccess = new Event<>(GetSuggestedLocationsWithQuerySuccess::new);
    public static final class GetTaggedLocationsSuccess { public final ArrayList<Location> content; GetTaggedLocationsSuccess(ArrayList<Location> content) { this.content = content; } }
    public static final Event<ArrayList<Location>> getTaggedLocationsSuccess = new Event<>(GetTaggedLocationsSuccess::new);
    /**
     * Terminals arrive as a list for one airport request, and an empty list is posted as it is.
     */
    public static final class GetTerminalsForAirportSuccess { public final ArrayList<Terminal> content; GetTerminalsForAirportSuccess(ArrayList<Terminal> content) { this.content = content; } }
    public static final Event<ArrayList<Terminal>> getTerminalsForAirportSuccess = new Event<>(GetTerminalsForAirportSuccess::new);
    public static final class GetTrackingRideSuccess { public final ArrayList<BookingResponse> content; GetTrackingRideSuccess(ArrayList<BookingResponse> content) { this.content = content; } }
    public static final Event<ArrayList<BookingResponse>> getTrackingRideSuccess = new Event<>(GetTrackingRideSuccess::new);
    /**
     * Vehicle types come from the price model package as a list.
     */
    public static final class GetVehicleTypePointToPointSuccess { public final ArrayList<VehicleType> content; GetVehicleTypePointToPointSuccess(ArrayList<VehicleType> content) { this.content = content; } }
    public static final Event<ArrayList<VehicleType>> getVehicleTypePointToPointSuccess = new Event<>(GetVehicleTypePointToPointSuccess::new);
    /**
     * The GPS, job and ride socket events carry three different types: WebSocketMultipleMessage,
     * WebSocketMessage and WebSocketData. A handler for one socket event does not receive the
     * others.
     */
    public static final class GpsWebSocketSuccess { public final WebSocketMultipleMessage content; GpsWebSocketSuccess(WebSocketMultipleMessage content) { this.content = content; } }
    public static final Event<WebSocketMultipleMessage> gpsWebSocketSuccess = new Event<>(GpsWebSocketSuccess::new);
    public static final class HasInProgressRidesSuccess { public final Boolean content; HasInProgressRidesSuccess(Boolean content) { this.content = content; } }
    public static final Event<Boolean> hasInProgressRidesSuccess = new Event<>(HasInProgressRidesSuccess::new);
    /**
     * The EU check failure carries Object and its success a Boolean, so the success needs the
     * null-tolerant test described for CanRateDriverSuccess.
     */
    public static final class IsEuIPAddressFailure { public final Object content; IsEuIPAddressFailure(Object content) { this.content = content; } }
    public static final Event<Object> isEuIPAddressFailure = new Event<>(IsEuIPAddressFailure::new);
    public static final class IsEuIPAddressSuccess { public final Boolean content; IsEuIPAddressSuccess(Boolean content) { this.content = content; } }
    public static final Event<Boolean> isEuIPAddressSuccess = new Event<>(IsEuIPAddressSuccess::new);
    /**
     * Job search failure carries Object, and its success a JobSearchFilterResponse.
     */
    public static final class JobSearchFailure { public final Object content; JobSearchFailure(Object content) { this.content = content; } }
    public static final Event<Object> jobSearchFailure = new Event<>(JobSearchFailure::new);
    public static final class JobSearchSuccess { public final JobSearchFilterResponse content; JobSearchSuccess(JobSearchFilterResponse content) { this.content = content; } }
    public static final Event<JobSearchFilterResponse> jobSearchSuccess = new Event<>(JobSearchSuccess::new);
    /**
     * Job socket messages come through their own class, separate from the ride and GPS socket
     * events.
     */
    public static final class JobWebSocketSuccess { public final WebSocketMessage content; JobWebSocketSuccess(WebSocketMessage content) { this.content = content; } }
    public static final Event<WebSocketMessage> jobWebSocketSuccess = new Event<>(JobWebSocketSuccess::new);
    /**
     * NetworkFailure carries a String. It is a separate class from ApiFailure, so a handler for
     * one does not see the other.
     */
    public static final class NetworkFailure { public final String content; NetworkFailure(String content) { this.content = content; } }
    public static final Event<String> networkFailure = new Event<>(NetworkFailure::new);
    /**
     * The default form-of-payment and default reward successes both carry Object, through separate
     * classes.
     */
    public static final class PostDefaultCustomerFopSuccess { public final Object content; PostDefaultCustomerFopSuccess(Object content) { this.content = content; } }
    public static final Event<Object> postDefaultCustomerFopSuccess = new Event<>(PostDefaultCustomerFopSuccess::new);
    public static final class PostDefaultRewardSuccess { public final Object content; PostDefaultRewardSuccess(Object content) { this.content = content; } }
    public static final Event<Object> postDefaultRewardSuccess = new Event<>(PostDefaultRewardSuccess::new);
    /**
     * Report email success carries Object. Only the content of the PDF and event Excel reports is
     * typed as bytes.
     */
    public static final class PostRidesReportSendEmailSuccess { public final Object content; PostRidesReportSendEmailSuccess(Object content) { this.content = content; } }
    public static final Event<Object> postRidesReportSendEmailSuccess = new Event<>(PostRidesReportSendEmailSuccess::new);
    /**
     * Push register and unregister successes are separate classes carrying Object, and neither has
     * a failure class here.
     */
    public static final class PushRegisterSuccess { public final Object content; PushRegisterSuccess(Object content) { this.content = content; } }
    public static final Event<Object> pushRegisterSuccess = new Event<>(PushRegisterSuccess::new);
    public static final class PushUnregisterSuccess { public final Object content; PushUnregisterSuccess(Object content) { this.content = content; } }
    public static final Event<Object> pushUnregisterSuccess = new Event<>(PushUnregisterSuccess::new);
    public static final class PutTagAddressSuccess { public final Object content; PutTagAddressSuccess(Object content) { this.content = content; } }
    public static final Event<Object> putTagAddressSuccess = new Event<>(PutTagAddressSuccess::new);
    /**
     * Rating the driver has failure and success classes that both carry Object. The earlier
     * CanRateDriverSuccess carries a Boolean instead.
     */
    public static final class RateDriverFailure { public final Object content; RateDriverFailure(Object content) { this.content = content; } }
    public static final Event<Object> rateDriverFailure = new Event<>(RateDriverFailure::new);
    public static final class RateDriverSuccess { public final Object content; RateDriverSuccess(Object content) { this.content = content; } }
    public static final Event<Object> rateDriverSuccess = new Event<>(RateDriverSuccess::new);
    /**
     * Registration success carries a RegistrationResponse, and no registration failure class is
     * declared here.
     */
    public static final class RegistrationSuccess { public final RegistrationResponse content; RegistrationSuccess(RegistrationResponse content) { this.content = content; } }
    public static final Event<RegistrationResponse> registrationSuccess = new Event<>(RegistrationSuccess::new);
    public static final class ResetPasswordSuccess { public final Object content; ResetPasswordSuccess(Object content) { this.content = content; } }
    public static final Event<Object> resetPasswordSuccess = new Event<>(ResetPasswordSuccess::new);
    /**
     * The ride details Excel success carries Object, while the PDF success below and
     * EventExcelReportSuccess carry byte[]. A handler cannot assume that report events share a
     * content type.
     */
    public static final class RideDetailsExcelReportSuccess { public final Object content; RideDetailsExcelReportSuccess(Object content) { this.content = content; } }
    public static final Event<Object> rideDetailsExcelReportSuccess = new Event<>(RideDetailsExcelReportSuccess::new);
    public static final class RideDetailsPdfReportSuccess { public final byte[] content; RideDetailsPdfReportSuccess(byte[] content) { this.content = content; } }
    public static final Event<byte[]> rideDetailsPdfReportSuccess = new Event<>(RideDetailsPdfReportSuccess::new);
    /**
     * Ride socket data comes as WebSocketData, a different type from the job and GPS socket
     * payloads.
     */
    public static final class RideWebSocketSuccess { public final WebSocketData content; RideWebSocketSuccess(WebSocketData content) { this.content = content; } }
    public static final Event<WebSocketData> rideWebSocketSuccess = new Event<>(RideWebSocketSuccess::new);
    public static final class SaveRideSuccess { public final Object content; SaveRideSuccess(Object content) { this.content = content; } }
    public static final Event<Object> saveRideSuccess = new Event<>(SaveRideSuccess::new);
    /**
     * Airline, airport and FBO searches each carry the Response type nested in their own
     * networking class.
     */
    public static final class SearchAirlineSuccess { public final SearchAirline.Response content; SearchAirlineSuccess(SearchAirline.Response content) { this.content = content; } }
    public static final Event<SearchAirline.Response> searchAirlineSuccess = new Event<>(SearchAirlineSuccess::new);
    /**
     * SearchAirportHomeSuccess carries a bare list of Airport, while SearchAirportSuccess below
     * carries SearchAirport.Response. Both are airport results, in different shapes.
     */
    public static final class SearchAirportHomeSuccess { public final ArrayList<Airport> content; SearchAirportHomeSuccess(ArrayList<Airport> content) { this.content = content; } }
    public static final Event<ArrayList<Airport>> searchAirportHomeSuccess = new Event<>(SearchAirportHomeSuccess::new);
    public static final class SearchAirportSuccess { public final SearchAirport.Response content; SearchAirportSuccess(SearchAirport.Response content) { this.content = content; } }
    public static final Event<SearchAirport.Response> searchAirportSuccess = new Event<>(SearchAirportSuccess::new);
    public static final class SearchFboSuccess { public final SearchFBO.Response content; SearchFboSuccess(SearchFBO.Response content) { this.content = content; } }
    public static final Event<SearchFBO.Response> searchFboSuccess = new Event<>(SearchFboSuccess::new);
    /**
     * The confirmation email success carries Object and has no failure partner here.
     */
    public static final class SendJobConfirmationEmailSuccess { public final Object content; SendJobConfirmationEmailSuccess(Object content) { this.content = content; } }
    public static final Event<Object> sendJobConfirmationEmailSuccess = new Event<>(SendJobConfirmationEmailSuccess::new);
    /**
     * Setting and deleting a preferred driver are separate success classes carrying Object. The
     * list of preferred drivers comes only through GetPreferredDriversSuccess.
     */
    public static final class SetPreferredDriverSuccess { public final Object content; SetPreferredDriverSuccess(Object content) { this.content = content; } }
    public static final Event<Object> setPreferredDriverSuccess = new Event<>(SetPreferredDriverSuccess::new);
    /**
     * Tagging, putting and updating a tagged address are three separate classes, all carrying
     * Object.
     */
    public static final class TagAddressSuccess { public final Object content; TagAddressSuccess(Object content) { this.content = content; } }
    public static final Event<Object> tagAddressSuccess = new Event<>(TagAddressSuccess::new);
    /**
     * Account requirement and account updates come through separate classes, both carrying Object.
     */
    public static final class UpdateAccountRequirementSuccess { public final Object content; UpdateAccountRequirementSuccess(Object content) { this.content = content; } }
    public static final Event<Object> updateAccountRequirementSuccess = new Event<>(UpdateAccountRequirementSuccess::new);
    public static final class UpdateAccountSuccess { public final Object content; UpdateAccountSuccess(Object content) { this.content = content; } }
    public static final Event<Object> updateAccountSuccess = new Event<>(UpdateAccountSuccess::new);
    public static final class UpdateNotificationsPreferencesSuccess { public final Object content; UpdateNotificationsPreferencesSuccess(Object content) { this.content = content; } }
    public static final Event<Object> updateNotificationsPreferencesSuccess = new Event<>(UpdateNotificationsPreferencesSuccess::new);
    /**
     * The password update failure carries a String and its success carries Object.
     */
    public static final class UpdatePasswordFailure { public final String content; UpdatePasswordFailure(String content) { this.content = content; } }
    public static final Event<String> updatePasswordFailure = new Event<>(UpdatePasswordFailure::new);
    public static final class UpdatePasswordSuccess { public final Object content; UpdatePasswordSuccess(Object content) { this.content = content; } }
    public static final Event<Object> updatePasswordSuccess = new Event<>(UpdatePasswordSuccess::new);
    public static final class UpdateProfileSuccess { public final Object content; UpdateProfileSuccess(Object content) { this.content = content; } }
    public static final Event<Object> updateProfileSuccess = new Event<>(UpdateProfileSuccess::new);
    /**
     * This last pair is followed on the same line by the closing brace of NetworkEvents, so a new
     * pair must go before that brace.
     */
    public static final class UpdateTagAddressSuccess { public final Object content; UpdateTagAddressSuccess(Object content) { this.content = content; } }
    public static final Event<Object> updateTagAddressSuccess = new Event<>(UpdateTagAddressSuccess::new);}
