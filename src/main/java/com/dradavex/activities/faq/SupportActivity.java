/*
 * Builds the support screen as a list of marker objects: section headers, info rows with subtitles
 * and single-line action rows. The inner Adapter maps each marker to a view type and binds it.
 * refreshData rebuilds the list on every resume and notifies the adapter. Each row can carry a
 * Runnable that its click listener runs to open the dialer, an email composer, the store listing
 * or a WebViewActivity. An action row with a null Runnable, like the version row, is shown without
 * an arrow and is not clickable.
 */
package com.dradavex.activities.faq;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradavex.R;
import com.dradavex.activities.base.BaseActivity;
import com.dradavex.services.DataService;
import com.dradavex.util.ViewUtil;
import com.dradavex.views.profile.HeaderItemView;
import com.dradavex.views.profile.SimpleInfoItemView;

import java.io.Serializable;
import java.util.ArrayList;

@SuppressWarnings ( "unchecked" )
public class SupportActivity extends BaseActivity
{
	private RecyclerView recyclerView;
	// Row models in display order. Each element is a HeaderMarker, an InfoMarker or an
	// ActionMarker, and its class decides the view type.
	private ArrayList<Object> items = new ArrayList<Object>();
	private ImageView backButton;

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_faq_support );

		backButton = (ImageView)( findViewById(R.id.back_button ));
		backButton.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				onBackPressed();
			}
		} );

		recyclerView = (RecyclerView)findViewById( R.id.recycler_view );
		recyclerView.setLayoutManager( new LinearLayoutManager( this ) );
		// The adapter reads items directly, so it always reflects what refreshData last put there.
		recyclerView.setAdapter( new Adapter() );
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		refreshData();
	}

	private void refreshData()
	{
		// Cleared first so that repeated resumes don't append duplicate rows.
		items.clear();

		items.add( new HeaderMarker( getString( R.string.support ) ) );
		items.add( new InfoMarker( getString(R.string.call_support_title),
				getString(R.string.call_support_message_with_number, "800-555-0100"),
				new Runnable()
				{
					@Override
					public void run()
					{
						callSupport();
					}
				} ) );
		items.add( new InfoMarker( getString(R.string.email_support_title),
				getString(R.string.email_support_message),
				new Runnable()
				{
					@Override
					public void run()
					{
						emailSupport();
					}
				} ) );
		items.add( new HeaderMarker( getString( R.string.feedback ) ) );
		items.add( new ActionMarker( getString(R.string.email_feedback_title), new Runnable()
		{
			@Override
			public void run()
			{
				emailFeedback();
			}
		} ) );
		items.add( new ActionMarker( getString(R.string.write_a_review_title), new Runnable()
		{
			@Override
			public void run()
			{
				writeReview();
			}
		} ) );
		// A header with an empty title separates the privacy and policies rows from the feedback
		// section.
		items.add( new HeaderMarker( "" ) );
		items.add( new ActionMarker( getString(R.string.privacy), new Runnable()
		{
			@Override
			public void run()
			{
				openPrivacy();
			}
		} ) );
		items.add( new ActionMarker( getString(R.string.policies), new Runnable()
		{
			@Override
			public void run()
			{
				openPolicies();
			}
		} ) );
		// The version row has a null action, so onBindViewHolder gives it no arrow and no click.
		items.add( new ActionMarker( getString( R.string.version_number, getAppVersion() ), null ) );

		// Notifies for the whole list, since every row was replaced.
		recyclerView.getAdapter().notifyDataSetChanged();
	}

	private void callSupport()
	{
		// ACTION_DIAL only fills in the number in the dialer; the user still places the call.
		Intent callIntent = new Intent( Intent.ACTION_DIAL, Uri.parse( "tel:+1800-555-0100" ) );
		startActivity( callIntent );
	}

	private void emailSupport()
	{
		openEmailComposer( "appsupport@carsupport.example", getString( R.string.email_support_title ) );
	}

	private void emailFeedback()
	{
		openEmailComposer( "appsupport@carsupport.example", getString( R.string.email_feedback_title ) );
	}

	private void writeReview()
	{
		// Tries the store app's market: uri first and falls back to the web listing.
		openInAppOrBrowser( "market://details?id=" + getPackageName(), "https://play.google.com/store/apps/details?id=" + getPackageName() );
	}

	private void openFaq()
	{
		openWebViewActivity( getString( R.string.faq ), "https://www.ridehelp.example/frequently-asked-questions-mobile" );
	}

	private void openPrivacy()
	{
		openWebViewActivity( getString( R.string.privacy ), "https://carservice.example/privacy-policy" );
	}

	private void openPolicies()
	{
		openWebViewActivity( getString( R.string.policies ), "https://carservice.example/terms-and-conditions" );
	}

	// Starts appUrl. If no activity handles it, startActivity throws ActivityNotFoundException and
	// browserUrl is started instead. The fallback start is not wrapped in a catch.
	private void openInAppOrBrowser( String appUrl, String browserUrl )
	{
		try
		{
			Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse( appUrl ) );
			startActivity( intent );
		} catch (android.content.ActivityNotFoundException anfe) {
			Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse( browserUrl ) );
			startActivity( intent );
		}
	}

	// Sends to one address with the given subject. The body is blank lines followed by device, app
	// version and customer id lines. If no app handles the message/rfc822 type, a toast is shown
	// instead.
	private void openEmailComposer( String emailAddress, String subject )
	{
		// Stays empty if the package lookup fails, so the body reads "App version: " with nothing
		// after it.
		String version = "";

		try
		{
			version = getPackageManager().getPackageInfo( getPackageName(), 0 ).versionName;
		}
		catch( PackageManager.NameNotFoundException nne )
		{
			nne.printStackTrace();
		}

		// The body begins with three newlines, then one line each for device, app version and
		// customer id.
		StringBuilder message = new StringBuilder( "\n\n\n" )
				.append( "Device info: " + Build.MANUFACTURER + " " + Build.MODEL ).append( '\n' )
				.append( "App version: " + version ).append( '\n' )
				.append( "Customer ID: " + DataService.data().getProfileId() );

		Intent sendIntent = new Intent( Intent.ACTION_SEND );
		sendIntent.putExtra( Intent.EXTRA_EMAIL, new String[]{emailAddress} );
		sendIntent.putExtra( Intent.EXTRA_SUBJECT, subject );
		sendIntent.putExtra( Intent.EXTRA_TEXT, (Serializable) message );
		// The message/rfc822 type limits handlers to apps that declare that email type.
		sendIntent.setType( "message/rfc822" );

		try
		{
			startActivity( sendIntent );
		}
		catch( ActivityNotFoundException anfe )
		{
			Toast.makeText( this, getString( R.string.mail_services_not_available ), Toast.LENGTH_SHORT ).show();
		}
	}

	private void openWebViewActivity( String title, String url )
	{
		Intent webViewIntet = new Intent( this, WebViewActivity.class );
		// Params is Serializable, so the title and url travel as one extra that WebViewActivity
		// reads back under PARAMS_KEY.
		webViewIntet.putExtra( WebViewActivity.PARAMS_KEY, new WebViewActivity.Params( title, url ) );
		startActivity( webViewIntet );
	}


	// Formats as versionName followed by versionCode in parentheses, for example "2.3 (45)".
	// Returns "1.0" if the package lookup fails.
	private String getAppVersion()
	{
		try
		{
			PackageInfo packageInfo = getPackageManager().getPackageInfo( getPackageName(), 0 );
			return packageInfo.versionName + " (" + packageInfo.versionCode + ")";
		}
		catch( PackageManager.NameNotFoundException nne )
		{
			return "1.0";
		}
	}

	// Section title row. An empty title still produces a header row.
	private static class HeaderMarker
	{
		String title;

		HeaderMarker( String title )
		{
			this.title = title;
		}
	}

	// Row with a title, a subtitle and an optional click action.
	private static class InfoMarker
	{
		String title;
		String subtitle;
		Runnable actionRunnable;

		InfoMarker( String title, String subtitle, Runnable actionRunnable )
		{
			this.title = title;
			this.subtitle = subtitle;
			this.actionRunnable = actionRunnable;
		}
	}

	// Single-title row. A null actionRunnable makes the row non-interactive.
	private static class ActionMarker
	{
		String actionName;
		Runnable actionRunnable;

		ActionMarker( String actionName, Runnable actionRunnable )
		{
			this.actionName = actionName;
			this.actionRunnable = actionRunnable;
		}
	}

	private static class HeaderViewHolder extends ViewUtil.TypedViewHolder<HeaderItemView>
	{
		public HeaderViewHolder( HeaderItemView itemView )
		{
			super( itemView );
		}
	}

	private static class ActionViewHolder extends ViewUtil.TypedViewHolder<SimpleInfoItemView>
	{
		public ActionViewHolder( SimpleInfoItemView itemView )
		{
			super( itemView );
			// Action rows reuse SimpleInfoItemView but always hide its subtitle.
			itemView.showSubtitle( false );
		}
	}

	private static class InfoViewHolder extends ViewUtil.TypedViewHolder<SimpleInfoItemView>
	{
		public InfoViewHolder( SimpleInfoItemView itemView )
		{
			super( itemView );
		}
	}

	// Maps each item's class to a view type and binds it. getItemViewType, onCreateViewHolder and
	// onBindViewHolder rely on the same three constants.
	private class Adapter extends RecyclerView.Adapter<ViewUtil.TypedViewHolder>
	{
		private final int INFO_TYPE = 0;
		private final int HEADER_TYPE = 1;
		private final int ACTION_TYPE = 2;

		@Override
		public ViewUtil.TypedViewHolder onCreateViewHolder( ViewGroup parent, int viewType )
		{
			// Left null when viewType matches none of the three constants.
			ViewUtil.TypedViewHolder holder = null;

			switch( viewType )
			{
				case INFO_TYPE:
				{
					SimpleInfoItemView itemView = new SimpleInfoItemView(SupportActivity.this );
					holder = new InfoViewHolder( itemView );
					break;
				}
				case HEADER_TYPE:
				{
					HeaderItemView itemView = new HeaderItemView(SupportActivity.this );
					holder = new HeaderViewHolder( itemView );
					break;
				}
				case ACTION_TYPE:
				{
					SimpleInfoItemView itemView = new SimpleInfoItemView( SupportActivity.this );
					holder = new ActionViewHolder( itemView );
					break;
				}
				default:
				{
					break;
				}
			}

			return holder;
		}

		@Override
		public void onBindViewHolder( ViewUtil.TypedViewHolder holder, int position )
		{
			final Object entity = items.get( position );
			int viewType = getItemViewType( position );

			switch( viewType )
			{
				case INFO_TYPE:
				{
					final InfoMarker marker = (InfoMarker)entity;
					SimpleInfoItemView itemView = ((InfoViewHolder)holder).getTypedItemView();

					itemView.setTitle( marker.title );
					itemView.setSubtitle( marker.subtitle );
					// Info rows always get a listener; the null check inside makes a row without a
					// Runnable ignore taps.
					itemView.setOnClickListener( new View.OnClickListener()
					{
						@Override
						public void onClick( View v )
						{
							if( marker.actionRunnable != null )
							{
								marker.actionRunnable.run();
							}
						}
					} );

					break;
				}
				case HEADER_TYPE:
				{
					HeaderMarker marker = (HeaderMarker)entity;
					HeaderItemView itemView = ((HeaderViewHolder)holder).getTypedItemView();

					itemView.setTitle( marker.title );
					break;
				}
				case ACTION_TYPE:
				{
					final ActionMarker marker = (ActionMarker)entity;
					SimpleInfoItemView itemView = ((ActionViewHolder)holder).getTypedItemView();

					itemView.setTitle( marker.actionName );
					itemView.showArrow( marker.actionRunnable != null );

					// Holders are recycled, so the listener is set or cleared on every bind.
					// Otherwise a row could keep the action of a row bound earlier.
					if( marker.actionRunnable != null )
					{
						holder.itemView.setOnClickListener( new View.OnClickListener()
						{
							@Override
							public void onClick( View v )
							{
								if( marker.actionRunnable != null )
								{
									marker.actionRunnable.run();
								}
							}
						} );
					}
					else
					{
						holder.itemView.setOnClickListener( null );
					}

					// Clickable only when there is an action, matching the arrow shown above.
					holder.itemView.setClickable( marker.actionRunnable != null );
					break;
				}
				default:
				{
					break;
				}
			}
		}

		@Override
		public int getItemCount()
		{
			return items.size();
		}

		@Override
		public int getItemViewType( int position )
		{
			Object object = items.get( position );

			if( object instanceof InfoMarker )
			{
				return INFO_TYPE;
			}
			else if( object instanceof HeaderMarker )
			{
				return HEADER_TYPE;
			}
			else if( object instanceof ActionMarker )
			{
				return ACTION_TYPE;
			}
			else
			{
				return -1;
			}
		}
	}
}
