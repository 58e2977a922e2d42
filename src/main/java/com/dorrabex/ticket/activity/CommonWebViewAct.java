/*
 * Shows a web page whose title and URL come from intent extras. The web view stays hidden behind a
 * progress bar until the chrome client reports 100 percent loaded. Links open inside the same
 * view, and the back key walks the page history before it leaves the screen.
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
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorrabex.ticket.R;
import com.dorrabex.ticket.common.IntentKeys;
import com.dorrabex.ticket.view.MyProgressBar;

public class CommonWebViewAct extends BaseActivity implements OnClickListener {
	private static final String TAG = CommonWebViewAct.class.getSimpleName();
	private String url;
	private String title;
	private Activity activity;
	WebView webView;
	MyProgressBar progressBar;

	@Override
	protected final void initViews() {

		super.initViews();

		leftLayout.setVisibility(View.VISIBLE);
		leftLayout.setOnClickListener(this);

		leftIcon.setVisibility(View.VISIBLE);

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.ll_left:
			finish();
			break;

		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Set before super.onCreate so the base class can find the title-bar views in this layout.
		setContentView(R.layout.common_webview);
		super.onCreate(savedInstanceState);
		activity = this;

		webView = (WebView) findViewById(R.id.webview_content);
		progressBar = (MyProgressBar) findViewById(R.id.progressBar);
		title = getIntent().getStringExtra(IntentKeys.commonWebTitleKey);
		url = getIntent().getStringExtra(IntentKeys.commonWebUrlKey);

		// A missing or empty title hides the title text rather than leaving an empty label.
		if (!TextUtils.isEmpty(title)) {
			leftTitle.setText(title);
			leftTitle.setVisibility(View.VISIBLE);
		} else {
			leftTitle.setVisibility(View.GONE);
		}

		// The page stays hidden and the loading indicator shows until the first load finishes.
		webView.setVisibility(View.GONE);
		progressBar.showLoading();
		// 首启进度
		progressBar.setVisibility(View.VISIBLE);

		// 启用JavaScript
		webView.getSettings().setJavaScriptEnabled(true);

		// 使flash可以正常显示
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		webView.getSettings().setPluginsEnabled(true);

		// 滚动条风格
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView wv, String url) {
				wv.loadUrl(url);

				// 页面处理
				return true;
			}
		});

		// 监听页面加载进度
		webView.setWebChromeClient(new WebChromeClient() {

			// 检测页面加载的进度
			@Override
			public void onProgressChanged(WebView arg0, int newProgress) {

				// Only the final progress value swaps the views; the swap is posted to a Handler
				// on the current thread with zero delay, so it runs after this callback returns.
				if (newProgress == 100) {
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							// 隐藏进度bar
							progressBar.setVisibility(View.GONE);
							// 设置页面可见
							webView.setVisibility(View.VISIBLE);
						}
					}, 0);
				}
			}
		});

		// With no URL nothing loads, progress never reaches 100, and the progress bar stays
		// visible.
		if(!TextUtils.isEmpty(url)){
			webView.loadUrl(url);}
	}

	/** 监听后退按钮 ，即按返回键时的处理 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean flag = true;
		// Back goes to the previous page and consumes the key; with no history, or for any other
		// key, the default handling runs, which for back closes the screen.
		if (webView.canGoBack() && keyCode == KeyEvent.KEYCODE_BACK) {
			webView.goBack();
		} else {
			flag = super.onKeyDown(keyCode, event);
		}

		return flag;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

}
