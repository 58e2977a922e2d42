// Stand-in for Baidu's map SDK projection (com.baidu.mapapi.Projection): places a point linearly around the map's centre at its zoom.
package com.baidu.mapapi;

import android.graphics.Point;

public class Projection {

	private final MapView mapView;

	Projection(MapView mapView) {
		this.mapView = mapView;
	}

	public Point toPixels(GeoPoint point, Point out) {
		if (out == null) {
			out = new Point();
		}
		// 256 pixels span the whole 360 degrees at zoom 0, twice as many at each further level
		double pixelsPerDegree = 256.0 * Math.pow(2, mapView.zoom) / 360.0;
		double dx = (point.getLongitudeE6() - mapView.center.getLongitudeE6()) / 1E6 * pixelsPerDegree;
		double dy = (point.getLatitudeE6() - mapView.center.getLatitudeE6()) / 1E6 * pixelsPerDegree;
		out.set(mapView.getWidth() / 2 + (int) Math.round(dx), mapView.getHeight() / 2 - (int) Math.round(dy));
		return out;
	}
}
