/*
 * Shows a web page inside the app, loading the address passed in the "LINK" intent extra into the
 * injected WebView with JavaScript enabled. Links clicked inside the page also open in the same
 * view.
 */
package com.telrivel.smart.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telrivel.smart.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_shoplink)
public class ShopActivity extends XBaseActivity {

    @ViewInject(R.id.wv_shop)
    private WebView mWebView;
    private String link;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getStringExtra returns null when no "LINK" extra was given, and that value goes straight
        // to initView.
        link = getIntent().getStringExtra("LINK");
        initView(link);
    }

    @SuppressLint({ "SetJavaScriptEnabled" })
    private void initView(String url) {
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.loadUrl(url);
        // Returning true after calling view.loadUrl keeps every followed link inside this WebView
        // instead of handing it to another app.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        mWebView.requestFocus();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
}
