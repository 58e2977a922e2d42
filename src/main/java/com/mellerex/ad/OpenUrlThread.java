/*
 * On its own thread, opens url with an ACTION_VIEW intent in a new task, calling the ad's listener
 * before and after. A failed start is ignored and onOpenEnd still runs.
 */
package com.mellerex.ad;

import android.content.Intent;
import android.net.Uri;

/**
 * 打开URL链接类 <br>
 * 根据URL链接，以打开的方式进行处理
 */
final class OpenUrlThread extends Thread {

	private AdInfo ad;
	private final String url;

	OpenUrlThread(AdInfo ad, String url) {
		this.ad = ad;
		this.url = url;
	}

	@Override
	public final void run() {
		if (this.ad.listener != null) {
			this.ad.listener.onOpenStart();
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			ad.context.startActivity(intent);
		} catch (Exception e) {
		}
		if (this.ad.listener != null) {
			this.ad.listener.onOpenEnd();
		}
	}

}
