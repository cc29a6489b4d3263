/*
 * A static compound view with no behavior of its own: its three constructors pass straight to the
 * base class, and getLayoutId names the add-address layout it shows.
 */
package com.dradavex.views.favorite;

import android.content.Context;
import android.util.AttributeSet;

import com.dradavex.R;
import com.dradavex.views.base.BaseCompoundView;

public class AddAddressView extends BaseCompoundView {

    public AddAddressView(Context context) {
        super(context);
    }

    public AddAddressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AddAddressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_favorite_add_address;
    }
}
