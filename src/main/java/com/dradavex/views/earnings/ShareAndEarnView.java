/*
 * Shows the customer's available credit as a currency amount; setCredit reads credit.available and
 * formats it with CurrencyUtils.
 */
package com.dradavex.views.earnings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.dradavex.R;
import com.dradavex.model.Credit;
import com.dradavex.util.CurrencyUtils;
import com.dradavex.views.base.BaseCompoundView;

public class ShareAndEarnView extends BaseCompoundView {
    private TextView creditTextView;

    public ShareAndEarnView(Context context) {
        super(context);
    }

    public ShareAndEarnView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShareAndEarnView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_earnings_share_and_earn;
    }

    @Override
    protected void bindViews(View view) {
        creditTextView = view.findViewById(R.id.credit_value);
    }

    public void setCredit(Credit credit) {
        // A null credit is shown as a zero amount rather than leaving the earlier text in place.
        double value = credit != null ? credit.available : 0;
        creditTextView.setText(CurrencyUtils.format(value, 0));
    }
}
