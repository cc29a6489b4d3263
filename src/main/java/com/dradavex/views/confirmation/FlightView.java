/*
 * Card that sums up one flight in three lines: a departure line with the origin IATA code and
 * time, an arrival line with the destination code and time, and a middle line naming the route,
 * airline and flight number. setFlightInfo turns missing airports or times into empty strings. It
 * writes each line only when the codes that line needs are present.
 */
package com.dradavex.views.confirmation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dradavex.R;
import com.dradavex.model.flight.FlightInfo;
import com.dradavex.util.DateUtils;
import com.dradavex.views.base.BaseCompoundView;

import java.util.Date;

public class FlightView extends BaseCompoundView {
    private TextView departureTextView;
    private TextView flightTextView;
    private TextView arrivalTextView;

    public FlightView(Context context) {
        super(context);
    }

    public FlightView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FlightView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void bindViews(View v) {
        super.bindViews(v);
        departureTextView = v.findViewById(R.id.departure_caption);
        flightTextView = v.findViewById(R.id.flight_caption);
        arrivalTextView = v.findViewById(R.id.arrival_caption);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_confirmation_flight;
    }

    public void setFlightInfo(FlightInfo flightInfo) {
        // An empty string marks an unknown airport; the checks further down test for it to decide
        // which lines to write.
        String departureAirportCode = "";
        if (flightInfo.originDepartureAirport != null && flightInfo.originDepartureAirport.iataCode != null) {
            departureAirportCode = flightInfo.originDepartureAirport.iataCode;
        }

        String arrivalAirportCode = "";
        if (flightInfo.originArrivalAirport != null && flightInfo.originArrivalAirport.iataCode != null) {
            arrivalAirportCode = flightInfo.originArrivalAirport.iataCode;
        }

        String flightNumber = flightInfo.flightNumber;
        // Unlike the airport fields, airline is used without a null check, so flightInfo must
        // carry an airline.
        String airlineName = flightInfo.airline.name;

        // Prefer estimated times, fall back to scheduled times.
        Date departureDateTime = flightInfo.departureDateTimeEstimatedLocal != null ? flightInfo.departureDateTimeEstimatedLocal : flightInfo.departureDateTimeScheduledLocal;
        Date arrivalDateTime = flightInfo.arrivalDateTimeEstimatedLocal != null ? flightInfo.arrivalDateTimeEstimatedLocal : flightInfo.arrivalDateTimeScheduledLocal;

        // Each time is formatted with its own airport's offset, so departure and arrival can be in
        // different zones. A missing time becomes an empty string inside an otherwise formatted
        // line.
        String departureFormattedDateTime = departureDateTime != null ? DateUtils.toEstimatedArrivalFormTimeAirport(departureDateTime, flightInfo.departureTimeZoneOffset) : "";
        String arrivalFormattedDateTime = arrivalDateTime != null ? DateUtils.toEstimatedArrivalFormTimeAirport(arrivalDateTime, flightInfo.arrivalTimeZoneOffset) : "";

        // With no departure code the departure line keeps its previous text; the arrival block
        // below works the same way.
        if (!departureAirportCode.equalsIgnoreCase("")) {
            departureTextView.setText(
                    getResources().getString(
                            R.string.flight_depart_info,
                            departureAirportCode,
                            departureFormattedDateTime
                    ));
        }

        if (!arrivalAirportCode.equalsIgnoreCase("")) {
            arrivalTextView.setText(
                    getResources().getString(
                            R.string.flight_arrive_info,
                            arrivalAirportCode,
                            arrivalFormattedDateTime
                    ));
        }

        // The route line needs both codes. If either is missing it falls back to the airline code
        // alone; for example, a known origin with an unknown destination shows only the airline
        // code.
        if (!departureAirportCode.equalsIgnoreCase("") && !arrivalAirportCode.equalsIgnoreCase("")) {
            flightTextView.setText(
                    getResources().getString(
                            R.string.flight_info,
                            departureAirportCode,
                            arrivalAirportCode,
                            airlineName,
                            flightNumber
                    ));
        } else {
            flightTextView.setText(flightInfo.airline.code);
        }
    }
}
