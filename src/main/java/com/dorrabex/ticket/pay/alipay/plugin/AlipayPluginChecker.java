/*
 * Reports whether the payment client package is installed. When it is missing and the activity is
 * not finishing, a dialog offers to install it, and its confirm button opens the package's market
 * listing; the method returns false either way.
 */
package com.dorrabex.ticket.pay.alipay.plugin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * 检查支付宝客户端是否已安装，未安装时提示下载安装
 */
public final class AlipayPluginChecker {

	/**
	 * Package-private so that AlipayPayer checks the same package name before paying.
	 */
	static final String ALIPAY_PACKAGE = "com.eg.android.AlipayGphone";

	private final Activity activity;

	public AlipayPluginChecker(Activity activity) {
		this.activity = activity;
	}

	public boolean check() {
		try {
			activity.getPackageManager().getPackageInfo(ALIPAY_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			if (!activity.isFinishing()) {
				new AlertDialog.Builder(activity).setMessage("尚未安装支付宝客户端，是否下载安装？")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								try {
									// If no app can open the market link, the exception is printed
									// and the dialog just closes.
									activity.startActivity(new Intent(Intent.ACTION_VIEW,
											Uri.parse("market://details?id=" + ALIPAY_PACKAGE)));
								} catch (Exception ex) {
									ex.printStackTrace();
								}
							}
						}).setNegativeButton("取消", null).show();
			}
			return false;
		}
	}
}
