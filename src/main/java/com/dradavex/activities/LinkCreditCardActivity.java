/*
 * Runs the optional card step of sign-up. Fields for card number, expiry, CVV, billing ZIP and
 * holder get input filters, and a shared EnableChecker enables Next only when all are filled and
 * the number passes CreditCardUtils validation. Next stores a CustomerFop on the RegistrationInfo
 * and hands it to InvitationCodeActivity, which registers and then adds the card. Skip clears the
 * card and registers here instead; RegistrationSuccess then signs in, and AuthSuccess saves the
 * auth data and opens home. A card.io camera scan fills the number field when the device supports
 * it.
 */
package com.dradavex.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dradavex.R;
import com.dradavex.activities.base.BaseActivity;
import com.dradavex.events.NetworkEvents;
import com.dradavex.model.CustomerFop;
import com.dradavex.model.registration.RegistrationInfo;
import com.dradavex.model.registration.RegistrationRequest;
import com.dradavex.networking.authentication.Auth;
import com.dradavex.networking.authentication.Register;
import com.dradavex.services.DataService;
import com.dradavex.util.ViewUtil;
import com.dradavex.util.creditcard.CreditCardFormatter;
import com.dradavex.util.creditcard.CreditCardUtils;
import com.dradavex.util.creditcard.ExpirationTextWatcher;
import com.dradavex.views.common.ClearableEditTextHolderView;

import io.card.payment.CardIOActivity;

import org.greenrobot.eventbus.Subscribe;

public class LinkCreditCardActivity extends BaseActivity {

    /**
     * Request code matched in onActivityResult to recognise the card.io scan result.
     */
    private static final int CARD_IO_REQUEST = 13;
    /**
     * The separator CreditCardFormatter inserts; the key listener accepts it, linkCreditCard
     * strips it, and validation is told about it.
     */
    private static char separator = '-';

