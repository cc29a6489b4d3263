/*
 * Builds filter requests for searching event jobs: four factory methods each set a search
 * criteria, the ride groups to exclude and a date window computed from the current time, and three
 * of them also set a sort order. Fields a factory leaves unset stay null, so whatever consumes the
 * request must treat null as not specified. Each window is built on a GMT calendar, so day steps
 * are whole 24-hour spans with no daylight-saving shifts.
 */
package com.dradavex.model.events;

import com.dradavex.model.jobsearch.JobSearchCriteria;
import com.dradavex.model.jobsearch.SortOrder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class EventJobSearchFilterRequest implements Serializable {

    public JobSearchCriteria criteria;
    public SortOrder order;
    public String keyword, type, jobState;
    public Integer customerId;
    public ArrayList<String> accountIds;
    public Date fromDate, toDate;
    public Boolean excludeCanceledRides, excludeCompletedRides, excludeInProgressRides;
    /**
     * Defaults to true on every instance, including those built by the factories.
     */
    public Boolean newCodeVersion = true;

    public EventJobSearchFilterRequest() {
    }

    public static EventJobSearchFilterRequest createInProgressFilterRequest() {
        EventJobSearchFilterRequest request = new EventJobSearchFilterRequest();
        request.criteria = JobSearchCriteria.InProgress;
        request.order = SortOrder.Ascending;

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("GMT"));

        // The add calls are cumulative on one calendar: -1 day, then +31, leaves toDate 30 days
        // after now, so the window runs from yesterday to 30 days ahead.
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        request.fromDate = calendar.getTime();

        calendar.add(Calendar.DAY_OF_MONTH, 31);
        request.toDate = calendar.getTime();

        request.excludeInProgressRides = false;

        return request;
    }


    public static EventJobSearchFilterRequest createCanceledNoChargeFilterRequest() {
        EventJobSearchFilterRequest request = new EventJobSearchFilterRequest();
        request.criteria = JobSearchCriteria.CanceledNoCharge;
        request.order = SortOrder.Descending;

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("GMT"));

        // Cumulative steps again: -30 then +120 days puts toDate 90 days after now, giving a
        // window from 30 days ago to 90 days ahead.
        calendar.add(Calendar.DAY_OF_MONTH, -30);
        request.fromDate = calendar.getTime();

        calendar.add(Calendar.DAY_OF_MONTH, 120);
        request.toDate = calendar.getTime();

        request.excludeCanceledRides = false;
        request.excludeInProgressRides = true;
        request.excludeCompletedRides = true;

        return request;
    }

    public static EventJobSearchFilterRequest createUpcomingFilterRequest() {
        EventJobSearchFilterRequest request = new EventJobSearchFilterRequest();
        // Only canceled and completed rides are excluded; the window below starts now and ends 180
        // days later.
        request.excludeCanceledRides = true;
        request.excludeCompletedRides = true;
        request.excludeInProgressRides = false;

        request.criteria = JobSearchCriteria.All;
        request.order = SortOrder.Ascending;

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("GMT"));

        request.fromDate = calendar.getTime();

        calendar.add(Calendar.DAY_OF_MONTH, 180);
        request.toDate = calendar.getTime();

        return request;
    }

    /**
     * Unlike the other factories, this one leaves order null; the window runs from 180 days before
     * now up to now, with toDate read before the calendar is moved back.
     */
    public static EventJobSearchFilterRequest createPastFilterRequest() {
        EventJobSearchFilterRequest request = new EventJobSearchFilterRequest();
        request.criteria = JobSearchCriteria.All;
        request.excludeCanceledRides = true;
        request.excludeCompletedRides = false;
        request.excludeInProgressRides = true;

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("GMT"));

        request.toDate = calendar.getTime();

        calendar.add(Calendar.DAY_OF_MONTH, -180);
        request.fromDate = calendar.getTime();

        return request;
    }

}
