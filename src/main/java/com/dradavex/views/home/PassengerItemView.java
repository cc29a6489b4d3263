/*
 * Renders one row of the passenger list: a title and at most one trailing icon, either a checkmark
 * or a next arrow. Each show method first hides both icons, so icon state from a recycled row
 * never lingers. Callers pick the passenger, guest header or numbered guest form on each bind.
 */
package com.dradavex.views.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.dradavex.R;
import com.dradavex.model.Passenger;
import com.dradavex.views.base.BaseCompoundView;

public class PassengerItemView extends BaseCompoundView {

    private TextView titleTextView;
    private View checkmarkView;
    private View nextView;

    public PassengerItemView(Context context) {
        super(context);
    }

    public PassengerItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PassengerItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_home_passenger_item;
    }

    public void setPassenger(Passenger passenger) {
        hideAllIcons();
        titleTextView.setText(passenger.getSortName());
    }

    /**
     * The arrow turns 90 degrees when the guest section is expanded and back to 0 when collapsed.
     * showNext also clears any checkmark.
     */
    public void setAsGuestHeader(@StringRes int titleResId, boolean expanded) {
        titleTextView.setText(getContext().getString(titleResId));
        showNext();
        nextView.setRotation(expanded ? 90 : 0);
    }

    /**
     * Numbers above 1 take the plural string and anything else the singular one. For example, 3
     * gives the plural text with 3, while 1 and 0 both take the singular form.
     */
    public void setGuestPassenger(Passenger passenger, int number) {

        TextView textView = (TextView) findViewById(R.id.title_text_view);
        if (number > 1) {
            textView.setText(getResources().getString(R.string.guest_plural, number));
        } else {
            textView.setText(getResources().getString(R.string.guest_singular, number));
        }

        hideAllIcons();
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        titleTextView = (TextView) view.findViewById(R.id.title_text_view);
        checkmarkView = view.findViewById(R.id.check_mark_image);
        nextView = view.findViewById(R.id.next_image);
    }

    /**
     * Both icon views come from bindViews, so it must have run first.
     */
    public void hideAllIcons() {
        checkmarkView.setVisibility(GONE);
        nextView.setVisibility(GONE);
    }

    public void showCheckmark() {
        hideAllIcons();
        checkmarkView.setVisibility(VISIBLE);
    }

    public void showNext() {
        hideAllIcons();
        nextView.setVisibility(VISIBLE);
    }
}
