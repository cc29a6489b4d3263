package com.dradavex.activities;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.dradavex.R;
import com.dradavex.activities.base.BaseActivity;

/**
 * Shows the web page passed as the String extra "url" (the terms and conditions or the privacy
 * policy). It reuses the help pages' web view layout, without their dial button.
 */
public class PrivacyPolicyActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq_webview);
        findViewById(R.id.dial_icon_holder).setVisibility(View.GONE);

        WebView webView = findViewById(R.id.webview);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
