/*
 * Clickable row that shows a billing address. bindViews caches the holder layout and the address
 * text and sends holder taps to the optional callback. Callers show, hide or query the holder's
 * visibility. setBillingAddress and setText write the same text view.
 */
package com.dradavex.views.confirmation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dradavex.R;
import com.dradavex.views.base.BaseCompoundView;

public class BillingAddressView extends BaseCompoundView {
    public TextView billingAddress;

    private LinearLayout billingAddressHolder;

    public boolean isBillingAddressReady = false;

    private BillingAddressViewCallback callback;

    public interface BillingAddressViewCallback {
        void billingAddressSelected();
    }

    public BillingAddressView(Context context) {
        super(context);
    }

    public BillingAddressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BillingAddressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void showBillingAddressView() {
        this.billingAddressHolder.setVisibility(VISIBLE);
    }
    public void setBillingAddressCallback(BillingAddressViewCallback billingAddressCallback) {
        callback = billingAddressCallback;
    }

    public void setBillingAddress (String address) {
        billingAddress.setText(address);
    }

    @Override
    protected void bindViews(View v) {
        super.bindViews(v);

        // These lookups search this view's own hierarchy through findViewById, not the v
        // parameter.
        billingAddressHolder = (LinearLayout) findViewById(R.id.billing_address_holder);
        billingAddress = (TextView) findViewById(R.id.billing_address);

        // The callback is read at tap time, so it may be set before or after binding; with a null
        // callback, taps do nothing.
        billingAddressHolder.setOnClickListener(view -> {

            if (callback != null) {
                callback.billingAddressSelected();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_billing_address;
    }

    public void hideBillingAddressView() {
        this.billingAddressHolder.setVisibility(GONE);
    }

    /**
     * True only for VISIBLE; INVISIBLE and GONE both count as hidden.
     */
    public boolean isBillingAddressVisible() {
        return this.billingAddressHolder.getVisibility() == VISIBLE;
    }

    public void setText(String s) {
        billingAddress.setText(s);
    }
}
