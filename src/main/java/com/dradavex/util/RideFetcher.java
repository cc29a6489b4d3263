/*
 * Gathers booking data for a ride by firing network requests and handling the replies that arrive
 * as event-bus events. Each fetch overload stores the listener, registers this object on the bus
 * and starts a chain of requests. Fetching by job id requests the job and reports it back.
 * Fetching by search result first requests the linked-booking info, which later handlers use to
 * decide which job ids to keep. Reply handlers filter by that info, append to per-type lists and
 * issue follow-up requests: SMS settings after edit times, pricing after a booking. Handlers that
 * call tryToFinish end the fetch by unregistering from the bus and handing the stored job to the
 * listener.
 */
package com.dradavex.util;

import android.text.TextUtils;

import com.dradavex.events.EventBus;
import com.dradavex.events.NetworkEvents;
import com.dradavex.model.BookingLinked;
import com.dradavex.model.BookingResponse;
import com.dradavex.model.Receipt;
import com.dradavex.model.flight.BookingFlight;
import com.dradavex.model.flight.FakeFlightInfo;
import com.dradavex.model.flight.FlightCheckAirport;
import com.dradavex.model.flight.FlightInfo;
import com.dradavex.model.jobsearch.JobSearchResponse;
import com.dradavex.networking.booking.GetBookingJobLinked;
import com.dradavex.networking.booking.GetSendSmsNotification;
import com.dradavex.networking.job.GetJobById;
import com.dradavex.networking.job.GetJobEditTime;
import com.dradavex.networking.job.GetJobPricing;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.greenrobot.eventbus.Subscribe;

public class RideFetcher {

    private String jobId;
    private FetchDoneListener fetchDoneListener;

    /**
     * Set by the linked-booking reply. Every filtering handler dereferences it, so that reply must
     * arrive before any edit-time, SMS, booking or pricing reply.
     */
    private BookingLinked bookingLinked;

    /**
     * Job returned by GetJobById and passed to the listener by finish; null until that reply
     * arrives.
     */
    private BookingResponse jobSearch;
    /**
     * Collected replies, one entry per kept job id. isFetchInProgress compares the size of each
     * list with the expected request count.
     */
    private ArrayList<BookingResponse> bookings = new ArrayList<>();
    private ArrayList<Receipt> receipts = new ArrayList<>();
    private ArrayList<JobSearchResponse> jobSearches = new ArrayList<>();
    private ArrayList<GetJobEditTime.JobIdEditTimePair> editTimeFrames = new ArrayList<>();
    /**
     * SMS-notification flags per job, filtered the same way as the other lists.
     */
    private ArrayList<MiscFetchedData> miscFetchedData = new ArrayList<>();

    private FlightInfo flightInfo;

    /**
     * Registers before executing the request so the handlers are subscribed when the reply is
     * posted. This path ends when GetJobById succeeds or fails.
     */
    public void fetch(String jobId, FetchDoneListener listener) {
        this.jobId = jobId;
        this.fetchDoneListener = listener;
        EventBus.register(this);
        new GetJobById(jobId).execute();
    }

    /**
     * Records the search result, which extractFlightInfo and createFlightFetchInfo pair with
     * bookings by list index, then asks for the linked-booking info.
     */
    public void fetch(JobSearchResponse jobSearch, FetchDoneListener listener) {
        this.fetchDoneListener = listener;
        EventBus.register(this);
        this.jobSearches.add(jobSearch);
        new GetBookingJobLinked(jobSearch.jobId).execute();
    }

    @Subscribe
    public void on(NetworkEvents.GetBookingJobLinkedSuccess event) {
        this.bookingLinked = event.content;
    }

    @Subscribe
    public void on(NetworkEvents.GetJobByIdSuccess event) {
        this.jobSearch = event.content;
        tryToFinish();
    }

    /**
     * A failed lookup reports the error to the listener.
     */
    @Subscribe
    public void on(NetworkEvents.GetJobByIdFailure event) {
        finishWithError();
    }

    @Subscribe
    public void on(NetworkEvents.GetJobEditTimeSuccess event) {
        // For a linked booking, keeps one pair per job id and only ids listed in
        // bookingLinked.data. Otherwise it keeps just the first pair whose id equals
        // originalJobId.
        if (bookingLinked.isLinked()) {
            for(GetJobEditTime.JobIdEditTimePair jobIdEditTimePair : editTimeFrames) {
                if(jobIdEditTimePair.jobId == event.content.jobId) {
                    // We don't need this job, as we already have it
                    return;
                }
            }
            if (!isValidJobId(event.content.jobId)) return;
            editTimeFrames.add(event.content);
        } else {
            if(editTimeFrames.isEmpty() && bookingLinked.originalJobId == event.content.jobId) {
                editTimeFrames.add(event.content);
            }
        }
        // Reached after a linked pair is kept, or after any unlinked reply whether kept or not. It
        // requests the SMS settings for the same job.
        new GetSendSmsNotification(event.content.jobId).execute();
    }

