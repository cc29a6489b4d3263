/*
 * Builds a SUBSCRIBE_JOB request for one job id, with subscribe defaulting to true.
 */
package com.dradavex.model.websocket.request;

public class JobWebSocketRequest extends BaseWebSocketRequest {

    public int jobId;
    public Boolean subscribe = true;

    public JobWebSocketRequest(int jobId) {
        this.command = "SUBSCRIBE_JOB";
        this.jobId = jobId;
    }
}
