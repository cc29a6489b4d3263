/*
 * Shows a customer's profile summary (initials, full name, email and phone) from a single Customer
 * passed to setCustomer. bindViews caches the four TextViews, which must already be bound when
 * setCustomer runs.
 */
package com.dradavex.views.profile;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.dradavex.R;
import com.dradavex.model.Customer;
import com.dradavex.util.StringUtils;
import com.dradavex.views.base.BaseCompoundView;

public class ProfileInfoView extends BaseCompoundView {

    private TextView     nameTextView;
    private TextView     initialsTextView;
    private TextView     emailTextView;
    private TextView     phoneTextView;
    
	public ProfileInfoView(Context context) {
		super(context);
	}

	public ProfileInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ProfileInfoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setCustomer(Customer customer) {
		// Initials and name are passed to StringUtils even when customer is null; only email and
		// phone are guarded here.
		initialsTextView.setText(StringUtils.initials(customer));
		nameTextView.setText(StringUtils.fullName(customer));
		String email = "";
        String phone = "";
		
		// A null email or mobileNumber becomes an empty string, leaving that field blank. An email
		// with capitals is shown lowercased, and a null customer clears both fields.
		if(customer != null) {
            if(customer.email != null) {
                email = customer.email;
            }
			emailTextView.setText(email.toLowerCase());

            if(customer.mobileNumber != null) {
                phone = customer.mobileNumber;
            }

			phoneTextView.setText(phone);
		}
		else {
			emailTextView.setText("");
			phoneTextView.setText("");
		}
	}

	protected void bindViews(View view) {
    	super.bindViews(view);
    	initialsTextView = (TextView)view.findViewById(R.id.initials);
    	nameTextView = (TextView)view.findViewById(R.id.name);
    	emailTextView = (TextView)view.findViewById(R.id.email);
        phoneTextView = (TextView)view.findViewById(R.id.phone);
    }

    protected int getLayoutId() {
        return R.layout.view_profile_info;
    }
}
