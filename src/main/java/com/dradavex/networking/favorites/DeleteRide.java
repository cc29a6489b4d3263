/*
 * Deletes a saved ride by job id in the path and fires that same job id on success, so listeners
 * know which entry went.
 */
package com.dradavex.networking.favorites;

import com.dradavex.events.NetworkEvents;
import com.dradavex.networking.base.BaseDeleteRequest;

public class DeleteRide extends BaseDeleteRequest {

    public DeleteRide(int jobId) {
        this.jobId = jobId;
    }

    @Override
    protected String url() {
        return "/saved-rides/" + jobId;
    }

    @Override
    public void success(String response) {
        NetworkEvents.deleteRideSuccess.fire(this.jobId);
    }

    public final int jobId;
}
