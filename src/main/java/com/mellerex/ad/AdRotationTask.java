/*
 * Timer task that moves each ad refresh onto the view's handler, so requestAd runs there rather
 * than on the timer thread.
 */
package com.mellerex.ad;

import android.view.View;

import java.util.TimerTask;

/**
 * 定时轮播广告
 */
final class AdRotationTask extends TimerTask {

	private final AdView adView;

	AdRotationTask(AdView view) {
		this.adView = view;
	}

	@Override
	public final void run() {
		// 还没有广告时视图本就隐藏；展示过又被关闭的不再请求
		if (adView.windowFocused
				&& (adView.currentContainer == null || AdView.getSuperVisibility(adView) == View.VISIBLE)) {
			// Skipped while the window lacks focus, or when a shown ad has been hidden, for
			// example by the close button.
			adView.handler.post(new Runnable() {
				@Override
				public void run() {
					adView.requestAd();
				}
			});
		}
	}
}
