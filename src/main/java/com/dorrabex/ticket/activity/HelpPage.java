/*
 * Shows help content in a WebView that stays hidden behind a progress bar until a page finishes
 * loading. onCreate configures the web view so that links open inside it and page progress drives
 * the progress bar, and then it starts BuyDescTask. The back key steps back through the web
 * history before leaving the screen, and the title bar's back control calls onBackPressed.
 */
package com.dorrabex.ticket.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorrabex.ticket.R;
import com.dorrabex.ticket.view.MyProgressBar;

/**
 * 
 *   @description 帮助说明
 *     
 *   
 */
public class HelpPage extends BaseActivity implements OnClickListener {
	Activity activity;

	WebView webView;
	MyProgressBar progressBar;

	// Loads the given help page address, ignoring empty ones
	void loadHelpUrl(String url) {
		if (!TextUtils.isEmpty(url)) {
			webView.loadUrl(url);
		}
	}

	@Override
	protected final void initViews() {
		super.initViews();
		leftLayout.setVisibility(View.VISIBLE);
		leftLayout.setOnClickListener(this);
		leftTitle.setText("帮助说明");
		leftIcon.setVisibility(View.VISIBLE);
		leftIcon.setImageResource(R.drawable.icon_back);
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_left:
			onBackPressed();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.common_webview);
		super.onCreate(savedInstanceState);
		activity = this;

		webView = (WebView) findViewById(R.id.webview_content);
		progressBar = (MyProgressBar) findViewById(R.id.progressBar);

		// The web view stays hidden until progress reaches 100, so the user sees the progress bar
		// instead of a half-drawn page.
		webView.setVisibility(View.GONE);

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setPluginsEnabled(true);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.setWebViewClient(new WebViewClient() {
			// Loading the URL in this same view and returning true keeps link navigation inside
			// this WebView instead of handing links to another app.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});

		webView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				// Any value below 100 keeps the bar visible; at 100 the swap is posted with zero
				// delay, so it runs on a later pass of the main looper.
				if (progress == 100) {
					new Handler().postDelayed(new Runnable() {

						public void run() {
							progressBar.setVisibility(View.GONE);
							webView.setVisibility(View.VISIBLE);
						}
					}, 0);
				} else {
					progressBar.setVisibility(View.VISIBLE);
				}
			}
		});
		new BuyDescTask(this).execute();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key with history available takes this path. For example, after following
		// one link, the first back press returns to the previous page and the second leaves the
		// activity.
		if ((webView.canGoBack()) && (keyCode == KeyEvent.KEYCODE_BACK)) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
