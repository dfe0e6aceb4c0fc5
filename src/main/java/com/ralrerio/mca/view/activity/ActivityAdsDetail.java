package com.ralrerio.mca.view.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralrerio.mca.R;

/**
 * Shows a page at a URL under a title: a promotion, the terms of service or the help page.
 * Extras: "intent_key_1" = title, "intent_key_2" = URL.
 */
public class ActivityAdsDetail extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ads_detail);
        Bundle bundle = getIntent().getExtras();
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(bundle.getString("intent_key_1"));
        WebView webView = (WebView) findViewById(R.id.webAdsDetail);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(bundle.getString("intent_key_2"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
