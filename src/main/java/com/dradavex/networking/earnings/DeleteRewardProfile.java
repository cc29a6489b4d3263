/*
 * Sends a DELETE for one rewards profile by its numeric id in the path and, on success, ignores
 * the body and fires deleteRewardProfileSuccess with no payload.
 */
package com.dradavex.networking.earnings;

import com.dradavex.events.NetworkEvents;
import com.dradavex.networking.base.BaseDeleteRequest;

public class DeleteRewardProfile extends BaseDeleteRequest {

    public DeleteRewardProfile(int profileId) {
        this.profileId = profileId;
    }

    @Override
    protected String url() {
        return "/customer-rewards/" + profileId;
    }

    @Override
    public void success(String response) {
        NetworkEvents.deleteRewardProfileSuccess.fire(null);
    }

    private int profileId;
}
