/*
 * Hands out share services: each static create method builds a new WeChat, Yixin or plain-text
 * sender implementation bound to the given Activity. The create methods are static, so callers
 * need not go through the lazily built singleton.
 */
package com.dorrabex.ticket.sharesdk.service;

import android.app.Activity;

import com.dorrabex.ticket.sharesdk.service.api.ShareSender;
import com.dorrabex.ticket.sharesdk.service.api.WeChatShare;
import com.dorrabex.ticket.sharesdk.service.api.YiXinShare;
import com.dorrabex.ticket.sharesdk.service.sender.ShareSenderImpl;
import com.dorrabex.ticket.sharesdk.service.wechat.WeChatShareImpl;
import com.dorrabex.ticket.sharesdk.service.yixin.YiXinShareImpl;

/**
 * [功能描述]：分享服务工厂
 */
public final class ShareServiceFactory {
	private static ShareServiceFactory instance = null;
	
	private ShareServiceFactory() {
		
	}
	
	public static synchronized ShareServiceFactory getInstance() {
		if(instance == null) {
			instance = new ShareServiceFactory();
		}
		return instance;
	}
	
	/**
	 * [功能描述]：创建微信分享服务
	 * 
	 * @param activity
	 * @return WeChatShare微信分享服务
	 */
	public static WeChatShare createWeChatShare(Activity activity) {
		// Each call builds a new instance, whose constructor registers with the WeChat client
		// again.
		return new WeChatShareImpl(activity);
	}
	
	/**
	 * [功能描述]：创建易信分享服务
	 * 
	 * @param activity
	 * @return YiXinShare易信分享服务
	 */
	public static YiXinShare createYiXinShare(Activity activity) {
		return new YiXinShareImpl(activity);
	}
	
	public static ShareSender createSender(Activity activity) {
		return new ShareSenderImpl(activity);
	}
}
