/*
 * Application entry that runs on process start, before any activity: it calls BearingAgent.init,
 * installs BearingAgent as the uncaught-exception handler, asks LocationHelper for one location
 * request, and subscribes BearingPush only when PushPrefs reports push enabled.
 */
package com.dorrabex.ticket;

import android.app.Application;

import com.baidu.mapapi.BMapManager;
import com.dorrabex.ticket.util.LocationHelper;

import us.melretix.bearing.BearingAgent;
import us.melretix.bearing.BearingPush;
import us.melretix.bearing.PushPrefs;

/**
 * 应用程序类，保存百度地图管理器供地图页面共用
 */
public class TicketSAApplication extends Application {

	/**
	 * Public and not assigned here; map pages read and write it through the application object.
	 */
	public BMapManager mapManager;

	public String apiKey;

	@Override
	public void onCreate() {
		super.onCreate();
		BearingAgent.init(this);
		BearingAgent.setUncaughtHandler(this);
		LocationHelper.getInstance(this).requestLocation();
		if (new PushPrefs(this).isPushEnabled()) {
			BearingPush.subscribe(this);
		}
	}
}
