/*
 * Builds job search request objects with public fields; four factories preset criteria, sort
 * order, exclude flags and a date window measured in whole days from the moment of the call.
 */
package com.dradavex.model.jobsearch;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class JobSearchFilterRequest implements Serializable {
	public String  keyword;
    public JobSearchCriteria criteria;
    public SortOrder order;
    public Date fromDate;
    public Date toDate;
    
    public Integer customerId;
    public String accountId;
    
    /**
     * Boxed, so an unset flag stays null; createInProgressFilterRequest sets only
     * excludeInProgressRides, the other factories set all three.
     */
    public Boolean excludeCanceledRides;
    public Boolean excludeCompletedRides;
    public Boolean excludeInProgressRides;

    /**
     * True on every new instance, factories included, unless a caller changes it.
     */
    public Boolean newCodeVersion = true;

    public static JobSearchFilterRequest createInProgressFilterRequest(){
    	JobSearchFilterRequest rq = new JobSearchFilterRequest();
    	
    	rq.criteria = JobSearchCriteria.InProgress;
    	rq.order = SortOrder.Ascending;

    	Calendar c = Calendar.getInstance();
    	// Day arithmetic runs in GMT, which has no daylight shifts, so each day added is exactly
    	// 24 hours.
    	c.setTimeZone(TimeZone.getTimeZone("GMT"));
    	
    	c.add(Calendar.DAY_OF_MONTH, -1);
    	rq.fromDate = c.getTime();
    	
    	// Builds on the previous add: now minus 1 plus 31 ends the window 30 days ahead.
    	c.add(Calendar.DAY_OF_MONTH, 31);
    	rq.toDate = c.getTime();
    	
    	rq.excludeInProgressRides = false;
    	return rq;
    }
    
    public static JobSearchFilterRequest createCanceledNoChargeFilterRequest(){
    	JobSearchFilterRequest rq = new JobSearchFilterRequest();
    	
    	rq.criteria = JobSearchCriteria.CanceledNoCharge;
    	rq.order = SortOrder.Descending;
		Calendar c = Calendar.getInstance();
		c.setTimeZone(TimeZone.getTimeZone("GMT"));
		
		c.add(Calendar.DAY_OF_MONTH, -30);
		rq.fromDate = c.getTime();
		
		// Starting from 30 days back, adding 120 puts toDate 90 days ahead of now.
		c.add(Calendar.DAY_OF_MONTH, 120);
		rq.toDate = c.getTime();
		
		rq.excludeCanceledRides = false;
		rq.excludeCompletedRides = true;
		rq.excludeInProgressRides = true;
    	
		return rq;
    }
    
    public static JobSearchFilterRequest createUpcomingFilterRequest(){
    	JobSearchFilterRequest rq;
    	rq = new JobSearchFilterRequest();
		rq.excludeCanceledRides = true;
		rq.excludeCompletedRides = true;
		rq.excludeInProgressRides = false;
		rq.criteria = JobSearchCriteria.All;
		rq.order = SortOrder.Ascending;
		Calendar c = Calendar.getInstance();
		c.setTimeZone(TimeZone.getTimeZone("GMT"));
		
		rq.fromDate = c.getTime();
		c.add(Calendar.DAY_OF_MONTH, 180);
		rq.toDate = c.getTime();
		
		return rq;
    }
    
    public static JobSearchFilterRequest createPastFilterRequest(){
    	JobSearchFilterRequest rq = new JobSearchFilterRequest();
    	rq.criteria = JobSearchCriteria.All;
		rq.excludeCanceledRides = rq.excludeInProgressRides = true;
		rq.excludeCompletedRides = false;
		
		Calendar c = Calendar.getInstance();
		c.setTimeZone(TimeZone.getTimeZone("GMT"));
		// toDate is taken before the shift, giving the last 180 days up to now; this factory
		// leaves order null.
		rq.toDate = c.getTime();
		c.add(Calendar.DAY_OF_MONTH, -180);
		rq.fromDate = c.getTime();
		
		return rq;
    }
}
