/*
 * Shows the selected account and payment card on the confirmation screen and forwards taps on them
 * to PayWithViewCallback. bindViews binds the rows and attaches click listeners; setAccountInfo
 * reads the selected account from DataService for its icon and name and resets the zip and CVV
 * flags. showPersonalZipAndCvv reveals a zip and CVV row, filling it from the selected payment
 * method's card info and setting those public flags. The three credit-card setters hand the card
 * row's content to CreditCardView and hide the loading indicator.
 */
package com.dradavex.views.confirmation;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradavex.R;
import com.dradavex.model.events.AccountEvents;
import com.dradavex.services.DataService;
import com.dradavex.views.base.BaseCompoundView;

import java.util.ArrayList;

public class PayWithView extends BaseCompoundView {

    public LinearLayout llPersonal;
    public TextView tvPersonalBillingZipPostalCode;
    public TextView tvPersonalCvv;
    /**
     * Set true by showPersonalZipAndCvv when saved card info supplies a value; reset only by
     * setAccountInfo.
     */
    public boolean isBillingZipDataAdded;
    public boolean isCVVDataAdded;

    public Adapter adapterEventsListName;

    private RelativeLayout accountViewHolder;

    private CreditCardView creditCardView;

    private ImageView accountImageView;
    private TextView accountNameView;
    private ArrayList<AccountEvents> accountEvents;

    private PayWithViewCallback callback;

    private boolean clickedPeformed;

    public void setCallback(PayWithViewCallback callback){
        this.callback = callback;
    }

    public PayWithView(Context context) {
        super(context);
    }

    public PayWithView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PayWithView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_confirmation_pay_with;
    }

    @Override
    protected void bindViews(View parent) {
        super.bindViews(parent);

        accountViewHolder = (RelativeLayout) parent.findViewById(R.id.account_view_holder);
        accountImageView = (ImageView) parent.findViewById(R.id.account_image);
        accountNameView = (TextView) parent.findViewById(R.id.pay_account_name);
        creditCardView = (CreditCardView) parent.findViewById(R.id.credit_card_view);

        setupListeners();
    }

    /**
     * Hides the arrows and blocks taps; setOnClickListener makes a view clickable again, so a
     * later setAccountInfo restores clickable while these rows stay disabled.
     */
    public void disableEditing() {
        findViewById(R.id.account_arrow_image).setVisibility(View.GONE);
        findViewById(R.id.credit_card_arrow_image).setVisibility(View.GONE);

        creditCardView.setEnabled(false);
        accountViewHolder.setEnabled(false);


        creditCardView.setClickable(false);
        accountViewHolder.setClickable(false);
    }

    public void enableEditing() {
        findViewById(R.id.account_arrow_image).setVisibility(View.VISIBLE);
        findViewById(R.id.credit_card_arrow_image).setVisibility(View.VISIBLE);

        creditCardView.setEnabled(true);
        accountViewHolder.setEnabled(true);

        creditCardView.setClickable(true);
        accountViewHolder.setClickable(true);
    }

    public void setCreditCardInfo() {
        creditCardView.setCreditCardInfo();
        // The progress indicator stays visible until one of the three card setters has run.
        findViewById(R.id.credit_card_progress_indicator).setVisibility(GONE);
    }

    public void setEmptyCreditCardInfo() {
        creditCardView.setEmptyCreditCardInfo();
        findViewById(R.id.credit_card_progress_indicator).setVisibility(GONE);
    }

    public void setAddFormOfPaymentTitle() {
        creditCardView.setAddFormOfPaymentTitle();
        findViewById(R.id.credit_card_progress_indicator).setVisibility(GONE);
    }
    public void showPersonalZipAndCvv(){
        llPersonal = (LinearLayout) findViewById(R.id.ll_personal);
        llPersonal.setVisibility(View.VISIBLE);

        tvPersonalBillingZipPostalCode = (TextView) findViewById(R.id.tv_personal_billing_zip_postal_code);
        tvPersonalCvv = (TextView) findViewById(R.id.tv_personal_cvv);

        // Placeholder labels and grey text are reset on every call, so values from an earlier
        // payment method do not linger when the current one has none.
        tvPersonalBillingZipPostalCode.setText("Billing Zip/Postal Code");
        tvPersonalBillingZipPostalCode.setTextColor(Color.parseColor("#807F7F"));
        tvPersonalCvv.setText("CVV");
        tvPersonalCvv.setTextColor(Color.parseColor("#807F7F"));

        if(DataService.data().selectedPaymentMethod!=null)
        {
            if(DataService.data().selectedPaymentMethod.cardInfo!=null)
            {
                if(tvPersonalCvv!=null)
                {
                    // An empty security code counts as missing, leaving the placeholder and the
                    // flag unchanged.
                    if(DataService.data().selectedPaymentMethod.cardInfo.securityCode!=null && !DataService.data().selectedPaymentMethod.cardInfo.securityCode.isEmpty())
                    {
                        tvPersonalCvv.setText(DataService.data().selectedPaymentMethod.cardInfo.securityCode);
                        isCVVDataAdded = true;
                    }
                }

                if(tvPersonalBillingZipPostalCode!=null)
                {
                    if(DataService.data().selectedPaymentMethod.cardInfo.billingZip!=null && !DataService.data().selectedPaymentMethod.cardInfo.billingZip.isEmpty())
                    {
                        tvPersonalBillingZipPostalCode.setText(DataService.data().selectedPaymentMethod.cardInfo.billingZip);
                        isBillingZipDataAdded = true;
                    }
                }



            }
        }

        // Listeners are attached on each call, replacing earlier ones; the callback is checked at
        // tap time.
        tvPersonalBillingZipPostalCode.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.personalBillingZipPostalCodeSelected();
                }
            }
        });

        tvPersonalCvv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.personalCvvSelected();
                }
            }
        });
    }
    public void hidePersonalZipAndCvv(){
        // Only hides the row; the shown values and the flags are left as they are.
        llPersonal = (LinearLayout) findViewById(R.id.ll_personal);
        llPersonal.setVisibility(View.GONE);
    }
    public void setAccountInfo() {
        // The flags are reset even when no account is selected, which leaves the icon and name
        // unchanged.
        isBillingZipDataAdded= false;
        isCVVDataAdded = false;
        if(DataService.data().selectedAccount != null) {
            if(DataService.data().selectedAccount.isPersonal()){
                accountImageView.setImageResource(R.drawable.icon_black_circle_personal);
            } else {
                accountImageView.setImageResource(R.drawable.icon_black_circle_business);
            }
            // Reattaches the same two listeners that bindViews set, replacing them.
            setupListeners();
            accountNameView.setText(DataService.data().selectedAccount.accountName);
        }
    }
    /**
     * Each listener checks the callback at tap time, so setCallback may be called after binding.
     */
    private void setupListeners(){
        creditCardView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null) {
                    callback.creditCardSelected();
                }
            }
        });

        accountViewHolder.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null) {
                    callback.accountSelected();
                }
            }
        });
    }

    /**
     * Implemented by the host screen to react to taps on the account, card, zip and CVV rows.
     */
    public interface PayWithViewCallback {
        void accountSelected();

        void creditCardSelected();

        void useCreditsChanged();

        void dradavexCreditInfoClicked();

        void personalBillingZipPostalCodeSelected();

        void personalCvvSelected();

    }
}
