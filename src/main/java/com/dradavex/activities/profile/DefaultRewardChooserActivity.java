/*
 * Reuses MyEarningsActivity's rewards list to pick a default rewards program, hiding the
 * share-and-earn and points parts. Picking a reward posts it as the customer's default and, on
 * success, reloads the customer's rewards.
 */
package com.dradavex.activities.profile;

import android.os.Bundle;
import android.widget.TextView;

import com.dradavex.R;
import com.dradavex.activities.earnings.MyEarningsActivity;
import com.dradavex.events.NetworkEvents;
import com.dradavex.model.earnings.CustomerReward;
import com.dradavex.networking.earnings.GetCustomerRewards;
import com.dradavex.networking.profile.PostDefaultReward;
import com.dradavex.services.DataService;

import org.greenrobot.eventbus.Subscribe;

public class DefaultRewardChooserActivity extends MyEarningsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((TextView) findViewById(R.id.action_bar_name)).setText(getString(R.string.default_rewards_program));

        // Only the default reward section stays visible.
        adapter.showShareAndEarn(false);
        adapter.showDefaultReward(true);
        adapter.showPoints(false);
    }

    @Override
    protected String getAnalyticsScreenName() {
        return "Default Reward screen";
    }

    @Override
    protected void onRewardSelected(final CustomerReward reward) {
        // A null reward is ignored and nothing is sent.
        if (reward != null) {
            showProgress();
            new PostDefaultReward(DataService.data().getCustomer().id, reward.profileId).execute();
        }
    }

    //<editor-fold desc="Network">

    @Subscribe
    public void on(NetworkEvents.PostDefaultRewardSuccess event) {
        // Reloads rewards for the same cached customer id used when posting the default.
        new GetCustomerRewards(DataService.data().getCustomer().id).execute();
    }

    //</editor-fold>
}
