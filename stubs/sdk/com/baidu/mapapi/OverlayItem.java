// Stand-in for Baidu's map SDK overlay item (com.baidu.mapapi.OverlayItem): a marked point.
package com.baidu.mapapi;

public class OverlayItem {

	private final GeoPoint point;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		this.point = point;
	}

	public GeoPoint getPoint() {
		return point;
	}
}
