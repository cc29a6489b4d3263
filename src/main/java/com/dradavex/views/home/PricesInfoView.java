/*
 * Bottom drawer that shows the details of one Price: vehicle class names, passenger and luggage
 * limits, total charge and a vehicle image. The host fills it through setPriceInfo after bindViews
 * has found the views. It learns about the close button through the Listener.
 */
package com.dradavex.views.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradavex.R;
import com.dradavex.model.Price;
import com.dradavex.views.base.BottomDrawerView;
import com.squareup.picasso.Picasso;

public class PricesInfoView extends BottomDrawerView {

    public interface Listener {
        void closeButtonPressed();
    }

    private Listener listener;

    private ImageView priceImageView;

    private TextView carClass;
    private TextView carClassLongDescription;
    private TextView paxLimit;
    private TextView luggageLimit;
    private TextView priceValue;

    private Button btn_close_info;

    /* public methods */

    public void setListener(Listener listener) {
        this.listener = listener;
    }


    public PricesInfoView(Context context) {
        super(context);
    }

    public PricesInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PricesInfoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /* base methods */

    @Override
    protected int getLayoutId() {
        return R.layout.view_price_info;
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);

        // A listener is attached here and then set again in setupListeners for the same id. When
        // both calls reach the same button, the later one, which checks for a missing listener, is
        // the one that stays.
        btn_close_info = view.findViewById(R.id.btn_close_info);
        btn_close_info.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.closeButtonPressed();
            }
        });

        carClass = view.findViewById(R.id.tv_car_class);
        carClassLongDescription = view.findViewById(R.id.car_class_long_description);
        paxLimit = view.findViewById(R.id.pax_limit);
        luggageLimit = view.findViewById(R.id.luggage_limit);
        priceValue = view.findViewById(R.id.price_value);
        priceImageView = view.findViewById(R.id.price_image_view);
        setupListeners();
    }

    @Override
    protected void onPostLayoutInit() {
    }

    /**
     * Expects price and its vehicleType to be non-null, since every field is read without checks.
     * Both limits use the same limit string with different capacities. The image is loaded only
     * when a URL is present, so with no URL the image view keeps whatever it showed for the
     * previous price.
     */
    public void setPriceInfo(Price price) {
        Context context = getContext();
        carClass.setText(price.vehicleType.vehicleTypeDescription);
        carClassLongDescription.setText(price.vehicleType.vehicleTypeDescriptionLong);
        paxLimit.setText(context.getString(R.string.limit, price.vehicleType.passengerCapacity));
        luggageLimit.setText(context.getString(R.string.limit, price.vehicleType.luggageCapacity));
        priceValue.setText(getResources().getString(R.string.charge_info, price.invoiceTotal));
        String vehicleUrl = price.vehicleType.mediumImageUrl;
        if (vehicleUrl != null && !vehicleUrl.isEmpty()) {
            Picasso.with(context).load(vehicleUrl).into(priceImageView);
        }
    }

    /**
     * Closing is reported only when a listener is set; the drawer does not close itself here.
     */
    private void setupListeners() {
        findViewById(R.id.btn_close_info).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.closeButtonPressed();
                }
            }
        });

    }
}
