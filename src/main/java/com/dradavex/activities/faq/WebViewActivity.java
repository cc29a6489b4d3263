/*
 * Shows a titled web page passed in as a Params extra, plus a header button that opens the dialer.
 * A caller puts Params with a title and url under PARAMS_KEY; onCreate reads it back, sets the
 * action bar title and loads the url.
 */
package com.dradavex.activities.faq;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.dradavex.R;
import com.dradavex.activities.base.BaseActivity;

import java.io.Serializable;

public class WebViewActivity extends BaseActivity
{
	/**
	 * Extra key shared with callers that start this activity.
	 */
	public static final String PARAMS_KEY = "params";

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_faq_webview );

		Params params = (Params)getIntent().getSerializableExtra( PARAMS_KEY );

		// Without Params, the title and page are left as in the layout, but the dial button is
		// still wired.
		if( params != null )
		{
			((TextView)findViewById( R.id.action_bar_title )).setText( params.title );

			WebView webView = (WebView)findViewById( R.id.webview );
			// JavaScript is turned on before loadUrl, so it applies to the loaded page.
			webView.getSettings().setJavaScriptEnabled( true );
			webView.loadUrl( params.url );
		}

		findViewById(R.id.dial_icon_holder).setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				Intent callIntent = new Intent( Intent.ACTION_DIAL, Uri.parse( "tel:+1800-555-0100" ) );
				startActivity( callIntent );
			}
		} );
	}

	/**
	 * Serializable so it can travel as one Intent extra and come back through
	 * getSerializableExtra.
	 */
	public static class Params implements Serializable
	{
		public String title;
		public String url;

		public Params( String title, String url )
		{
			this.title = title;
			this.url = url;
		}
	}
}
