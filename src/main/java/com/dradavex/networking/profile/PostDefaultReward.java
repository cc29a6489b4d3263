/*
 * Marks a reward as a customer's default with a POST whose two ids travel only in the path, so no
 * parameters are overridden.
 */
package com.dradavex.networking.profile;

import com.dradavex.events.NetworkEvents;
import com.dradavex.networking.base.BasePostRequest;

public class PostDefaultReward extends BasePostRequest {
    private final int customerNo;
    private final int rewardId;

    public PostDefaultReward(int customerNo, int rewardId) {
        this.customerNo = customerNo;
        this.rewardId = rewardId;
    }

    @Override
    protected String url() {
        return "/customer-rewards/default/" + customerNo + "/" + rewardId;
    }

    @Override
    public void success(String responseBody) {
        // Success fires null, so listeners get only the signal, and the reply body is ignored.
        NetworkEvents.postDefaultRewardSuccess.fire(null);
    }
}
