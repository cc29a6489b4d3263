/*
 * Shows the airport meeting choices, outside and inside pickup, as a single-select list with a
 * checkmark on the chosen row. setTerminalPickupPrice rebuilds the option list from the terminal's
 * rules, and the adapter reads the same price object for each row's label. Tapping a row moves the
 * selection index and redraws the list. getPickupOption maps the index back to an option, and
 * setSelectedPickupOption lets a caller restore a previous choice. Both setters notify the
 * adapter, so bindViews must have attached it first.
 */
package com.dradavex.views.flightdetails;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradavex.R;
import com.dradavex.model.TerminalPickupPrice;
import com.dradavex.model.flight.FlightPickupOption;
import com.dradavex.util.CurrencyUtils;
import com.dradavex.views.base.BaseCompoundView;

import java.util.ArrayList;

public class MeetingAreaView extends BaseCompoundView {

    private RecyclerView meetingOptionsRecyclerView;
    /**
     * Index into pickupOptions rather than an option. It is not reset when the options are
     * rebuilt, so it may point past a shorter list.
     */
    private int selectedMeetingOptionIndex;
    private ArrayList<FlightPickupOption> pickupOptions = new ArrayList<>();
    private TerminalPickupPrice terminalPickupPrice;

    public MeetingAreaView(Context context) {
        super(context);
    }

    public MeetingAreaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MeetingAreaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returns null when the index is out of range, including when no option is allowed and the
     * list is empty.
     */
    public FlightPickupOption getPickupOption() {
        if (selectedMeetingOptionIndex < pickupOptions.size()) {
            return pickupOptions.get(selectedMeetingOptionIndex);
        } else {
            return null;
        }
    }

    public void setSelectedPickupOption(FlightPickupOption pickupOption) {
        if (pickupOption == null) {
            return;
        }

        // Both a miss (-1) and the first entry (0) resolve to index 0, so an option absent from
        // the list selects the first one.
        selectedMeetingOptionIndex = pickupOptions.indexOf(pickupOption) > 0 ? pickupOptions.indexOf(
                pickupOption) : 0;
        meetingOptionsRecyclerView.getAdapter().notifyDataSetChanged();
    }

    /**
     * Options keep a fixed order, outside before inside, so with both allowed OUT is index 0 and
     * IN is index 1. The argument must be non-null, because its fields are read at once.
     */
    public void setTerminalPickupPrice(TerminalPickupPrice terminalPickupPrice) {
        this.terminalPickupPrice = terminalPickupPrice;
        pickupOptions.clear();

        if (isPickupAllowed(terminalPickupPrice.outsidePickup)) {
            pickupOptions.add(FlightPickupOption.OUT);
        }

        if (isPickupAllowed(terminalPickupPrice.insidePickup)) {
            pickupOptions.add(FlightPickupOption.IN);
        }

        meetingOptionsRecyclerView.getAdapter().notifyDataSetChanged();
    }

    /**
     * Only these two rule values admit a meeting option; null or any other string excludes it.
     */
    private static boolean isPickupAllowed(String meetingAreaRules) {
        return "allowed".equals(meetingAreaRules)
                || "depends on terminal".equals(meetingAreaRules);
    }

    @Override
    public String getAnalyticsViewName() {
        return "Meeting Area screen";
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);

        meetingOptionsRecyclerView = findViewById(R.id.meeting_area_options);
        meetingOptionsRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        meetingOptionsRecyclerView.setAdapter(new MeetingOptionsAdapter());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_meeting_area;
    }

    private class MeetingOptionsAdapter extends RecyclerView.Adapter<MeetingOptionViewHolder> {

        @Override
        public MeetingOptionViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            View meetingOptionView = inflater.inflate(R.layout.view_meeting_area_option, viewGroup,
                    false);
            return new MeetingOptionViewHolder(meetingOptionView);
        }

        @Override
        public void onBindViewHolder(MeetingOptionViewHolder holder, final int position) {
            TextView optionTypeView = holder.itemView.findViewById(R.id.meeting_option_type);
            ImageView checkMarkIconView = holder.itemView.findViewById(R.id.checkmark_icon);

            // Rows exist only after setTerminalPickupPrice, so the price is normally set, and any
            // option other than OUT is labelled as inside. A positive price is formatted into the
            // label; zero or a negative price uses the wording without a price.
            if (terminalPickupPrice != null) {
                if (pickupOptions.get(position) == FlightPickupOption.OUT) {
                    if (terminalPickupPrice.outsidePrice > 0.00) {
                        Object[] format = {
                                CurrencyUtils.format(terminalPickupPrice.outsidePrice, 0)
                        };
                        optionTypeView.setText(getResources().
                                getString(R.string.meeting_area_outside, format));
                    } else {
                        optionTypeView.setText(getResources().getString(
                                R.string.meeting_area_outside_no_price));
                    }
                } else {
                    if (terminalPickupPrice.insidePrice > 0.00) {
                        Object[] format = {
                                CurrencyUtils.format(terminalPickupPrice.insidePrice, 0)
                        };
                        optionTypeView.setText(getResources().
                                getString(R.string.meeting_area_inside, format));
                    } else {
                        optionTypeView.setText(
                                getResources().getString(R.string.meeting_area_inside_no_price));
                    }
                }
            }

            // Rows that are not selected use INVISIBLE rather than GONE, so the icon keeps its
            // layout space.
            if (position == selectedMeetingOptionIndex) {
                checkMarkIconView.setVisibility(View.VISIBLE);
            } else {
                checkMarkIconView.setVisibility(View.INVISIBLE);
            }

            View clickableMeetingOptionViewHolder = holder.itemView.findViewById(R.id.meeting_option_holder);
            clickableMeetingOptionViewHolder.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The holder's position is read at click time because the bound position can
                    // be stale after recycling. NO_POSITION means the row is being removed or not
                    // yet laid out, so the tap is ignored.
                    int position = holder.getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    selectedMeetingOptionIndex = position;
                    // A full refresh rebinds every row, so the checkmark leaves the old row and
                    // appears on the new one.
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return pickupOptions.size();
        }
    }

    private class MeetingOptionViewHolder extends RecyclerView.ViewHolder {
        MeetingOptionViewHolder(View itemView) {
            super(itemView);
        }
    }
}
