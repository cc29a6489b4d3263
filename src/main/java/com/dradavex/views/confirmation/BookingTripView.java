/*
 * Waiting card shown while a ride is being booked: a title, a spinning progress bar and an
 * embedded ConfirmationPricesView drawer. reset goes back to the waiting state with the drawer
 * closed and invisible. showPricesView replaces the title with the car-unavailable message, loads
 * alternative prices into the drawer, opens it and hides the progress bar.
 */
package com.dradavex.views.confirmation;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.dradavex.R;
import com.dradavex.model.Price;
import com.dradavex.views.base.BaseCompoundView;

import java.util.ArrayList;

public class BookingTripView extends BaseCompoundView {

    private TextView titleTextView;
    /**
     * Public so that outside code can reach the drawer, for example to set its listener or read
     * the selected price.
     */
    public ConfirmationPricesView confirmationPricesView;
    private ProgressBar progressBar;

    public void setMessage(String message) {
        titleTextView.setText(message);
    }

    public BookingTripView(Context context) {
        super(context);
    }

    public BookingTripView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BookingTripView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_confirmation_booking_trip;
    }

    @Override
    protected void bindViews(View v) {
        super.bindViews(v);
        titleTextView = (TextView) findViewById(R.id.booking_ride_title);
        confirmationPricesView = (ConfirmationPricesView) findViewById(R.id.prices_view);
        progressBar = v.findViewById(R.id.progress_bar);
        tintProgressView();
    }

    private void tintProgressView() {
        int color = ContextCompat.getColor(getContext(), R.color.header_gray);
        // SRC_IN paints the spinner's shape in header_gray and keeps the drawable's alpha.
        progressBar.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    public void reset() {
        titleTextView.setText(getResources().getText(R.string.booking_your_ride_caps));
        confirmationPricesView.close();
        // INVISIBLE rather than GONE keeps the drawer's space reserved in the layout.
        confirmationPricesView.setVisibility(INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
    }

    public void showPricesView(ArrayList<Price> prices) {
        titleTextView.setText(getResources().getString(R.string.car_no_longer_available));
        confirmationPricesView.setPrices(prices);
        confirmationPricesView.open();
        confirmationPricesView.setVisibility(VISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
    }
}
