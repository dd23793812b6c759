/*
 * Shows a bundled HTML page from the app's assets in a WebView and lets the page's script close
 * the screen. The "page" extra picks the file name. The progress dialog shown in onCreate stays up
 * until the page finishes loading. The page reaches this activity through a script object named
 * "device".
 */
package com.telrivel.smart.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telrivel.smart.R;
import com.telrivel.smart.view.CustomProgressDialog;

public class DeviceInterfaceActivity extends Activity{
    private WebView mWebView;
    private String prepage;

    CustomProgressDialog p = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deviceinterface);
        p = CustomProgressDialog.createDialog(this);
        p.setCancelable(false);
        p.show();
        initView();
    }

    @SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
    private void initView() {
        // The extra is used as the file name. "changeDeviceNameForShow" loads
        // tmpForShow/changeDeviceNameForShow.html, and a missing extra gives "null.html".
        prepage = getIntent().getStringExtra("page");

        mWebView = findViewById(R.id.wv_device);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.addJavascriptInterface(this, "device");
        mWebView.loadUrl("file:///android_asset//Gourmia/tmpForShow/"+prepage+".html");
        // Links are loaded inside this WebView rather than handed off. Every finished page load
        // dismisses the dialog, including later navigations.
        mWebView.setWebViewClient(new WebViewClient()
        {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                p.dismiss();
            }
        });
        mWebView.requestFocus();
    }

    /**
     * Called from the page's script; closes this screen.
     */
    @JavascriptInterface
    public void jumptoPage(String flag){
        // The flag argument is ignored. The screen closes through a Runnable posted to a Handler
        // made on the calling thread.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                 finish();
                }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true with nothing inflated shows an empty options menu.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
}
