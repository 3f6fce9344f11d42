/*
 * Shows the page from the "url" extra in a full-screen WebView with JavaScript enabled and keeps
 * link navigation inside that view. The back button closes the screen, and a label shows the
 * update tip string.
 */
package com.sq.sanguo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

public class updateActivity extends Activity 
{
    private WebView mWebView;
	
	@Override
    protected void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
        String strUrl = getIntent().getStringExtra("url");
        // The full-screen flag is set before setContentView so the layout is created without the
        // status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.web);
        
        
        mWebView = (WebView) findViewById(R.id.base_webview);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        

        WebViewClient client = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps every link inside this WebView, so
                // no other app is asked to handle the navigation.
                view.loadUrl(url);
                return true;
            }
        }; 
        WebChromeClient chromeClient = new WebChromeClient() {
        };

        // 将WebViewClient对象对应为mWebView
        
        mWebView.setWebViewClient(client);
        mWebView.setWebChromeClient(chromeClient);
        
        
        // Must run before loadUrl, which starts the page load.
        WebView.enablePlatformNotifications();

        // 加载需要显示的网页
        mWebView.loadUrl(strUrl);
        
        View btn = findViewById(R.id.backBtn);
		btn.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					finish();
				}
			});
		
		TextView txt = (TextView)findViewById(R.id.textView1);
		txt.setText(R.string.updataTip);
	}
}
