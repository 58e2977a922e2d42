/*
 * Completes the flip between ads: when the first half ends, plays a rotation from -90 to 0 degrees
 * on the next container, around the centre of the view.
 */
package com.mellerex.ad;

import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

/**
 * 翻转动画的前半段结束后，播放后半段把新广告转回来
 */
final class FlipAnimationListener implements Animation.AnimationListener {

	private final AdView adView;

	FlipAnimationListener(AdView view) {
		this.adView = view;
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		// The pivot is recomputed from the current size each time, so a resized view still turns
		// about its centre.
		float centerX = adView.getWidth() / 2.0F;
		float centerY = adView.getHeight() / 2.0F;
		// The depth is -0.4 of the width; for example, a view 300 px wide gives -120.
		float depthZ = -0.4F * adView.getWidth();
		// Built on first use and stored on the view; later flips only move its pivot.
		if (adView.rotateAnimationBack == null) {
			adView.rotateAnimationBack = new Rotate3dAnimation(-90.0F, 0.0F, centerX, centerY, depthZ, false);
			adView.rotateAnimationBack.setDuration(240L);
			// fillAfter keeps the final 0-degree state after the 240 ms run.
			adView.rotateAnimationBack.setFillAfter(true);
			adView.rotateAnimationBack.setInterpolator(new DecelerateInterpolator());
		} else {
			adView.rotateAnimationBack.setPivot(centerX, centerY, depthZ);
		}
		adView.nextContainer.startAnimation(adView.rotateAnimationBack);
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}
}
