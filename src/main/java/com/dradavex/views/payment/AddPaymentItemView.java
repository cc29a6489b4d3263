/*
 * Shows an "add credit card" row whose text names the kind of payment being added, built from an
 * AddingPaymentType once bindViews has looked up the text view.
 */
package com.dradavex.views.payment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.dradavex.R;
import com.dradavex.model.AddingPaymentType;
import com.dradavex.views.base.BaseCompoundView;

public class AddPaymentItemView extends BaseCompoundView {
    private TextView textView;

    public AddPaymentItemView(Context context) {
        super(context);
    }

    public AddPaymentItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AddPaymentItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAddingPaymentType(AddingPaymentType addingPaymentType) {
        // Stays empty for any constant not listed below, so the format string then gets an empty
        // type.
        String type = "";
        // Switching on a null enum throws NullPointerException, so the argument must not be null.
        switch (addingPaymentType) {
            case PERSONAL:
                type = getContext().getString(R.string.personal);
                break;
            case BUSINESS:
                type = getContext().getString(R.string.individual_corporate);
                break;
            case GLOBAL:
                type = getContext().getString(R.string.global_corporate);
                break;
        }
        // The chosen label is put into the add_credit_card format string.
        textView.setText(getContext().getString(R.string.add_credit_card, type));
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        textView = view.findViewById(R.id.text);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_payment_add_item;
    }
}
