/*
 * Shows a trip's total price and an expandable breakdown of individual charges. setCharges hands a
 * list to the inner adapter, which reads the charges field on every bind and count. setTotalPrice
 * formats the total and removes the loading indicator. toggleBreakdownPrices treats the recycler's
 * visibility as the open or closed state. Opening slides the animated container up from below, and
 * closing slides it back down before hiding the list and disclaimer; tapping any breakdown row
 * closes it.
 */
package com.dradavex.views.confirmation;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrono.android_animations_actions.actions.Actions;
import com.dalrono.android_animations_actions.actions.Interpolations;
import com.dradavex.App;
import com.dradavex.R;
import com.dradavex.model.Charge;
import com.dradavex.views.base.BaseCompoundView;

import java.util.ArrayList;

public class TripPriceView extends BaseCompoundView {
    /**
     * Duration shared by the open and close slide animations, passed to Actions.moveTo.
     */
    private final float animationDuration = 0.15f;

    private TextView totalPriceTextView;
    private ImageView showBreakdownPricesImageView;
    private View pricesBreakdownAnimView;
    private RecyclerView pricesBreakdownRecyclerView;
    private TextView total_disclaimer;

    /**
     * Read by the adapter on every bind and item count; null yields zero rows.
     */
    private ArrayList<Charge> charges;

    public void setCharges(ArrayList<Charge> charges) {
        this.charges = charges;
        // bindViews installs an adapter, so normally this only refreshes it; a new one is created
        // only if none is attached.
        if(pricesBreakdownRecyclerView.getAdapter()!=null) {
            pricesBreakdownRecyclerView.getAdapter().notifyDataSetChanged();
        }else {
            pricesBreakdownRecyclerView.setAdapter(new PricesBreakdownAdapter());
        }
    }

    public void setTotalPrice(double totalPrice) {
        // The negated comparison also catches NaN, since NaN > 0 is false. For example, -3.5 and
        // NaN both display as 0.
        if(!(totalPrice>0)) {
            totalPrice = 0;
        }

        totalPriceTextView.setText(getContext().getString(R.string.charge, totalPrice));
        // Once any total has been set, the progress indicator is gone; nothing in this class shows
        // it again.
        findViewById(R.id.total_amount_progress_indicator).setVisibility(View.GONE);
    }

    public TripPriceView(Context context) {
        super(context);
    }

    public TripPriceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TripPriceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        totalPriceTextView = (TextView) findViewById(R.id.total_amount);
        showBreakdownPricesImageView = (ImageView) findViewById(R.id.show_breakdown_prices_image);
        pricesBreakdownAnimView = findViewById(R.id.prices_breakdown_anim);
        pricesBreakdownRecyclerView = (RecyclerView) findViewById(R.id.prices_breakdown_recycler_view);
        // The layout manager is set before the adapter because RecyclerView cannot lay out rows
        // without one.
        pricesBreakdownRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        total_disclaimer = (TextView)findViewById(R.id.total_disclaimer);

        pricesBreakdownRecyclerView.setAdapter(new PricesBreakdownAdapter());
    }

    public void toggleBreakdownPrices() {
        // VISIBLE means open. INVISIBLE, which showBreakdownPrices uses briefly while opening, and
        // GONE both count as closed.
        if (pricesBreakdownRecyclerView.getVisibility() == View.VISIBLE){
            hideBreakdownPrices();
        }else {
            showBreakdownPrices();
        }

    }

    private void showBreakdownPrices() {
        showBreakdownPricesImageView.setImageResource(R.drawable.minus_icon);

        if (pricesBreakdownRecyclerView.getVisibility() != View.VISIBLE) {
            // INVISIBLE keeps the list in layout so it gets a measured height without being drawn.
            // The post defers the rest until after that layout pass, when getHeight returns the
            // real height.
            pricesBreakdownRecyclerView.setVisibility(View.INVISIBLE);
            pricesBreakdownAnimView.post(new Runnable() {
                @Override
                public void run() {
                    // Starts the container pushed down by the list height and animates its Y back
                    // to 0. For example, a 300px list slides up 300px into place.
                    pricesBreakdownAnimView.setY(pricesBreakdownRecyclerView.getHeight());
                    pricesBreakdownRecyclerView.setVisibility(View.VISIBLE);
                    total_disclaimer.setVisibility(View.VISIBLE);
                    // Makes links in the disclaimer text respond to taps.
                    total_disclaimer.setMovementMethod(LinkMovementMethod.getInstance());
                    Actions.play(
                            Actions.moveTo(pricesBreakdownAnimView.getX(), 0, animationDuration, Interpolations.SineEaseIn),
                            pricesBreakdownAnimView);
                }
            });
        }
    }

    private void hideBreakdownPrices() {
        showBreakdownPricesImageView.setImageResource(R.drawable.add_circe_icon);

        if (pricesBreakdownRecyclerView.getVisibility() == View.VISIBLE) {
            // Slides the container down by the list height first. The run action hides the list
            // and disclaimer only after the move ends, not at its start.
            Actions.play(
                    Actions.sequence(
                            Actions.moveTo(pricesBreakdownAnimView.getX(), pricesBreakdownRecyclerView.getHeight(), animationDuration, Interpolations.SineEaseIn),
                            Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    pricesBreakdownRecyclerView.setVisibility(View.GONE);
                                    total_disclaimer.setVisibility(View.GONE);
                                }
                            })
                    ),
                    pricesBreakdownAnimView);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_confirmation_trip_price;
    }

    private class PricesBreakdownAdapter extends RecyclerView.Adapter<PriceBreakdownViewHolder> {
        @Override
        public PriceBreakdownViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false so the row gets layout params from the parent, while
            // RecyclerView adds it itself.
            LayoutInflater inflater = (LayoutInflater) App.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View item = inflater.inflate(R.layout.view_price_breakdown, parent, false);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping any row collapses the whole breakdown.
                    hideBreakdownPrices();
                }
            });

            return new PriceBreakdownViewHolder(item);
        }

        @Override
        public void onBindViewHolder(PriceBreakdownViewHolder holder, int position) {
            // charges is non-null here, since getItemCount returns 0 for a null list.
            Charge charge = charges.get(position);

            // Get references to the views of the price breakdown row
            TextView name = (TextView) holder.itemView.findViewById(R.id.charge_name);
            TextView price = (TextView) holder.itemView.findViewById(R.id.charge_price);

            // A null entry blanks both fields so a recycled row does not keep an earlier charge's
            // text.
            if (charge == null) {
                name.setText("");
                price.setText("");

            }
            else {
                name.setText(charge.caption);
                // There is no number formatting: the value follows "$" exactly as Java's string
                // conversion renders it.
                price.setText("$" + charge.value);
            }
        }

        @Override
        public int getItemCount() {
            return charges!=null ? charges.size() : 0;
        }
    }

    /**
     * Holds only itemView; the row's text views are looked up on each bind.
     */
    private class PriceBreakdownViewHolder extends RecyclerView.ViewHolder {
        public PriceBreakdownViewHolder(View itemView) {
            super(itemView);
        }
    }

}
