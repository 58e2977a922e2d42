package com.dorrabex.ticket.activity;

import com.dorrabex.ticket.common.ServerUrls;
import com.dorrabex.ticket.sharesdk.service.api.YiXinShare;

/**
 * Runs the YiXin webpage share on a worker thread instead of the main thread. Nothing here may
 * touch views.
 */
final class SchemeDetailAct$7$1 extends Thread {
	
	final private SchemeDetailAct$7 owner;
	
	SchemeDetailAct$7$1(SchemeDetailAct$7 owner,
			final YiXinShare yixinShareService, final String shareText,
			final boolean useImage) {
		this.owner = owner;
		this.shareService = yixinShareService;
		this.shareText = shareText;
		this.useImage = useImage;
	}
	
	private final YiXinShare shareService;
	private final String shareText;
	private final boolean useImage;

	@Override
	public void run() {
		shareService.shareWebpage(
						"示例通讯示例出行",
						shareText,
						ServerUrls.appDownloadUrl,
						useImage);
	}
}
