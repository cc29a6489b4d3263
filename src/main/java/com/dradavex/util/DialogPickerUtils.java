/*
 * Builds materialdatetimepicker date and time dialogs seeded from a Date as read in a chosen time
 * zone. When the date or zone is null, it uses the current time or the device zone instead.
 * Optional min and max Dates become Calendars in that same zone. Date dialogs also get a
 * TimeZoneAwareDefaultDateRangeLimiter, which trims the bounds to midnight and decides which days
 * can be picked. Time dialogs get a min or max time only when that bound falls on the seed date's
 * day, and small adapter classes pass the picked values to the caller's simpler listeners before
 * dismissing the dialog.
 */
package com.dradavex.util;

import android.os.Parcel;
import android.os.Parcelable;

import com.wdullaer.materialdatetimepicker.Utils;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.date.DateRangeLimiter;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.TimeZone;
import java.util.TreeSet;

/**
 * Helper functions for showing Date / TimePicker Dialogs for specific Dates. For instance,
 * creates a DatePicker Dialog for a specific date in a specific Time Zone.
 */
public class DialogPickerUtils {

    public interface DateSetListener {
        void onDateSet(int year, int monthOfYear, int dayOfMonth);
    }

    /**
     * Bridges the library callback to DateSetListener: it forwards the picked fields when a
     * listener exists and dismisses the dialog either way, so a null listener still closes the
     * picker.
     */
    private static class OnDateSetImpl implements DatePickerDialog.OnDateSetListener {
        DateSetListener dateSetListener;

        OnDateSetImpl(DateSetListener listener) {
            dateSetListener = listener;
        }

