/*
 * Payment row showing, as text, the payment method currently selected in DataService, plus a brand
 * icon for cards. Three setters put it into an add-payment prompt, a filled state built from
 * selectedPaymentMethod, or an empty select-payment state. All three write the same image and text
 * views cached in bindViews.
 */
package com.dradavex.views.confirmation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.dradavex.R;
import com.dradavex.services.DataService;
import com.dradavex.views.base.BaseCompoundView;

public class CreditCardView extends BaseCompoundView {

    private ImageView creditCardImageView;
    private TextView creditCardNumberView;
    private TextView creditCardTitleView;

    public CreditCardView(Context context) {
        super(context);
    }

    public CreditCardView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CreditCardView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void bindViews(View v) {
        super.bindViews(v);

        creditCardImageView = (ImageView) findViewById(R.id.credit_card_image);
        creditCardNumberView = (TextView) findViewById(R.id.credit_card_number);
        creditCardTitleView = (TextView) findViewById(R.id.credit_card_title);
    }

    public void setAddFormOfPaymentTitle() {
        creditCardNumberView.setText(R.string.add_form_of_payment);
        creditCardNumberView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        // Resource id 0 clears the image and the view is hidden; no other method here sets it back
        // to VISIBLE.
        creditCardImageView.setImageResource(0);
        creditCardImageView.setVisibility(GONE);
    }

    /**
     * Payment types are compared without regard to case, and any type other than these two leaves
     * the row as it was. Example: direct billing with account code 12 and name Sales shows "DIRECT
     * BILLING (12 - Sales)".
     */
    public void setCreditCardInfo() {
        if (DataService.data().selectedPaymentMethod.paymentMethod.equalsIgnoreCase("DIRECT_BILLING")) {
            creditCardNumberView.setText("DIRECT BILLING"+ " (" +DataService.data().selectedPaymentMethod.accountCode+" - "+DataService.data().selectedPaymentMethod.accountName + ")");
        } else if(DataService.data().selectedPaymentMethod.paymentMethod.equalsIgnoreCase("CREDIT_CARD")) {
            // Every X is removed from the stored number and four bullets are put in front, so
            // XXXXXXXXXXXX1234 shows as ••••1234.
            creditCardNumberView.setText("••••"+DataService.data().selectedPaymentMethod.cardInfo.number.replace("X", ""));

            // Type codes are matched to the three card icons without regard to case; any other
            // code leaves the previous image in place.
            if(DataService.data().selectedPaymentMethod.cardInfo.type.equalsIgnoreCase("VI")) {
                creditCardImageView.setImageResource(R.drawable.visa_credit_card_icon);
            }else if(DataService.data().selectedPaymentMethod.cardInfo.type.equalsIgnoreCase("AX")){
                creditCardImageView.setImageResource(R.drawable.amex_credit_card_icon);
            }else if(DataService.data().selectedPaymentMethod.cardInfo.type.equalsIgnoreCase("MC")){
                creditCardImageView.setImageResource(R.drawable.mastercard_credit_card_icon);
            }
        }
    }

    public void setEmptyCreditCardInfo() {
        creditCardImageView.setImageResource(R.drawable.account_card);
        creditCardNumberView.setText("Select payment");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_confirmation_credt_card;
    }


}
