/*
 * Shows the customer's loyalty rewards in a RecyclerView through RewardsAdapter, and lets them add
 * a reward with a provider code or remove a saved one. The list starts invisible. onResume either
 * requests the rewards, when the customer has displayLoyaltyRewards set, or hides the loyalty
 * section and shows the list right away. Adding or deleting a reward sends a request, and its
 * success event triggers a fresh GetCustomerRewards. That request's success handler then fills the
 * adapter and reveals the list.
 */
package com.dradavex.activities.earnings;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradavex.R;
import com.dradavex.activities.base.BaseActivity;
import com.dradavex.adapters.RewardsAdapter;
import com.dradavex.events.NetworkEvents;
import com.dradavex.model.Customer;
import com.dradavex.model.earnings.CustomerReward;
import com.dradavex.model.earnings.RewardProvider;
import com.dradavex.networking.earnings.AddCustomerReward;
import com.dradavex.networking.earnings.DeleteRewardProfile;
import com.dradavex.networking.earnings.GetCustomerRewards;
import com.dradavex.services.DataService;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;

public class MyEarningsActivity extends BaseActivity
{
	protected RecyclerView earningsRecyclerView;
	protected RewardsAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_earnings);

		earningsRecyclerView = (RecyclerView)findViewById(R.id.earnings_recycler_view);
		earningsRecyclerView.setLayoutManager(new LinearLayoutManager(this));

		// The adapter reports user actions back: applying a code goes to onApplyReward, and
		// tapping a saved reward goes to onRewardSelected.
		adapter = new RewardsAdapter(this, new RewardsAdapter.Listener() 
		{
			public void applyReward(RewardProvider rewardProvider, String code)
			{
				onApplyReward(rewardProvider, code);
			}

			public void rewardSelected(CustomerReward reward)
			{
				MyEarningsActivity.this.onRewardSelected(reward);
			}
		});
		earningsRecyclerView.setAdapter(adapter);
		// The share-and-earn entry is turned on whatever the loyalty setting.
		adapter.showShareAndEarn(true);
		// Stays invisible until the rewards arrive, a failure handler runs or the non-loyalty
		// branch in onResume reveals it.
		earningsRecyclerView.setVisibility(View.INVISIBLE);
	}

	@Override
	protected String getAnalyticsScreenName()
	{
		return "My Earnings screen";
	} 

	@Override
	protected void onResume()
	{
		super.onResume();

		// Rewards are fetched only for a known customer with displayLoyaltyRewards. Otherwise the
		// loyalty section is hidden and the list shown without a request.
		if (DataService.data().getCustomer() != null && DataService.data().getCustomer().displayLoyaltyRewards)
		{
			showProgress();
			new GetCustomerRewards(DataService.data().getCustomer().id ).execute();
		}
		else
		{
			adapter.hideLoyaltyRewards(true);
			earningsRecyclerView.setVisibility(View.VISIBLE);
		}
	}

	@Subscribe
	public void on(NetworkEvents.GetCustomerRewardsSuccess event)
	{
		hideProgress();
		// The fetched rewards go into the adapter, and the loyalty rows are unhidden once the list
		// is visible.
		adapter.setCustomerRewards(event.content);	
		earningsRecyclerView.setVisibility(View.VISIBLE);
		adapter.hideLoyaltyRewards(false);
	}

	/**
	 * A failed rewards fetch still shows the list, so the screen is not left empty.
	 */
	@Override
	@Subscribe
	public void on(NetworkEvents.ApiFailure event)
	{
		super.on(event);
		earningsRecyclerView.setVisibility(View.VISIBLE);
	}

	@Override
	@Subscribe
	public void on(NetworkEvents.NetworkFailure event)
	{
		// Same as the ApiFailure handler: base handling first, then the list is revealed.
		super.on(event);
		earningsRecyclerView.setVisibility(View.VISIBLE);
	}

	@Subscribe
	public void on(NetworkEvents.AddCustomerRewardSuccess event)
	{
		// Refetches so the new reward appears. The progress shown in onApplyReward stays up until
		// the rewards success handler hides it.
		new GetCustomerRewards(DataService.data().getCustomer().id).execute();
	}

	@Subscribe
	public void on(NetworkEvents.AddCustomerRewardFailure event)
	{
		hideProgress();

		final AlertDialog.Builder builder = new AlertDialog.Builder(this);

		// The failure text from event.content becomes the message; OK only closes the dialog.
		builder.setMessage(event.content)
			   .setPositiveButton(R.string.ok, null);

		builder.show();
	}

	@Subscribe
	public void on(NetworkEvents.DeleteRewardProfileSuccess event)
	{
		// Hidden, then shown again around the refetch. Without a customer, progress stays hidden
		// and the list keeps its current rows.
		hideProgress();
		if (DataService.data().getCustomer() != null)
		{
			showProgress();
			new GetCustomerRewards(DataService.data().getCustomer().id).execute();
		}
	}
	
	/**
	 * Protected hook: by default a tapped reward opens the delete confirmation, and a subclass can
	 * override this.
	 */
	protected void onRewardSelected(CustomerReward reward)
	{
		openDeleteRewardDialog(reward);
	}
	
	private void openDeleteRewardDialog(final CustomerReward reward)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);		
		builder.setTitle(R.string.remove_rewards_question);
		// Not cancelable, so the user has to choose Delete or Cancel.
		builder.setCancelable(false);
		builder.setMessage(R.string.are_you_sure_you_want_to_remove_selected_item);
		
		builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener()
		{            
            public void onClick(DialogInterface dialog, int id) 
            {
            	onDeleteReward(reward);
                dialog.dismiss();
            }

        });
		
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
		{            
            public void onClick(DialogInterface dialog, int id) 
            {
                dialog.dismiss();
            }

        });
		
		final AlertDialog dialog = builder.create();
		
		// The dialog's buttons exist only once it is shown, so the Delete text is turned red in
		// the show listener.
		dialog.setOnShowListener(new DialogInterface.OnShowListener() 
		{
		    public void onShow(DialogInterface dialogInterface) 
		    {
		        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.RED);               
		    }
		});
		
        dialog.show();
	}
	
	private void onDeleteReward(CustomerReward reward)
	{
		showProgress();
		// Deletes by the reward's profileId; the success event then triggers a refetch.
		new DeleteRewardProfile(reward.profileId).execute();
	}

	private void onApplyReward(RewardProvider rewardProvider, String code)
	{
		// The request needs the customer's id and names, so nothing is sent without a customer.
		if (DataService.data().getCustomer() == null) return;

		showProgress();
		final Customer customer = DataService.data().getCustomer();
		new AddCustomerReward(customer.id, code, customer.firstName, customer.lastName, rewardProvider.providerId).execute();
	}
}
