/*
 * Removes the banner's progress bar, if one exists, undoing SwapInThread.
 */
package com.mellerex.ad;

/**
 * 链接打开后移除进度条
 */
final class SwapOutThread implements Runnable {

	private final AdBannerView banner;

	SwapOutThread(AdBannerView banner) {
		this.banner = banner;
	}

	@Override
	public final void run() {
		if (banner.progressBar != null) {
			banner.removeView(banner.progressBar);
		}
	}
}
