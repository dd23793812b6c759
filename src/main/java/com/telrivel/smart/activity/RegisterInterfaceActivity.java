/*
 * Shows a local HTML page from the app's assets, chosen by the "page" intent extra, in a WebView
 * with JavaScript on. A progress dialog blocks the screen until the page loads. Links to other
 * asset pages stay in the WebView, and any other URL goes to an outside app. The page can call
 * jumptoPage through the "register" JavaScript object to open IndexActivity and close this screen.
 */
package com.telrivel.smart.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telrivel.smart.R;
import com.telrivel.smart.view.CustomProgressDialog;

import java.util.List;

public class RegisterInterfaceActivity extends Activity {
	private WebView mWebView;
	private String prepage;
	CustomProgressDialog progressDialog=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registerinterface);
		// Not cancelable, so the user waits until onPageFinished dismisses it.
		progressDialog = CustomProgressDialog.createDialog(this);
		progressDialog.setCancelable(false);
		progressDialog.show();
		initView();
	}
	 @SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	private void initView() {

		prepage=getIntent().getStringExtra("page");

		mWebView=findViewById(R.id.wv_register);
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// Of this activity's methods, the page can call only those marked @JavascriptInterface,
		// here jumptoPage.
		mWebView.addJavascriptInterface(this, "register");
		// A page extra containing a ".." segment is rejected by isAssetUrl, and nothing is loaded.
		String pageUrl = "file:///android_asset//Gourmia/tmpForShow/"+prepage+".html";
		if (isAssetUrl(pageUrl)) {
			mWebView.loadUrl(pageUrl);
		}
		mWebView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (isAssetUrl(url)) {
					view.loadUrl(url);
				} else {
					try {
						// If no app can handle the URL, the error is only logged.
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
				}
				// Returning true means the WebView never loads the URL on its own; this method
				// decides for every link.
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				progressDialog.dismiss();
			}
	
		});
		mWebView.requestFocus();
	}

	private static boolean isAssetUrl(String url) {
		Uri uri = Uri.parse(url);
		if (!"file".equalsIgnoreCase(uri.getScheme())) {
			return false;
		}
		String authority = uri.getAuthority();
		if (authority != null && authority.length() > 0) {
			return false;
		}
		List<String> segments = uri.getPathSegments();
		if (segments.isEmpty() || !"android_asset".equals(segments.get(0))) {
			return false;
		}
		return !segments.contains("..");
	}
	 @JavascriptInterface
	public void jumptoPage(String inte){
		final String s=inte;
		Handler handler=new Handler();
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Passes the page's argument to IndexActivity as extra "s".
				Intent intent = new Intent(RegisterInterfaceActivity.this, IndexActivity.class);
				intent.putExtra("s", s);
				RegisterInterfaceActivity.this.startActivity(intent);
				RegisterInterfaceActivity.this.finish();
		}
	});

	}
	 
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

}
