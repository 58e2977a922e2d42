package com.dorrabex.ticket.sharesdk.service.api;

/**
 * [功能描述]：微信分享服务接口
 */
public interface WeChatShare extends ShareService {
	
}
