/*
 * Shows the customer's invite code and reward amount, and lets them share an invitation by SMS, by
 * email or through a share chooser narrowed to matching apps. onResume starts up to two network
 * requests and counts each one in loadingCounter. The two @Subscribe handlers store the results in
 * earningsResponse and invitationReward, then decrement the counter and hide progress once it
 * reaches zero. The share methods and the details dialog read those two fields and return early
 * until the values they need have arrived, so a tap before loading finishes has no effect.
 */
package com.dradavex.activities.earnings;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dradavex.R;
import com.dradavex.activities.base.BaseActivity;
import com.dradavex.events.NetworkEvents;
import com.dradavex.model.InvitationRewardValue;
import com.dradavex.model.earnings.EarningsResponse;
import com.dradavex.networking.customer.GetInvitationCodeValues;
import com.dradavex.networking.earnings.GetInviteCodes;
import com.dradavex.services.DataService;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class InviteFriendsActivity extends BaseActivity
{
	/**
	 * Reward values from the invitation-code-values request. Null until that success event
	 * arrives; every share action and the details dialog check it first.
	 */
	private InvitationRewardValue invitationReward;
	/**
	 * Invite code and share url from the invite-codes request. Null until its success event
	 * arrives.
	 */
	private EarningsResponse earningsResponse;
	/**
	 * Number of requests started in onResume that are still waiting for their success event.
	 */
	private int loadingCounter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_earnings_invite_friends);

		findViewById(R.id.details).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				openDetailsDialog();
			}
		});
		findViewById(R.id.share_with_sms).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				shareWithSms();
			}
		});
		findViewById(R.id.share_with_email).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				shareWithEmail();
			}
		});
		findViewById(R.id.share_with_social_media).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				shareWithSocialMedia();
			}
		});
	}

	@Override
	protected String getAnalyticsScreenName()
	{
		return "Invite Friends screen";
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Reset on each resume so counts from an earlier resume don't carry over. With a known
		// customer both requests are counted, giving 2; without one only the values request is
		// counted, giving 1, and progress is never shown.
		loadingCounter = 0;

		// The invite code belongs to a customer, so it is requested only when a customer is known.
		if (DataService.data().getCustomer() != null)
		{
			showProgress();
			loadingCounter++;
			new GetInviteCodes(DataService.data().getCustomer().id).execute();
		}

		// The reward values request takes no customer argument and runs on every resume.
		loadingCounter++;
		new GetInvitationCodeValues().execute();
	}

	@Subscribe
	public void on(NetworkEvents.GetInviteCodesSuccess event)
	{
		// Kept for the share actions, which need its code and url.
		earningsResponse = event.content;
		((TextView)findViewById(R.id.code)).setText(earningsResponse.code);

		hideProgressIfDataLoaded();
	}

	@Subscribe
	public void on(NetworkEvents.GetInvitationCodeValuesSuccess event)
	{
		// Counted before the null check below, so a response without a registrationValue still
		// helps hide progress.
		hideProgressIfDataLoaded();

		invitationReward = event.content;

		// Without a value, the "you get / they get" text keeps whatever the layout set.
		if (invitationReward.registrationValue == null) return;

		((TextView)findViewById(R.id.you_get_they_get)).setText(getString(R.string.you_get_they_get, invitationReward.registrationValue, invitationReward.registrationValue));
	}

	/**
	 * Marks one pending request as done. With two requests, the first success takes the counter
	 * from 2 to 1 and progress stays; the second takes it to 0 and progress is hidden.
	 */
	private void hideProgressIfDataLoaded() 
	{
		loadingCounter--;
		if (loadingCounter <= 0) hideProgress();
	}

	private void shareWithSms()
	{
		// All five values appear in the message, so the share is skipped until both responses have
		// arrived with them.
		if (invitationReward == null || invitationReward.registrationValue == null ||
			earningsResponse == null || earningsResponse.code  == null || earningsResponse.url == null)
		{
			return;
		}

		// The bare sms: uri opens a messaging app with no recipient, and the sms_body extra fills
		// in the text.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:"));
		intent.putExtra("sms_body", getString(R.string.share_with_sms_message, earningsResponse.code, invitationReward.registrationValue, earningsResponse.url));
		startActivity(intent);
	}

	private void shareWithEmail()
	{
		if (invitationReward == null || invitationReward.registrationValue == null ||
			earningsResponse == null || earningsResponse.code  == null || earningsResponse.url == null)
		{
			return;
		}

		// ACTION_SENDTO with a mailto: uri limits handlers to email apps. The subject carries the
		// reward value, and the body carries the code, reward value and url.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_with_email_subject, invitationReward.registrationValue));
		intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_with_email_message, earningsResponse.code, invitationReward.registrationValue, earningsResponse.url));
		startActivity(intent);
	}

	private void shareWithSocialMedia()
	{
		if (invitationReward == null || invitationReward.registrationValue == null ||
			earningsResponse == null || earningsResponse.code  == null || earningsResponse.url == null)
		{
			return;
		}

		// Template intent, used only to find share targets and to supply the type and extras
		// copied into each targeted intent.
		final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_with_social_media_message, earningsResponse.code, invitationReward.registrationValue, earningsResponse.url));

		// Keeps only installed share targets whose package name contains one of the two filter
		// strings.
		ArrayList<Intent> targetedShareIntents = filterSocialMediaApps(intent, new String[]{"facebook", "twitter"});

		Intent chooserIntent = Intent.createChooser(new Intent(), getString(R.string.share));
		// Matching targets are added as initial chooser entries; with no match, the chooser starts
		// without them.
		if (!targetedShareIntents.isEmpty()) chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[targetedShareIntents .size()]));
		startActivity(chooserIntent);
	}

	/**
	 * Builds one explicit ACTION_SEND intent for each pair of target and matching filter string.
	 * Each intent is aimed at that target's activity and copies the template's type and extras.
	 * Matching is a substring test on the package name.
	 */
	private ArrayList<Intent> filterSocialMediaApps(Intent originIntent, String[] filter)
	{
		final ArrayList<Intent> intentList = new ArrayList<>();
		// Flags 0, so every activity that can handle the plain-text send is returned.
		final List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(originIntent, 0);

		for (ResolveInfo resolveInfo : resInfo)
		{
			final ActivityInfo info = resolveInfo.activityInfo;

			for (String entityItem : filter)
			{
				if (info.packageName.contains(entityItem))
				{
					final Intent newIntent = new Intent(android.content.Intent.ACTION_SEND);
					newIntent.setComponent(new ComponentName(info.packageName, info.name));
					newIntent.setType(originIntent.getType());
					newIntent.putExtras(originIntent);
					newIntent.setPackage(info.packageName);
					intentList.add(newIntent);
				}
			}
 		}
		return intentList;
	}

	private void openDetailsDialog()
	{
		// The dialog text needs the reward value, so a tap does nothing until it has loaded.
		if (invitationReward == null || invitationReward.registrationValue == null) return;

		// The same registrationValue fills all three placeholders in the details message.
		final String  details = getString(R.string.share_and_earn_details_message, invitationReward.registrationValue, invitationReward.registrationValue, invitationReward.registrationValue);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(R.string.share_and_earn)
			   .setMessage(details)
			   .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id) 
					{
						dialog.dismiss();
					}
				});

		builder.show();
	}
}
