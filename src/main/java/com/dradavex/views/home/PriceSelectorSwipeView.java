package com.dradavex.views.home;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dradavex.R;
import com.dradavex.model.Price;
import com.dradavex.services.DataService;
import com.dradavex.views.base.BaseCompoundView;
import com.dradavex.views.common.ListenableHorizontalScrollView;

import java.util.ArrayList;

/**
 * Horizontal snapping carousel. Children are [left padding, item 0 … item n-1, right padding], so
 * item i is child i + 1.
 */
public class PriceSelectorSwipeView extends BaseCompoundView {

	/** Callback interface for reporting user interaction with the price item views. */
	public interface Listener {
		
		/**
		 * Price item view has "snapped"/settled on an item in the scroll view and its corresponding price (item) is selected.
		 * @param price Price item view selected.
		 */
		public void onPriceSelected(Price price);

		/**
		 * Price item view's info icon pressed, reveal price information dialog. 
		 * @param price Price item view that was pressed.
		 */
		public void priceInfoSelected(Price price);

	}

	public PriceSelectorSwipeView(Context context) {
		super(context);
	}
	
	/** Used for inflating view from XML. */
	public PriceSelectorSwipeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Used for inflating view from XML. */
	public PriceSelectorSwipeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.view_price_selector_swipe;
	}
	
	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public Price getSelectedPrice() {
		int index = getSelectedIndex();
		if (index >= 0 && index < prices.size()) {
			return prices.get(index);
		} else {
			return null;
		}
	}

	public void setPrices(ArrayList<Price> newPrices) {
		int currentIndex = getSelectedIndex();
		// The old scroll position is mapped onto the new list to decide whether the views can be
		// reused.
		Price newCurrentPrice = currentIndex >= 0 && currentIndex < newPrices.size() ? newPrices.get(currentIndex) : null;
		int previousSize = prices.size();

		// Maintain current list so we don't rebuild it if the update is the same.
		prices.clear();
		for (Price price : newPrices) {
			prices.add(price);
		}
		
		// Rebuild when the count changed or the position hits no item. Otherwise the existing
		// cards are updated in place and the scroll position is kept.
		if (newCurrentPrice == null || newPrices.size() != previousSize) {
			fillPriceItems();		
		} else {
			updatePrices(newPrices);
		}
	}

	public ArrayList<Price> getCurrentPrices() {
		return prices;
	}

	public void setPreselectedPrice(final Price preselectedPrice) {
		// Prices without a total or vehicle type code are ignored.
		if (preselectedPrice == null || preselectedPrice.invoiceTotalString == null || TextUtils.isEmpty(preselectedPrice.vehicleType.vehicleTypeCode)) {
			return;
		}
		
		// Posted so it runs after a pending rebuild. With no match by vehicleTypeCode, nothing
		// moves.
		priceItemsHolder.post(new Runnable() {
			
			@Override
			public void run() {
				for (int i = 0; i < prices.size(); i++) {
					if (TextUtils.equals(preselectedPrice.vehicleTypeCode, prices.get(i).vehicleTypeCode)) {
						moveToItem(i, true);
						return;
					}
				}
			}
		});
	}

	@Override
	protected void bindViews(View view) {
		super.bindViews(view);
		scrollView = (ListenableHorizontalScrollView) view.findViewById(R.id.prices_scroll_view);
		priceItemsHolder = (LinearLayout) view.findViewById(R.id.price_items_holder);
		setupScrollView();
	}
	
	/**
	 * Update the price item views with the new price item data.  This is only called when
	 * we already have price items and we just want to update the prices in them.
	 */
	private void updatePrices(ArrayList<Price> newPrices) {
		
		for (int i = 0; i < prices.size(); i++) {
			// getItemWithIndex() returns null outside the list, and the instanceof check also
			// skips padding views.
			if (getItemWithIndex(i) instanceof PriceItemView) {
				PriceItemView item = (PriceItemView) getItemWithIndex(i);
				if (item != null) {
					item.setPrice(prices.get(i));
				}
			}
		}
		
	}

	/**
	 * Remove all price item views and replace them with new ones from the updated list of prices.
	 */
	private void fillPriceItems() {
		priceItemsHolder.removeAllViews();
		// Cleared so that an empty list leaves no stale padding for dimItemsFromOffset().
		priceItemLeftPaddingView = null;
		priceItemRightPaddingView = null;
		if (prices != null && prices.size() > 0) {
			priceItemLeftPaddingView = new View(getContext());
			priceItemsHolder.addView(priceItemLeftPaddingView);
			for (final Price price : prices) {
				PriceItemView priceItemView = new PriceItemView(getContext());
				priceItemView.setAlpha(0.5f);
				priceItemView.setPrice(price);
				priceItemView.setListener(new PriceItemView.Listener() {
					
					@Override
					public void priceInfoSelected(Price price) {
						listener.priceInfoSelected(price);
					}
				});
				priceItemsHolder.addView(priceItemView);
			}
			priceItemRightPaddingView = new View(getContext());
			priceItemsHolder.addView(priceItemRightPaddingView);
			// Padding needs measured widths, so it is sized after layout.
			priceItemsHolder.post(new Runnable() {
				
				@Override
				public void run() {
					setupItemPadding();
				}
			});
		}

		dimAllItems();
		
		DataService originalModel = DataService.originalRideData();
		if (originalModel != null) {
			Price selectedPrice = originalModel.selectedPrice;
    		if (selectedPrice != null) {
    			final String carClass = selectedPrice.vehicleTypeCode;
    			// For a return ride, the original ride's car class is preselected. An unknown
    			// class falls back to index 0 through getPriceIndex().
    			if (carClass != null && DataService.data().returnRide) {
    				post(new Runnable() {

    					@Override
    					public void run() {
    						moveToItem(getPriceIndex(carClass), false);
    					}
    				});
    				return;
    			}
    		}
		}
		moveToItem(0, false);
	}
	
	/** Setup the padding views' width so that the first and last items can snap into place in the scroll view. */
	private void setupItemPadding() {
		// Example: scroll width 1080, item 360 gives 360 per side, so item i is centred at scrollX
		// = i * 360.
		int padding = (scrollView.getWidth() - getItemWidth()) / 2;

		// Resize left padding item view.
		ViewGroup.LayoutParams params = priceItemLeftPaddingView.getLayoutParams();
		params.width = padding;
		priceItemLeftPaddingView.setLayoutParams(params);

		// Resize right padding item view.
		params = priceItemRightPaddingView.getLayoutParams();
		params.width = padding;
		priceItemRightPaddingView.setLayoutParams(params);
	}

	/** Width of one item in the scroll view. Necessary to determine which item is selected when we snap into place. */
	private int getItemWidth() {
		// Child 1 is the first item, and all items are assumed to share its width. Returns 0
		// before layout or with no items.
		if (priceItemsHolder.getChildCount() > 1) {
			return priceItemsHolder.getChildAt(1).getWidth();
		}
		return 0;
	}
	
	private void setupScrollView() {
		scrollView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// Snaps on finger lift. Returning false lets the scroll view still handle the
				// touch and fling.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					moveToItem();
				}
				return false;
			}
		});
		scrollView.setScrollChangeListener(new ListenableHorizontalScrollView.ScrollChangeListener() {

			@Override
			public void onScrollChanged(int offset, int x, int y, int z) {
				dimItemsFromOffset(offset);
			}
		});		
	}

	/** Scroll to and mark the item at the current scroll offset. */
	private void moveToItem() {
		int itemWidth = getItemWidth();
		// Adding half a width rounds to the nearest item. Example: scrollX 500, width 360 gives
		// (500 + 180) / 360 = 1.
		int offset = scrollView.getScrollX() + itemWidth / 2;
		if (itemWidth == 0) {
			moveToItem(0, true);
			return;
		}
		int index = offset/itemWidth;
		// With an empty list this gives -1, which the next check raises to 0.
		if (index >= prices.size()) {
			index = prices.size() - 1;
		}
		if (index < 0) {
			index = 0;
		}
		
		moveToItem(index, true);
	}

	private int getPriceIndex(String vehicleTypeCode) {
		if (vehicleTypeCode != null) {
			for (Price price : prices) {
				if (vehicleTypeCode.equals(price.vehicleTypeCode)) {
					return prices.indexOf(price);
				}
			}
		}
		// Returns 0 for a null or unmatched code.
		return 0;
	}
	
	/** Scroll to and mark the item at the specified index. */
	private void moveToItem(final int index, final boolean smooth) {
		// The scroll is posted so it runs after layout. An instant jump makes the target opaque
		// here; a smooth scroll leaves alpha to the scroll listener.
		scrollView.post(new Runnable() {

			@Override
			public void run() {
				if (smooth) {
					scrollView.smoothScrollTo(index * getItemWidth(), scrollView.getScrollY());
				} else {
					scrollView.scrollTo(index * getItemWidth(), scrollView.getScrollY());
					View item = getItemWithIndex(index);
					if (item != null) {
						item.setAlpha(1.0f);
					}
				}
			}
		});
		// The listener is told at once, before the posted scroll happens. index must be within
		// prices.
		if(!prices.isEmpty()){
			Price selectedPrice = prices.get(index);
			if (listener != null) {
				listener.onPriceSelected(selectedPrice);
			}
		}
	}

	private View getItemWithIndex(int index) {
		if (index >= 0 && index < prices.size()) {
			return priceItemsHolder.getChildAt(index + 1);
		} else {
			return null;
		}
	}

	/**
	 * The result can be at or past prices.size(), so callers range-check it.
	 */
	private int getSelectedIndex() {
		int itemWidth = getItemWidth();
		int offset = scrollView.getScrollX() + itemWidth / 2;
		if (itemWidth == 0) {
			return -1;
		}
		int index = offset/itemWidth;
		return index;
	}

	/** Update each item's transparency based on their distance from the selected item. */
	private void dimItemsFromOffset(int offset) {
		int paddingWidth = priceItemLeftPaddingView != null ? priceItemLeftPaddingView.getWidth() : 0;
		// Skips the first and last children, which are the padding views.
		for (int i = 1; i < priceItemsHolder.getChildCount() -1; i++) {
			View item = priceItemsHolder.getChildAt(i);
			// Subtracting the padding puts item i at i * width, the same coordinate as scrollX.
			float itemOffset = item.getX() - paddingWidth;
			float itemWidth = item.getWidth();
			if (itemOffset + itemWidth >= offset && itemOffset - itemWidth <= offset) {
				// Example: offset 540, item at 360, width 360 gives distance 0.5 and alpha 0.75.
				// Items more than one width away stay at 0.5.
				float apparentDistance = Math.abs((offset - itemOffset)/itemWidth);
				item.setAlpha(1.0f - apparentDistance / 2.0f);
			} else {
				item.setAlpha(0.5f);
			}
		}
	}
	
	private void dimAllItems() {
		for (int i = 0; i < priceItemsHolder.getChildCount(); i++) {
			priceItemsHolder.getChildAt(i).setAlpha(0.5f);
		}
	}
	
	private Listener listener;
	
	private LinearLayout priceItemsHolder;
	private View priceItemLeftPaddingView;
	private View priceItemRightPaddingView;
	private ArrayList<Price> prices = new ArrayList<Price>();
	private ListenableHorizontalScrollView scrollView;

}
