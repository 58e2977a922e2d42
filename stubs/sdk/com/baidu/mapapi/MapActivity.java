// Stand-in for Baidu's map SDK activity base (com.baidu.mapapi.MapActivity): a plain Activity.
package com.baidu.mapapi;

import android.app.Activity;

public abstract class MapActivity extends Activity {

	protected abstract boolean isRouteDisplayed();

	public void initMapActivity(BMapManager manager) {
	}
}