        @Override
        public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
            if (dateSetListener != null) {
                dateSetListener.onDateSet(year, monthOfYear, dayOfMonth);
            }
            view.dismiss();
        }
    }

    public static DatePickerDialog createDatePickerDialog(Date date, DateSetListener dateSetListener) {
        return createDatePickerDialog(date, null, null, null, dateSetListener);
    }

    public static DatePickerDialog createDatePickerDialog(Date date, TimeZone timeZone, DateSetListener dateSetListener) {
        return createDatePickerDialog(date, null, null, timeZone, dateSetListener);
    }

    /**
     * The seed day is read from date in timeZone, so an instant close to midnight can open on a
     * different day than it would in the device zone. The same zone goes to the dialog and to the
     * limiter so bounds and seed agree.
     */
    public static DatePickerDialog createDatePickerDialog(Date date, Date minDate, Date maxDate, TimeZone timeZone, DateSetListener dateSetListener) {
        if (date == null) {
            date = new Date();
        }
        if (timeZone == null) {
            timeZone = TimeZone.getDefault();
        }

        Calendar cal = Calendar.getInstance(timeZone);
        cal.setTime(date);
        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(new OnDateSetImpl(dateSetListener), cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.setTimeZone(timeZone);

        if (minDate != null) {
            cal = Calendar.getInstance(timeZone);
            cal.setTime(minDate);
            datePickerDialog.setMinDate(cal);
        }

        if (maxDate != null) {
            cal = Calendar.getInstance(timeZone);
            cal.setTime(maxDate);
            datePickerDialog.setMaxDate(cal);
        }

        // The limiter receives the raw Dates and rebuilds its own Calendars in timeZone, trimmed
        // to midnight; with both bounds null it still limits picks to its default year range.
        datePickerDialog.setDateRangeLimiter(new TimeZoneAwareDefaultDateRangeLimiter(minDate, maxDate, timeZone));
        return datePickerDialog;
    }

    public interface TimeSetListener {
        void onTimeSet(int hourOfDay, int minute);
    }

    /**
     * Same bridge as OnDateSetImpl for time dialogs; the seconds value from the library is dropped
     * because TimeSetListener takes only hour and minute.
     */
    private static class OnTimeSetImpl implements TimePickerDialog.OnTimeSetListener {
        TimeSetListener timeSetListener;

        OnTimeSetImpl(TimeSetListener listener) {
            timeSetListener = listener;
        }

        @Override
        public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
            if (timeSetListener != null) {
                timeSetListener.onTimeSet(hourOfDay, minute);
            }
            view.dismiss();
        }
    }

    public static TimePickerDialog createTimePickerDialog(Date date, TimeSetListener listener) {
        return createTimePickerDialog(date, null, null, null, listener);
    }

    public static TimePickerDialog createTimePickerDialog(Date date, TimeZone timeZone, TimeSetListener listener) {
        return createTimePickerDialog(date, null, null, timeZone, listener);
    }

    /**
     * Opens in 24-hour mode (the true argument) at the hour and minute of date in timeZone;
     * seconds are not carried over.
     */
    public static TimePickerDialog createTimePickerDialog(Date date, Date minDate, Date maxDate, TimeZone timeZone, TimeSetListener listener) {
        if (date == null) {
            date = new Date();
        }
        if (timeZone == null) {
            timeZone = TimeZone.getDefault();
        }

        Calendar cal = Calendar.getInstance(timeZone);
        cal.setTime(date);
        TimePickerDialog dialog = TimePickerDialog.newInstance(new OnTimeSetImpl(listener), cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), true);

        // A bound limits the clock only on its own day: with date and minDate on the same day in
        // timeZone and minDate at 09:15, the earliest time becomes 9:15:00, but if date is a day
        // later no minimum is set at all.
        if (minDate != null && isSameDay(date, minDate, timeZone)) {
            cal = Calendar.getInstance(timeZone);
            cal.setTime(minDate);
            dialog.setMinTime(cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), 0);
        }

        if (maxDate != null && isSameDay(date, maxDate, timeZone)) {
            cal = Calendar.getInstance(timeZone);
            cal.setTime(maxDate);
            dialog.setMaxTime(cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), 0);
        }
        return dialog;
    }

    /**
     * Moves both instants into timeZone, or keeps the default zone from getInstance when it is
     * null, then compares year plus day-of-year; two instants an hour apart on either side of
     * midnight in that zone count as different days.
     */
    private static boolean isSameDay(Date date0, Date date1, TimeZone timeZone) {
        Calendar cal0 = Calendar.getInstance();
        Calendar cal1 = Calendar.getInstance();
        cal0.setTime(date0);
        cal1.setTime(date1);

        if (timeZone != null) {
            cal0.setTimeZone(timeZone);
            cal1.setTimeZone(timeZone);
        }

        return (cal0.get(Calendar.YEAR) == cal1.get(Calendar.YEAR) && cal0.get(Calendar.DAY_OF_YEAR) == cal1.get(Calendar.DAY_OF_YEAR));
    }

    /**
     * Limits the date selector to the years 1900 to 2100 by default, honouring the
     * min / max dates in the given time zone.
     */
    private static class TimeZoneAwareDefaultDateRangeLimiter implements DateRangeLimiter {

        /**
         * Used when the limiter is restored from a Parcel; it delegates to the Parcel constructor.
         */
        public final static Parcelable.Creator<TimeZoneAwareDefaultDateRangeLimiter> CREATOR = new Parcelable.Creator<TimeZoneAwareDefaultDateRangeLimiter>() {

            @Override
            public TimeZoneAwareDefaultDateRangeLimiter createFromParcel(Parcel source) {
                return new TimeZoneAwareDefaultDateRangeLimiter(source);
            }

            @Override
            public TimeZoneAwareDefaultDateRangeLimiter[] newArray(int size) {
                return new TimeZoneAwareDefaultDateRangeLimiter[size];
            }
        };

        private final static int DEFAULT_START_YEAR = 1900;
        private final static int DEFAULT_END_YEAR = 2100;
        private int mMinYear = DEFAULT_START_YEAR;
        private int mMaxYear = DEFAULT_END_YEAR;
        private Calendar mMinDate;
        private Calendar mMaxDate;
        /**
         * Kept sorted by Calendar order, which getMinYear, getStartDate and setToNearestDate rely
         * on through first, last, ceiling and lower.
         */
        private TreeSet<Calendar> selectableDays = new TreeSet<>();
        /**
         * Membership tests use Calendar.equals and hashCode, so both stored entries and probed
         * days are trimmed to midnight before being compared.
         */
        private HashSet<Calendar> disabledDays = new HashSet<>();
        private TimeZone mTimeZone;

        /**
         * Reads fields in exactly the order writeToParcel writes them; changing one side without
         * the other corrupts the restored state.
         */
        public TimeZoneAwareDefaultDateRangeLimiter(Parcel source) {
            mMinYear = source.readInt();
            mMaxYear = source.readInt();
            mMinDate = (Calendar) source.readSerializable();
            mMaxDate = (Calendar) source.readSerializable();
            selectableDays = (TreeSet<Calendar>) source.readSerializable();
            disabledDays = (HashSet<Calendar>) source.readSerializable();
            mTimeZone = TimeZone.getTimeZone(source.readString());
        }

        /**
         * Null bounds leave mMinDate or mMaxDate null, which every later check treats as
         * unbounded; a null zone becomes the device default, so mTimeZone is never null after this
         * constructor.
         */
        TimeZoneAwareDefaultDateRangeLimiter(Date minDate, Date maxDate, TimeZone timeZone) {

            if (timeZone == null) {
                timeZone = TimeZone.getDefault();
            }
            if (minDate != null) {
                Calendar cal = Calendar.getInstance(timeZone);
                cal.setTime(minDate);
                setMinDate(cal);
            }
            if (maxDate != null) {
                Calendar cal = Calendar.getInstance(timeZone);
                cal.setTime(maxDate);
                setMaxDate(cal);

            }
            mTimeZone = timeZone;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(mMinYear);
            dest.writeInt(mMaxYear);
            dest.writeSerializable(mMinDate);
            dest.writeSerializable(mMaxDate);
            dest.writeSerializable(selectableDays);
            dest.writeSerializable(disabledDays);
            dest.writeString(mTimeZone.getID());
        }

        @Override
        public int describeContents() {
            return 0;
        }

        void setSelectableDays(Calendar[] days) {
            // Trim selectable days to midnight
            for (Calendar day : days) {
                // The trim is applied to the caller's own Calendar objects before they are stored,
                // unlike setMinDate, which trims a clone.
                Utils.trimToMidnight(day);
            }
            selectableDays.addAll(Arrays.asList(days));
        }

        void setDisabledDays(Calendar[] days) {
            // Trim disabled days to midnight
            for (Calendar day : days) {
                Utils.trimToMidnight(day);
            }
            disabledDays.addAll(Arrays.asList(days));
        }

        void setMinDate(Calendar calendar) {
            // Clones first so the caller's Calendar keeps its time of day; a bound of 14:30
            // becomes 00:00 of the same day, which keeps that whole day pickable.
            mMinDate = Utils.trimToMidnight((Calendar) calendar.clone());
        }

        void setMaxDate(Calendar calendar) {
            mMaxDate = Utils.trimToMidnight((Calendar) calendar.clone());
        }

        void setYearRange(int startYear, int endYear) {
            if (endYear < startYear) {
                throw new IllegalArgumentException("Year end must be larger than or equal to year start");
            }

            mMinYear = startYear;
            mMaxYear = endYear;
        }

        Calendar getMinDate() {
            return mMinDate;
        }

        Calendar getMaxDate() {
            return mMaxDate;
        }

        Calendar[] getSelectableDays() {
            if (selectableDays.isEmpty()) {
                return null;
            }
            Calendar[] output = new Calendar[selectableDays.size()];
            return selectableDays.toArray(output);
        }

        Calendar[] getDisabledDays() {
            if (disabledDays.isEmpty()) {
                return null;
            }
            Calendar[] output = new Calendar[disabledDays.size()];
            return disabledDays.toArray(output);
        }

        /**
         * A selectable-day list wins outright; otherwise the later of mMinYear and the min date's
         * year is used, so a min date in 1950 with the default floor of 1900 gives 1950.
         */
        public int getMinYear() {
            if (!selectableDays.isEmpty()) {
                return selectableDays.first().get(Calendar.YEAR);
            }
            if (mMinDate != null && mMinDate.get(Calendar.YEAR) > mMinYear) {
                return mMinDate.get(Calendar.YEAR);
            }
            return mMinYear;
        }

        public int getMaxYear() {
            if (!selectableDays.isEmpty()) {
                return selectableDays.last().get(Calendar.YEAR);
            }
            if (mMaxDate != null && mMaxDate.get(Calendar.YEAR) < mMaxYear) {
                return mMaxDate.get(Calendar.YEAR);
            }
            return mMaxYear;
        }

        public Calendar getStartDate() {
            if (!selectableDays.isEmpty()) {
                return (Calendar) selectableDays.first().clone();
            }
            if (mMinDate != null) {
                return (Calendar) mMinDate.clone();
            }
            // Fallback is January 1 of mMinYear in mTimeZone; only year, month and day are set, so
            // it keeps the current time of day.
            Calendar output = Calendar.getInstance(mTimeZone);
            output.set(Calendar.YEAR, mMinYear);
            output.set(Calendar.DAY_OF_MONTH, 1);
            output.set(Calendar.MONTH, 0);
            return output;
        }

        public Calendar getEndDate() {
            if (!selectableDays.isEmpty()) {
                return (Calendar) selectableDays.last().clone();
            }
            if (mMaxDate != null) {
                return (Calendar) mMaxDate.clone();
            }
            Calendar output = Calendar.getInstance(mTimeZone);
            output.set(Calendar.YEAR, mMaxYear);
            output.set(Calendar.DAY_OF_MONTH, 31);
            output.set(Calendar.MONTH, 11);
            return output;
        }

        /**
         * Builds the day in mTimeZone so the check matches the zone the bounds were built in; the
         * time of day from getInstance is cleared by the trim in the overload.
         */
        public boolean isOutOfRange(int year, int month, int day) {
            Calendar calendar = Calendar.getInstance(mTimeZone);
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DAY_OF_MONTH, day);
            return isOutOfRange(calendar);
        }

        private boolean isOutOfRange(Calendar day) {
            Utils.trimToMidnight(day);
            // A day is out of range if it is listed as disabled, falls outside a bound, or is
            // missing from a non-empty selectable list.
            return (isDisabled(day) || !isSelectable(day));
        }

        private boolean isDisabled(Calendar day) {
            return disabledDays.contains(Utils.trimToMidnight(day)) || isBeforeMin(day) || isAfterMax(day);
        }

        private boolean isSelectable(Calendar day) {
            return (selectableDays.isEmpty() || selectableDays.contains(Utils.trimToMidnight(day)));
        }

        /**
         * Both tests apply, so a day fails if it is before the min date or its year is below the
         * year floor, whichever is stricter.
         */
        private boolean isBeforeMin(Calendar day) {
            return (mMinDate != null && day.before(mMinDate)) ||
                    day.get(Calendar.YEAR) < mMinYear;
        }

        private boolean isAfterMax(Calendar day) {
            return (mMaxDate != null && day.after(mMaxDate)) ||
                    day.get(Calendar.YEAR) > mMaxYear;
        }

        /**
         * Moves a day to a pickable one. With selectable days it takes the nearest listed day, and
         * with disabled days it searches from both sides of the day. Otherwise it clamps to the
         * min or max bound, or returns the day unchanged.
         */
        public Calendar setToNearestDate(Calendar day) {
            if (!selectableDays.isEmpty()) {
                // Find the nearest day
                Calendar afterDate = selectableDays.ceiling(day);
                // ceiling gives the first listed day at or after day, and lower gives the last one
                // strictly before it; since the set is non-empty, at least one of them exists.
                Calendar beforeDate = selectableDays.lower(day);
                Calendar result = null;
                if (afterDate == null && beforeDate != null) {
                    result = beforeDate;
                } else if (beforeDate == null && afterDate != null) {
                    result = afterDate;
                }
                // Reached only when both neighbours exist; with day 2 days after one and 2 days
                // before the other, the distances tie and the later day is chosen.
                if (result == null && afterDate != null) {
                    long distanceToAfter = Math.abs(afterDate.getTimeInMillis() - day.getTimeInMillis());
                    long distanceToBefore = Math.abs(day.getTimeInMillis() - beforeDate.getTimeInMillis());
                    if (distanceToBefore < distanceToAfter) {
                        return (Calendar) beforeDate.clone();
                    } else {
                        return (Calendar) afterDate.clone();
                    }
                }
                if (result != null) {
                    day = result;
                }
                day.setTimeZone(mTimeZone);
                return (Calendar) day.clone();
            } else if (!disabledDays.isEmpty()) {
                // Alternate days from both sides until a valid date is found
                Calendar lowerDay = isBeforeMin(day) ? getStartDate() : (Calendar) day.clone();
                // Days outside the bounds start from the start or end date instead, so the search
                // begins inside the allowed range.
                Calendar upperDay = isAfterMax(day) ? getEndDate() : (Calendar) day.clone();
                // Each pass moves lowerDay one day later and upperDay one day earlier until either
                // is no longer disabled; if both clear in the same pass, upperDay is returned.
                while (isDisabled(lowerDay) && isDisabled(upperDay)) {
                    lowerDay.add(Calendar.DATE, 1);
                    upperDay.add(Calendar.DATE, -1);
                }
                if (!isDisabled(upperDay)) {
                    return upperDay;
                } else if (!isDisabled(lowerDay)) {
                    return lowerDay;
                }
            }
            // Fall back to the min / max bounds when the day lies outside them
            if (isBeforeMin(day)) {
                // An explicit min date wins over the year floor; without one the result is January
                // 1 of mMinYear at midnight.
                if (mMinDate != null) {
                    return (Calendar) mMinDate.clone();
                }
                Calendar result = Calendar.getInstance(mTimeZone);
                result.set(Calendar.YEAR, mMinYear);
                result.set(Calendar.MONTH, Calendar.JANUARY);
                result.set(Calendar.DAY_OF_MONTH, 1);
                Utils.trimToMidnight(result);
                return result;
            }
            if (isAfterMax(day)) {
                if (mMaxDate != null) {
                    return (Calendar) mMaxDate.clone();
                }
                // Without a max date the result is December 31 of mMaxYear trimmed to midnight,
                // stored back into day so the final return yields it.
                Calendar result = Calendar.getInstance(mTimeZone);
                result.set(Calendar.YEAR, mMaxYear);
                result.set(Calendar.MONTH, Calendar.DECEMBER);
                result.set(Calendar.DAY_OF_MONTH, 31);
                day = Utils.trimToMidnight(result);
            }
            return day;
        }
    }
}
