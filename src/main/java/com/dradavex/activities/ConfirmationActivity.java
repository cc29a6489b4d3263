/*
 * Shows a ride's route, price, payment method and account fields before booking, and turns the
 * user's confirm, save or cancel into a create, edit or cancel request. Nearly all state lives in
 * the shared DataService.data() object, plus originalRideData() for a linked pair of rides.
 * Lifecycle methods read that state to fill the views, and the @Subscribe handlers write network
 * replies back into it. Requests start with execute() and their answers chain across handlers:
 * payments by profile lead to payments by customer, vehicle types lead to point-to-point pricing,
 * and account requirements lead to a fresh pricing call. Booking passes the confirm-button field
 * checks, the hourly-rate checkbox and a server check of the account fields, then CreateBooking;
 * the second ride of a linked pair is booked only after the first succeeds.
 */
package com.dradavex.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.print.PrintManager;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.model.LatLng;
import com.dradavex.App;
import com.dradavex.R;
import com.dradavex.activities.base.BaseDrawerActivity;
import com.dradavex.events.NetworkEvents;
import com.dradavex.model.Account;
import com.dradavex.model.AccountRequirement;
import com.dradavex.model.AccountUDF;
import com.dradavex.model.BookingRequest;
import com.dradavex.model.BookingRequestedStatus;
import com.dradavex.model.BookingResponse;
import com.dradavex.model.Charge;
import com.dradavex.model.Location;
import com.dradavex.model.Passenger;
import com.dradavex.model.Price;
import com.dradavex.model.Udf;
import com.dradavex.model.UdfValidation;
import com.dradavex.model.flight.FlightInfo;
import com.dradavex.model.price.VehicleType;
import com.dradavex.model.websocket.response.WebSocketMultipleMessage;
import com.dradavex.networking.CheckUdf;
import com.dradavex.networking.GetAccountRequirements;
import com.dradavex.networking.booking.CancelBooking;
import com.dradavex.networking.booking.CreateBooking;
import com.dradavex.networking.booking.EditBooking;
import com.dradavex.networking.customer.GetCustomerAccount;
import com.dradavex.networking.customer.GetCustomerReaderNeeded;
import com.dradavex.networking.google.GetGoogleDirectionsForRideNow;
import com.dradavex.networking.job.GetJobEditTime;
import com.dradavex.networking.payment.GetPaymentsForCustomerId;
import com.dradavex.networking.payment.GetPaymentsForProfileId;
import com.dradavex.networking.pricing.GetPricingPointToPoint;
import com.dradavex.networking.reports.PostRidesReportSendEmail;
import com.dradavex.networking.reports.RideDetailsExcelReport;
import com.dradavex.networking.reports.RideDetailsPdfReport;
import com.dradavex.services.CalendarEventService;
import com.dradavex.services.DataService;
import com.dradavex.services.MailSenderService;
import com.dradavex.util.LocationUtils;
import com.dradavex.util.PdfPrintDocumentAdapter;
import com.dradavex.util.RideNowUtils;
import com.dradavex.util.ValidationUtils;
import com.dradavex.util.ViewUtil;
import com.dradavex.views.RideOptionsView;
import com.dradavex.views.confirmation.AddLinkedRideView;
import com.dradavex.views.confirmation.AdditionalRequirementsShortView;
import com.dradavex.views.confirmation.BillingAddressView;
import com.dradavex.views.confirmation.BookingTripView;
import com.dradavex.views.confirmation.ConfirmationPricesView;
import com.dradavex.views.confirmation.FlightView;
import com.dradavex.views.confirmation.PayWithView;
import com.dradavex.views.confirmation.PromoCodeView;
import com.dradavex.views.confirmation.TripInfoView;
import com.dradavex.views.confirmation.TripPriceView;
import com.smartlook.sdk.smartlook.Smartlook;
import com.smartlook.sdk.smartlook.analytics.video.annotations.RenderingMode;

import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.Subscribe;

public class ConfirmationActivity extends BaseDrawerActivity {

    /**
     * Key of the result extra that carries a JobAction: Saved after an edit succeeds, Canceled
     * after a cancellation succeeds.
     */
    public static final String JOB_ACTION_RESULT = "job action result";
    public static final String JOB_ID_RESULT = "job id result";
    public static final String LINKED_JOB_ID_RESULT = "linked job id result";
    private View rideForView;
    private View bookForGuestView;
    private TextView rideForHeaderTextView;
    private TextView rideForTextView;
    private View rideForImageView;
    /**
     * The pickup and dropoff variants are the two fixed slots in the layout. addLinkedRideView,
     * tripInfoView and linkedRideTripInfoView are not separate views: each points at one of these
     * slots. setupActiveInfoViews assigns them, so it has to run before any code uses those three
     * fields.
     */
    private AddLinkedRideView pickupAddLinkedRideView;
    private AddLinkedRideView dropoffAddLinkedRideView;
    private AddLinkedRideView addLinkedRideView;
    private TripInfoView pickupTripInfoView;
    private TripInfoView dropoffTripInfoView;
    private TripInfoView linkedRideTripInfoView;
    private TripInfoView tripInfoView;
    private FlightView flightView;
    private PayWithView payWithView;
    private PromoCodeView promoCodeView;
    private TripPriceView tripPriceView;
    private ViewGroup additionalRequirementHolder;
    private TextView confirmButtonTextView;
    private ImageView backButton;
    private BookingTripView bookingTripView;
    private TextView actionBarNameTextView;
    private View linkedRideHolderView;
    /**
     * Created only for immediate rides, either in onCreate or on the first GPS socket message, and
     * null otherwise, so every use checks for null first.
     */
    private RideNowRefresher rideNowRefresher;
    private boolean shouldOpenPricesViewForRideNow = false;
    /**
     * Set when a credits toggle reprices both rides of a linked pair. GetPricingByTheHourSuccess
     * clears it on the next reply and returns right after setPrice, so only the following reply
     * refreshes the price view and fetches account requirements.
     */
    private boolean doublePricingExecuted = false;
    private int requirementToShow;
    private LinearLayout llConfirmHourlyRate;
    private CheckBox cbConfirmHourlyRate;
    private TextView tvConfirmHourlyRate;
    private TextView tv_term_conditions;
    private TextView tv_privacy_policy;
    /**
     * Deleted and set back to null when the SEND_EMAIL_REQUEST result comes back in
     * onActivityResult.
     */
    private File gzipFile;
    private BillingAddressView billingAddressView;
    private ScrollView contentScrollView;

    @Override
    protected int getContentLayout() {
        return R.layout.activity_confirmation;
    }

    private GetJobEditTime.JobIdEditTimePair editTimeFrameResponse;
    /**
     * Request code that onActivityResult checks before deleting gzipFile.
     */
    private static final int SEND_EMAIL_REQUEST = 32;
    ArrayList<AccountRequirement> requirements = new ArrayList<>();
    ArrayList<AccountUDF> accountUDFs;

