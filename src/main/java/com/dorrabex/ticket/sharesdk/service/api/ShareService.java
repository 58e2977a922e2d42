package com.dorrabex.ticket.sharesdk.service.api;

/**
 * [功能描述]：分享服务通用接口
 */
public interface ShareService {
	/**
	 * [功能描述]：分享网页
	 * 
	 * @param isTimelineCb 是否为朋友圈
	 */
	public void shareWebpage(String title, String description, String webPage, boolean isTimelineCb);
	
	/**
	 * [功能描述]：是否已安装客户端
	 */
	public boolean isInstalled();
}
