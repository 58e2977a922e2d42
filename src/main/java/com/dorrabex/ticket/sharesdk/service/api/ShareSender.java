/*
 * Contract for sending one plain text string through a share channel.
 */
package com.dorrabex.ticket.sharesdk.service.api;

/**
 * [功能描述]：分享服务发送接口
 */
public interface ShareSender {
	public void sendText(String text);
}
