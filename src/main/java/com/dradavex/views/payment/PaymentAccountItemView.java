/*
 * Shows a payment group heading as an optional account name line above a type line.
 * setPaymentGroup fills these from a PaymentGroup, and getParams can instead set a fixed all-caps
 * type from the view's first styleable attribute. Both write to the text views found in bindViews,
 * so those must be bound first.
 */
package com.dradavex.views.payment;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.dradavex.R;
import com.dradavex.model.PaymentGroup;
import com.dradavex.views.base.BaseCompoundView;

public class PaymentAccountItemView extends BaseCompoundView {
    private TextView nameTextView;
    private TextView typeTextView;

    public PaymentAccountItemView(Context context) {
        super(context);
    }

    public PaymentAccountItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PaymentAccountItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setPaymentGroup(PaymentGroup paymentGroup) {
        // Personal groups show only the group's own name; other groups show their account's name
        // above a fixed label, so account must not be null for them.
        if (paymentGroup.isPersonal) {
            nameTextView.setVisibility(View.GONE);
            typeTextView.setText(paymentGroup.name);
        } else {
            nameTextView.setVisibility(View.VISIBLE);
            nameTextView.setText(paymentGroup.account.name);
            typeTextView.setText(getContext().getString(R.string.account_payment_methods));
        }
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        nameTextView = view.findViewById(R.id.account_name);
        typeTextView = view.findViewById(R.id.account_type);
    }

    @Override
    protected int[] getStyleableId() {
        return R.styleable.PaymentAccountItemView;
    }

    @Override
    protected void getParams(TypedArray params) {
        super.getParams(params);

        // Reads attribute index 0 of the PaymentAccountItemView styleable.
        String type = params.getString(0);
        // An empty or absent value leaves the default layout untouched; a set one hides the name
        // line and shows the text in capitals.
        if (!TextUtils.isEmpty(type)) {
            nameTextView.setVisibility(View.GONE);
            typeTextView.setText(type);
            typeTextView.setAllCaps(true);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_payment_account_item;
    }
}