    /**
     * Builds the screen in a fixed order. findViews must run first because every later step reads
     * the fields it fills. setupActiveInfoViews must run before tripInfoView is used, because it
     * decides which layout slot that field points at.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sets the session-recording SDK's rendering mode to native while this screen is shown.
        Smartlook.setRenderingMode(RenderingMode.NATIVE);

        contentScrollView = findViewById(R.id.info_scroll_view);
        contentScrollView.setVerticalScrollBarEnabled(false);

        findViews();

        setupActiveInfoViews();

        // getOriginalRide is called twice here. Besides choosing which ride to show, it writes to
        // originalRideData: the pickup date for a return ride, or the requirements and account for
        // a linked ride. Calling it therefore also keeps the two ride objects in step.
        tripInfoView.setData(getOriginalRide());
        tripInfoView.setLocations(getLocations(getOriginalRide()));

        // A ride in preview is read-only. The edit controls stay hidden until the Edit ride action
        // in showRideActions turns them back on and clears previewRide.
        if(DataService.data().previewRide) {
            tripInfoView.hideEditRideButton();
            payWithView.disableEditing();
            promoCodeView.setVisibility(View.GONE);
        }

        setupCallbacks();
        setupLinkedRide();
        setupRideEditing();
        setupRequirements();

        // Payment methods are fetched here only when none are cached and both the passenger and
        // the account are known. The reply goes on into GetPaymentsForCustomerId, and onResume may
        // request the same list again.
        if(DataService.data().paymentMethods == null && DataService.data().passenger != null && DataService.data().selectedAccount != null) {
            new GetPaymentsForProfileId(DataService.data().passenger.profileId, DataService.data().selectedAccount.accountCode).execute();
        }

        // The refresher is bound to the active trip view but does nothing until setLastMessage
        // receives a socket message.
        if (DataService.data().rideNow) {
            rideNowRefresher = new RideNowRefresher(tripInfoView);
        }
    }

    /**
     * Rebuilds the requirement rows from DataService.data().accountRequirements. Each row shows
     * the entered value, else the default value, else an empty row, and is followed by a
     * separator. A null or empty list hides the whole section. The method runs from onCreate,
     * after a requirement fetch, after returning from UdfActivity and when preview is left, so it
     * empties the holder first; otherwise rows would be duplicated.
     */
    private void setupRequirements() {
        if (DataService.data().accountRequirements == null || DataService.data().accountRequirements.size() <= 0) {
            findViewById(R.id.additional_requirements_title_holder).setVisibility(View.GONE);
            additionalRequirementHolder.setVisibility(View.GONE);
            return;
        }
        findViewById(R.id.additional_requirements_title_holder).setVisibility(View.VISIBLE);
        additionalRequirementHolder.setVisibility(View.VISIBLE);
        additionalRequirementHolder.removeAllViews();
        for (final AccountRequirement accountRequirement : DataService.data().accountRequirements) {
            // A missing or empty name gives the row an empty title rather than null.
            String title = "";

            if (!TextUtils.isEmpty(accountRequirement.name)) {
                title = accountRequirement.name;
            }

            View view = new AdditionalRequirementsShortView(this);
            // The last argument is true only when a value or default is shown. Example: value ""
            // with defaultValue "X" shows X with true; both empty shows "" with false.
            // CheckUdfSuccess later passes the server's valid flag in the same position.
            if (accountRequirement.value != null && !accountRequirement.value.equalsIgnoreCase("")) {
                ((AdditionalRequirementsShortView) view).setData(accountRequirement.id, title, accountRequirement.value, true);
            } else if (accountRequirement.defaultValue != null && !accountRequirement.defaultValue.equalsIgnoreCase("")) {
                ((AdditionalRequirementsShortView) view).setData(accountRequirement.id, title, accountRequirement.defaultValue, true);
            } else {
                ((AdditionalRequirementsShortView) view).setData(accountRequirement.id, title, "", false);
            }

            // Rows get a click listener only outside preview, so in preview they cannot be edited.
            if (!(DataService.data().previewRide)) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ConfirmationActivity.this, UdfActivity.class);
                        intent.putExtra(UdfActivity.REQUIREMENT_ID, accountRequirement.id);
                        // This request code is handled in onActivityResult, which rebuilds this
                        // list so the edited value shows.
                        startActivityForResult(intent, UdfActivity.UDF_ACTIVITY);
                    }
                });
            }

            // Rows and separators alternate in the holder, so it has twice as many children as
            // there are requirements. CheckUdfSuccess skips the separators with an instanceof
            // check for this reason.
            additionalRequirementHolder.addView(view);

            additionalRequirementHolder.addView(createSeparatorView());

        }
        findViewById(R.id.additional_requirements_title_holder).setVisibility(View.VISIBLE);
        additionalRequirementHolder.setVisibility(View.VISIBLE);
    }

    @Override
    protected String getAnalyticsScreenName() {
        return "Booking Trip screen";
    }

    /**
     * Refreshes everything another screen may have changed while this one was hidden: account,
     * card, promo code, price, billing address and the ride-for header. It also resets both trip
     * views' edit callbacks each time the screen resumes.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Restarts the timer that onPause stopped, if a socket message has already been seen.
        if (rideNowRefresher != null) {
            rideNowRefresher.onResume();
        }

        // Asks whether a billing address must be collected. The reply, handled in
        // GetCustomerReaderNeededSuccess, may show the billing address view that the next line
        // hides.
        new GetCustomerReaderNeeded(DataService.data().getProfileId(), DataService.data().getAccountCode()).execute();

        billingAddressView.hideBillingAddressView();
        // Payments reload when an account is selected, unless the user just changed the
        // card, so the choice is not overwritten.
        if ((!DataService.data().isCardChanged) && DataService.data().selectedAccount != null && (DataService.data().selectedAccount.accountCode !=null)) {
            new GetPaymentsForProfileId(DataService.data().passenger.profileId, DataService.data().selectedAccount.accountCode).execute();
        }

        if (DataService.data().promoCode != null) {
            promoCodeView.setPromoCode(DataService.data().promoCode);
        }

        // Runs the stored price alone through setPrice. The list holds that same Price object, so
        // for a non-null vehicle code it is matched and no unavailable-class dialog appears; the
        // price view is then redrawn.
        if (DataService.data().selectedPrice != null) {
            ArrayList<Price> pricesList = new ArrayList<Price>();
            pricesList.add(DataService.data().selectedPrice);
            setPrice(DataService.data(), pricesList);
            updatePrice();
        }

        // The authorized-wait switch can be toggled only outside preview mode.
        tripInfoView.setauthorizedWaitApplicableSwitchClickable(!DataService.data().isInPreviewMode());
        payWithView.setAccountInfo();

        // Zip and CVV fields appear only for a personal account with a selected method. Even then
        // they stay hidden for a return ride, an edit or a preview unless isCardChanged is set.
        // Example: editing a ride on a personal account with the same card hides them; picking a
        // new card shows them.
        if (DataService.data().selectedPaymentMethod != null) {
            payWithView.setCreditCardInfo();
            if (DataService.data().selectedAccount != null && DataService.data().selectedAccount.personal) {

                if ((!DataService.data().isCardChanged) && (DataService.data().returnRide ||
                        DataService.data().isInEditMode() || DataService.data().isInPreviewMode())) {
                    payWithView.hidePersonalZipAndCvv();
                } else {
                    payWithView.showPersonalZipAndCvv();
                }
            } else {
                payWithView.hidePersonalZipAndCvv();
            }
        } else {
            payWithView.setEmptyCreditCardInfo();
            payWithView.hidePersonalZipAndCvv();
        }

        // Editing is blocked when the edit time frame has editAllowed or editEventJobAllowed set
        // to false; the dialog then offers only a dial action. When no time frame is known at all,
        // editing goes ahead.
        tripInfoView.setCallback(new TripInfoView.TripInfoViewCallback() {
            @Override
            public void editSelected() {

                if(DataService.data().editInfo != null && DataService.data().editInfo.editTimeFrameResponse != null) {

                    if (!DataService.data().editInfo.editTimeFrameResponse.editAllowed || !DataService.data().editInfo.editTimeFrameResponse.editEventJobAllowed) {

                        AlertDialog alertDialog = new AlertDialog.Builder(ConfirmationActivity.this)
                                .setMessage("To edit details on this ride please call our Events team at 555 010 0100")
                                .setPositiveButton("Call", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // ACTION_DIAL only opens the dialer with the number filled
                                        // in. It does not place the call, so no call permission is
                                        // needed.
                                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:+15550100100"));
                                        startActivity(intent);
                                    }
                                })
                                .setNegativeButton(R.string.cancel, null)
                                .setCancelable(false)
                                .show();
                    } else {
                        editOriginalRide();
                    }
                } else {
                    editOriginalRide();
                }
            }
        });

        // The linked ride's view gets the same guard but edits data(), the linked ride itself,
        // instead of the original ride.
        if (DataService.data().isLinkedRide()) {
            linkedRideTripInfoView.setCallback(new TripInfoView.TripInfoViewCallback() {
                @Override
                public void editSelected() {

                    if(DataService.data().editInfo != null && DataService.data().editInfo.editTimeFrameResponse != null) {

                        if (!DataService.data().editInfo.editTimeFrameResponse.editAllowed || !DataService.data().editInfo.editTimeFrameResponse.editEventJobAllowed) {
                            AlertDialog alertDialog = new AlertDialog.Builder(ConfirmationActivity.this)
                                    .setMessage("To edit details on this ride please call our Events team at 555 010 0100")
                                    .setPositiveButton("Call", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:+15550100100"));
                                            startActivity(intent);
                                        }
                                    })
                                    .setNegativeButton(R.string.cancel, null)
                                    .setCancelable(false)
                                    .show();
                        } else {
                            editLinkedRide();
                        }
                    } else {
                        editLinkedRide();
                    }
                }
            });
        }

        // An empty title, meaning no passenger list, shows the generic header and hides the name.
        String rideForTitle = getRideForTitle();
        if (TextUtils.isEmpty(rideForTitle)) {
            clearRideForHeader();
        } else {
            setRideForHeader(rideForTitle);
        }
    }

    /**
     * Shows the billing address view only when the server says an address is needed, and fills it
     * from the stored address. The checks after that run in order, and a later one overrides an
     * earlier one. Example: a return ride with a changed card is hidden by the first check and
     * shown again by the third.
     */
    @Subscribe
    public void on(NetworkEvents.GetCustomerReaderNeededSuccess event) {
        hideProgress();
        if(event.content) {
            billingAddressView.showBillingAddressView();
            if(DataService.data().billingAddress != null) {
                billingAddressView.setBillingAddress(DataService.data().billingAddress);
                billingAddressView.billingAddress.setTextColor(Color.parseColor("#807F7F"));
                // Marks the address as complete so the confirm button's personal-account check can
                // pass without another entry.
                billingAddressView.isBillingAddressReady = true;
            }

            // Preview and return rides hide the address, because they reuse the booking's stored
            // payment details.
            if(DataService.data().isInPreviewMode() || DataService.data().returnRide) {
                billingAddressView.hideBillingAddressView();
            }
            if(DataService.data().isInEditMode() && !DataService.data().isCardChanged)
            {
                billingAddressView.hideBillingAddressView();
            }
            if(DataService.data().returnRide && DataService.data().isCardChanged) {
                billingAddressView.showBillingAddressView();
            }
        } else {
            billingAddressView.hideBillingAddressView();
        }
    }

    /**
     * Stops the refresh timer so no redraw is posted while the screen is not in front. onResume
     * restarts it from the last message.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (rideNowRefresher != null) {
            rideNowRefresher.onPause();
        }

    }

    /**
     * First step of the payment chain. It stores the profile-level methods, then asks for the
     * customer's own methods for the same account, which GetPaymentsForCustomerIdSuccess handles.
     */
    @Subscribe
    public void on(NetworkEvents.GetPaymentsForProfileIdSuccess event) {
        DataService.data().paymentMethods = event.content;
        new GetPaymentsForCustomerId(DataService.data().getCustomer().profileId, DataService.data().selectedAccount.accountCode).execute();
    }

    /**
     * Chooses which payment method to show after the customer's methods arrive, then redraws the
     * card row and zip/CVV fields using the same rule as onResume.
     */
    @Subscribe
    public void on(NetworkEvents.GetPaymentsForCustomerIdSuccess events) {
        DataService.data().customerPaymentMethods = events.content;

        // An empty list or preview mode skips the choice; only the redraw after this block runs.
        if (DataService.data().customerPaymentMethods.size() > 0 && !DataService.data().previewRide) {
            String zipCode = "";
            String securityCode = "";
            // The zip and CVV typed for the previous selection are saved here and copied onto
            // whichever card is chosen below, so a refresh keeps what the user entered.
            if(DataService.data().selectedPaymentMethod != null && DataService.data().selectedPaymentMethod.cardInfo != null) {
                zipCode = DataService.data().selectedPaymentMethod.cardInfo.billingZip;
                securityCode = DataService.data().selectedPaymentMethod.cardInfo.securityCode;
            }

            // A card the user chose is kept. Otherwise the first method flagged as default is
            // taken, with its first card, and ends the loop. Until then each pass falls back to
            // the first entry when it is direct billing or has a card.
            boolean keepChosenCard = DataService.data().isCardChanged && DataService.data().selectedPaymentMethod != null;
            // Example with entries [card A not default, direct billing B default]: pass 0 picks A
            // with its first card, pass 1 finds B flagged and replaces A, then the loop ends. With
            // no default entry, the last pass's fallback to entry 0 stands.
            for (int i = 0; !keepChosenCard && i < DataService.data().customerPaymentMethods.size(); i++) {
                if (DataService.data().customerPaymentMethods.get(i).defaultPaymentMethod) {
                    DataService.data().selectedPaymentMethod = DataService.data().customerPaymentMethods.get(i);
                    if (DataService.data().customerPaymentMethods.get(i).cardList != null
                            && DataService.data().customerPaymentMethods.get(i).cardList.size() > 0) {
                        DataService.data().selectedPaymentMethod.cardInfo = DataService.data().customerPaymentMethods.get(i).cardList.get(0);
                    }
                    break;
                } else if (DataService.data().customerPaymentMethods.get(0).paymentMethod.equalsIgnoreCase("DIRECT_BILLING")) {
                    DataService.data().selectedPaymentMethod = DataService.data().customerPaymentMethods.get(0);
                } else if (DataService.data().customerPaymentMethods.get(0).cardList != null
                        && DataService.data().customerPaymentMethods.get(0).cardList.size() > 0) {
                    DataService.data().selectedPaymentMethod = DataService.data().customerPaymentMethods.get(0);
                    DataService.data().selectedPaymentMethod.cardInfo = DataService.data().customerPaymentMethods.get(0).cardList.get(0);
                }
            }


            // A null selection at this point means no entry was default, direct billing or
            // carrying a card, and the card row is shown empty.
            if (DataService.data().selectedPaymentMethod != null) {

                if(DataService.data().selectedPaymentMethod.cardInfo != null) {
                    DataService.data().selectedPaymentMethod.cardInfo.billingZip = zipCode;
                    DataService.data().selectedPaymentMethod.cardInfo.securityCode = securityCode;
                }


                payWithView.setCreditCardInfo();
                if (DataService.data().selectedAccount.personal) {

                    if ((!DataService.data().isCardChanged) && (DataService.data().returnRide ||
                            DataService.data().isInEditMode() || DataService.data().isInPreviewMode())) {
                        payWithView.hidePersonalZipAndCvv();
                    } else {
                        payWithView.showPersonalZipAndCvv();
                    }
                } else {
                    payWithView.hidePersonalZipAndCvv();
                }
            } else {
                payWithView.setEmptyCreditCardInfo();
                payWithView.hidePersonalZipAndCvv();
            }

            hideProgress();
        }
        // Runs in every case, including an empty list or preview, so the card row always matches
        // selectedPaymentMethod after this reply.
        if (DataService.data().selectedPaymentMethod != null) {
            payWithView.setCreditCardInfo();
        } else {
            payWithView.setEmptyCreditCardInfo();
        }
        hideProgress();
    }


    /**
     * A failed quote drops the promo code and, if one was set, asks for pricing again without it.
     */
    @Subscribe
    public void on(NetworkEvents.GetPricingPointToPointFailure events) {
        boolean hadPromoCode = DataService.data().promoCode != null;
        DataService.data().promoCode = null;
        promoCodeView.setPromoCode("");
        if (hadPromoCode) {
            new GetPricingPointToPoint(DataService.data().getTrip(), DataService.data().getAccountCode()).execute();
        } else {
            hideProgress();
        }
    }

    /**
     * Replaces selectedPrice with the new quote for the same vehicle class. The loop has no break,
     * so with duplicate codes the last match wins; with no match the old price stays. The promo
     * field and the price view are then refreshed and payments fetched again.
     */
    @Subscribe
    public void on(NetworkEvents.GetPricingPointToPointSuccess event) {
        for (int i = 0; i < event.content.size(); i++) {
            if (DataService.data().selectedPrice.vehicleTypeCode.equalsIgnoreCase(event.content.get(i).vehicleTypeCode)) {
                DataService.data().selectedPrice = event.content.get(i);
            }
        }
        promoCodeView.setPromoCode(DataService.data().promoCode);
        tripPriceView.setCharges(DataService.data().selectedPrice.pricingBreakupSummary);
        tripPriceView.setTotalPrice(DataService.data().selectedPrice.invoiceTotal);
        DataService.data().fetchPayments(false);
    }

    @Subscribe
    public void on(NetworkEvents.GetPricingByTheHourSuccess event) {
        // The reply's id shows which ride was priced: a match with data()'s pricing id means the
        // current ride, anything else the original ride of a linked pair.
        boolean original = (DataService.data().getDataPricingId() == event.content.id);
        setPrice(original ? DataService.data() : DataService.originalRideData(),
                event.content.data);

        // After a double pricing only setPrice runs for this reply; the UI refresh and the
        // requirement fetch wait for the next one.
        if (doublePricingExecuted) {
            doublePricingExecuted = false;
            return;
        }

        updatePrice();
        // The requirements reply rebuilds the rows and calls getPricing again. Without an account
        // the requirements are cleared and the progress hidden.
        if (DataService.data().selectedAccount != null) {
            new GetAccountRequirements(DataService.data().selectedAccount.accountCode, DataService.data().getProfileId()).execute();
        } else {
            hideProgress();
            DataService.data().accountRequirements = null;
        }
    }

    /**
     * Stores the saved ride, ends edit mode with stopRideEditing(false) and returns Saved to the
     * caller. The cancel button in rideChanged ends editing with true instead.
     */
    @Subscribe
    public void on(NetworkEvents.EditBookingSuccess event) {

        DataService.data().firstRide = event.content;
        DataService.stopRideEditing(false);
        hideProgress();

        Intent data = new Intent();
        data.putExtra(JOB_ACTION_RESULT, JobAction.Saved);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Caches the customer's accounts. In edit mode it selects the account whose code matches the
     * booking being edited, or clears the selection when that booking had no account code. With no
     * match the previous selection stays.
     */
    @Subscribe
    public void on(NetworkEvents.GetCustomerAccountSuccess event) {
        ArrayList<Account> accounts = event.content;
        DataService.data().customerAccounts = accounts;
        if (DataService.data().isInEditMode()) {
            String editAccountCode = DataService.data().editInfo.bookingResponse.accountCode;

            if (!TextUtils.isEmpty(editAccountCode)) {
                for (Account account : event.content) {
                    if (TextUtils.equals(account.accountCode, editAccountCode)) {
                        DataService.data().saveSelectedAccount(account);
                        break;
                    }
                }
            } else {
                DataService.data().saveSelectedAccount(null);
            }

            hideProgress();
            payWithView.setAccountInfo();
        }
    }

    @Subscribe
    public void on(NetworkEvents.GetAccountRequirementsSuccess event) {
        // The old list is emptied before it is replaced. getOriginalRide copies this list
        // reference into originalRideData, so that copy is emptied too rather than keeping stale
        // entries.
        if (DataService.data().accountRequirements != null) {
            DataService.data().accountRequirements.clear();
        }
        DataService.data().accountRequirements = event.content;
        additionalRequirementHolder.removeAllViews();

        if (DataService.data().accountRequirements.size() > 0) {
            setupRequirements();
        } else {
            findViewById(R.id.additional_requirements_title_holder).setVisibility(View.GONE);
            additionalRequirementHolder.setVisibility(View.GONE);
        }
        // Requirement changes can alter the price, so the current ride is priced again with
        // progress shown.
        showProgress();
        DataService.data().getPricing();
    }


    /**
     * Joins the vehicle codes with commas and stores them, then requests point-to-point pricing.
     * Example: codes A, B and C give "A,B,C"; an empty list gives "".
     */
    @Subscribe
    public void on(NetworkEvents.GetVehicleTypePointToPointSuccess event) {
        String vehicleTypeCodes = "";

        for (int i = 0; i < event.content.size(); i++) {
            if (i == 0) {
                vehicleTypeCodes += event.content.get(i).vehicleTypeCode;
            } else {
                vehicleTypeCodes += "," + event.content.get(i).vehicleTypeCode;
            }

        }

        DataService.setVehicleTypeArray(event.content);
        DataService.setVehicleType(vehicleTypeCodes);
        new GetPricingPointToPoint(DataService.data().getTrip(), DataService.data().getAccountCode()).execute();
    }

    @Subscribe
    public void on(NetworkEvents.PostRidesReportSendEmailSuccess event) {
        hideProgress();
    }

    /**
     * Sends the PDF from the reply to the system print service under a job name built from the
     * reservation number. If the print service is unavailable, nothing is printed.
     */
    @Subscribe
    public void on(NetworkEvents.RideDetailsPdfReportSuccess event) {
        hideProgress();
        PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);

        if (printManager != null) {
            String filename = "Company_report_" + DataService.data().reservationNumber;
            String jobName = filename + ".pdf";
            printManager.print(jobName, new PdfPrintDocumentAdapter(jobName, event.content), null);
        }
    }

    /**
     * Confirms the email sent by onEmailRideDetails; that request produces this Excel report
     * reply.
     */
    @Subscribe
    public void on(NetworkEvents.RideDetailsExcelReportSuccess events) {
        hideProgress();
        new AlertDialog.Builder(this)
                .setMessage("Ride Details E-mail has been sent")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    @Subscribe
    public void on(NetworkEvents.GetJobCancellationFeeSuccess event) {
        hideProgress();
    }

    /**
     * Ignored during editing and for linked rides. The nearest car to the pickup is looked up; if
     * one is found, directions are requested to get an ETA, otherwise the ETA is cleared. Each
     * message restarts the refresher's timer.
     */
    @Subscribe
    public void on(NetworkEvents.GpsWebSocketSuccess event) {
        if (DataService.data().isInEditMode() || DataService.data().isLinkedRide()) {
            return;
        }

        WebSocketMultipleMessage message = event.content;
        LatLng carPosition = null;
        if (message.data != null) {
            carPosition = RideNowUtils.getNearestCarPosition(message.data, DataService.data().pickupLocation.getCoordinate());
        }

        if (carPosition != null) {
            new GetGoogleDirectionsForRideNow(carPosition, DataService.data().pickupLocation.getCoordinate()).execute();
        } else {
            DataService.data().eta = null;
        }
        pickupTripInfoView.refreshTripInfo();

        // A refresher made in onCreate keeps the view it was given; only when none exists is one
        // created here, bound to the pickup slot.
        if (rideNowRefresher == null) {
            rideNowRefresher = new RideNowRefresher(pickupTripInfoView);
        }

        rideNowRefresher.setLastMessage(message);
    }

    /**
     * Turns the directions reply into an ETA and redraws the active trip view. It is skipped in
     * the same modes as the socket handler.
     */
    @Subscribe
    public void on(NetworkEvents.GetGoogleDirectionsForRideNowSuccess event) {
        if (DataService.data().isInEditMode() || DataService.data().isLinkedRide()) {
            return;
        }

        DataService.data().eta = RideNowUtils.etaFromDirections(event.content);
        tripInfoView.setData(DataService.data());
    }

    /**
     * Back does nothing while the booking overlay is visible. hideProgress and
     * hideBookingRideProgress remove the overlay, which enables back again.
     */
    @Override
    public void onBackPressed() {
        if (bookingTripView.getVisibility() == View.VISIBLE) {
            return;
        }

        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SEND_EMAIL_REQUEST && gzipFile != null) {
            gzipFile.delete();
            gzipFile = null;
        }
        if(requestCode == UdfActivity.UDF_ACTIVITY) {
            additionalRequirementHolder.removeAllViews();
            if (DataService.data().accountRequirements.size() > 0) {
                setupRequirements();
            }
        }
    }

    /**
     * Redraws a trip view on a fixed schedule once a socket message has arrived. The Timer runs on
     * its own thread, so each tick posts the redraw to the view's UI thread. onPause stops it,
     * onResume restarts it from the last message, and cancel stops it until a new message arrives.
     */
    private static class RideNowRefresher {
        /**
         * Period in milliseconds between redraws; the first redraw also waits one full period.
         */
        private static final int REFRESH_MILLIS = 15000;
        private TripInfoView view;
        private Timer refreshTimer;
        private WebSocketMultipleMessage lastMessage;
        private int refreshMillis;

        public RideNowRefresher(TripInfoView view) {
            this(view, REFRESH_MILLIS);
        }

        public RideNowRefresher(TripInfoView view, int refreshMillis) {
            this.view = view;
            this.refreshMillis = refreshMillis;
        }

        public void onPause() {
            if (refreshTimer != null) {
                refreshTimer.cancel();
                // purge drops the cancelled tasks from the timer's queue before the reference is
                // released.
                refreshTimer.purge();
                refreshTimer = null;
            }
        }

        public void onResume() {
            if (lastMessage != null) {
                setLastMessage(lastMessage);
            }
        }

        /**
         * Each message cancels the running timer and starts a new one, so redraws are timed from
         * the latest message. Example with the default period: messages at 0 s and 10 s give
         * redraws at 25 s, 40 s and so on.
         */
        public void setLastMessage(WebSocketMultipleMessage message) {
            lastMessage = message;
            if (refreshTimer != null) {
                refreshTimer.cancel();
                refreshTimer.purge();
                refreshTimer = null;
            }
            // A daemon timer thread does not keep the process alive on its own.
            refreshTimer = new Timer(true);
            refreshTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    // View.post runs the redraw on the UI thread, because views must not be
                    // touched from the timer thread.
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            view.refreshTripInfo();
                            view.refreshLocationsInfo();
                        }
                    });
                }
            }, refreshMillis, refreshMillis);
        }

        public void cancel() {
            if (refreshTimer != null) {
                refreshTimer.cancel();
                refreshTimer.purge();
                refreshTimer = null;
            }
        }
    }

    /**
     * Looks up every view this screen uses and wires the listeners that never change. The confirm
     * button's listener is set later, in setupCallbacks, and may be replaced by setupRideEditing
     * or rideChanged.
     */
    private void findViews() {
        actionBarNameTextView = (TextView) findViewById(R.id.action_bar_name);

        rideForView = findViewById(R.id.trip_for_holder);
        rideForHeaderTextView = (TextView) findViewById(R.id.trip_for_header_title);
        rideForTextView = (TextView) findViewById(R.id.trip_for_passenger);
        rideForImageView = findViewById(R.id.trip_for_arrow_image);
        bookForGuestView = findViewById(R.id.book_for_guest_view);

        bookForGuestView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGuestInfoActivity();
            }
        });

        pickupAddLinkedRideView = (AddLinkedRideView) findViewById(R.id.add_linked_pickup);
        dropoffAddLinkedRideView = (AddLinkedRideView) findViewById(R.id.add_linked_dropoff);

        pickupTripInfoView = (TripInfoView) findViewById(R.id.pickup_trip_info_view);
        dropoffTripInfoView = (TripInfoView) findViewById(R.id.dropoff_trip_info_view);

        flightView = (FlightView) findViewById(R.id.flight_view);

        bookingTripView = (BookingTripView) findViewById(R.id.booking_trip_view);

        payWithView = (PayWithView) findViewById(R.id.pay_with_view);
        promoCodeView = (PromoCodeView) findViewById(R.id.promo_code_view);
        billingAddressView = (BillingAddressView) findViewById(R.id.billing_address_view);
        tripPriceView = (TripPriceView) findViewById(R.id.trip_price_view);
        tv_term_conditions = (TextView) findViewById(R.id.tv_term_conditions);
        tv_privacy_policy = (TextView) findViewById(R.id.tv_privacy_policy);

        // Tapping the collapsed price area expands or collapses the charge breakdown.
        final View expandPrices = findViewById(R.id.collapsed_trip_price_view_height);
        expandPrices.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tripPriceView.toggleBreakdownPrices();
            }
        });

        additionalRequirementHolder = (ViewGroup) findViewById(R.id.additional_requirements_holder);

        confirmButtonTextView = (TextView) findViewById(R.id.confirm_button);
        backButton = (ImageView) findViewById(R.id.back_button);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through onBackPressed, so the booking-overlay check applies to this button
                // too.
                onBackPressed();
            }
        });

        llConfirmHourlyRate = findViewById(R.id.ll_confirm_hourly_rate);
        cbConfirmHourlyRate = findViewById(R.id.cb_confirm_hourly_rate);
        tvConfirmHourlyRate = findViewById(R.id.tv_confirm_hourly_rate);
    }

    private void adaptFlightViewTopMargin() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) flightView.getLayoutParams();
        params.topMargin = (int) ViewUtil.dp2px(this, -2);
        flightView.setLayoutParams(params);
    }

    /**
     * In edit mode the guest screen opens only when isEditAllowed is true; outside edit mode it
     * always opens.
     */
    private void openGuestInfoActivity() {
        if ((DataService.data().isInEditMode() && !DataService.data().isEditAllowed())) {
            return;
        }
        Intent intent = new Intent(this, GuestInfoActivity.class);
        intent.putExtra("check_read_contacts_visibility", true);
        startActivity(intent);
    }

    /**
     * Wires the views' callbacks to this activity. The order matters for the confirm button:
     * setupRideEditing and rideChanged run later and may replace the listener set here.
     */
    private void setupCallbacks() {

        // Without flight info a linked return ride is set up; with a commercial flight a linked
        // ride is set up; a private plane sets up neither. Home opens in all three cases.
        addLinkedRideView.setListener(new AddLinkedRideView.Listener() {
            @Override
            public void onAddLinkedRide() {
                if (DataService.data().flightInfo == null) {
                    DataService.data().setupLinkedReturnRide();
                } else if (!DataService.data().flightInfo.privatePlane) {
                    DataService.data().setupLinkedRide();
                }

                Intent intent = new Intent(ConfirmationActivity.this, HomeActivity.class);
                startActivity(intent);
            }
        });

        payWithView.setCallback(new PayWithView.PayWithViewCallback() {
            @Override
            public void accountSelected() {
                Intent intent = new Intent(ConfirmationActivity.this, AccountsActivity.class);
                startActivity(intent);
            }

            @Override
            public void creditCardSelected() {
                Intent intent = new Intent(ConfirmationActivity.this, PaymentMethodsActivity.class);
                startActivity(intent);
            }

            // Switches to save mode and reprices the current ride with the new credits flag. For a
            // linked pair it also reprices the original ride and sets doublePricingExecuted, so
            // GetPricingByTheHourSuccess does its full refresh only once.
            @Override
            public void useCreditsChanged() {
                rideChanged();

                DataService.data().getPricing(DataService.data().useCredits);

                // data() and originalRideData() are different objects only for a linked pair; the
                // identity check detects that case.
                if (DataService.originalRideData() != null && DataService.data() != DataService.originalRideData()) {
                    DataService.originalRideData().getPricing(DataService.data().useCredits);
                    doublePricingExecuted = true;
                }

                showProgress();
            }

            @Override
            public void dradavexCreditInfoClicked() {
                showDradavexCreditInfoDialog();
            }

            @Override
            public void personalBillingZipPostalCodeSelected() {
                personalBillingZipPostalCodeDialog();
            }

            @Override
            public void personalCvvSelected() {
                personalCvvDialog();
            }
        });

        promoCodeView.setCallback(new PromoCodeView.PromoCodeViewCallback() {
            @Override
            public void promoCodeSelected() {
                showPromoCodeAlert();
            }

            @Override
            public void rewardTypeSelected() {
            }
        });

        billingAddressView.setBillingAddressCallback(() -> {
            Intent intent = new Intent(this, BillingAddressActivity.class);
            startActivity(intent);
        });

        tv_term_conditions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(ConfirmationActivity.this, PrivacyPolicyActivity.class);
                intent.putExtra("url", "https://company.example/terms-and-conditions/");
                startActivity(intent);
            }
        });

        tv_privacy_policy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(ConfirmationActivity.this, PrivacyPolicyActivity.class);
                intent.putExtra("url", "https://company.example/privacy-policy/");
                startActivity(intent);
            }
        });

        // Personal accounts must have the zip and CVV marked as entered, plus a ready address when
        // the address view is shown, before the hourly check runs. Otherwise each field that is
        // present but empty turns red. Example: a return ride reusing a stored card with zip and
        // CVV filled has both flags false but nothing empty, so it proceeds; only a return ride
        // continues from this branch.
        confirmButtonTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean canCheckout = true;

                if (DataService.data().selectedAccount.personal) {
                    if ((billingAddressView.isBillingAddressVisible() ? (payWithView.isBillingZipDataAdded &&
                            payWithView.isCVVDataAdded && billingAddressView.isBillingAddressReady) :
                            (payWithView.isBillingZipDataAdded && payWithView.isCVVDataAdded))) {
                        checkConfirmHourlyRate();
                    } else {

                        // Only values equal to "" are flagged; null zip or CVV values are not
                        // turned red.
                        if (DataService.data().selectedPaymentMethod != null && DataService.data().selectedPaymentMethod.cardInfo != null) {

                            if (payWithView.tvPersonalCvv != null && DataService.data().selectedPaymentMethod.cardInfo.securityCode != null &&
                                    DataService.data().selectedPaymentMethod.cardInfo.securityCode.equalsIgnoreCase("")) {
                                payWithView.tvPersonalCvv.setTextColor(Color.parseColor("#D0021B"));
                                canCheckout = false;
                            }
                            if (payWithView.tvPersonalBillingZipPostalCode != null && DataService.data().selectedPaymentMethod.cardInfo.billingZip != null &&
                                    DataService.data().selectedPaymentMethod.cardInfo.billingZip.equalsIgnoreCase("")) {
                                payWithView.tvPersonalBillingZipPostalCode.setTextColor(Color.parseColor("#D0021B"));
                                canCheckout = false;
                            }
                            if (billingAddressView.billingAddress != null && DataService.data().billingAddress == null
                                    && billingAddressView.isBillingAddressVisible()) {
                                billingAddressView.billingAddress.setTextColor(Color.parseColor("#D0021B"));
                                canCheckout = false;
                            }

                            if(DataService.data().returnRide && canCheckout) {
                                checkConfirmHourlyRate();
                            }
                        }
                    }
                } else {
                    checkConfirmHourlyRate();
                }
            }
        });

        // onRequest takes the price picked in the booking overlay and closes the overlay. onCancel
        // clears all ride data and restarts home as a new task.
        bookingTripView.confirmationPricesView.setListener(new ConfirmationPricesView.Listener() {
            @Override
            public void onRequest() {
                DataService.data().selectedPrice = bookingTripView.confirmationPricesView.getSelectedPrice();
                hideBookingRideProgress();
            }

            @Override
            public void onCancel() {
                hideBookingRideProgress();
                DataService.clear();

                Intent intent = new Intent(ConfirmationActivity.this, HomeActivity.class);
                // NEW_TASK with CLEAR_TASK removes the existing activity stack, so back cannot
                // return to this booking.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Hourly pricing ("H", any case) needs the confirmation checkbox ticked; if it is unticked,
     * the screen scrolls to it and its label turns red. Requirements that are non-null, even an
     * empty list, go to the server through CheckUdf, and booking continues in CheckUdfSuccess.
     * With null requirements the ride is booked at once.
     */
    private void checkConfirmHourlyRate() {

        if (DataService.data().selectedPrice.pricingMethod.equalsIgnoreCase("H")) {
            if (cbConfirmHourlyRate.isChecked()) {

                //Do UDF Check First

                if (DataService.data().accountRequirements != null) {
                    CheckUdf checkUdf = new CheckUdf(DataService.data().accountRequirements, DataService.data().selectedAccount.accountCode);
                    checkUdf.execute();
                } else {
                    bookTrip(getOriginalRide());
                }
            } else {
                contentScrollView.scrollTo(0, (int) cbConfirmHourlyRate.getY());
                tvConfirmHourlyRate.setTextColor(Color.parseColor("#D0021B"));
            }
        } else {

            if (DataService.data().accountRequirements != null) {
                CheckUdf checkUdf = new CheckUdf(DataService.data().accountRequirements, DataService.data().selectedAccount.accountCode);
                checkUdf.execute();
            } else {
                bookTrip(getOriginalRide());
            }
        }
    }

    /**
     * Shows the credits dialog with two rows, each opening its terms page in a browser and closing
     * the dialog.
     */
    private void showDradavexCreditInfoDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.your_credits)
                .setPositiveButton(R.string.ok, null)
                .setCancelable(false)
                .create();

        View view = LayoutInflater.from(this).inflate(R.layout.view_visa_credit_dialog, null, false);

        View visaSignature = view.findViewById(R.id.visa_signature_view);
        ((TextView)visaSignature.findViewById(R.id.text_view)).setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
        ((TextView)visaSignature.findViewById(R.id.text_view)).setText(R.string.visa_signature_toc);
        visaSignature.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("https://company.example/visasignature/terms"));
                startActivity(i);
                dialog.dismiss();
            }
        });

        View visaInfinite = view.findViewById(R.id.visa_infinite_view);
        ((TextView)visaInfinite.findViewById(R.id.text_view)).setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
        ((TextView)visaInfinite.findViewById(R.id.text_view)).setText(R.string.visa_infinite_toc);
        visaInfinite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("https://company.example/visainfinite/terms"));
                startActivity(i);
                dialog.dismiss();
            }
        });

        dialog.setView(view);

        dialog.show();
        // AlertDialog buttons exist only once the dialog is shown, so their colour is set after
        // show().
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(this, R.color.light_blue));
    }

    /**
     * Fetches the passenger's accounts when a profile id is known. Preview mode turns the confirm
     * button into a Ride actions menu. Edit mode switches to save mode, hides the linked and
     * flight sections for a single ride, reselects the booking's account and lists the booking's
     * requirement names.
     */
    private void setupRideEditing() {
        if (DataService.data().passenger != null && DataService.data().passenger.profileId != null && !DataService.data().passenger.profileId.equalsIgnoreCase("")) {
            new GetCustomerAccount(DataService.data().passenger.profileId).execute();
        }
        if (DataService.data().previewRide) {
            actionBarNameTextView.setText(R.string.confirmation_ride_details_header);
            confirmButtonTextView.setText(R.string.ride_actions);
            confirmButtonTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showRideActions();
                }
            });
        } else if (DataService.data().isInEditMode()) {
            rideChanged();

            if (!DataService.data().isLinkedRide()) {
                linkedRideHolderView.setVisibility(View.GONE);
                flightView.setVisibility(View.GONE);
            }
            promoCodeView.setPromoCode(DataService.data().promoCode);
            if (DataService.data().editInfo.payment != null) {

                // An empty account id in the edited booking clears the selection. A different id
                // fetches the accounts again, and GetCustomerAccountSuccess selects the matching
                // one; an equal id needs no fetch.
                String accountCode = DataService.data().selectedAccount != null ? DataService.data().selectedAccount.accountCode : null;
                if(TextUtils.isEmpty(DataService.data().editInfo.payment.accountId)) {
                    DataService.data().saveSelectedAccount(null);
                } else if (!TextUtils.equals(DataService.data().editInfo.payment.accountId, accountCode)) {
                    showProgress();
                    new GetCustomerAccount(DataService.data().getProfileId()).execute();
                }
            }

            if(DataService.data().editInfo.bookingResponse != null && DataService.data().editInfo.bookingResponse.apiAccountRequirements != null) {
                if(DataService.data().editInfo.bookingResponse.apiAccountRequirements.size() > 0) {
                    additionalRequirementHolder.removeAllViews();

                    // These rows carry only the names, with empty values and no click listener;
                    // the next setupRequirements run replaces them.
                    for (final AccountRequirement accountRequirement : DataService.data().editInfo.bookingResponse.apiAccountRequirements) {
                        String title = "";

                        if (!TextUtils.isEmpty(accountRequirement.name)) {
                            title = accountRequirement.name;
                        }

                        View view = new AdditionalRequirementsShortView(this);
                        ((AdditionalRequirementsShortView) view).setData(accountRequirement.id, title, "",false);
                        additionalRequirementHolder.addView(view);

                        additionalRequirementHolder.addView(createSeparatorView());

                    }
                    findViewById(R.id.additional_requirements_title_holder).setVisibility(View.VISIBLE);
                    additionalRequirementHolder.setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.additional_requirements_title_holder).setVisibility(View.GONE);
                    additionalRequirementHolder.setVisibility(View.GONE);
                }
            }
        }
    }

    private View createSeparatorView() {
        View separator = new View(this);
        separator.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, (int) ViewUtil.dp2px(this, 1)));
        separator.setBackgroundColor(Color.parseColor("#6cd2d2d2"));

        return separator;
    }

    /**
     * Works only in edit mode. Edit and book-return are offered only when canEdit is set, cancel
     * only when canCancel is set, email and print always, and add-to-calendar only when the pickup
     * is not in the past. They appear in the order they are added.
     */
    private void showRideActions() {
        if (!DataService.data().isInEditMode()) {
            return;
        }
        RideOptionsView view = new RideOptionsView(this);
        final ArrayList<RideOptionsView.OptionInfo> optionsInfo = new ArrayList<>();

        int textColor = ContextCompat.getColor(this, R.color.ride_red);
        if (DataService.data().canEdit) {
            // previewRide is cleared before setupRequirements and rideChanged. Otherwise the rows
            // would get no click listeners, and rideChanged would return early without entering
            // save mode.
            optionsInfo.add(new RideOptionsView.OptionInfo(R.string.edit_ride, new Runnable() {
                @Override
                public void run() {
                    tripInfoView.showEditRideButton();
                    payWithView.enableEditing();
                    promoCodeView.setVisibility(View.VISIBLE);
                    DataService.data().previewRide = false;
                    setupRequirements();
                    rideChanged();
                }
            }));
        }
        if (DataService.data().canCancel) {
            optionsInfo.add(new RideOptionsView.OptionInfo(R.string.cancel_ride, new Runnable() {
                @Override
                public void run() {
                    onCancelRide();
                }
            }));
        }
        if (DataService.data().canEdit) {
            optionsInfo.add(new RideOptionsView.OptionInfo(R.string.book_a_return_trip, new Runnable() {
                @Override
                public void run() {
                    onBookReturnRide();
                }
            }));
        }
        optionsInfo.add(new RideOptionsView.OptionInfo(R.string.email_ride_details, new Runnable() {
            @Override
            public void run() {
                onEmailRideDetails();
            }
        }));
        optionsInfo.add(new RideOptionsView.OptionInfo(R.string.print_ride_details, new Runnable() {
            @Override
            public void run() {
                onPrintRideDetails();
            }
        }));

        boolean trackingEnabled = DataService.data().isViewOnlyRide;

        // Example: a pickup one hour in the past is before now, so the calendar option is left
        // out; a pickup tomorrow includes it.
        if (!DataService.data().pickupDate.before(Calendar.getInstance().getTime())) {
            optionsInfo.add(new RideOptionsView.OptionInfo(R.string.add_to_calendar_one_line, new Runnable() {
                @Override
                public void run() {
                    onAddToCalendar();
                }
            }));
        }

        view.setOptions(optionsInfo);

        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.ride_actions)
                .setView(view)
                .setNegativeButton(R.string.cancel, null)
                .show();

        // The button colour is set after show(), once the button exists.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(this, R.color.light_blue));

        view.setOptionSelectedListener(new RideOptionsView.OptionSelectedListener() {
            @Override
            public void onOptionSelected(RideOptionsView.OptionInfo option) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Puts the screen into save mode. Confirm becomes Save, which calls updateBookings; the
     * hamburger is hidden; and a cancel button ends editing with stopRideEditing(true) and closes.
     * It does nothing in preview, which is why the edit action clears previewRide first.
     */
    private void rideChanged() {
        if (DataService.data().previewRide) {
            return;
        }
        confirmButtonTextView.setText(R.string.save);
        confirmButtonTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateBookings();
            }
        });

        findViewById(R.id.hamburger_button).setVisibility(View.GONE);

        View cancelButton = findViewById(R.id.cancel_button);
        cancelButton.setVisibility(View.VISIBLE);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DataService.stopRideEditing(true);
                finish();
            }
        });

        actionBarNameTextView.setText(R.string.confirmation_edit_ride_header);
    }

    /**
     * Copies the linked ride's shared data onto the original ride, checks the card fields, then
     * validates and sends EditBooking for the original ride. The reply is handled in
     * EditBookingSuccess.
     */
    private void updateBookings() {

        alignSharedData();
        DataService originalRide = getOriginalRide();

        // This check runs only when the CVV is exactly "". Example: CVV "" and zip "12345" turns
        // the CVV red and stops the save; a null CVV skips the whole block.
        if (DataService.data().selectedPaymentMethod != null && DataService.data().selectedPaymentMethod.cardInfo != null
                && DataService.data().selectedPaymentMethod.cardInfo.securityCode != null
                && DataService.data().selectedPaymentMethod.cardInfo.securityCode.equalsIgnoreCase("")) {
            boolean canCheckout = true;
            if (payWithView.tvPersonalCvv != null) {
                payWithView.tvPersonalCvv.setTextColor(Color.parseColor("#D0021B"));
                canCheckout = false;
            }
            if (payWithView.tvPersonalBillingZipPostalCode != null && DataService.data().selectedPaymentMethod.cardInfo.billingZip != null &&
                    DataService.data().selectedPaymentMethod.cardInfo.billingZip.equalsIgnoreCase("")) {
                payWithView.tvPersonalBillingZipPostalCode.setTextColor(Color.parseColor("#D0021B"));
                canCheckout = false;
            }
            if (DataService.data().billingAddress == null
                    && billingAddressView.isBillingAddressVisible()) {
                billingAddressView.billingAddress.setTextColor(Color.parseColor("#D0021B"));
                canCheckout = false;
            }

            if (!canCheckout) {
                return;
            }
        }

        // Without editInfo there is no booking to edit, and nothing is sent.
        if (originalRide.editInfo != null && validateBooking(originalRide)) {
            BookingRequest request = createBookingRequest(originalRide);
            if (request != null) {
                showBookingRideProgress();

                new EditBooking(request).execute();
            }
        }
    }

    /**
     * Runs only while editing a linked pair outside preview, where data() and originalRideData()
     * are different objects. It then copies the shared linked data from the current ride onto the
     * original ride so both requests agree.
     */
    private void alignSharedData() {
        if (!DataService.data().isInEditMode() || DataService.data().isInPreviewMode() ||
                DataService.data() == DataService.originalRideData() || DataService.originalRideData() == null) {
            return;
        }

        DataService.originalRideData().copySharedLinkedDataFrom(DataService.data());
    }

    /**
     * Starts editing on the ride booking starts from, which for a linked pair is originalRideData,
     * then returns to home.
     */
    private void editOriginalRide() {
        DataService.startRideEditing(getOriginalRide());
        goToEditRideHomeActivity();
    }

    /**
     * Starts editing on data(), the linked ride itself, instead of the original ride.
     */
    private void editLinkedRide() {
        DataService.startRideEditing(DataService.data());
        goToEditRideHomeActivity();
    }

    private void goToEditRideHomeActivity() {
        Intent intent = new Intent(this, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        startActivity(intent);
    }

    private void onTrackThisRide() {
        Intent intent = new Intent(this, TrackingActivity.class);
        intent.putExtra("job id key", DataService.data().reservationNumber);
        startActivity(intent);
    }

    /**
     * Cancels the ride whose reservation number is held in data().
     */
    private void onCancelRide() {
        onCancelRide(DataService.data().reservationNumber);
    }

    /**
     * Flight info is cleared before setupReturnRide, so the return ride does not carry the
     * outbound flight.
     */
    private void onBookReturnRide() {
        DataService.data().flightInfo = null;
        DataService.data().setupReturnRide();
        startActivity(new Intent(this, HomeActivity.class));
    }


    /**
     * OK writes the text to the zip label and the selected card and resets the label's red colour.
     * isBillingZipDataAdded becomes true only for non-empty text and is not reset here, so an
     * empty entry after an earlier non-empty one leaves it true.
     */
    private void personalBillingZipPostalCodeDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle("Add Billing Zip/Postal Code");

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setImeOptions(EditorInfo.IME_ACTION_DONE);
        layout.addView(input, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        int padding = (int) ViewUtil.dp2px(this, 20);
        ((LinearLayout.LayoutParams) input.getLayoutParams()).setMargins(padding, 0, padding, 0);

        alert.setView(layout);
        alert.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                payWithView.tvPersonalBillingZipPostalCode.setText(input.getText().toString());

                payWithView.tvPersonalBillingZipPostalCode.setTextColor(Color.parseColor("#807F7F"));

                DataService.data().selectedPaymentMethod.cardInfo.billingZip = input.getText().toString();

                if (DataService.data().selectedPaymentMethod.cardInfo.billingZip != null && !DataService.data().selectedPaymentMethod.cardInfo.billingZip.equalsIgnoreCase("")) {
                    payWithView.isBillingZipDataAdded = true;
                }
            }
        });
        alert.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        alert.show();
    }

    /**
     * Same as the zip dialog but for the CVV: non-empty text sets isCVVDataAdded, which the
     * confirm button reads.
     */
    private void personalCvvDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle("Add CVV");

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setImeOptions(EditorInfo.IME_ACTION_DONE);
        layout.addView(input, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        int padding = (int) ViewUtil.dp2px(this, 20);
        ((LinearLayout.LayoutParams) input.getLayoutParams()).setMargins(padding, 0, padding, 0);

        alert.setView(layout);
        alert.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                payWithView.tvPersonalCvv.setText(input.getText().toString());

                payWithView.tvPersonalCvv.setTextColor(Color.parseColor("#807F7F"));

                DataService.data().selectedPaymentMethod.cardInfo.securityCode = input.getText().toString();

                if (DataService.data().selectedPaymentMethod.cardInfo.securityCode != null && !DataService.data().selectedPaymentMethod.cardInfo.securityCode.equalsIgnoreCase("")) {
                    payWithView.isCVVDataAdded = true;
                }
            }
        });
        alert.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        alert.show();
    }

    /**
     * Asks for a recipient and requests an Excel ride-details report for this reservation. Any
     * non-empty text is accepted; no email format check runs here. RideDetailsExcelReportSuccess
     * then shows the sent confirmation.
     */
    private void onEmailRideDetails() {

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Email Ride Details");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setImeOptions(EditorInfo.IME_ACTION_DONE);
        input.setHint("Recipient");

        layout.addView(input, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        int padding = (int) ViewUtil.dp2px(this, 20);
        ((LinearLayout.LayoutParams) input.getLayoutParams()).setMargins(padding, 0, padding, 0);

        alert.setView(layout);
        alert.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            // A placeholder handler is needed so the builder creates the positive button, whose
            // click listener is replaced after show().
            public void onClick(final DialogInterface dialog, int whichButton) {
            }
        });
        alert.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        final AlertDialog dialog = alert.create();
        dialog.show();
        // Replaces the default positive handler so the dialog stays open on empty input
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (input.getText().toString().isEmpty()) {
                    Toast.makeText(ConfirmationActivity.this, "Enter an email", Toast.LENGTH_SHORT).show();
                    return;
                }
                showProgress();
                new RideDetailsExcelReport(input.getText().toString(), DataService.data().reservationNumber).execute();
                dialog.dismiss();
            }
        });
    }

    /**
     * Requests the PDF report; RideDetailsPdfReportSuccess sends it to the print service.
     */
    private void onPrintRideDetails() {
        showProgress();
        new RideDetailsPdfReport(DataService.data().reservationNumber).execute();
    }

    private void onEmailReceipt() {
        final int horizontalMargin = (int) ViewUtil.dp2px(this, 20);

        final FrameLayout frameLayout = new FrameLayout(this);
        final EditText editText = new EditText(this);
        editText.setHint(R.string.email);
        frameLayout.addView(editText);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) editText.getLayoutParams();
        params.leftMargin = params.rightMargin = horizontalMargin;
        editText.setLayoutParams(params);

        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.email_receipt_report_dialog_title)
                .setMessage(R.string.email_receipt_report_dialog_message)
                .setView(frameLayout)
                .setPositiveButton(R.string.send_email, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        showProgress();

                        new PostRidesReportSendEmail(DataService.data().editInfo.jobId, new String[]{editText.getText().toString()}).execute();
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                })
                .show();

        final Button okButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        okButton.setEnabled(false);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                okButton.setEnabled(s.length() > 0 && ValidationUtils.isEmailValid(s.toString()));
            }
        });

        final int blueTextColor = ContextCompat.getColor(this, R.color.light_blue);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(blueTextColor);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(blueTextColor);
    }

    /**
     * Without a booking response there is nothing to export, and the method returns without any
     * message.
     */
    private void onAddToCalendar() {
        if (DataService.data().editInfo == null || DataService.data().editInfo.bookingResponse == null) {
            return;
        }
        CalendarEventService.saveEventToCalendar(DataService.data().editInfo.bookingResponse, this);
    }

    private void onSendToTripit() {
        if (DataService.data().editInfo == null || DataService.data().editInfo.bookingResponse == null) {
            return;
        }
        MailSenderService.sendRidesToTripit(DataService.data().editInfo.bookingResponse, this);
    }

    private void onCallPassenger() {
        if(DataService.data().passenger != null) {
            callPhone(DataService.data().passenger.phone);
        }
    }

    private void onCallDriverLine() {
        callPhone("+15550100101");
    }

    private void onCallCustomerService() {
        callPhone("5550100102");
    }

    private void onCallEmergencySupport() {
        callPhone("911");
    }

    private void callPhone(String num) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + num));
        startActivity(intent);
    }

    /**
     * Asks for confirmation with the no-fee message, then sends CancelBooking. Success returns
     * Canceled to the caller; failure only hides the progress.
     */
    private void onCancelRide(final String reservationNumber) {

        String fee = getString(R.string.cancel_ride_dialog_message_no_fee);
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("Confirm")
                .setMessage(fee)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        showProgress();

                        new CancelBooking(reservationNumber).execute();
                    }
                })
                .setNegativeButton("No", null)
                .show();
        // Button colours are set after show(), once the buttons exist.
        final Button yesButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        yesButton.setTextColor(ContextCompat.getColor(dialog.getContext(), R.color.ride_red));
        final Button noButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        noButton.setTextColor(ContextCompat.getColor(dialog.getContext(), R.color.light_blue));
    }

    /**
     * Puts the add-linked-ride card in the pickup slot and the trip in the dropoff slot;
     * setupLinkedDropoff is the mirror case.
     */
    private void setupLinkedPickup() {
        pickupTripInfoView.setVisibility(View.GONE);
        pickupAddLinkedRideView.setVisibility(View.VISIBLE);

        dropoffTripInfoView.setVisibility(View.VISIBLE);
        dropoffAddLinkedRideView.setVisibility(View.GONE);
    }

    private void setupLinkedDropoff() {
        pickupTripInfoView.setVisibility(View.VISIBLE);
        pickupAddLinkedRideView.setVisibility(View.GONE);

        dropoffTripInfoView.setVisibility(View.GONE);
        dropoffAddLinkedRideView.setVisibility(View.VISIBLE);
    }

    /**
     * Decides which slot holds the booked trip. An airport pickup with flight info puts the trip
     * in the dropoff slot, leaving the pickup slot for the add-linked card. For a linked ride that
     * is not a return ride the choice is reversed. Example: airport pickup with flight, not linked
     * gives true and the trip in the dropoff slot; the same ride linked gives false and the pickup
     * slot.
     */
    private void setupActiveInfoViews() {
        boolean activePickupView = LocationUtils.isAirport(DataService.data().pickupLocation) && DataService.data().flightInfo != null;
        activePickupView = DataService.data().isLinkedRide() && !DataService.data().returnRide ? !activePickupView : activePickupView;

        if (activePickupView) {
            tripInfoView = dropoffTripInfoView;
            addLinkedRideView = pickupAddLinkedRideView;
            linkedRideTripInfoView = pickupTripInfoView;
            linkedRideHolderView = findViewById(R.id.pickup_element_holder);
            // A private plane has no linked-ride option, so its holder is hidden.
            if(DataService.data().flightInfo != null && DataService.data().flightInfo.privatePlane) {
                linkedRideHolderView.setVisibility(View.GONE);
            }

            // The hourly-rate checkbox shows only for hourly pricing; checkConfirmHourlyRate
            // requires it to be ticked.
            if (DataService.data().selectedPrice.pricingMethod.equalsIgnoreCase("H")) {
                llConfirmHourlyRate.setVisibility(View.VISIBLE);
            } else {
                llConfirmHourlyRate.setVisibility(View.GONE);
            }
        } else {
            tripInfoView = pickupTripInfoView;
            addLinkedRideView = dropoffAddLinkedRideView;
            linkedRideTripInfoView = dropoffTripInfoView;
            linkedRideHolderView = findViewById(R.id.dropoff_element_holder);
            if(DataService.data().flightInfo != null && DataService.data().flightInfo.privatePlane) {
                linkedRideHolderView.setVisibility(View.GONE);
            }

            // In this branch the add card starts hidden; setupLinkedRide may show it again for an
            // airport dropoff.
            addLinkedRideView.setVisibility(View.GONE);

            if (DataService.data().selectedPrice != null && DataService.data().selectedPrice.pricingMethod != null &&
                    DataService.data().selectedPrice.pricingMethod.equalsIgnoreCase("H")) {
                llConfirmHourlyRate.setVisibility(View.VISIBLE);
            } else {
                llConfirmHourlyRate.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the flight card for a commercial flight outside edit mode. The first matching case
     * then wins: a linked ride fills its trip view; an airport trip without flight info hides the
     * linked controls; an immediate ride hides the holder; outside edit mode an airport pickup or
     * dropoff offers a linked ride prefilled with airports; anything else hides the holder.
     */
    private void setupLinkedRide() {

        if (DataService.data().flightInfo != null && !DataService.data().flightInfo.privatePlane && !DataService.data().isInEditMode()){
            flightView.setVisibility(View.VISIBLE);
            flightView.setFlightInfo(DataService.data().flightInfo);
        } else {
            flightView.setVisibility(View.GONE);
        }

        // The linked ride's own data fills the second trip view, and the add card is hidden
        // because the link already exists.
        if (DataService.data().isLinkedRide()) {

            linkedRideHolderView.setVisibility(View.VISIBLE);
            addLinkedRideView.setVisibility(View.GONE);
            linkedRideTripInfoView.setVisibility(View.VISIBLE);
            linkedRideTripInfoView.setData(DataService.data());
            linkedRideTripInfoView.setLocations(getLocations(DataService.data()));
            return;
        }

        if (LocationUtils.isAirport(DataService.data().pickupLocation) || LocationUtils.isAirport(DataService.data().dropOffLocation)) {
            if (DataService.data().flightInfo == null) {
                linkedRideTripInfoView.setVisibility(View.GONE);
                addLinkedRideView.setVisibility(View.GONE);
                return;
            }
        }

        if (DataService.data().rideNow) {
            linkedRideHolderView.setVisibility(View.GONE);
            return;
        }

        if (!DataService.data().isInEditMode()) {
            if (LocationUtils.isAirport(DataService.data().pickupLocation)) {
                linkedRideHolderView.setVisibility(View.VISIBLE);
                if (DataService.data().flightInfo != null) {
                    addLinkedRideView.setDepartureAirport(DataService.data().flightInfo.departureAirport);
                }
                setupLinkedPickup();
                linkedRideTripInfoView.setVisibility(View.GONE);
                return;
            }

            if (LocationUtils.isAirport(DataService.data().dropOffLocation)) {
                linkedRideHolderView.setVisibility(View.VISIBLE);
                if (DataService.data().flightInfo != null) {
                    addLinkedRideView.setArrivalAirport(DataService.data().flightInfo.originArrivalAirport,
                            DataService.data().flightInfo.arrivalTerminal, DataService.data().pickupOption);
                }
                setupLinkedDropoff();
                linkedRideTripInfoView.setVisibility(View.GONE);
                return;
            }
        }

        boolean booked = DataService.data().rideDurationMinutes != null && DataService.data().rideDurationMinutes > 0;
        boolean linkedRideEditable = DataService.data().canEdit;
        boolean linkedRideCancellable = DataService.data().canCancel;

        linkedRideHolderView.setVisibility(View.GONE);
    }

    /**
     * Returns the ride that booking starts from. A return ride is data() itself, after its pickup
     * date is copied onto originalRideData. A linked ride returns originalRideData, after the
     * current ride's requirements list reference and selected account are copied onto it. In every
     * other case it returns data().
     */
    private DataService getOriginalRide() {
        if (DataService.data().returnRide) {

            DataService.originalRideData().pickupDate = DataService.data().pickupDate;
            return DataService.data();
        }

        if (DataService.data().isLinkedRide()) {
            DataService.originalRideData().accountRequirements = DataService.data().accountRequirements;
            DataService.originalRideData().saveSelectedAccount(DataService.data().selectedAccount);
        }

        return DataService.data().isLinkedRide() ? DataService.originalRideData() : DataService.data();
    }

    /**
     * Lists pickup, then stops in order, then dropoff; hourly rides list only the pickup. Example:
     * pickup P, stops S1 and S2, dropoff D gives [P, S1, S2, D], and the hourly case gives [P].
     * The pickup is added even when it is null.
     */
    private ArrayList<Location> getLocations(DataService dataService) {
        ArrayList<Location> locations = new ArrayList<>();
        locations.add(dataService.pickupLocation);
        if (!dataService.isRideHourly) {
            if (dataService.stops != null && dataService.stops.size() > 0) {
                for (Location location : dataService.stops) {
                    locations.add(location);
                }
            }
            if (dataService.dropOffLocation != null) {
                locations.add(dataService.dropOffLocation);
            }
        }
        return locations;
    }

    /**
     * Returns true only when no requirement prompt is raised and a payment method is selected.
     * When the prompt is raised, its OK button resubmits through setRequirements, and this call
     * returns false. Without a payment method the no-payment alert is shown, and the result is
     * false.
     */
    private boolean validateBooking(final DataService dataService) {
        boolean validationToPass = dataService.accountRequirements != null && !dataService.accountRequirements.isEmpty() && validateRequirements();

        if (validationToPass) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.dradavex);
            builder.setMessage(R.string.account_requirements_message);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    for (AccountRequirement accountRequirement : dataService.accountRequirements) {
                    }

                    setRequirements(dataService);
                }
            });
            builder.setCancelable(false);
            builder.show();
        }

        if (!validationToPass) {
            if (dataService.selectedPaymentMethod == null) {
                showNoFopAlertDialog();
                return false;
            }
        }

        return !validationToPass;
    }

    /**
     * Its colour is set after show(), once the button exists.
     */
    private void showNoFopAlertDialog() {
        String alertString = getString(R.string.no_payment_methods_alert);

        final AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setCancelable(true)
                .setMessage(alertString)
                .setPositiveButton(R.string.ok, null)
                .show();
        final int colorPrimary = ContextCompat.getColor(this, R.color.colorPrimary);
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(colorPrimary);
    }

    /**
     * In edit mode the given ride is resubmitted as an edit; otherwise the original ride is booked
     * as new.
     */
    private void setRequirements(DataService dataService) {

        if (DataService.data().isInEditMode()) {
            showBookingRideProgress();
            new EditBooking(createBookingRequest(dataService)).execute();
        } else {
            bookTrip(getOriginalRide());
        }
    }

    private boolean validateRequirements() {

        return false;
    }

    /**
     * Matches each server validation to its row by udfId, shows the returned message and valid
     * flag, and records any invalid result. Validations without a matching row are ignored.
     * Example: rows A and B with results A valid and B invalid updates both rows, sets success to
     * false, and books nothing.
     */
    @Subscribe
    public void on(NetworkEvents.CheckUdfSuccess event) {
        boolean success = true;
        ArrayList<UdfValidation> udfValidations = event.content;
        int accountRequirements = additionalRequirementHolder.getChildCount();

        for (int i = 0; i < accountRequirements; i++) {
            View view = additionalRequirementHolder.getChildAt(i);
            if (view instanceof AdditionalRequirementsShortView) {
                for (int j = 0; j < udfValidations.size(); j++) {
                    AdditionalRequirementsShortView additionalRequirementsShortView
                            = ((AdditionalRequirementsShortView) view);

                    if (additionalRequirementsShortView.udfId.equals(udfValidations.get(j).id)) {
                        additionalRequirementsShortView.setData(udfValidations.get(j).id, additionalRequirementsShortView.title, udfValidations.get(j).message, udfValidations.get(j).valid);

                        // Once success is false it stays false; later valid results still update
                        // their rows.
                        if (success) {

                            if (!udfValidations.get(j).valid) {
                                success = false;
                            }

                        }
                    }
                }
            }
        }

        // Booking also needs a payment method; without one the no-payment alert replaces the
        // booking.
        if (success) {
            if (DataService.data().selectedPaymentMethod == null) {
                showNoFopAlertDialog();
            } else {
                bookTrip(getOriginalRide());
            }
        }
    }

    private void sortUdfList(Udf newUdf, boolean isAdd) {
        if (DataService.data().udfList == null || DataService.data().udfList.size() <= 0) {
            if (DataService.data().udfList == null) {
                DataService.data().udfList = new ArrayList<>();
            }
            if (isAdd) {
                DataService.data().udfList.add(newUdf);
            }

        } else {

            for (Udf udf : DataService.data().udfList) {

                if (udf.id.equals(newUdf.id)) {

                    if (isAdd) {
                        udf.value = newUdf.value;
                    }
                }
                if (udf.id.equals(newUdf.id)) {
                    if (!isAdd) {
                        DataService.data().udfList.remove(udf);
                    }
                }

            }
        }

    }

    private void showInputDialog(final AccountRequirement accountRequirement) {

        String title = "";
        if(accountRequirement.name != null) {
            title = accountRequirement.name;
        }
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Enter " + title);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setImeOptions(EditorInfo.IME_ACTION_DONE);

        input.setSelection(input.getText().length());

        layout.addView(input, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        int padding = (int) ViewUtil.dp2px(this, 20);
        ((LinearLayout.LayoutParams) input.getLayoutParams()).setMargins(padding, 0, padding, 0);

        alert.setView(layout);
        alert.setPositiveButton(getString(R.string.continue_string), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        });
        alert.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                requirementToShow = 0;
            }
        });

        final AlertDialog alertDialog = alert.show();

        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setClickable(true);
    }

    /**
     * Finds the quote for dataService's current vehicle class; the last match wins. With no match
     * an unavailable-class dialog opens, and its OK sends the user to edit the original ride.
     * Meanwhile the first quote is used. Example: class X with quotes [Y, Z] shows the dialog and
     * selects Y.
     */
    private void setPrice(DataService dataService, ArrayList<Price> prices) {
        Price sp = null;
        for (Price price : prices) {
            if (price.vehicleTypeCode.equals(dataService.selectedPrice.vehicleTypeCode)) {
                sp = price;
            }
        }
        if (sp == null) {
            new AlertDialog.Builder(this)
                    .setMessage(R.string.unavailable_car_class_text)
                    .setTitle(R.string.unavailable_car_class_title)
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            editOriginalRide();
                        }
                    })
                    .show();
        }
        // With no match and no quotes at all, selectedPrice becomes null, and updatePrice then
        // skips the redraw.
        if (sp == null && prices.size() > 0) {
            dataService.selectedPrice = prices.get(0);
        } else {
            dataService.selectedPrice = sp;
        }
    }

    /**
     * Shows the breakdown and total of data()'s selected price; with no price the view keeps its
     * old content.
     */
    private void updatePrice() {
        DataService dataService = DataService.data();
        if (dataService.selectedPrice == null) {
            return;
        }

        tripPriceView.setCharges(dataService.selectedPrice.pricingBreakupSummary);
        tripPriceView.setTotalPrice(dataService.selectedPrice.invoiceTotal);
    }

    private double roundTotalPrice(double price) {
        return (double) Math.round(price * 100) / 100;
    }

    private ArrayList<Charge> combineCharges(ArrayList<Charge> basicCharges, ArrayList<Charge> linkedCharges) {
        ArrayList<Charge> allCharges = new ArrayList<>();
        for (Charge basic : basicCharges) {
            allCharges.add(basic);
        }

        allCharges.add(null);

        for (Charge linked : linkedCharges) {
            allCharges.add(linked);
        }

        return allCharges;
    }

    /**
     * Prefills the current code in capitals with the cursor at the end. Apply stores the text as
     * the promo code and reprices through checkPromoCode; Cancel leaves the stored code as it was.
     */
    private void showPromoCodeAlert() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle(getString(R.string.promo_code));
        alert.setMessage(getString(R.string.enter_promo_code));

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        input.setImeOptions(EditorInfo.IME_ACTION_DONE);

        input.setText(promoCodeView.getPromoCode());
        input.setAllCaps(true);
        // setSelection is called only for a non-empty code.
        if (promoCodeView.getPromoCode() != null && promoCodeView.getPromoCode().length() > 0) {
            input.setSelection(promoCodeView.getPromoCode().length());
        }

        layout.addView(input, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        int padding = (int) ViewUtil.dp2px(this, 20);
        ((LinearLayout.LayoutParams) input.getLayoutParams()).setMargins(padding, 0, padding, 0);

        alert.setView(layout);
        alert.setPositiveButton(getString(R.string.apply), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String value = input.getText().toString();
                // The code is stored before pricing, so GetPricingPointToPoint sends it. If that
                // quote fails, the failure handler clears the code and prices again.
                DataService.data().promoCode = value;
                checkPromoCode();
            }
        });
        alert.setNegativeButton(getString(R.string.cancel), null);

        alert.setCancelable(false);
        final AlertDialog dialog = alert.show();

        if (dialog.getButton(AlertDialog.BUTTON_NEUTRAL) != null) {
            final int negativeButtonColor = ContextCompat.getColor(this, R.color.ride_red);
            dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(negativeButtonColor);
        }

        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Subscribe
    public void on(NetworkEvents.CreateBookingSuccess event) {
        hideBookingRideProgress();

        // firstRide is stored before the linked check, because createBookingRequest reads
        // firstRide.jobId to link the second booking to this one.
        DataService.data().firstRide = event.content;

        // A linked ride is booked once the first ride has its job id; its answer is the second ride.
        if (DataService.data().isLinkedRide()) {
            // data() is the linked ride, and its answer arrives in CreateLinkedBookingSuccess.
            bookTrip(DataService.data());
            return;
        }

        startActivity(new Intent(this, ThankYouActivity.class));

        finish();
    }

    @Subscribe
    public void on(NetworkEvents.CreateLinkedBookingSuccess event) {
        // When the launching Intent carries duplicated_return_ride, firstRide is cleared, so only
        // secondRide is set when ThankYouActivity starts.
        if (getIntent().getBooleanExtra("duplicated_return_ride", false)) {
            DataService.data().firstRide = null;
        }

        DataService.data().secondRide = event.content;

        hideBookingRideProgress();
        logPurchaseEvent(event.content);

        startActivity(new Intent(this, ThankYouActivity.class));

        finish();
    }

    /**
     * Returns Canceled to the screen that opened this one and closes.
     */
    @Subscribe
    public void on(NetworkEvents.CancelBookingSuccess event) {
        hideProgress();

        Intent data = new Intent();
        data.putExtra(JOB_ACTION_RESULT, JobAction.Canceled);
        setResult(RESULT_OK, data);
        finish();
    }

    @Subscribe
    public void on(NetworkEvents.CancelBookingFailure event) {
        hideProgress();
    }

    /**
     * Also hides the booking overlay, so every handler that calls hideProgress removes it too and
     * back works again.
     */
    @Override
    public void hideProgress() {
        super.hideProgress();
        hideBookingRideProgress();
    }

    private void rideNowCancelled() {
        DataService.data().rideNow = false;

        if (rideNowRefresher != null) {
            rideNowRefresher.cancel();
            rideNowRefresher = null;
        }
    }

    /**
     * Sets the pickup to five minutes after the server's earliest time and reprices with the
     * current credits flag. Example: an earliest time of 10:00 gives a pickup at 10:05.
     */
    @Subscribe
    public void on(NetworkEvents.GetEarliestTimeSuccess event) {
        shouldOpenPricesViewForRideNow = true;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(event.content);
        calendar.add(Calendar.MINUTE, 5);
        DataService.data().pickupDate = calendar.getTime();
        DataService.data().getPricing(DataService.data().useCredits);
    }

    private void goToTrackingActivity(int jobId) {
        Intent intent = new Intent(this, TrackingActivity.class);
        intent.putExtra("job id key", jobId);
        startActivity(intent);
        finish();
    }

    /**
     * While this overlay is visible, onBackPressed does nothing.
     */
    public void showBookingRideProgress() {
        bookingTripView.setVisibility(View.VISIBLE);
    }

    /**
     * The overlay is reset before it is hidden, so it starts empty the next time it is shown.
     */
    public void hideBookingRideProgress() {
        bookingTripView.reset();
        bookingTripView.setVisibility(View.GONE);
    }

    private void setRideForHeader(String text) {
        rideForHeaderTextView.setText(R.string.ride_for);
        rideForTextView.setText(text);
        rideForTextView.setVisibility(View.VISIBLE);
    }

    /**
     * INVISIBLE rather than GONE keeps the name's space, so the header layout does not shift.
     */
    private void clearRideForHeader() {
        rideForHeaderTextView.setText(R.string.your_trip);
        rideForTextView.setVisibility(View.INVISIBLE);
        DataService.EditInfo editInfo = DataService.data().editInfo;
    }

    /**
     * A null passenger list gives an empty title. An empty list falls back to the main passenger,
     * and a non-empty one uses the first guest. Example: a first guest with names First and Last
     * gives "First Last".
     */
    private String getRideForTitle() {

        if(DataService.data().passengersArray == null) {
            return "";
        } else if(DataService.data().passengersArray.size() == 0 && DataService.data().passenger != null) {
            return DataService.data().passenger.firstName + " " + DataService.data().passenger.lastName;
        } else if (!DataService.data().passengersArray.isEmpty()) {
            return DataService.data().passengersArray.get(0).firstName + " " + DataService.data().passengersArray.get(0).lastName;
        } else {
            return "";
        }
    }

    /**
     * Reprices point-to-point with the promo code now stored in data(); success and failure are
     * handled by the GetPricingPointToPoint handlers.
     */
    private void checkPromoCode() {

        showProgress();
        new GetPricingPointToPoint(DataService.data().getTrip(), DataService.data().getAccountCode()).execute();
    }

    /**
     * A null request, meaning no payment method or no price, sends nothing and shows no overlay.
     */
    private void bookTrip(DataService dataService) {
        BookingRequest request = createBookingRequest(dataService);
        if (request != null) {
            showBookingRideProgress();

            new CreateBooking(request).execute();
        }
    }

    /**
     * Copies a ride into a booking request. It returns null, before any progress is shown, when
     * the payment method or price is missing. Otherwise it shows the booking overlay and fills the
     * request.
     */
    private BookingRequest createBookingRequest(DataService dataService) {
        if (dataService.selectedPaymentMethod == null || dataService.selectedPrice == null) {
            return null;
        }

        showBookingRideProgress();

        BookingRequest bookingRequest = new BookingRequest();
        bookingRequest.payment = dataService.selectedPaymentMethod;
        bookingRequest.price = dataService.selectedPrice;


        bookingRequest.specialInstructions = dataService.specialInstructions;

        if (dataService.reservationNumber != null && !dataService.reservationNumber.equalsIgnoreCase("")) {
            bookingRequest.reservationNumber = dataService.reservationNumber;
        }
        // Full flight info is used when present. Otherwise a bare terminal becomes a FlightInfo:
        // the arrival terminal for an airport pickup, the departure terminal for an airport
        // dropoff. The offset and pickup option set in this block are replaced just below by the
        // ride's own values.
        if (dataService.flightInfo != null) {
            bookingRequest.flightInfo = dataService.flightInfo;
        } else if (dataService.terminal != null) {
            FlightInfo flightInfo = new FlightInfo();
            if (LocationUtils.isAirport(dataService.pickupLocation)) {
                flightInfo.arrivalTerminal = dataService.terminal;
                bookingRequest.airportPickupOffset = 0;
                bookingRequest.pickupOption = dataService.pickupOption;
                bookingRequest.flightInfo = flightInfo;
            } else if (LocationUtils.isAirport(dataService.dropOffLocation)) {
                flightInfo.departureTerminal = dataService.terminal;
                bookingRequest.airportPickupOffset = 0;
                bookingRequest.flightInfo = flightInfo;
            }
        }

        // A null offset from the ride is sent as 0.
        bookingRequest.airportPickupOffset = dataService.airportPickupOffset;
        if (bookingRequest.airportPickupOffset == null) {
            bookingRequest.airportPickupOffset = 0;
        }
        bookingRequest.pickupOption = dataService.pickupOption;
        bookingRequest.passengersArray = new ArrayList<>();

        if (dataService.passengersArray != null && dataService.passengersArray.size() > 0) {

            for (Passenger passenger : dataService.passengersArray) {
                bookingRequest.passengersArray.add(passenger);
            }
        }

        // Immediate rides are requested as PENDING and scheduled rides as OPEN.
        if (dataService.rideNow) {
            bookingRequest.requestedStatus = BookingRequestedStatus.PENDING;
        } else {
            bookingRequest.requestedStatus = BookingRequestedStatus.OPEN;
        }

        // The requirements sent depend on the case. The ride's own non-null list is set first. For
        // the second booking of a linked pair it is replaced by the first booking's returned
        // requirements, and then a non-empty own list takes its place again. Example: a linked
        // ride with an empty own list sends the first ride's requirements.
        if (dataService.accountRequirements != null) {
            bookingRequest.accountRequirements = dataService.accountRequirements;
        }

        // During an edit the existing link is kept; for the second booking of a linked pair the
        // link is replaced by the first ride's job id.
        bookingRequest.linkedJobId = dataService.editInfo != null ? dataService.editInfo.linkedJobId : null;

        if (dataService.isLinkedRide() && dataService.firstRide != null) {

            bookingRequest.linkedJobId = dataService.firstRide.jobId;
            bookingRequest.accountRequirements = DataService.data().firstRide.apiAccountRequirements;
            bookingRequest.passengers = DataService.data().passengers;
        }

        if(dataService.accountRequirements != null && dataService.accountRequirements.size() > 0){
            bookingRequest.accountRequirements = dataService.accountRequirements;
        }

        // Without a main passenger that has a profile id, the first guest becomes the passenger.
        // This writes into dataService itself, not only into the request.
        if ((dataService.passenger == null || dataService.passenger.profileId == null)
            && (dataService.passengersArray != null && dataService.passengersArray.size() > 0)) {
            dataService.passenger = dataService.passengersArray.get(0);
        }

        bookingRequest.authorizedWaitApplicable = dataService.authorizedWaitApplicable;
        bookingRequest.promoCode = dataService.promoCode;
        bookingRequest.accountCode = dataService.getAccountCode();
        bookingRequest.passengerProfileId = dataService.passenger.profileId;
        bookingRequest.passengerFirstName = dataService.passenger.firstName;
        bookingRequest.passengerLastName = dataService.passenger.lastName;
        bookingRequest.passengerEmail = dataService.passenger.email;

        // The phone number is parsed with US as the default region and formatted internationally,
        // for example "(202) 555-0100" becomes "+1 202-555-0100". If parsing fails, passengerPhone
        // is left unset and the booking still goes ahead.
        try {
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.createInstance(App.getContext());
            bookingRequest.passengerPhone = phoneUtil.format(phoneUtil.parse(dataService.passenger.phone, "US"),
                    PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
        } catch (Exception ignored) {

        }

        bookingRequest.pickup = dataService.pickupLocation;
        bookingRequest.extraServices = dataService.extraServices;
        bookingRequest.dropOff = dataService.resolveDropoff();

        if (dataService.stops != null && dataService.stops.size() > 0) {
            bookingRequest.stops = dataService.stops;
        }

        bookingRequest.rideDurationMinutes = dataService.rideDurationMinutes;
        bookingRequest.isRideHourly = dataService.isRideHourly;


        bookingRequest.paymentMethod = dataService.selectedPaymentMethod.paymentMethod;
        bookingRequest.numberOfPassengers = dataService.numberOfPassengers;

        bookingRequest.pickupDateTime = dataService.getTrip().pickupDateTime;

        bookingRequest.reservationVehicleType = dataService.selectedPrice.vehicleTypeCode;
        bookingRequest.paymentMethod = dataService.selectedPaymentMethod.paymentMethod;
        bookingRequest.pickupDateTimeOffsetMinutes = dataService.pickupDateTimeOffsetMinutes;

        // Card details are attached only for CREDIT_CARD. Direct billing and any other method send
        // none.
        if (!dataService.selectedPaymentMethod.paymentMethod.equalsIgnoreCase("DIRECT_BILLING")) {
            if (dataService.selectedPaymentMethod.paymentMethod.equalsIgnoreCase("CREDIT_CARD")) {
                bookingRequest.creditCardInfo = dataService.selectedPaymentMethod.cardInfo;
            }
        }

        // ANDROID_ID is a per-device value, so every booking from this device and app sends the
        // same sessionId.
        bookingRequest.sessionId = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        // The billing address and the guest flag come from data(), not from dataService, so for a
        // linked pair both bookings send the current ride's values.
        bookingRequest.billingAddress = DataService.data().billingAddress;
        bookingRequest.isGuestBooking = DataService.data().isGuestRide;

        return bookingRequest;
    }

    private void logPurchaseEvent(BookingResponse response) {
        DataService data = DataService.data();

        boolean isEditMode = data.isInEditMode();
        String orderId = String.valueOf(response.jobId);
        boolean isLinkedRide = !data.rideNow && data.isLinkedRide();
        Long totalPrice = 0L;

    }

    @Subscribe
    public void on(NetworkEvents.GetEventOverviewFailure event) {
        String content = event.content;
    }

    @Subscribe
    public void on(NetworkEvents.GetJobEditTimeSuccess success) {
        editTimeFrameResponse = success.content;
    }

    /**
     * Outside edit mode the guest flag is reset when the screen is destroyed, so later screens
     * reading data() see false.
     */
    @Override
    protected void onDestroy() {
        if(!DataService.data().isInEditMode()) {
            DataService.data().isGuestRide = false;
        }
        super.onDestroy();
    }


/**
 * Result sent back under JOB_ACTION_RESULT: Saved after EditBookingSuccess, Canceled after
 * CancelBookingSuccess.
 */
public enum JobAction {
        Canceled,
        Saved
    }
}
