package com.dorrabex.ticket.sharesdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorrabex.ticket.R;
import com.dorrabex.ticket.sharesdk.adapter.ShareGridAdapter;
import com.dorrabex.ticket.sharesdk.model.ShareItem;
import com.dorrabex.ticket.sharesdk.service.api.ShareCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a bottom sheet of share targets over the activity and routes a tap to the matching
 * callback. The caller enables share ids with enableType, sets callbacks, then calls show. show
 * builds a grid containing only the enabled targets in a fixed order and opens a full-screen
 * window anchored to the activity's root view. It wires the back key, outside touches and the
 * cancel button to dismiss the window. A grid tap passes the item's id to dispatchShareType, which
 * invokes the callback for that id and closes the window.
 */
public final class SharePopup {

	/**
	 * Created anew on every show call and reused by dispatchShareType to close the sheet; it is
	 * null until the first show.
	 */
	PopupWindow popup;

	private Activity activity;
	
	/**
	 * Share ids turned on by the caller; only these appear in the grid. A duplicate id does not
	 * duplicate a grid item, because membership is tested with contains.
	 */
	private List<Integer> enabledTypes;
	
	private boolean isTypeEnabled(int type) {
		return enabledTypes.contains(type);
	}
	
	/**
	 * Must be called before show, since the grid is built from this list when show runs.
	 */
	public void enableType(int type) {
		enabledTypes.add(type);
	}
	
	public SharePopup(Activity activity) {
		this.activity = activity;
		enabledTypes = new ArrayList<Integer>();
	}
	
