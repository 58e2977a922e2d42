package com.dorrabex.ticket.sharesdk.service.api;

/**
 * [功能描述]：易信分享服务接口
 */
public interface YiXinShare extends ShareService {
	
}
