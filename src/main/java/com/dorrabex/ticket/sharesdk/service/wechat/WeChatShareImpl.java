/*
 * Shares a web page to WeChat through the Tencent SDK. The constructor creates the IWXAPI handle
 * and registers the app, so the object can share as soon as it is built. shareWebpage packs the
 * URL, title, description and a 100×100 launcher-icon thumbnail into a request, and isInstalled
 * asks the same handle whether the client is present.
 */
package com.dorrabex.ticket.sharesdk.service.wechat;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.dorrabex.ticket.R;
import com.dorrabex.ticket.sharesdk.service.api.WeChatShare;

import java.io.ByteArrayOutputStream;

/**
 * [功能描述]：微信分享服务实现
 */
public class WeChatShareImpl implements WeChatShare {
	
	/**
	 * [功能描述]：标志
	 */
    private static final String TAG = WeChatShareImpl.class.getSimpleName();

    private IWXAPI api;
    private Activity activity;

    public WeChatShareImpl(Activity activity) {
    	this.activity = activity;
    	
    	// 通过WXAPIFactory工厂，获取IWXAPI的实例
        api = WXAPIFactory.createWXAPI(this.activity, "YOUR_WECHAT_APP_ID", false);
        
        /**
         * [功能描述]：将微信AppID注册到微信
         */
        api.registerApp("YOUR_WECHAT_APP_ID");
    }

    /**
     * [功能描述]：将Bitmap压缩成byte[]数组，并回收该Bitmap
     * 
     * @param bmp
     * @return byte[]
     */
    private static byte[] compressBitmap(final Bitmap bmp) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        final Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG;

        // PNG is lossless, so the quality value of 100 has no effect; the bitmap is recycled right
        // after, so the caller must not use it again.
        bmp.compress(format, 100, output);
        bmp.recycle();
        byte[] data = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
        	e.printStackTrace();
        }
        return data;
    }

    /*
	 * (non-Javadoc)
	 * @see com.dorrabex.ticket.sharesdk.service.api.ShareService#shareWebpage(java.lang.String, java.lang.String, java.lang.String, boolean)
	 */
    public final void shareWebpage(String title, String description, String webPage, boolean isTimelineCb) {
        // Every exception is caught and printed, so a failed share gives the caller no signal.
        try {
        	// 分享网页对象，webpageUrl为网页链接URL
            WXWebpageObject wxWebPage = new WXWebpageObject();
            wxWebPage.webpageUrl = webPage;
            
            /**
             * [功能描述]：构造网页消息，包含标题、描述和缩略图
             */
            WXMediaMessage message = new WXMediaMessage(wxWebPage);
            message.title = title;
            message.description = description;
            Bitmap thumb = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_launcher);
            Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, 100, 100, true);
            // The full-size icon is freed once the scaled copy exists; compressBitmap then frees
            // the scaled copy.
            thumb.recycle();
            message.thumbData = compressBitmap(thumbBmp);
            message.mediaObject = wxWebPage;
            
            /**
             * [功能描述]：构造一个请求对象
             * 
             * transaction 用于标识一个请求
             * scene 发送到聊天界面或朋友圈
             */
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // Appending the current time in milliseconds gives each request its own transaction
            // tag.
            req.transaction = "webpage" + System.currentTimeMillis();
            req.message = message;
            // true sends to the Moments timeline, false to a chat session.
            req.scene = isTimelineCb ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;

            // 发送请求
            api.sendReq(req);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/*
	 * (non-Javadoc)
	 * @see com.dorrabex.ticket.sharesdk.service.api.ShareService#isInstalled()
	 */
	public final boolean isInstalled() {
		// Queries the handle built in the constructor.
		return api.isWXAppInstalled();
	}
}
