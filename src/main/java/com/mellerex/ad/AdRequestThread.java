/*
 * Worker thread that loads the ad list off the UI thread. If any ads exist, it posts to the view's
 * handler to show the next ad in rotation, play the transition and notify the listener.
 */
package com.mellerex.ad;

import java.util.ArrayList;

/**
 * 请求广告列表并在界面线程展示下一条广告
 */
final class AdRequestThread extends Thread {

	private final AdView adView;

	AdRequestThread(AdView view) {
		this.adView = view;
	}

	@Override
	public final void run() {
		// 已请求三次后返回null，继续轮播已有的列表
		AdView.loadAds(adView);
		// Read once, so the size check and the posted runnable use the same list.
		final ArrayList ads = adView.ads;
		if (ads == null || ads.size() == 0) {
			// With no ads nothing is shown and only the loading state is reset.
			AdView.resetLoading(adView);
			return;
		}
		adView.handler.post(new Runnable() {
			@Override
			public void run() {
				// true until some container has been shown; passed on to playTransition.
				boolean first = adView.currentContainer == null;
				// Wraps the position around: with 3 ads and currentIndex 4, index is 1 and
				// currentIndex becomes 2.
				int index = adView.currentIndex % ads.size();
				AdView.showAds(adView, index);
				AdView.playTransition(adView, index, first);
				adView.currentIndex = index + 1;
				if (adView.listener != null) {
					adView.listener.onAction();
				}
			}
		});
	}
}
