package com.dorrabex.ticket.activity;

import com.dorrabex.ticket.common.ServerUrls;
import com.dorrabex.ticket.sharesdk.service.ShareServiceFactory;
import com.dorrabex.ticket.sharesdk.service.api.ShareCallback;

/**
 * Message share. It ignores the result arguments, appends the download URL to the text, and sends
 * on the calling thread.
 */
final class SchemeDetailAct$9 implements ShareCallback {
	
	final private SchemeDetailAct activity;
	
	SchemeDetailAct$9(SchemeDetailAct schemeDetailAct, final String shareText) {
		this.activity = schemeDetailAct;
		this.shareText = shareText;
	}
	
	private final String shareText;

	@Override
	public void onResult(Object... result) {
		ShareServiceFactory.getInstance();
		ShareServiceFactory
				.createSender(SchemeDetailAct.activity)
				.sendText(shareText
						+ " 客户端下载地址： "
						+ ServerUrls.appDownloadUrl);
	}
}
