/*
 * Shows a prompt to add rewards from one provider, with that provider's icon. bindViews caches the
 * icon and text views, and setRewardProvider fills them from the provider's resource ids.
 */
package com.dradavex.views.earnings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradavex.R;
import com.dradavex.model.earnings.RewardProvider;
import com.dradavex.views.base.BaseCompoundView;

public class AddRewardView extends BaseCompoundView {
    private ImageView iconImageView;
    private TextView textView;

    public AddRewardView(Context context) {
        super(context);
    }

    public AddRewardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AddRewardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_earnings_add_reward;
    }

    @Override
    protected void bindViews(View view) {
        iconImageView = view.findViewById(R.id.icon);
        textView = view.findViewById(R.id.text);
    }

    public void setRewardProvider(RewardProvider provider) {
        iconImageView.setImageResource(provider.iconRes);

        // The provider name is resolved from its string resource first, then inserted into the
        // add_provider_rewards format string.
        String providerName = getContext().getString(provider.nameRes);
        textView.setText(getContext().getString(R.string.add_provider_rewards, providerName));
    }
}
