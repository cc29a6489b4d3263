/*
 * Shows one customer reward account: the provider icon, the provider name, the external id passed
 * through StringUtils.maskWithDots, and the awarded points with the provider's currency unit.
 * setCustomerReward fills all of these from a CustomerReward. showPoints and showCheckmark let the
 * caller toggle the points line and a checkmark independently of the data.
 */
package com.dradavex.views.earnings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradavex.R;
import com.dradavex.model.earnings.CustomerReward;
import com.dradavex.model.earnings.RewardProvider;
import com.dradavex.util.StringUtils;
import com.dradavex.views.base.BaseCompoundView;

public class RewardView extends BaseCompoundView {
    private ImageView iconImageView;
    private TextView providerNameTextView;
    private TextView rewardIdTextView;
    private TextView pointsTextView;
    private View checkmarkView;

    private CustomerReward reward;

    public RewardView(Context context) {
        super(context);
    }

    public RewardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RewardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_earnings_reward;
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);

        iconImageView = view.findViewById(R.id.icon);
        providerNameTextView = view.findViewById(R.id.provider_name);
        rewardIdTextView = view.findViewById(R.id.reward_id);
        pointsTextView = view.findViewById(R.id.points);
        checkmarkView = view.findViewById(R.id.checkmark);
    }

    public void showPoints(boolean visible) {
        // Uses GONE rather than INVISIBLE, so a hidden points line frees its space in the layout.
        pointsTextView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void showCheckmark(boolean visible) {
        checkmarkView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setCustomerReward(CustomerReward reward) {
        this.reward = reward;

        RewardProvider provider = RewardProvider.fromProviderId(reward.providerId);
        // A provider id that fromProviderId does not resolve leaves the icon at whatever image it
        // already had.
        if (provider != null) {
            iconImageView.setImageResource(provider.iconRes);
        }

        providerNameTextView.setText(reward.providerName);
        rewardIdTextView.setText(StringUtils.maskWithDots(reward.externalId, 4));

        // The int cast drops any fraction before formatting, so 12.9 points show as 12, followed
        // by the provider's currency in the reward_points_with_unit string.
        pointsTextView.setText(
                getContext().getString(
                        R.string.reward_points_with_unit,
                        String.valueOf((int) reward.awardedPoints),
                        reward.providerCurrency
                )
        );
    }
}
