/*
 * Collects a payment card in a form, mirrors each edit onto a card preview, and sends the card to
 * the backend as a form of payment. Intent extras read in onCreate pick the flow. A missing
 * account code sends a customer form of payment; otherwise an account form of payment goes out,
 * typed by the personal, business and global flags. The corporate flag drops the billing zip
 * requirement and builds the card from number and expiry alone. Every text watcher and card-input
 * callback funnels into checkCardValidation, which rebuilds the shared creditCard field after the
 * watchers null it and toggles Next; an optional camera scan fills the number, and success events
 * close the screen.
 */
package com.dradavex.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cooltechworks.creditcarddesign.CreditCardView;
import com.dradavex.R;
import com.dradavex.activities.base.BaseActivity;
import com.dradavex.events.NetworkEvents;
import com.dradavex.model.AccountFop;
import com.dradavex.model.CustomerFop;
import com.dradavex.networking.payment.AddCreditCard;
import com.dradavex.networking.payment.CreateAccountCreditCardFormOfPayment;
import com.dradavex.util.ViewUtil;
import com.dradavex.util.creditcard.CreditCardUtils;
import com.dradavex.views.common.ClearableEditTextHolderView;
import com.microblink.blinkcard.entities.recognizers.Recognizer;
import com.microblink.blinkcard.entities.recognizers.RecognizerBundle;
import com.microblink.blinkcard.entities.recognizers.blinkcard.BlinkCardRecognizer;
import com.microblink.blinkcard.uisettings.ActivityRunner;
import com.microblink.blinkcard.uisettings.BlinkCardUISettings;
import com.smartlook.sdk.smartlook.Smartlook;
import com.smartlook.sdk.smartlook.analytics.video.annotations.RenderingMode;
import com.stripe.android.model.Card;
import com.stripe.android.view.CardInputListener;
import com.stripe.android.view.CardInputWidget;
import com.stripe.android.view.CardNumberEditText;
import com.stripe.android.view.ExpiryDateEditText;

import io.card.payment.CardIOActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;

public class CreditCardActivity extends BaseActivity {

    /**
     * Keys for the intent extras read in onCreate; a caller that omits ACCOUNT_CODE gets the
     * personal path in next().
     */
    public static final String ACCOUNT_CODE = "account_code";
    public static final String PROFILE_ID = "profile_id";
    public static final String ACCOUNT_ID = "account_id";
    public static final String IS_BUSINESS = "is_business";
    public static final String IS_PERSONAL = "is_personal";
    public static final String IS_GLOBAL = "is_global";
    public static final String IS_CORPORATE = "is_corporate";
    public static final String READER_NEEDED = "reader_needed";

    private CardInputWidget cardInputWidget;
    private CreditCardView creditCardView;
    /**
     * Built by checkCardValidation from the current inputs; any edit to number, expiry or CVC
     * resets it to null so it is rebuilt, and Next stays disabled while it is null.
     */
    private Card creditCard;

    private ClearableEditTextHolderView billingZipTextView;
    private ClearableEditTextHolderView cardHolderTextView;

    private TextView cancelTextView;
    private View nextView;

    private String accountCode;
    private String profileId;
    private String accountId;
    private boolean isBusiness;
    private boolean isPersonal;
    private boolean isGlobal;
    private boolean isCorporate;

