/*
 * Bottom drawer that hosts the price selection step: a header of ride options, a date row, a
 * swipeable price selector and a request button. It forwards selector and date callbacks to its
 * own Listener and keeps the request button caption in step with the selected price. It hides the
 * loading indicator once prices arrive. Child heights are captured after layout and combined in
 * getVisibleHeight to tell how much of the drawer is on screen.
 */
package com.dradavex.views.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.dradavex.R;
import com.dradavex.model.Price;
import com.dradavex.util.StringUtils;
import com.dradavex.views.base.BottomDrawerView;

import java.util.ArrayList;

public class PricesView extends BottomDrawerView {
    public interface Listener {
        void requestButtonPressed();

        void priceInfoSelected(Price price);

        void etaInfoSelected();
    }

    /**
     * Public so callers outside the class can update the header and date rows directly.
     */
    public PricesHeaderView headerView;
    public PricesDateView dateView;
    private PriceSelectorSwipeView priceSelectorView;
    private Listener listener;
    private View pricesProgressIndicatorView;
    private TextView requestCaption;

    /**
     * Heights are measured once in onPostLayoutInit; later size changes are not picked up.
     */
    int fullHeight;
    int priceHeaderHeight;
    int dateViewHeight;
    int backgroundHeight;

    /* public methods */

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public Price getSelectedPrice() {
        return priceSelectorView.getSelectedPrice();
    }

    /**
     * The first delivery of prices hides the progress indicator; later calls only replace the list
     * in the selector.
     */
    public void setPrices(ArrayList<Price> pricesList) {
        if (pricesProgressIndicatorView.getVisibility() == View.VISIBLE) {
            pricesProgressIndicatorView.setVisibility(View.GONE);
        }
        priceSelectorView.setPrices(pricesList);
    }

    public void setPreselectedPrice(Price price) {
        priceSelectorView.setPreselectedPrice(price);
    }

    public ArrayList<Price> getCurrentPrices() {
        return priceSelectorView.getCurrentPrices();
    }

    /* constructors */

    public PricesView(Context context) {
        super(context);
    }

    public PricesView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PricesView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /* base methods */

    @Override
    protected int getLayoutId() {
        return R.layout.view_prices;
    }


    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        headerView = view.findViewById(R.id.prices_header_view);
        dateView = view.findViewById(R.id.date_holder);
        priceSelectorView = view.findViewById(R.id.prices_scroll_view);
        pricesProgressIndicatorView = view.findViewById(R.id.prices_progress_indicator);
        requestCaption = view.findViewById(R.id.request_button);
        setupListeners();
    }

    @Override
    protected void onPostLayoutInit() {
        fullHeight = getHeight();
        priceHeaderHeight = headerView.getHeight();
        dateViewHeight = dateView.getHeight();
        backgroundHeight = headerView.findViewById(R.id.background_view).getHeight();
    }

    /**
     * Visibility is read at call time, while the heights are the cached ones. With full 600,
     * header 150, date 80 and background 40, both visible gives 600 - 150 + 40 = 490. Date hidden
     * gives 410, header hidden gives 450, and both hidden gives 370. The header's background strip
     * is added back only while the header is visible.
     */
    @Override
    public int getVisibleHeight() {
        if (headerView.getVisibility() == View.VISIBLE) {
            if (dateView.getVisibility() == View.VISIBLE) {
                return fullHeight - priceHeaderHeight + backgroundHeight;
            } else {
                return fullHeight - priceHeaderHeight - dateViewHeight + backgroundHeight;
            }
        } else {
            if (dateView.getVisibility() == View.VISIBLE) {
                return fullHeight - priceHeaderHeight;
            } else {
                return fullHeight - priceHeaderHeight - dateViewHeight;
            }
        }
    }

    private void setupListeners() {
        findViewById(R.id.request_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.requestButtonPressed();
                }
            }
        });

        priceSelectorView.setListener(new PriceSelectorSwipeView.Listener() {
            @Override
            public void onPriceSelected(Price price) {
                if (StringUtils.isCarClassGLX(price.vehicleTypeCode )) {
                    requestCaption.setText(getResources().getString(R.string.continue_string));
                } else {
                    requestCaption.setText(getResources().getString(R.string.request_car_class, price.vehicleType.vehicleTypeDescription));
                }
            }

            @Override
            public void priceInfoSelected(Price price) {
                // Forwarded without a null check, so setListener must have been called before
                // prices or the ETA button can be tapped.
                listener.priceInfoSelected(price);
            }
        });

        dateView.setListener(new PricesDateView.Listener() {
            @Override
            public void etaInfoSelected() {
                listener.etaInfoSelected();
            }
        });
    }
}
