/*
 * Fits the bitmap's longer side to the target while keeping the aspect ratio; for example, 400x200
 * with dstWidth 480 becomes 480x240. It recycles the source unless that same bitmap comes back,
 * and a failed scale returns null.
 */
package com.mellerex.ad;

import android.graphics.Bitmap;

/*
 * 广告图片缩放类
 */
public final class BitmapScaler {

	// 图片缩放，源，目的宽高
	public static Bitmap scaleBitmap(Bitmap src, int dstWidth, int dstHeight) {
		Bitmap bitmap = null;
		float scale = 0f;
		int height = src.getHeight();
		int width = src.getWidth();
		if (height > width) { // 竖屏模式，按高度缩放
			scale = dstHeight / (float) height;
			dstHeight = new Float(height * scale).intValue();
			dstWidth = new Float(width * scale).intValue();
		} else { // 横屏或正方形，按宽度缩放
			scale = dstWidth / (float) width;
			dstHeight = new Float(height * scale).intValue();
			dstWidth = new Float(width * scale).intValue();
		}
		try {
			bitmap = Bitmap.createScaledBitmap(src, dstWidth, dstHeight, true);
		} catch (Throwable t) {
		}
		if (bitmap != src) {
			try {
				src.recycle();
			} catch (Exception e) {
			}
		}
		return bitmap;
	}
}
