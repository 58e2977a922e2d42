/*
 * Shares text through the system SMS app. The app opens with an empty smsto: address, so the user
 * picks the recipient, and the text is prefilled from sms_body.
 */
package com.dorrabex.ticket.sharesdk.service.sender;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.dorrabex.ticket.sharesdk.service.api.ShareSender;

/**
 * [功能描述]：短信分享，由系统短信应用发送
 */
public class ShareSenderImpl implements ShareSender {

	private Activity activity;

	public ShareSenderImpl(Activity activity) {
		this.activity = activity;
	}

	public final void sendText(String text) {
		try {
			Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
			intent.putExtra("sms_body", text);
			activity.startActivity(intent);
		} catch (Exception e) {
			// Any failure to start the activity, such as no app handling smsto:, is only printed.
			e.printStackTrace();
		}
	}
}
