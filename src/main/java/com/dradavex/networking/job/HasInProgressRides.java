/*
 * Reuses the job search POST with an in-progress filter, first page of 20, and reduces the reply
 * to one boolean: whether its "data" array has any entries.
 */
package com.dradavex.networking.job;

import com.google.gson.JsonArray;
import com.dradavex.events.NetworkEvents;
import com.dradavex.model.jobsearch.JobSearchFilterRequest;
import com.dradavex.services.JsonService;

public class HasInProgressRides extends JobSearch {
    public HasInProgressRides(String accountId) {
        super(createJobSearchFilterRequest(accountId), 0, 20);
    }

    @Override
    public void success(String responseText) {
        JsonArray data = JsonService.asJsonArray(JsonService.getProperty(JsonService.parseJsonObject(responseText), "data"));
        // A null from asJsonArray, as for a missing "data", counts the same as an empty array: no
        // rides.
        boolean hasInProgressRides = data != null && data.size() > 0;
        NetworkEvents.hasInProgressRidesSuccess.fire(hasInProgressRides);
    }

    @Override
    public void failure(int statusCode, String responseText) {
        // Failure fires the success event with false, so listeners cannot tell a failed request
        // from an account with no in-progress rides.
        NetworkEvents.hasInProgressRidesSuccess.fire(false);
    }

    /**
     * Must be static because it runs inside the super(...) argument list, before the instance
     * exists; a null accountId leaves whatever account the factory set.
     */
    private static JobSearchFilterRequest createJobSearchFilterRequest(String accountId) {
        JobSearchFilterRequest jobSearchRequest = JobSearchFilterRequest.createInProgressFilterRequest();
        if (accountId != null) {
            jobSearchRequest.accountId = accountId;
        }
        return jobSearchRequest;
    }
}
