// Stand-in for Baidu's map SDK item overlay (com.baidu.mapapi.ItemizedOverlay): draws a marker at each item's point.
package com.baidu.mapapi;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

	private final Drawable marker;
	private final List<Item> items = new ArrayList<Item>();

	public ItemizedOverlay(Drawable marker) {
		this.marker = marker;
	}

	/** Puts the drawable's centre on the point it is drawn at. */
	public static Drawable boundCenter(Drawable drawable) {
		Rect bounds = drawable.getBounds();
		int width = bounds.width();
		int height = bounds.height();
		if (width == 0 && height == 0) {
			width = drawable.getIntrinsicWidth();
			height = drawable.getIntrinsicHeight();
		}
		drawable.setBounds(-width / 2, -height / 2, width - width / 2, height - height / 2);
		return drawable;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	protected final void populate() {
		items.clear();
		for (int i = 0; i < size(); i++) {
			items.add(createItem(i));
		}
	}

	/**
	 * This stub leaves touches to Overlay, which ignores them, so taps on items are never
	 * reported, whereas the SDK's ItemizedOverlay handles taps on its items.
	 */
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (shadow) {
			return;
		}
		for (Item item : items) {
			if (item.getPoint() == null) {
				continue;
			}
			Point point = mapView.getProjection().toPixels(item.getPoint(), null);
			canvas.save();
			canvas.translate(point.x, point.y);
			marker.draw(canvas);
			canvas.restore();
		}
	}
}