    /**
     * Passed in from the previous step and carried forward, with the card attached, to
     * InvitationCodeActivity.
     */
    private RegistrationInfo registrationInfo;
    private ClearableEditTextHolderView creditCardNumberTextView;
    private ClearableEditTextHolderView expDateTextView;
    private ClearableEditTextHolderView cvvTextView;
    private ClearableEditTextHolderView billingZipTextView;
    private ClearableEditTextHolderView cardHolderTextView;
    private View nextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_link_credit_card);

        TextView note = (TextView) findViewById(R.id.note);
        note.setMovementMethod(LinkMovementMethod.getInstance());
        ViewUtil.setUrlLinks(note, "https://ride-company.example/privacy-policy");

        creditCardNumberTextView = (ClearableEditTextHolderView) findViewById(R.id.credit_card_number);
        expDateTextView = (ClearableEditTextHolderView) findViewById(R.id.exp_date);
        cvvTextView = (ClearableEditTextHolderView) findViewById(R.id.cvv);
        billingZipTextView = (ClearableEditTextHolderView) findViewById(R.id.billing_zip);

        cardHolderTextView = (ClearableEditTextHolderView) findViewById(R.id.card_holder);

        nextView = findViewById(R.id.next);

        if (getIntent().getExtras() != null) {
            registrationInfo = (RegistrationInfo) getIntent().getExtras().get("registration_info");
        }

        if (registrationInfo != null) {
            // The holder is prefilled from the registration names, e.g. "Ana" and "Ruiz" give "Ana
            // Ruiz".
            String cardHolder = registrationInfo.firstName + " " + registrationInfo.lastName;
            cardHolderTextView.setText(cardHolder);
        }

        EnableChecker enableChecker = new EnableChecker();

        creditCardNumberTextView.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        // Digits plus the separator are allowed so the dashes added by the formatter are accepted
        // as input.
        creditCardNumberTextView.getEditText().setKeyListener(DigitsKeyListener.getInstance("0123456789-"));
        creditCardNumberTextView.getEditText().addTextChangedListener(new CreditCardFormatter(separator));
        creditCardNumberTextView.setOptionalDrawable(R.drawable.icon_blue_photo);
        // The camera action is wired only when card.io can scan on this device; otherwise the icon
        // is greyed and has no action.
        if (CardIOActivity.canReadCardWithCamera()) {
            creditCardNumberTextView.setOnOptional(new Runnable() {
                @Override
                public void run() {
                    snapCreditCard();
                }
            });
        } else {
            creditCardNumberTextView.setOptionalTint(Color.GRAY);
        }


        expDateTextView.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        expDateTextView.getEditText().setKeyListener(DigitsKeyListener.getInstance("0123456789/"));

        cvvTextView.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);

        billingZipTextView.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);

        // add text change listeners for the fields
        creditCardNumberTextView.getEditText().addTextChangedListener(enableChecker);
        expDateTextView.getEditText().addTextChangedListener(enableChecker);
        cvvTextView.getEditText().addTextChangedListener(enableChecker);
        billingZipTextView.getEditText().addTextChangedListener(enableChecker);

        findViewById(R.id.skip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                skip();
            }
        });

        nextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                linkCreditCard();
            }
        });

        // initially disabled
        nextView.setEnabled(false);

        expDateTextView.addTextChangedListener(new ExpirationTextWatcher());
    }

    @Override
    protected String getAnalyticsScreenName() {
        return "Link Credit Card screen";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (requestCode == CARD_IO_REQUEST) {
            // The number read from the returned intent by CreditCardUtils replaces the field text,
            // and that edit triggers the shared EnableChecker.
            creditCardNumberTextView.setText(CreditCardUtils.getCreditCardNumberFromCardIO(intent));
        }
    }

    /**
     * Recomputes Next's state after every edit of any field it watches.
     */
    private class EnableChecker implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (shouldEnableNext()) {
                enableNext();
            } else {
                disableNext();
            }
        }
    }

    private void linkCreditCard() {
        // Separators are removed before use, e.g. "4111-1111-1111-1111" becomes
        // "4111111111111111", and the card type is derived from those digits.
        String creditCardNumber = creditCardNumberTextView.getQuery().replace(String.valueOf(separator), "");
        String creditCardType = CreditCardUtils.creditCardType(creditCardNumber, "");
        String creditCardSecurityCode = cvvTextView.getQuery();

        CustomerFop customerFop = new CustomerFop();
        customerFop.fopNo = creditCardNumber;
        customerFop.fopKey = creditCardType;
        customerFop.zipcode = billingZipTextView.getQuery();
        customerFop.securityCode = creditCardSecurityCode;
        customerFop.fopExp = expDateTextView.getQuery();
        customerFop.memberName = cardHolderTextView.getQuery();

        // The card rides on the same RegistrationInfo object passed to the next screen.
        registrationInfo.customerFop = customerFop;

        final Intent intent = new Intent(this, InvitationCodeActivity.class);
        intent.putExtra("registration_info", registrationInfo);
        // This screen is not finished, so Back from the invitation step returns here.
        startActivity(intent);
    }

    private void snapCreditCard() {
        Intent intent = new Intent(this, CardIOActivity.class);

        // Tells card.io not to return the captured card image.
        intent.putExtra("io.card.payment.capturedCardImage", false);

        startActivityForResult(intent, CARD_IO_REQUEST);
    }

    private void skip() {
        // Clearing the card keeps a later step from trying to add one; no invitation code is sent
        // on this path.
        registrationInfo.customerFop = null;
        final RegistrationRequest registrationRequest = new RegistrationRequest();
        registrationRequest.email = registrationInfo.email;
        registrationRequest.userPassword = registrationInfo.password;
        registrationRequest.userFirstName = registrationInfo.firstName;
        registrationRequest.userLastName = registrationInfo.lastName;
        registrationRequest.phoneNumber = filterMobilePhone(registrationInfo.mobile);
        new Register(registrationRequest).execute();
        showProgress();
    }

    @Subscribe
    public void on(NetworkEvents.RegistrationSuccess event) {
        if (event.content == null) { // registration failure
            hideProgress();
            new AlertDialog.Builder(this)
                    .setMessage(R.string.error_try_again)
                    .setPositiveButton(R.string.ok, null)
                    .show();
            return;
        }
        new Auth(registrationInfo.email, registrationInfo.password).execute();
    }

    @Subscribe
    public void on(NetworkEvents.AuthSuccess event) {
        // Auth data is saved into the shared state before home opens, and the extra asks home to
        // set the business account as default.
        DataService.data().authData = event.content;
        hideProgress();
        final Intent intent = new Intent(LinkCreditCardActivity.this, HomeActivity.class);
        intent.putExtra("set_business_account_as_default", true);
        startActivity(intent);
        finish();
    }

    private String filterMobilePhone(String mobilePhone) {
        // Keeps only digits and '+' in the phone number.
        return mobilePhone.replaceAll("[^0-9+]", "");
    }
    /**
     * True only when all five fields are non-empty and the number is valid once the separator is
     * taken into account.
     */
    private boolean shouldEnableNext() {
        boolean anyFieldIsEmpty = TextUtils.isEmpty(creditCardNumberTextView.getQuery())
                || TextUtils.isEmpty(expDateTextView.getQuery())
                || TextUtils.isEmpty(cvvTextView.getQuery())
                || TextUtils.isEmpty(billingZipTextView.getQuery())
                || TextUtils.isEmpty(cardHolderTextView.getQuery());
        boolean isCreditCardValid = CreditCardUtils.isValidCreditCard(creditCardNumberTextView.getQuery(), String.valueOf(separator));
        return !anyFieldIsEmpty && isCreditCardValid;
    }

    /**
     * The enabled state changes only when it differs from the current one.
     */
    private void enableNext() {
        if (!nextView.isEnabled()) {
            nextView.setEnabled(true);
        }
    }

    private void disableNext() {
        if (nextView.isEnabled()) {
            nextView.setEnabled(false);
        }
    }
}
