package com.dorrabex.ticket;

import com.baidu.mapapi.MKGeneralListener;

/**
 * 百度地图管理器初始化监听
 */
public class TicketMapListener implements MKGeneralListener {
}