    @Subscribe
    public void on(NetworkEvents.GetSendSmsNotificationSuccess event) {
        // The wrapper is built up front but is only appended if it passes the same filtering as
        // the edit-time pairs.
        MiscFetchedData wrapper = new MiscFetchedData();
        wrapper.jobId = event.content.jobId;
        wrapper.sendSmsNotification = event.content.sendSmsNotification;

        if (bookingLinked.isLinked()) {
            for (MiscFetchedData miscFetchedDataFetchedWrapper : miscFetchedData) {
                if (miscFetchedDataFetchedWrapper.jobId == event.content.jobId) {
                    // We don't need this job, as we already have it
                    return;
                }
            }
            if (!isValidJobId(event.content.jobId)) return;
            miscFetchedData.add(wrapper);
        } else {
            if (miscFetchedData.isEmpty() && bookingLinked.originalJobId == event.content.jobId) {
                miscFetchedData.add(wrapper);
            }
        }
        // tryToFinish finishes at once, so this reply unregisters the fetcher and notifies the
        // listener.
        tryToFinish();
    }

    @Subscribe
    public void on(NetworkEvents.GetBookingJobSuccess event) {
        // The duplicate check calls equals on the reply's jobId, so that id must be non-null in
        // the linked branch.
        if (bookingLinked.isLinked()) {
            for(BookingResponse bookingResponse : bookings) {
                if(event.content.jobId.equals(bookingResponse.jobId)) {
                    // We don't need this job, as we already have it
                    return;
                }
            }
            if (!isValidJobId(event.content.jobId)) return;
            bookings.add(event.content);
        } else {
            // When unlinked, only the first booking is accepted, and only if its id is non-null
            // and matches originalJobId.
            if (!bookings.isEmpty() || event.content.jobId == null || bookingLinked.originalJobId != event.content.jobId) {
                return;
            }
            bookings.add(event.content);
        }
        // Pricing is requested only for bookings that were kept.
        new GetJobPricing(event.content.jobId).execute();
    }

    @Subscribe
    public void on(NetworkEvents.GetJobPricingSuccess event) {
        // Receipts use the same filtering as bookings, and each kept receipt finishes the fetch.
        if (bookingLinked.isLinked()) {
            for(Receipt receipt : receipts) {
                if(event.content.jobId == receipt.jobId) {
                    // We don't need this job, as we already have it
                    return;
                }
            }
            if (!isValidJobId(event.content.jobId)) return;
            receipts.add(event.content);
            tryToFinish();
        } else {
            if(!receipts.isEmpty() || bookingLinked.originalJobId != event.content.jobId) {
                return;
            }
            receipts.add(event.content);
            tryToFinish();
        }
    }

    /**
     * True when any collected search result has this job id; false on an empty list.
     */
    private boolean isJobInSearchResponses(int jobId) {
        for(JobSearchResponse jobSearchResponse : jobSearches)
            if(jobSearchResponse.jobId == jobId) return true;
        return false;
    }

    /**
     * True when any collected edit-time pair has this job id; false on an empty list.
     */
    private boolean isJobInEditTimeFrameResponses(int jobId) {
        for(GetJobEditTime.JobIdEditTimePair jobIdEditTimePair : editTimeFrames)
            if(jobIdEditTimePair.jobId == jobId) return true;
        return false;
    }

    /**
     * Membership test against the linked job ids. With data [10, 11], id 12 returns false and the
     * reply is dropped.
     */
    private boolean isValidJobId(int id) {
        for (int jobId : bookingLinked.data)
            if (id == jobId) return true;
        return false;
    }

    /**
     * Delegates straight to finish with no completeness check.
     */
    private void tryToFinish() {
        finish();
    }

    /**
     * Walks bookings and searches in step by index, so jobSearches needs at least as many entries
     * as bookings. The first booking with an airport drop-off and a destination flight yields info
     * whose departure airport is that drop-off. Otherwise a booking with an airport pickup and a
     * pickup flight yields info whose origin arrival airport is the pickup. Airline name and
     * arrival terminal come from the paired search. Returns null for a null or empty list, or when
     * no booking qualifies.
     */
    private static FlightInfo extractFlightInfo(ArrayList<BookingResponse> bookings, ArrayList<JobSearchResponse> jobSearches) {
        if (bookings == null || bookings.isEmpty()) return null;
        for (int i = 0; i < bookings.size(); i++) {
            BookingResponse booking = bookings.get(i);
            JobSearchResponse jobSearch = jobSearches.get(i);
            if (LocationUtils.isAirport(booking.destination) && booking.destinationFlight != null) {
                FlightInfo flightInfo = new FakeFlightInfo();
                booking.destinationFlight.fillFlightInfo(flightInfo);
                flightInfo.departureAirport = new FlightCheckAirport(null);
                flightInfo.departureAirport.name = booking.destination.address;
                flightInfo.departureAirport.iataCode = booking.destination.iata;
                flightInfo.airline.name = jobSearch.airline;
                flightInfo.arrivalTerminal = jobSearch.terminal;
                return flightInfo;
            } else if (LocationUtils.isAirport(booking.pickup) && booking.flight != null) {
                FlightInfo flightInfo = new FakeFlightInfo();
                booking.flight.fillFlightInfo(flightInfo);
                flightInfo.originArrivalAirport  = new FlightCheckAirport(null);
                flightInfo.originArrivalAirport.name = booking.pickup.address;
                flightInfo.originArrivalAirport.iataCode = booking.pickup.iata;
                flightInfo.airline.name = jobSearch.airline;
                flightInfo.arrivalTerminal = jobSearch.terminal;
                return flightInfo;
            }
        }
        return null;
    }

