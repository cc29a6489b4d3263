/*
 * Renders one row of a vertical ride summary: pickup, first stop, second stop or drop-off. Each
 * setAs method sets the row's icon, its title color and which of the two dotted connector lines
 * show, then calls setLocationText to fill the title. Pickup shows only the lower line, drop-off
 * only the upper, and stops show both, so rows placed in order join into one line. Only pickup and
 * drop-off take an alias; stops always pass null.
 */
package com.dradavex.views.favorite;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dradavex.R;
import com.dradavex.model.Location;
import com.dradavex.util.StringUtils;
import com.dradavex.views.base.BaseCompoundView;

public class FavoriteRideLocationItemView extends BaseCompoundView {

    private ImageView locationIcon;
    private TextView locationTitleTextView;
    private TextView locationSubtitleTextView;
    private View upperDottedLineView;
    private View bottomDottedLineView;

    public FavoriteRideLocationItemView(Context context) {
        super(context);
    }

    public FavoriteRideLocationItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FavoriteRideLocationItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAsPickup(String locationName, Location location) {
        // INVISIBLE keeps the hidden line's space in the layout, unlike GONE.
        upperDottedLineView.setVisibility(INVISIBLE);
        bottomDottedLineView.setVisibility(VISIBLE);
        locationIcon.setImageResource(R.drawable.trip_info_start_location);
        locationTitleTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorAccent));

        setLocationText(locationName, location);
    }

    public void setAsFirstStop(Location location) {
        upperDottedLineView.setVisibility(VISIBLE);
        bottomDottedLineView.setVisibility(VISIBLE);
        locationIcon.setImageResource(R.drawable.trip_info_stop);
        locationTitleTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.black));

        setLocationText(null, location);
    }

    public void setAsSecondStop(Location location) {
        upperDottedLineView.setVisibility(VISIBLE);
        bottomDottedLineView.setVisibility(VISIBLE);
        locationIcon.setImageResource(R.drawable.trip_info_stop_two);
        locationTitleTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.black));

        setLocationText(null, location);
    }

    public void setAsDropoff(String locationName, Location location) {
        upperDottedLineView.setVisibility(VISIBLE);
        bottomDottedLineView.setVisibility(INVISIBLE);
        locationIcon.setImageResource(R.drawable.trip_info_drop_off);
        locationTitleTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.black));

        setLocationText(locationName, location);
    }

    @Override
    protected void bindViews(View view) {
        locationIcon = view.findViewById(R.id.location_icon);
        locationTitleTextView = view.findViewById(R.id.location_title);
        locationSubtitleTextView = view.findViewById(R.id.location_subtitle);
        upperDottedLineView = view.findViewById(R.id.upper_dotted_line);
        bottomDottedLineView = view.findViewById(R.id.bottom_dotted_line);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_favorite_ride_location_item;
    }

    /**
     * Picks the title. With no location, it shows the alias alone. With an alias that is non-empty
     * and differs from the address, it shows the alias-with-address string resource rendered as
     * HTML. Otherwise it shows just the address. So the alias "Home" over a different address uses
     * the combined form, while an empty alias, or one equal to the address, shows the address
     * once.
     */
    private void setLocationText(String alias, Location location) {
        if (location == null) {
            locationTitleTextView.setText(alias);
        } else if (!TextUtils.isEmpty(alias) && !alias.equals(location.address)) {
            locationTitleTextView.setText(StringUtils.fromHtml(getContext().getString(R.string.address_with_alias, alias, location.address)));
        } else {
            locationTitleTextView.setText(location.address);
        }
    }
}