    private CardNumberEditText cardNumberEditText;
    private ExpiryDateEditText expiryDateEditText;
    private TextView cancelReaderNeeded;
    private boolean readerNeeded;
    /**
     * Request code passed to the scanner activity and matched in onActivityResult to pick out its
     * result.
     */
    private static final int CARD_IO_REQUEST = 13;
    /**
     * The bundle wraps mRecognizer, so loadFromIntent on the bundle refills the result that
     * mRecognizer.getResult() later returns.
     */
    private RecognizerBundle mRecognizerBundle;
    private BlinkCardRecognizer mRecognizer;
    RelativeLayout rlReaderNeeded;
    LinearLayout llInfo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_credit_card);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Without extras every flag stays false and accountCode stays null, so next() takes the
        // personal path and the zip is required.
        if (getIntent().getExtras() != null) {
            accountCode = getIntent().getExtras().getString(ACCOUNT_CODE);
            profileId = getIntent().getExtras().getString(PROFILE_ID);
            isPersonal = getIntent().getExtras().getBoolean(IS_PERSONAL);
            isBusiness = getIntent().getExtras().getBoolean(IS_BUSINESS);
            isGlobal = getIntent().getExtras().getBoolean(IS_GLOBAL);
            readerNeeded = getIntent().getExtras().getBoolean(READER_NEEDED);
            accountId = getIntent().getExtras().getString(ACCOUNT_ID);
            isGlobal = getIntent().getExtras().getBoolean(IS_GLOBAL);
            isCorporate = getIntent().getExtras().getBoolean(IS_CORPORATE);
        }
        // Sets the session recorder to render nothing while card details are on screen.
        Smartlook.setRenderingMode(RenderingMode.NO_RENDERING);
        //credit card reader
        rlReaderNeeded = findViewById(R.id.rlReaderNeeded);
        llInfo = findViewById(R.id.llInfo);
        // INVISIBLE rather than GONE keeps the reader row's space in the layout when no scan is
        // offered.
        if (readerNeeded) {
            rlReaderNeeded.setVisibility(View.VISIBLE);
            llInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The scan starts only when the device reports it can read cards with the
                    // camera; otherwise the tap does nothing.
                    if (CardIOActivity.canReadCardWithCamera()) {
                        snapCreditCard();
                    }

                }
            });
        } else {
            rlReaderNeeded.setVisibility(View.INVISIBLE);
        }
        //end credit card reader


        TextView privacyPolicy = findViewById(R.id.privacy_policy_disclaimer);
        privacyPolicy.setMovementMethod(LinkMovementMethod.getInstance());
        ViewUtil.setUrlLinks(privacyPolicy, "https://limoservice.example/privacy-policy");

        cardInputWidget = findViewById(R.id.card_input_widget);
        creditCardView = findViewById(R.id.credit_card_view);
        billingZipTextView = findViewById(R.id.billing_zip);
        cardHolderTextView = findViewById(R.id.card_holder);
        cancelTextView = findViewById(R.id.cancel);
        cancelReaderNeeded = findViewById(R.id.cancelReaderNeeded);
        nextView = findViewById(R.id.next);
        // The number and expiry fields are looked up inside the widget so watchers can be attached
        // to them directly.
        expiryDateEditText = cardInputWidget.findViewById(R.id.et_expiry_date);
        cardNumberEditText = cardInputWidget.findViewById(R.id.et_card_number);

        setCardInputListener();
        setCardNumberTextWatcher();
        setExpiryDateTextWatcher();
        setCvcNumberTextWatcher();


        cardHolderTextView.setOnTextChangedListener(new ClearableEditTextHolderView.TextChangedListener() {
            @Override
            public void onTextChanged(String query) {
                creditCardView.setCardHolderName(query);
            }
        });

        cardHolderTextView.setOnEditTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Turns the preview back to its front face when the holder field gains focus while
                // the back is showing.
                if (hasFocus && creditCardView.findViewById(R.id.front_card_container).getVisibility() == View.GONE) {
                    creditCardView.showFront();
                }
            }
        });

        // One shared watcher re-runs validation after zip or holder edits, since those fields are
        // outside the card widget and fire none of its callbacks.
        EnableChecker enableChecker = new EnableChecker();
        billingZipTextView.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        billingZipTextView.getEditText().addTextChangedListener(enableChecker);
        cardHolderTextView.getEditText().addTextChangedListener(enableChecker);


        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancel();
            }
        });

        cancelReaderNeeded.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancel();
            }
        });

        nextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                next();
            }
        });

        // Next starts disabled until checkCardValidation finds a card and the required text.
        nextView.setEnabled(false);

        //credit card reader
        mRecognizer = new BlinkCardRecognizer();
        mRecognizerBundle = new RecognizerBundle(mRecognizer);
        // The scan gives up after 30000 ms, that is 30 seconds.
        mRecognizerBundle.setNumMsBeforeTimeout(30000);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hides the keyboard for whatever view holds focus when the screen returns to the
        // foreground.
        hideKeyboard(CreditCardActivity.this, getCurrentFocus());
    }

    public void hideKeyboard(Context context, View view) {
        // no focused view means there is no keyboard to hide
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    protected String getAnalyticsScreenName() {
        return "Credit Card screen";
    }

    @Subscribe
    public void on(NetworkEvents.AddCreditCardSuccess event) {
        hideProgress();
        finish();
    }

    @Subscribe
    public void on(NetworkEvents.CreateAccountCreditCardFormOfPaymentSuccess event) {
        hideProgress();
        setResult(RESULT_OK);
        finish();
    }

    @Subscribe
    public void on(NetworkEvents.CreateAccountGlobalCreditCardFormOfPaymentSuccess event) {
        hideProgress();
        finish();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == CARD_IO_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    // A returned intent hides the reader row; a valid scan fills only the card
                    // number, leaving expiry and CVC to be typed.
                    rlReaderNeeded.setVisibility(View.INVISIBLE);
                    mRecognizerBundle.loadFromIntent(data);

                    BlinkCardRecognizer.Result result = mRecognizer.getResult();
                    if (result.getResultState() == Recognizer.Result.State.Valid) {
                        cardInputWidget.setCardNumber(result.getCardNumber());
                    }
                }
            }
        }
    }

    private void snapCreditCard() {
        // Settings are built from the same bundle, so the scan writes into mRecognizer's result.
        BlinkCardUISettings settings = new BlinkCardUISettings(mRecognizerBundle);
        ActivityRunner.startActivityForResult(this, CARD_IO_REQUEST, settings);
    }

    private void cancel() {
        onBackPressed();
    }

    private void registerPersonalFormOfPayment() {
        // The personal path sends the raw number, MM/YY expiry, holder, CVC and zip; fopKey is the
        // card type derived from the number.
        CustomerFop customerFop = new CustomerFop();
        customerFop.fopNo = creditCard.getNumber();
        customerFop.fopExp = getExpirationDate();
        customerFop.memberName = cardHolderTextView.getQuery();
        customerFop.securityCode = creditCard.getCVC();
        customerFop.zipcode = billingZipTextView.getQuery();
        customerFop.fopKey = CreditCardUtils.creditCardType(customerFop.fopNo, "");

        new AddCreditCard(customerFop).execute();
    }

    private void registerAccountFormOfPayment() {
        // NO_WRAP keeps the encoded number on one line without trailing newlines.
        String number = Base64.encodeToString(creditCard.getNumber().getBytes(), Base64.NO_WRAP);

        AccountFop accountFop = new AccountFop();
        // validThru and expiryDate both get the last day of the expiry month as yyyy-MM-dd, while
        // expiry gets the MM/YY form.
        accountFop.validThru = getValidThru();
        accountFop.expiryDate = getValidThru();

        accountFop.type = creditCard.getType();
        accountFop.expiry = getExpirationDate();
        accountFop.number = number;
        accountFop.holderName = cardHolderTextView.getQuery();
        accountFop.securityCode = creditCard.getCVC();
        accountFop.billingZipCode = billingZipTextView.getQuery();
        accountFop.displayCvvAndZip = false;
        // Each flag is tested on its own, so every flag that is set sends its own request with the
        // shared accountFop and its own creditCardType.
        if (isPersonal == true) {
            accountFop.creditCardType  = "CREDIT_CARD";
            accountFop.isGlobal = false;
            new CreateAccountCreditCardFormOfPayment(profileId, accountCode, accountFop).execute();
        }

        if (isBusiness == true) {
            accountFop.creditCardType  = "BUSINESS_CREDIT_CARD";
            accountFop.isGlobal = false;
            new CreateAccountCreditCardFormOfPayment(profileId, accountCode, accountFop).execute();
        }

        // Only the global type marks the form of payment as global.
        if (isGlobal == true) {
            accountFop.creditCardType  = "GLOBAL_CREDIT_CARD";
            accountFop.isGlobal = true;
            new CreateAccountCreditCardFormOfPayment(profileId, accountCode, accountFop).execute();
        }
    }

    private String getExpirationDate() {
        // substring(2) keeps the last two digits of a four-digit year, so month 3 and year 2031
        // give 03/31.
        String cardExpMonthStr = String.format(Locale.US, "%02d", creditCard.getExpMonth());
        String cardExpYearStr = String.valueOf(creditCard.getExpYear()).substring(2);
        return cardExpMonthStr + "/" + cardExpYearStr;
    }

    private String getValidThru() {
        Calendar cal = Calendar.getInstance();
        // The day is set to 1 before the month changes, so starting from the 31st does not roll a
        // shorter month into the next one; the last day is then applied, giving 29 for a leap-year
        // February and 28 otherwise.
        cal.set(Calendar.DATE, 1);
        cal.set(Calendar.YEAR, creditCard.getExpYear());
        cal.set(Calendar.MONTH, creditCard.getExpMonth() - 1);
        cal.set(Calendar.DATE, cal.getActualMaximum(Calendar.DATE));
        // SimpleDateFormat without a locale formats with the device's default locale.
        return new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
    }

    private void next() {
        showProgress();
        // Started with no account (the personal add rows pass no extras), the card becomes the
        // customer's own form of payment.
        if (accountCode == null) {
            registerPersonalFormOfPayment();
        } else {
            registerAccountFormOfPayment();
        }
    }

    private boolean shouldEnableNext() {
        // Corporate cards need only a card and a holder name; the billing zip is not checked.
        if (isCorporate) {
            return creditCard != null && !TextUtils.isEmpty(cardHolderTextView.getQuery());
        }

        return creditCard != null && !TextUtils.isEmpty(billingZipTextView.getQuery())
                && !TextUtils.isEmpty(cardHolderTextView.getQuery());
    }

    private void enableNext() {
        // The guards make the label change only on a real transition: enabled shows the
        // skip-for-later text, disabled restores the cancel text.
        if (!nextView.isEnabled()) {
            nextView.setEnabled(true);
            cancelTextView.setText(getString(R.string.skip_link_later));
        }
    }

    private void disableNext() {
        if (nextView.isEnabled()) {
            nextView.setEnabled(false);
            cancelTextView.setText(getString(R.string.cancel));
        }
    }

    private void setCardInputListener() {
        cardInputWidget.setCardInputListener(new CardInputListener() {
            @Override
            public void onFocusChange(String focusField) {
                // Focusing the CVC while the front shows flips the preview to its back; the string
                // must match the focus name the widget reports.
                if (creditCardView.findViewById(R.id.front_card_container).getVisibility() == View.VISIBLE
                        && focusField.equals("focus_cvc")) {
                    creditCardView.showBack();
                    checkCardValidation();
                } else {
                    // Any other field brings the front back if it was hidden, and validation runs
                    // on both branches.
                    if (!focusField.equals("focus_cvc")
                            && creditCardView.findViewById(R.id.front_card_container).getVisibility() == View.GONE) {
                        creditCardView.showFront();
                    }
                    checkCardValidation();
                }
            }

            @Override
            public void onCardComplete() {
                checkCardValidation();
            }

            @Override
            public void onExpirationComplete() {
                checkCardValidation();
            }

            @Override
            public void onCvcComplete() {
                checkCardValidation();
            }

            @Override
            public void onPostalCodeComplete() {
                checkCardValidation();
            }
        });
    }

    private void setCardNumberTextWatcher() {
        cardNumberEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Clearing the card before every change forces checkCardValidation to rebuild it
                // from the new text.
                creditCard = null;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Spaces from the grouped display are removed before the number reaches the
                // preview.
                creditCardView.setCardNumber(s.toString().replace(" ", ""));
                checkCardValidation();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void setExpiryDateTextWatcher() {
        expiryDateEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                creditCard = null;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                creditCardView.setCardExpiry(s.toString());

                // A partial or invalid expiry keeps the card null, so Next stays disabled.
                if (!expiryDateEditText.isDateValid()) {
                    creditCard = null;
                }

                checkCardValidation();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void setCvcNumberTextWatcher() {
        EditText cvcNumberEditText = cardInputWidget.findViewById(R.id.et_cvc_number);
        cvcNumberEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                creditCard = null;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                creditCardView.setCVV(s.toString());
                checkCardValidation();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void checkCardValidation() {
        if (creditCard == null) {
            // Fields are used as month then year; the month is 1-based while Calendar.MONTH is
            // 0-based, hence the minus one below.
            int[] validExpDateFields = expiryDateEditText.getValidDateFields();
            if (validExpDateFields != null && validExpDateFields.length == 2) {
                Calendar cal = Calendar.getInstance();
                cal.setTime(new Date());
                int currentYear = cal.get(Calendar.YEAR);
                int currentMonth = cal.get(Calendar.MONTH);
                int validYear = validExpDateFields[1];

                // An expiry year already past disables Next and returns without building a card.
                if (currentYear > validYear) {
                    disableNext();
                    return;
                } else if (currentYear == validYear) {
                    // Within the expiry year, current month index 5 (June) with card month 5 gives
                    // 5 > 4 and disables; card month 6 gives 5 > 5, false, so the current month is
                    // still accepted.
                    if (currentMonth > validExpDateFields[0] - 1) {
                        disableNext();
                        return;
                    }
                }
            }

            // Corporate cards are built from number and expiry with an empty CVC; if either is
            // missing, Next is disabled and the card stays null, so the check below also fails.
            if (isCorporate) {
                String cardNumber = cardNumberEditText.getCardNumber();
                if (cardNumber != null && validExpDateFields != null && validExpDateFields.length == 2) {
                    creditCard = new Card(cardNumber, validExpDateFields[0], validExpDateFields[1], "");
                } else {
                    disableNext();
                }
            } else {
                // The widget builds the card from its own fields; a null result keeps Next
                // disabled.
                creditCard = cardInputWidget.getCard();
            }
        }

        // Runs even when an earlier card is kept, so holder and zip edits alone can enable or
        // disable Next.
        if (shouldEnableNext()) {
            enableNext();
        } else {
            disableNext();
        }
    }

    /**
     * Reacts only after the text has changed, by re-running the full validation.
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
            checkCardValidation();
        }
    }
}
