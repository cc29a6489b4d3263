/*
 * A compound view that shows one Price: the car class name, the invoice total, a vehicle image
 * loaded with Picasso, and passenger and luggage limits. setPrice fills the views found in
 * bindViews and can be called again on the same view to refresh it, as PriceSelectorSwipeView
 * does. Tapping the info icon passes the shown price to the listener.
 */
package com.dradavex.views.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradavex.R;
import com.dradavex.model.Price;
import com.dradavex.util.StringUtils;
import com.dradavex.views.base.BaseCompoundView;
import com.squareup.picasso.Picasso;

public class PriceItemView extends BaseCompoundView {
	
	public interface Listener {

		void priceInfoSelected(Price price);
		
	}
	
	public PriceItemView(Context context) {
		super(context);
	}

	public PriceItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PriceItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.view_price_item;
	}
	
	public Price getPrice() {
		return price;
	}
	
	public void setPrice(final Price price) {
		this.price = price;

		// price and its vehicleType must be non-null, since both are dereferenced straight away.
		priceNameView.setText(StringUtils.getCarClassForDisplay(price.vehicleTypeCode, price.vehicleType.vehicleTypeDescription));

		// When invoiceTotalString is null the value text is left as it was, so a reused view keeps
		// its previous total.
		if (price.invoiceTotalString != null) {
			priceValueView.setText(getResources().getString(R.string.charge, price.invoiceTotal));
		}
		
		String priceImageUrl = price.vehicleType.imageUrl;

		Context context = getContext();

		// A null or empty URL skips the load and leaves the image view as it was.
		if (priceImageUrl != null && !priceImageUrl.isEmpty()) {
			Picasso.with(context).load(priceImageUrl).into(priceImageView);
		}
		paxLimitView.setText(context.getString(R.string.limit, price.vehicleType.passengerCapacity));	
		luggageLimitView.setText(context.getString(R.string.limit, price.vehicleType.luggageCapacity));
		rlPaxLuggage.setVisibility(View.VISIBLE);
		
		// For classes that isCarClassGLX matches, the limits and icons become INVISIBLE, which
		// hides them but keeps their layout space, unlike GONE.
		int affectedRidesharingVisibility = StringUtils.isCarClassGLX(price.vehicleTypeCode) ? View.INVISIBLE : View.VISIBLE;
		paxLimitView.setVisibility(affectedRidesharingVisibility);
		paxIconView.setVisibility(affectedRidesharingVisibility);
		luggageLimitView.setVisibility(affectedRidesharingVisibility);
		luggageIconView.setVisibility(affectedRidesharingVisibility);
		
		// The click handler is replaced on every setPrice and captures that call's price.
		infoView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View use) {
				showInformationDialog(price);
			}
		});
	}

	@Override
	protected void bindViews(View view) {
		super.bindViews(view);
		priceNameView = (TextView)view.findViewById(R.id.price_title);
		priceImageView = (ImageView)view.findViewById(R.id.price_icon);
		priceValueView = (TextView)view.findViewById(R.id.price_value);
		paxLimitView = (TextView)view.findViewById(R.id.pax_limit);
		luggageLimitView = (TextView)view.findViewById(R.id.luggage_limit);
		rlPaxLuggage = (RelativeLayout)view.findViewById(R.id.rl_pax_luggage);
		paxIconView = view.findViewById(R.id.pax_icon);
		luggageIconView = view.findViewById(R.id.luggage_icon);
		infoView = findViewById(R.id.info_icon);
	}

	/**
	 * Does nothing when no listener is set.
	 */
	private void showInformationDialog(Price price) {
		if (listener != null) {
			listener.priceInfoSelected(price);
		}
	}
	
	private Listener listener;
	private Price price;
	private TextView priceNameView;
	private ImageView priceImageView;
	private TextView priceValueView;
	private TextView paxLimitView;
	private TextView luggageLimitView;
	private RelativeLayout rlPaxLuggage;
	private View infoView;
	private View paxIconView;
	private View luggageIconView;

	/**
	 * May be set after setPrice, since the click handler reads the listener only when tapped.
	 */
	public void setListener(Listener listener) {
		this.listener = listener;
	}
}