    /**
     * Unregisters first so that no further replies reach this object, then reports the stored job.
     * A fetch call must have set the listener.
     */
    private void finish() {
        EventBus.unregister(this);
        fetchDoneListener.onRideFetchDone(jobSearch);
    }

    /**
     * A null listener is tolerated here; the bus is unregistered either way.
     */
    private void finishWithError() {
        EventBus.unregister(this);
        if (fetchDoneListener != null) {
            fetchDoneListener.onError();
        }
    }

    private boolean isFetchInProgress() {
        // The expected reply count is one per linked job id, or one when unlinked. With 3 linked
        // ids, 3 bookings and 2 receipts, this still returns true.
        int requestCount = bookingLinked.isLinked() ? bookingLinked.data.size() : 1;
        return requestCount != bookings.size() ||
                requestCount != receipts.size() ||
                requestCount != jobSearches.size() ||
                requestCount != editTimeFrames.size();
    }

    private FlightFetchInfo createFlightFetchInfo() {
        // Uses the first booking whose pickup flight, or else its destination flight, has an
        // airline. If that flight has no arrivalFrom, the search stops with null and later
        // bookings are not tried.
        for (int i = 0; i < bookings.size(); i++) {
            BookingResponse booking = bookings.get(i);
            JobSearchResponse jobSearch = jobSearches.get(i);
            BookingFlight flight = booking.flight != null ? booking.flight : booking.destinationFlight;
            if (!isBookingFlightEmpty(flight)) {
                if (TextUtils.isEmpty(flight.arrivalFrom)) {
                    return null;
                }
                // The display date is parsed in the job's time zone. The Calendar from getInstance
                // uses the device's default zone, so ymd holds the calendar day in that zone.
                Date date = DateUtils.parseFromDisplayDate(jobSearch.displayDate, jobSearch.timeZoneId);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                YearMonthDay ymd = new YearMonthDay(calendar);
                return new FlightFetchInfo(booking, jobSearch, date, flight, ymd);
            }
        }
        return null;
    }

    /**
     * A null flight or an empty airline counts as no flight.
     */
    private static boolean isBookingFlightEmpty(BookingFlight flight) {
        return flight == null || TextUtils.isEmpty(flight.airline);
    }

    /**
     * onRideFetchDone receives the job stored from GetJobById, which is null if that reply never
     * arrived.
     */
    public interface FetchDoneListener {
        public void onRideFetchDone(BookingResponse jobSearch);
        public void onError();
    }

    /**
     * Bundles the matched booking, its search result, the parsed date, the chosen flight and its
     * calendar day.
     */
    private static class FlightFetchInfo {
        public BookingResponse booking;
        public JobSearchResponse search;
        public Date date;
        public BookingFlight flight;
        public YearMonthDay ymd;

        private FlightFetchInfo(BookingResponse booking, JobSearchResponse search, Date date, BookingFlight flight, YearMonthDay ymd) {
            this.booking = booking;
            this.search = search;
            this.date = date;
            this.flight = flight;
            this.ymd = ymd;
        }
    }

    /**
     * Calendar day with a 1-based month, unlike Calendar.MONTH.
     */
    private static class YearMonthDay {

        public int year;
        public int month;
        public int day;

        private YearMonthDay(Calendar calendar) {
            set(calendar);
        }

        /**
         * Rebuilds a Calendar from the stored fields on the current instance and steps one day
         * back, letting Calendar roll the month and year. Day 1 of month 3 becomes the last day of
         * month 2.
         */
        public void dec() {
            Calendar currentCalendar = Calendar.getInstance();
            Calendar calendar = populate(currentCalendar);
            calendar.add(Calendar.DAY_OF_YEAR, -1);
            set(calendar);
        }

        /**
         * Works like dec but steps one day forward. The last day of month 12 becomes day 1 of
         * month 1 in the next year.
         */
        public void inc() {
            Calendar currentCalendar = Calendar.getInstance();
            Calendar calendar = populate(currentCalendar);
            calendar.add(Calendar.DAY_OF_YEAR, 1);
            set(calendar);
        }

        private void set(Calendar calendar) {
            year = calendar.get(Calendar.YEAR);
            // Adding 1 converts Calendar's 0-based month.
            month = calendar.get(Calendar.MONTH) + 1;
            day = calendar.get(Calendar.DAY_OF_MONTH);
        }

        private Calendar populate(Calendar calendar) {
            // month-1 undoes the shift made in set.
            calendar.set(year, month-1, day);
            return calendar;
        }
    }

    /**
     * Per-job SMS flag collected by the SMS reply handler.
     */
    public static class MiscFetchedData {
        public int jobId;
        public boolean sendSmsNotification;
    }
}
