/*
 * Shows one saved address as a row. setAddressHistory keeps the Location for getAddressHistory and
 * fills the title from its location name and the subtitle from the street number and street name
 * joined by a space. The icon is picked by matching the name against the home and office tags,
 * with a star for any other name. A null location blanks both texts and shows a generic business
 * icon. setAddressHistory relies on the views that bindViews looks up.
 */
package com.dradavex.views.favorite;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradavex.R;
import com.dradavex.model.Location;
import com.dradavex.model.TagState;
import com.dradavex.views.base.BaseCompoundView;

public class FavoriteAddressView extends BaseCompoundView {

    private TextView titleTextView;
    private TextView subtitleTextView;
    private ImageView imageView;
    private Location addressHistory;

    public FavoriteAddressView(Context context) {
        super(context);
    }

    public FavoriteAddressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FavoriteAddressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public Location getAddressHistory() {
        return addressHistory;
    }

    public void setAddressHistory(Location addressHistory) {
        this.addressHistory = addressHistory;

        if (addressHistory != null) {
            titleTextView.setText(addressHistory.locationName);
            subtitleTextView.setText(addressHistory.streetNo + " " + addressHistory.streetName);
            // The tag constant is the receiver of equals, so a null location name falls through to
            // the star icon.
            if (TagState.HOME.equals(addressHistory.locationName)){
                imageView.setImageResource(R.drawable.icon_home_black);
            }else if (TagState.OFFICE.equals(addressHistory.locationName)){
                imageView.setImageResource(R.drawable.icon_work_black);
            }else {
                imageView.setImageResource(R.drawable.star);
            }
        } else {
            titleTextView.setText("");
            subtitleTextView.setText("");
            imageView.setImageResource(R.drawable.icon_black_circle_business);
        }
    }

    @Override
    protected void bindViews(View view) {
        titleTextView = view.findViewById(R.id.title_text_view);
        subtitleTextView = view.findViewById(R.id.subtitle_text_view);
        imageView = view.findViewById(R.id.image_view);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_favorite_address;
    }
}
