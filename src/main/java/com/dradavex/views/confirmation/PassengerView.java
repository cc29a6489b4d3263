/*
 * Shows a single passenger's full name as a row, created by PassengersView's adapter for each item
 * in its list.
 */
package com.dradavex.views.confirmation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.dradavex.R;
import com.dradavex.model.Passenger;
import com.dradavex.views.base.BaseCompoundView;

public class PassengerView extends BaseCompoundView {

    private TextView name;
    public PassengerView(Context context) {
        super(context);
    }

    public PassengerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PassengerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void bindViews(View parent) {
        super.bindViews(parent);

        // Looked up on this view itself, since the inflated layout is a child of it.
        name = (TextView) findViewById(R.id.name);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_passanger_item;
    }

    /**
     * A null first or last name becomes empty, so a passenger with only a last name shows a
     * leading space; the passenger itself must not be null.
     */
    public void setPassangerInfo(Passenger passenger){
        String passengerName = (passenger.firstName != null ? passenger.firstName : "") + " "
                + (passenger.lastName != null ? passenger.lastName : "");
        name.setText(passengerName);
    }
}
