/*
 * Shows one card row: brand icon, masked number, expiry date, a check mark and an arrow. Data
 * comes either from a Payment's cardInfo or from a CustomerFop, which may be null. setAsChecked
 * swaps the check mark and the arrow, while hideArrow sets a flag that keeps setAsChecked from
 * showing the arrow again.
 */
package com.dradavex.views.payment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradavex.R;
import com.dradavex.model.CustomerFop;
import com.dradavex.model.Payment;
import com.dradavex.util.StringUtils;
import com.dradavex.util.creditcard.CreditCardInfoUtil;
import com.dradavex.views.base.BaseCompoundView;

public class PaymentItemView extends BaseCompoundView {
    private ImageView creditCardImageView;
    private TextView creditCardNumberView;
    private TextView creditCardTypeView;
    private TextView expirationDateView;
    private ImageView checkmarkImageView;
    private ImageView arrowImageView;

    /**
     * When true, setAsChecked leaves the arrow alone, so it stays hidden.
     */
    private boolean hideArrow;

    public PaymentItemView(Context context) {
        super(context);
    }

    public PaymentItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PaymentItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);

        expirationDateView = view.findViewById(R.id.expiration_date);
        creditCardNumberView = view.findViewById(R.id.credit_card_number);
        creditCardTypeView = view.findViewById(R.id.credit_card_type);
        creditCardImageView = view.findViewById(R.id.credit_card_image);
        arrowImageView = view.findViewById(R.id.arrow_image);
        checkmarkImageView = view.findViewById(R.id.checkmark);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_payment_item;
    }

    /**
     * Shows the payment's card: its icon, the number masked to the last four digits and the
     * expiration date. The payment must carry cardInfo.
     */
    public void setPayment(Payment payment) {
        creditCardImageView.setImageResource(CreditCardInfoUtil.getCreditCardIcon(payment.cardInfo));
        creditCardNumberView.setText(StringUtils.maskWithDots(payment.cardInfo.number, 4));
        expirationDateView.setText(payment.cardInfo.expiryDate);
        // The date view is shown here because this row may have been bound before with other data.
        expirationDateView.setVisibility(View.VISIBLE);
    }

    public void setCustomerFor(CustomerFop customerFop) {
        // A null customerFop still asks for an icon, passing a null key, and blanks the number and
        // date.
        creditCardImageView.setImageResource(CreditCardInfoUtil.getCreditCardIcon(customerFop != null ? customerFop.fopKey : null));
        // Masks all but the last four characters of fopNo.
        creditCardNumberView.setText(customerFop != null ? StringUtils.maskWithDots(customerFop.fopNo, 4) : "");
        expirationDateView.setText(customerFop != null ? customerFop.fopExp : "");
        // The card type line is hidden for these rows; setPayment does not show it again.
        creditCardTypeView.setVisibility(View.GONE);
    }

    public void setAsChecked(boolean checked) {
        // The check mark uses INVISIBLE rather than GONE, so its space in the row is kept.
        checkmarkImageView.setVisibility(checked ? View.VISIBLE : View.INVISIBLE);
        if (!hideArrow) {
            // The arrow shows only while the row is unchecked.
            arrowImageView.setVisibility(checked ? View.INVISIBLE : View.VISIBLE);
        }
    }

    public void hideArrow(boolean hideArrow) {
        this.hideArrow = hideArrow;
        // Applies the flag at once as well as storing it for later setAsChecked calls.
        arrowImageView.setVisibility(hideArrow ? View.INVISIBLE : View.VISIBLE);
    }
}
