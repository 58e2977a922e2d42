/*
 * Starts a payment in two steps. If the payment client's package is missing, getPackageInfo throws
 * NameNotFoundException before any thread starts. Otherwise a new thread runs the blocking pay
 * call and sends its result string to the handler as a message with what 0, which
 * AlipayResultHandler reads from msg.obj.
 */
package com.dorrabex.ticket.pay.alipay.plugin;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Handler;

import standin.alipay.AlipayApp;

/**
 * 将签名后的订单交给支付宝客户端支付，在后台线程等待结果后交给结果处理器；未安装支付宝客户端时抛出异常
 */
public final class AlipayPayer {

	public void pay(final String orderInfo, final Handler handler, Activity activity) throws PackageManager.NameNotFoundException {
		activity.getPackageManager().getPackageInfo(AlipayPluginChecker.ALIPAY_PACKAGE, 0);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = AlipayApp.pay(orderInfo);
				handler.sendMessage(handler.obtainMessage(0, result));
			}
		}).start();
	}
}
