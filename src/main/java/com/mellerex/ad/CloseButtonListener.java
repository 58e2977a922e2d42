/*
 * Closes the ad by setting the view GONE and stopping its refresh timer. AdRotationTask also skips
 * hidden views that have shown an ad, so a closed ad is not requested again.
 */
package com.mellerex.ad;

import android.view.View;

/**
 * 关闭按钮：隐藏广告并停止轮播
 */
final class CloseButtonListener implements View.OnClickListener {

	private final AdView adView;

	CloseButtonListener(AdView view) {
		this.adView = view;
	}

	@Override
	public final void onClick(View v) {
		adView.setVisibility(View.GONE);
		AdView.stopRefreshTimer(adView);
	}
}
