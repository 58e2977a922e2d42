package com.dorrabex.ticket.activity;

import com.dorrabex.ticket.R;
import com.dorrabex.ticket.sharesdk.service.ShareServiceFactory;
import com.dorrabex.ticket.sharesdk.service.api.ShareCallback;
import com.dorrabex.ticket.sharesdk.service.api.WeChatShare;
import com.dorrabex.ticket.util.DialogUtil;

/**
 * Share callback for WeChat. result[0] must be a Boolean giving useImage; if it is missing or of
 * another type, the cast throws. When the app is missing, only a toast is shown.
 */
final class SchemeDetailAct$8 implements ShareCallback {
	
	final private SchemeDetailAct activity;
	
	SchemeDetailAct$8(SchemeDetailAct schemeDetailAct, final String shareText) {
		this.activity = schemeDetailAct;
		this.shareText = shareText;
	}
	
	private final String shareText;

	@Override
	public void onResult(Object... result) {
		boolean useImage = (Boolean) result[0];

		ShareServiceFactory.getInstance();
		final WeChatShare weixinShareService = ShareServiceFactory
				.createWeChatShare(SchemeDetailAct.activity);

		if (!weixinShareService.isInstalled()) {
			DialogUtil.showToast(SchemeDetailAct.activity,
					R.string.weixin_install_msg);
		} else {
			Thread shareThread = new SchemeDetailAct$8$1(this,
					weixinShareService, shareText, useImage);
			shareThread.start();
		}
	}
}
