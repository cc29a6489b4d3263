/*
 * Ride details report that asks for the PDF export format for a job id and fires the received
 * bytes on the PDF success event.
 */
package com.dradavex.networking.reports;

import com.dradavex.events.NetworkEvents;

public class RideDetailsPdfReport extends BaseRideDetailsReport {
    /**
     * Kept in this class as well as passed to the super constructor, and returned by getJobId.
     */
    String jobId;

    public RideDetailsPdfReport(String jobId) {
        super(jobId);
        this.jobId = jobId;
    }

    @Override protected String getExportFormat() {return "PDF";}
    @Override protected String getJobId() { return jobId; }

    @Override protected void success(byte[] data) {NetworkEvents.rideDetailsPdfReportSuccess.fire(data);}
}
