/*
 * Shows the banner's progress bar by making it visible and adding it to the banner. This happens
 * only when the bar exists and has no parent, so repeated runs never add it twice.
 */
package com.mellerex.ad;

import android.view.View;

/**
 * 打开链接时在广告上显示进度条
 */
final class SwapInThread implements Runnable {

	private final AdBannerView banner;

	SwapInThread(AdBannerView banner) {
		this.banner = banner;
	}

	@Override
	public final void run() {
		if (banner.progressBar != null && banner.progressBar.getParent() == null) {
			banner.progressBar.setVisibility(View.VISIBLE);
			banner.addView(banner.progressBar);
		}
	}
}
