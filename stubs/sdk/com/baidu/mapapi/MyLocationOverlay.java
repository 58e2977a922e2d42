// Stand-in for Baidu's map SDK own-position overlay (com.baidu.mapapi.MyLocationOverlay): marks the position Android's LocationManager last knew.
package com.baidu.mapapi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;

public class MyLocationOverlay extends Overlay {

	private final Context context;
	private boolean enabled;

	public MyLocationOverlay(Context context, MapView mapView) {
		this.context = context;
	}

	/**
	 * Only a flag is set here, with no location updates requested as the SDK does; draw reads the
	 * last known fix whenever the map happens to redraw.
	 */
	public void enableMyLocation() {
		enabled = true;
	}

	public void disableMyLocation() {
		enabled = false;
	}

	/** The stand-in has no compass to show. */
	public void enableCompass() {
	}

	public void disableCompass() {
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		Location fix = enabled && !shadow ? lastKnownLocation() : null;
		if (fix != null) {
			GeoPoint point = new GeoPoint((int) (fix.getLatitude() * 1E6), (int) (fix.getLongitude() * 1E6));
			drawMyLocation(canvas, mapView, fix, point, fix.getTime());
		}
	}

	protected void drawMyLocation(Canvas canvas, MapView mapView, Location lastFix, GeoPoint myLocation, long when) {
		Point point = mapView.getProjection().toPixels(myLocation, null);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.BLUE);
		canvas.drawCircle(point.x, point.y, 8, paint);
	}

	/** The newest fix any provider holds, or null. */
	private Location lastKnownLocation() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location newest = null;
		try {
			for (String provider : manager.getProviders(true)) {
				Location fix = manager.getLastKnownLocation(provider);
				if (fix != null && (newest == null || fix.getTime() > newest.getTime())) {
					newest = fix;
				}
			}
		} catch (SecurityException e) {
			return null;
		}
		return newest;
	}
}
