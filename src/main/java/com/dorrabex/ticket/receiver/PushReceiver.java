/*
 * Turns push-message events into launches of the main activity. Each routing handler builds a
 * bundle holding a method name and its arguments, stores it under the extra "bundle" and starts
 * the activity with FLAG_ACTIVITY_NEW_TASK, which a receiver context needs. Empty or unparseable
 * input falls back to a plain launch. Click events are only reported back, and pass-through
 * messages are ignored.
 */
package com.dorrabex.ticket.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.dorrabex.ticket.activity.MainAct;

import us.melretix.bearing.BearingPushReceiver;
import us.melretix.bearing.BearingPush;

public class PushReceiver extends BearingPushReceiver {
	
	@Override
	public final void handleStart(Context context, String desc) {
		startMainActivity(context);
	}

	@Override
	public final void handleOpenCount(Context context, String message, String id) {
		// Reports the click by message id only; the message text is not used.
		BearingPush.reportClick(context,id);
	}

	@Override
	public final void handleThrough(String message) {
	}

	@Override
	public final void openPage(Context context, String page_key) {
		// The key has the form method or method,argument[,argument]. The bundle stays null on
		// empty input so that the plain launch below runs.
		Bundle bundle = null;
		if(!TextUtils.isEmpty(page_key)){
			bundle = new Bundle();
			// Example: "openWap,News,u" gives method openWap, title News and url u, while
			// "detail,42" gives method detail and id 42.
			if(page_key.contains(",")){
				//方法名及参数之间用逗号隔开  如：openWap,标题,链接
				String[] datas = page_key.split(",");
				// String.split drops trailing empty strings, so "foo," yields one element and
				// falls through to the plain launch.
				if(datas.length>=2){
					String method = datas[0].trim();
					String arg0 = datas[1].trim();
					if("openWap".equals(method)){
						if(datas.length>=3){
							bundle.putString("method", method);
							bundle.putString("title", arg0);
							bundle.putString("url", datas[2].trim());
						}else{
							// openWap without a url cannot be routed, so it drops to the plain
							// launch.
							bundle = null;
						}
					}else{
						bundle.putString("method", method);
						bundle.putString("id", arg0);
					}
				}else{
					bundle = null;
				}
			}else{
				// A key with no comma is passed as the method with no arguments.
				bundle.putString("method", page_key);
			}
		}
		if(bundle != null){
			Intent i = new Intent(context, MainAct.class);
			i.putExtra("bundle", bundle);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i); 
		}else{
			startMainActivity(context);
		}
	}

	@Override
	public final void download(Context context, String apk_url) {
		if(TextUtils.isEmpty(apk_url)){
			startMainActivity(context);
		}else{
			// The package link is routed through the same openWap path, shown as a web page under
			// a fixed title.
			Bundle bundle = new Bundle();
			bundle.putString("method", "openWap");
			bundle.putString("title", "下载客户端");
			bundle.putString("url", apk_url);
			
			Intent i = new Intent(context, MainAct.class);
			i.putExtra("bundle", bundle);
			
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i); 
		}
	}

	@Override
	public final void openLink(Context context, String link) {
		if(TextUtils.isEmpty(link)){
			startMainActivity(context);
		}else{
			Bundle bundle = new Bundle();
			// Unlike openPage, the whole link string becomes the method without any splitting.
			bundle.putString("method", link);
			Intent i = new Intent(context, MainAct.class);
			i.putExtra("bundle", bundle);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i); 
		}
	}
	
	private static void startMainActivity(Context context){
		Intent i = new Intent(context, MainAct.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i); 
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
	}

}
