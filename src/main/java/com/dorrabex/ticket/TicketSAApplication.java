package com.dorrabex.ticket;

import android.app.Application;

import com.baidu.mapapi.BMapManager;

/**
 * 应用程序类，保存百度地图管理器供地图页面共用
 */
public class TicketSAApplication extends Application {

	public BMapManager mapManager;

	public String apiKey;
}
