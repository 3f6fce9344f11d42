/*
 * Shows a help page in a full-screen WebView with JavaScript on, and closes when the back button
 * is tapped. Every link the page follows is sent instead to a jump page on the same host, tagged
 * with the platform channel.
 */
package com.sq.sanguo;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sq.jni.PlatformCenter;

public class FAQActivity extends Activity {
	private WebView mWebView;
	public String m_strUrl = null;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN,
				LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.web);

		mWebView = (WebView) findViewById(R.id.base_webview);
		WebSettings wSet = mWebView.getSettings();
		wSet.setJavaScriptEnabled(true);
		wSet.setJavaScriptCanOpenWindowsAutomatically(true);

		WebViewClient webViewClient = new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Keeps the clicked URL's scheme and host but replaces its path and query. A link
				// with query a=1 therefore arrives with only the channel parameter. Returning true
				// stops the original load.
				view.loadUrl(Uri.parse(url).buildUpon().encodedPath("/mj_site/jump.php")
						.encodedQuery("channel=" + PlatformCenter.Channel).build().toString());

				return true;
			}
		};
		WebChromeClient webChromeClient = new WebChromeClient() {
		};

		mWebView.setWebViewClient(webViewClient);
		mWebView.setWebChromeClient(webChromeClient);
		WebView.enablePlatformNotifications();

		m_strUrl = "http://mj.gamesite.example/mj_site/faq/index.htm";
		mWebView.loadUrl(m_strUrl);

		findViewById(R.id.backBtn).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						finish();
					}
				});
	}
}
