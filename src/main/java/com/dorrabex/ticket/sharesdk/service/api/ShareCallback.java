/*
 * Receives a share result as an untyped variable-length argument list.
 */
package com.dorrabex.ticket.sharesdk.service.api;

/**
 * [功能描述]：分享回调访问接口
 */
public interface ShareCallback {
	public void onResult(Object... obj);
}