	public void show() {
		// Inflate Pop View
		LinearLayout llContent;
		GridView gvShare;
		Button btnCancel;
				
		LayoutInflater li = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent; the PopupWindow created below sets the size instead.
		View pv = li.inflate(R.layout.popup_share, null);
		
        
		// Inflate View
		TextView tv = (TextView) pv.findViewById(R.id.tv);
		llContent = (LinearLayout) pv.findViewById(R.id.ll_content);
		pv.findViewById(R.id.tv_success_tip);
		 
		// Inflate Event
		gvShare = (GridView) pv.findViewById(R.id.gv_share);
		btnCancel = (Button) pv
				.findViewById(R.id.btn_cancel);
		
		
		Activity act = this.activity;
        // Items are added in this fixed order of ids 501 to 507, so grid order does not depend on
        // the order in which types were enabled.
        List<ShareItem> lsiShareItems = new ArrayList<ShareItem>();
        ShareItem shareItemYixinFriend = new ShareItem();
        // These ids must match the cases in dispatchShareType, or a tap only closes the sheet.
        shareItemYixinFriend.shareId = 501;
        shareItemYixinFriend.label = "易信好友";
        shareItemYixinFriend.iconResId = R.drawable.share_icon_yixin_haoyou;
        if (isTypeEnabled(shareItemYixinFriend.shareId)) lsiShareItems.add(shareItemYixinFriend);

        ShareItem shareItemYixinCircle = new ShareItem();
        shareItemYixinCircle.shareId = 502;
        shareItemYixinCircle.label = "易信朋友圈";
        shareItemYixinCircle.iconResId = R.drawable.share_icon_yixin_pengyouquan;
        if (isTypeEnabled(shareItemYixinCircle.shareId)) lsiShareItems.add(shareItemYixinCircle);

        ShareItem shareItemWeixinFriend = new ShareItem();
        shareItemWeixinFriend.shareId = 503;
        shareItemWeixinFriend.label = "微信好友";
        shareItemWeixinFriend.iconResId = R.drawable.share_icon_weixin_haoyou;
        if (isTypeEnabled(shareItemWeixinFriend.shareId)) lsiShareItems.add(shareItemWeixinFriend);

        ShareItem shareItemWeixinCircle = new ShareItem();
        shareItemWeixinCircle.shareId = 504;
        shareItemWeixinCircle.label = "微信朋友圈";
        shareItemWeixinCircle.iconResId = R.drawable.share_icon_weixin_pengyouquan;
        if (isTypeEnabled(shareItemWeixinCircle.shareId)) lsiShareItems.add(shareItemWeixinCircle);

        ShareItem shareItemSinaWeibo = new ShareItem();
        shareItemSinaWeibo.shareId = 505;
        shareItemSinaWeibo.label = "新浪微博";
        shareItemSinaWeibo.iconResId = R.drawable.share_icon_sina_weibo;
        if (isTypeEnabled(shareItemSinaWeibo.shareId)) lsiShareItems.add(shareItemSinaWeibo);

        ShareItem shareItemTencentWeibo = new ShareItem();
        shareItemTencentWeibo.shareId = 506;
        shareItemTencentWeibo.label = "腾讯微博";
        shareItemTencentWeibo.iconResId = R.drawable.share_icon_tencent_weibo;
        if (isTypeEnabled(shareItemTencentWeibo.shareId)) lsiShareItems.add(shareItemTencentWeibo);

        ShareItem shareItemSms = new ShareItem();
        shareItemSms.shareId = 507;
        shareItemSms.label = "短信";
        shareItemSms.iconResId = R.drawable.share_icon_sms;
        if (isTypeEnabled(shareItemSms.shareId)) lsiShareItems.add(shareItemSms);
        
        gvShare.setAdapter(new ShareGridAdapter(act, lsiShareItems));
        gvShare.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The item is looked up through the adapter, so positions index the filtered list
				// rather than the full set of ids.
				ShareGridAdapter adapter = (ShareGridAdapter)parent.getAdapter();
				int type = adapter.getShareItem(position).shareId;
				dispatchShareType(type);
			}
		});
        
        // The window fills the screen so that the translucent background set below covers the
        // whole activity.
        popup = new PopupWindow(pv, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        // Focus on the window and the view lets the back key reach the key listener; the listener
        // consumes back only while the popup is showing.
        popup.setFocusable(true);
        pv.setFocusableInTouchMode(true);
        pv.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((KeyEvent.KEYCODE_BACK == keyCode) && popup.isShowing()) {
                	popup.dismiss();
                    return true;
                }
                return false;
            }
        });

		// The animations are attached before the window is shown, so they play as the content and
		// tip views are first drawn.
		Animation menuIn = AnimationUtils.loadAnimation(activity, R.anim.menu_in);
		Animation alphaAnim = AnimationUtils.loadAnimation(activity, R.anim.fade);
		llContent.setAnimation(menuIn);
		tv.setAnimation(alphaAnim);
		
		// 半透明黑色背景，点击外部区域消失
		popup.setBackgroundDrawable(new ColorDrawable(0x80000000));
        popup.setOutsideTouchable(true);
        // Only outside touches are consumed and dismiss the window; every other touch returns
        // false so it reaches the popup's own views.
        popup.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                	popup.dismiss();
                    return true;
                }
                return false;
            }
        });
        popup.update();
        // The activity's layout must contain a view with the root id; it supplies the window
        // token, and the sheet sits at the bottom.
        popup.showAtLocation((View) activity.findViewById(R.id.root), Gravity.BOTTOM, 0, 0);

		// Attaching this after showing works, because taps are delivered on the UI thread only
		// after show returns.
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.dismiss();
			}
		});
	}
	
	/**
	 * Each callback is optional; when one is null, its grid items only close the sheet.
	 */
	private ShareCallback yixinListener;
	
	private ShareCallback weixinListener;
	
	private ShareCallback sinaListener;
	
	private ShareCallback tencentListener;
	
	private ShareCallback smsListener;

	public void setYixinListener(ShareCallback listener) {
		this.yixinListener = listener;
	}
	
	public void setWeixinListener(ShareCallback listener) {
		this.weixinListener = listener;
	}

	public void setSmsListener(ShareCallback listener) {
		this.smsListener = listener;
	}

	/**
	 * Yixin and Weixin each use one callback for both their items, distinguished by the boolean:
	 * false for 501 and 503, true for 502 and 504. Ids 505 to 507 call onResult with no argument.
	 * Example: tapping id 504 calls weixinListener.onResult(true) and then closes the popup.
	 * Unknown ids skip the callbacks and only close it.
	 */
	public void dispatchShareType(int type) {
        // 根据类型调用对应的分享回调
        switch (type) {
            case 501:
            	if (yixinListener != null)
					yixinListener.onResult(false);
                break;
            case 502:
            	if (yixinListener != null)
					yixinListener.onResult(true);
                break;
            case 503:
            	if (weixinListener != null)
					weixinListener.onResult(false);
                break;
            case 504:
            	if (weixinListener != null)
					weixinListener.onResult(true);
                break;
            case 505:
            	if (sinaListener != null)
					sinaListener.onResult();
                break;
            case 506:
            	if (tencentListener != null)
					tencentListener.onResult();
                break;
            case 507:
            	if (smsListener != null)
					smsListener.onResult();
                break;
            default:
            	break;
        }
        // The null check allows dispatching before show has ever created the window.
        if (popup != null) popup.dismiss();
	}
	
}
