/*
 * Displays a single account event as a list row. bindViews looks up the text views in the layout,
 * and setEventInfo then fills in the account name, the event name, the venue and one date-range
 * line. The date line reads the event's start and end timestamps as GMT and turns them into short
 * US-style dates. setEventInfo writes into the fields that bindViews sets, so it only works after
 * binding.
 */
package com.dradavex.views.events;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.dradavex.R;
import com.dradavex.model.events.AccountEvents;
import com.dradavex.views.base.BaseCompoundView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class EventView extends BaseCompoundView {
    private static final int SEND_EMAIL_REQUEST = 32;

    private TextView accountName;
    private TextView name;
    private TextView venue;
    private TextView startDateEndDate;
    private TextView endDate;
    private TextView eventPlanner;

    public static String eventNameClicked;

    public EventView(Context context) {
        super(context);
    }

    public EventView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EventView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);

        accountName = findViewById(R.id.account_name);
        name = findViewById(R.id.name);
        venue = findViewById(R.id.venue);
        startDateEndDate = findViewById(R.id.start_date_end_date);
    }

    public void setEventInfo(AccountEvents events) {
        accountName.setText(events.account_name);
        name.setText(events.name);
        venue.setText(events.venue);

        // The timestamps carry no zone marker, so they are read as GMT. The output formatter below
        // has no zone set and prints in the device's default zone, which can move a shown date by
        // one day.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
        Date startDate = null;
        Date endDate = null;
        // Both parses share one try. If the start fails, the end is never parsed and the line
        // reads " - ". If only the end fails, the start date still shows with an empty end.
        try {
            startDate = formatter.parse(events.start_date);
            endDate = formatter.parse(events.end_date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        formatter = new SimpleDateFormat("MM/dd/yy", Locale.US);
        String sStartDate = startDate != null ? formatter.format(startDate) : "";
        String sEndDate = endDate != null ? formatter.format(endDate) : "";
        startDateEndDate.setText(sStartDate + " - " + sEndDate);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_event_item;
    }
}
