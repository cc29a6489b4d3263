/*
 * Bottom drawer where the user picks one of several prices and then requests or cancels. setPrices
 * loads the prices into a swipe selector and writes an estimated-arrival line from the current
 * DataService trip. Each selection rewrites the request caption with the chosen vehicle type and
 * the trip's pickup time. Request and cancel taps go to the optional Listener, and
 * getSelectedPrice asks the selector.
 */
package com.dradavex.views.confirmation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dradavex.R;
import com.dradavex.model.Price;
import com.dradavex.services.DataService;
import com.dradavex.util.DateUtils;
import com.dradavex.views.base.BottomDrawerView;
import com.dradavex.views.home.PriceSelectorSwipeView;

import java.util.ArrayList;

public class ConfirmationPricesView extends BottomDrawerView {

    private PriceSelectorSwipeView priceSelectorSwipeView;
    private View requestView;
    private TextView requestCaptionTextView;
    private TextView estimatedArrivalTimeTextView;
    private View cancelView;

    private Listener listener;

    public interface Listener {
        void onRequest();
        void onCancel();
    }

    public ConfirmationPricesView(Context context) {
        super(context);
    }

    public ConfirmationPricesView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ConfirmationPricesView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * The arrival text is worked out from DataService when this is called and does not follow
     * later data changes. The pickup location is passed with the date, so the formatted time
     * depends on that location.
     */
    public void setPrices(ArrayList<Price> prices) {
        priceSelectorSwipeView.setPrices(prices);
        estimatedArrivalTimeTextView.setText(getResources().getString(R.string.estimated_arrival_at_destination,
                DateUtils.toEstimatedArrivalForm(
                        DataService.data().getEstimatedArrivalDate(),
                        DataService.data().pickupLocation)));
    }

    public Price getSelectedPrice() {
        return priceSelectorSwipeView.getSelectedPrice();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_confirmation_prices;
    }

    @Override
    protected void onPostLayoutInit() {
        // override base behaviour
    }

    @Override
    protected void bindViews(View v) {
        super.bindViews(v);
        priceSelectorSwipeView = (PriceSelectorSwipeView) v.findViewById(R.id.price_selector_swipe_view);
        requestView = v.findViewById(R.id.request_button);
        requestCaptionTextView = (TextView) v.findViewById(R.id.request_caption);
        estimatedArrivalTimeTextView = (TextView) v.findViewById(R.id.estimated_arrival);
        cancelView = v.findViewById(R.id.cancel_button);
        // Callbacks are wired only after all five views are cached, because the listeners use
        // them.
        setupCallbacks();
    }

    private void setupCallbacks() {
        priceSelectorSwipeView.setListener(new PriceSelectorSwipeView.Listener() {
            @Override
            public void onPriceSelected(Price price) {
                // The caption joins the chosen vehicle type description with the pickup time
                // formatted for the pickup location; both are read when the selection happens.
                requestCaptionTextView.setText(getResources().getString(R.string.request_car_class_at_time,
                        price.vehicleType.vehicleTypeDescription,
                        DateUtils.toEditHourlyRideFrom(DataService.data().pickupDate, DataService.data().pickupLocation)));
            }

            @Override
            public void priceInfoSelected(Price price) {

            }
        });

        requestView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRequest();
                }
            }
        });

        cancelView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
    }
}
