/*
 * Event manifest report that returns the format string PDF_FORMATTED and fires the received report
 * bytes on the event-Excel-report success event.
 */
package com.dradavex.networking.reports;

import com.dradavex.events.NetworkEvents;

public class EventExcelReport extends BaseEventDetailsReport {
    public EventExcelReport(int eventId) {
        super(eventId);
    }

    @Override protected String getExportFormat() {return "PDF_FORMATTED";}

    @Override protected void success(byte[] data) {NetworkEvents.eventExcelReportSuccess.fire(data);}
}
