/*
 * Rotates a view about the Y axis between two angles while moving it along Z, for a 3D flip. Each
 * frame interpolates the angle, applies a Camera translation and rotation to the transformation
 * matrix, and shifts the matrix so the turn is centred on the pivot. The Camera is created in
 * initialize, which must run before the first frame.
 */
package com.mellerex.ad;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

final class Rotate3dAnimation extends Animation {
	private final float fromDegrees;
	private final float toDegrees;
	private final boolean reverse;

	private float centerX;
	private float centerY;
	private float depth;
	private Camera camera;

	public Rotate3dAnimation(float fromdegrees, float todegrees,
			float centerx, float centery, float depth, boolean isReverse) {

		this.fromDegrees = fromdegrees;
		this.toDegrees = todegrees;
		this.centerX = centerx;
		this.centerY = centery;
		this.depth = depth;
		reverse = isReverse;
	}

	public final void setPivot(float centerx, float centery, float depth) {
		this.centerX = centerx;
		this.centerY = centery;
		this.depth = depth;
	}

	@Override
	protected final void applyTransformation(float interpolatedTime,
			Transformation t) {
		float fromdegrees = fromDegrees;
		// Example: from 0 to 90 at interpolatedTime 0.5 gives 45 degrees.
		final float degrees = fromdegrees
				+ (toDegrees - fromdegrees) * interpolatedTime;

		final float centerX = this.centerX;
		final float centerY = this.centerY;
		final Camera camera = this.camera;

		final Matrix matrix = t.getMatrix();

		camera.save();
		// Reverse moves from depth 0 out to full depth; otherwise the view starts at full depth
		// and comes back to 0.
		if (reverse) {
			camera.translate(0.0f, 0.0f, depth * interpolatedTime);
		} else {
			camera.translate(0.0f, 0.0f, depth * (1.0F - interpolatedTime));
		}

		camera.rotateY(degrees);
		camera.getMatrix(matrix);
		// save and restore keep each frame's translation from piling onto the next.
		camera.restore();

		// Moving the pivot to the origin before the rotation and back after it centres the turn on
		// centerX, centerY.
		matrix.preTranslate(-centerX, -centerY);
		matrix.postTranslate(centerX, centerY);
	}

	@Override
	public final void initialize(int width, int height, int parentWidth,
			int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);

		camera = new Camera();
	}
}
