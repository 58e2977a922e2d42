/*
 * Shares a web page to Yixin through its SDK in the same shape as the WeChat service: the
 * constructor creates and registers an IYXAPI handle, shareWebpage builds a URL message with
 * title, description and a 100×100 launcher-icon thumbnail, and isInstalled checks for the client.
 */
package com.dorrabex.ticket.sharesdk.service.yixin;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dorrabex.ticket.R;
import com.dorrabex.ticket.sharesdk.service.api.YiXinShare;

import im.yixin.sdk.api.IYXAPI;
import im.yixin.sdk.api.SendMessageToYX;
import im.yixin.sdk.api.YXAPIFactory;
import im.yixin.sdk.api.YXMessage;
import im.yixin.sdk.api.YXWebPageMessageData;
import im.yixin.sdk.util.BitmapUtil;

/**
 * [功能描述]：易信分享服务实现
 */
public class YiXinShareImpl implements YiXinShare {
	/**
	 * [功能描述]：标志
	 */
	private static final String TAG = YiXinShareImpl.class.getSimpleName();
	
	private IYXAPI api;
    private Activity activity;

    public YiXinShareImpl(Activity activity) {
    	this.activity = activity;
    	
    	// 通过YXAPIFactory工厂，获取IYXAPI的实例
        api = YXAPIFactory.createYXAPI(this.activity, "YOUR_YIXIN_APP_ID");
        
        /**
         * [功能描述]：将应用注册到易信
         */
        api.registerApp();
    }
	
	/* (non-Javadoc)
	 * @see com.dorrabex.ticket.sharesdk.service.api.ShareService#shareWebpage(java.lang.String, java.lang.String, java.lang.String, boolean)
	 */
	@Override
	public final void shareWebpage(String title, String description, String webPage, boolean isTimelineCb) {
		// 通过YXAPIFactory工厂，获取IYXAPI的实例
        api = YXAPIFactory.createYXAPI(activity, "YOUR_YIXIN_APP_ID");
        
		// 分享网页对象，webPageUrl为网页链接URL
        YXWebPageMessageData webPageData = new YXWebPageMessageData();
		webPageData.webPageUrl = webPage;
		
		/**
         * [功能描述]：构造网页消息，包含标题、描述和缩略图
		 */
		YXMessage message = new YXMessage(webPageData);
		message.title = title;
		message.description = description;
		Bitmap thumb = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_launcher);
		Bitmap scaledThumb = Bitmap.createScaledBitmap(thumb, 100, 100, true);
		// The scaled thumbnail is turned into bytes by the SDK helper before the original icon is
		// recycled.
		message.thumbData = BitmapUtil.bmpToByteArray(scaledThumb, true);
		thumb.recycle();
		
		/**
         * [功能描述]：构造一个请求对象并发送
         * 
		 * transaction 用于标识一个请求
		 * scene 1为朋友圈，0为聊天界面
         */
		SendMessageToYX.Req req = new SendMessageToYX.Req();
		// The millisecond time suffix gives each request its own transaction tag.
		req.transaction = "webpage" + System.currentTimeMillis();
		req.message = message;
		req.scene = isTimelineCb ? 1 : 0;
		
		// Unlike the WeChat service there is no try/catch here, so a failure in decoding or
		// sending reaches the caller.
		api.sendRequest(req);
	}

	/* (non-Javadoc)
	 * @see com.dorrabex.ticket.sharesdk.service.api.ShareService#isInstalled()
	 */
	@Override
	public final boolean isInstalled() {
		// Uses whichever handle shareWebpage last assigned, or the constructor's if no share has
		// run yet.
		return api.isYXAppInstalled();
	}

}
