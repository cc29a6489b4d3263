/*
 * Static header row for personal payment. It only names its layout resource and adds no fields,
 * binding or setters, so everything it shows comes from that layout.
 */
package com.dradavex.views.profile;

import android.content.Context;
import android.util.AttributeSet;

import com.dradavex.R;
import com.dradavex.views.base.BaseCompoundView;

public class PersonalPaymentHeaderItemView extends BaseCompoundView {

	public PersonalPaymentHeaderItemView(Context context) {
		super(context);
	}

	public PersonalPaymentHeaderItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PersonalPaymentHeaderItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

    protected int getLayoutId() {
        return R.layout.view_profile_personal_payment_header_item;
    }
}
