/*
 * Runnable that triggers the banner's ad click action through adData.performClick.
 */
package com.mellerex.ad;

/**
 * 点击动画结束后执行广告的点击事件
 */
final class ReportAdThread implements Runnable {

	private final AdBannerView banner;

	ReportAdThread(AdBannerView banner) {
		this.banner = banner;
	}

	@Override
	public final void run() {
		banner.adData.performClick();
	}
}
