package com.dorrabex.ticket.activity;

import com.dorrabex.ticket.common.ServerUrls;
import com.dorrabex.ticket.sharesdk.service.api.WeChatShare;

/**
 * Runs the WeChat webpage share on a worker thread instead of the main thread. Nothing here may
 * touch views.
 */
final class SchemeDetailAct$8$1 extends Thread {
	final private SchemeDetailAct$8 owner;
	SchemeDetailAct$8$1(SchemeDetailAct$8 owner,
			final WeChatShare weixinShareService,
			final String shareText, final boolean useImage) {
		this.owner = owner;
		
		this.weixinService = weixinShareService;
		this.shareText = shareText;
		this.useImage = useImage;
	}
	
	private final WeChatShare weixinService;
	private final String shareText;
	private final boolean useImage;

	@Override
	public void run() {
		weixinService
				.shareWebpage(
						"示例通讯示例出行",
						shareText,
						ServerUrls.appDownloadUrl,
						useImage);
	}
}
