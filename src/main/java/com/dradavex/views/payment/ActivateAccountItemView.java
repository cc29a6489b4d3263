/*
 * Shows the activate-account item by supplying only its layout; inflation and any binding are left
 * to BaseCompoundView.
 */
package com.dradavex.views.payment;

import android.content.Context;
import android.util.AttributeSet;

import com.dradavex.R;
import com.dradavex.views.base.BaseCompoundView;

public class ActivateAccountItemView extends BaseCompoundView {
    public ActivateAccountItemView(Context context) {
        super(context);
    }

    public ActivateAccountItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ActivateAccountItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_activate_account_item;
    }
}
