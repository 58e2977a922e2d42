/*
 * Shows a pending ticket order's route, contact and total, and lets the user pick one payment
 * channel built from the comma-separated codes in the order's payType. The constructor prepares a
 * handler and a once-per-second countdown that reads and rewrites the remaining time shown on
 * screen; reaching zero disables the pay button and shows a full-screen timeout popup. Tapping pay
 * reads the checked list row and either opens another payment activity with the scheme, order and
 * customer extras, or starts a plugin payment task. Plugin results come back through
 * onActivityResult, which starts a result query. The result helpers reuse the same three fields,
 * and finishPayment sets two shared cache flags before closing the screen.
 */
package com.dorrabex.ticket.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mellerex.log.Logger;
import com.mellerex.analytics.session.AppSession;
import com.payplugin.UnionPayPlugin;
import com.dorrabex.ticket.R;
import com.dorrabex.ticket.common.IntentKeys;
import com.dorrabex.ticket.common.ServerUrls;
import com.dorrabex.ticket.data.DataHub;
import com.dorrabex.ticket.data.memory.MemoryCache;
import com.dorrabex.ticket.data.store.TicketStore;
import com.dorrabex.ticket.model.Customer;
import com.dorrabex.ticket.model.Order;
import com.dorrabex.ticket.model.PayOrderDto;
import com.dorrabex.ticket.model.SPInfo;
import com.dorrabex.ticket.model.Scheme;
import com.dorrabex.ticket.model.Station;
import com.dorrabex.ticket.pay.alipay.plugin.AlipayPayer;
import com.dorrabex.ticket.pay.alipay.plugin.AlipayPluginChecker;
import com.dorrabex.ticket.pay.alipay.plugin.AlipayResultHandler;
import com.dorrabex.ticket.util.DensityUtil;
import com.dorrabex.ticket.util.DialogUtil;
import com.dorrabex.ticket.view.MyListView;

import java.util.ArrayList;
import java.util.List;

import us.melretix.bearing.BearingAgent;

/**
 * 支付订单.
 */
public class PayOrderAct extends BaseActivity implements View.OnClickListener {
    /**
     * Log tag used by every Logger call in this activity.
     */
    static final String TAG = PayOrderAct.class.getSimpleName();

    /**
     * 支付倒计时初始值.
     */
    private static String countdownStart = "15:00";
    
    /**
     * 支付类型
     */
    private static final int payTypeYizhifu = 0;
    /**
     * These codes double as PayChannel.sortOrder values set in buildPayTypes and are the cases
     * switched on in payByType; payTypeYizhifu (0) is the fallback when no row is checked.
     */
    private static final int payTypeBank = 1;
    private static final int payTypeYizhifuWap = 2;
    private static final int payTypeZhifubao = 3;
    private static final int payTypeStdunion = 4;
    private static final int payTypeAlipay = 5;
    
    /**
     * 选择订单里的车次信息.
     */
    Scheme scheme;
    
    /**
     * 订单.
     */
    Order order;
    
    /**
     * 联系人.
     */
    Customer customer;
    
    /**
     * 用户选择的支付类型.
     */
    private int selectedPayType;
    
    /**
     * 等待框.
     */
    ProgressDialog progressDialog;
    
    /**
     * 引用本页面Activity.
     */
    Activity activity;
    
    /**
     * 剩余支付时间.
     */
    TextView leftTimeText;
    
    /**
     * 车次信息视图.
     */
    private TextView startCityText;
    private TextView startStationText;
    private TextView endCityText;
    private TextView endStationText;
    private TextView startTimeText;
    private TextView phoneText;
    private TextView idNumberText;
    
    /**
     * 金额总价视图.
     */
    private TextView totalText;
    
    /**
     * 底部支付按钮.
     */
    private RelativeLayout bottomLayout;
    private RelativeLayout bottomCenterLayout;
    private TextView bottomCenterText;

    /**
     * 支付方式选择列表.
     */
    private MyListView payTypeList;
    /**
     * Created on the first buildPayTypes call and reused with setItems on later calls; the checked
     * flags of its items are the only record of the user's choice until payByType reads them.
     */
    PayListAdapter payTypeAdapter;

    /**
     * 银联支持银行列表
     */
    private TextView bankListText;
    
    /**
     * Created in the constructor with the no-argument Handler, so it posts to the looper of the
     * thread that constructs the activity; it drives every countdown tick.
     */
    Handler handler;
    
    /**
     * 支付剩余时间倒计时处理.
     */
     Runnable countdownRunnable;
    
    /**
     * 空的弹出框按钮监听类.
     */
    static class EmptyDialogListener implements android.content.DialogInterface.OnClickListener {
    	
    	final PayOrderAct activity;

        EmptyDialogListener(PayOrderAct activity) {
            this.activity = activity;
        }
    	
		/**
		 * Used as the cancel button of the install prompt in startUnionPay; the button closes the
		 * dialog on its own, so nothing more is done here.
		 */
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// do nothing
		}
		
    }
    
    /**
     * 银联支付控件安装对话框监听.
     */
    static class InstallDialogListener implements android.content.DialogInterface.OnClickListener {
    	
        final PayOrderAct activity;

        InstallDialogListener(PayOrderAct activity) {
            this.activity = activity;
        }

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// 安装银联支付控件
            if (dialog instanceof AlertDialog) {
                UnionPayPlugin.install(activity.activity);
            }
		}
		
    }
    
    /**
     * 关闭对话框.
     */
    static class ConfirmDismissListener implements android.content.DialogInterface.OnClickListener {
    	
    	final PayOrderAct activity;
    	
    	ConfirmDismissListener(PayOrderAct activity) {
    		this.activity = activity;
    	}
    	
		@Override
		public void onClick(DialogInterface dialog, int which) {

			// Cancelling closes the query-failure dialog without starting another query.
			dialog.cancel();
		}
    	
    }
    
    /**
     * The handler and runnable are built here rather than in onCreate so both exist before
     * onCreate posts the first tick.
     */
    public PayOrderAct() {
		handler = new Handler();
		countdownRunnable = new Runnable() {
			public void run() {
				// Dropping any pending copy first keeps a single tick chain running even if the
				// runnable was posted twice.
				handler.removeCallbacks(countdownRunnable);
				
				StringBuilder builder = new StringBuilder();
				// The remaining time is read back from the label itself in MM:SS form; trim
				// removes the leading space written below, and text that is not two numbers split
				// by a colon would make parseInt throw.
				String countdownStr = leftTimeText.getText().toString().trim();
				int m = Integer.parseInt(countdownStr.split(":")[0]);
				int s = Integer.parseInt(countdownStr.split(":")[1]);
				
				// When the seconds are at zero a minute is borrowed, for example 10:00 becomes
				// 09:59.
				if (s == 0) {
					int tempM = m - 1;
					// At 00:00 the borrowed minute would be -1, so the pay button is disabled, the
					// popup is shown and the method returns without reposting, which ends the
					// countdown.
					if (tempM < 0) {
						// 超时，禁用支付按钮并弹出提示
						setPayButtonState(false);
						showOvertimePopup(activity);
						return;
					}
					if (tempM >= 10) {
						builder.append(tempM);
					} else {
						builder.append("0" + tempM);
					}
					builder.append(":59");
				} else {
					// Otherwise only the seconds drop, for example 12:34 becomes 12:33; minutes
					// and seconds below ten get a leading zero so the next parse sees two digits.
					if (m >= 10) {
						builder.append(m);
					} else {
						builder.append("0" + m);
					}
					
					builder.append(":");
					
					int tempS = s - 1;
					
					if (tempS >= 10) {
						builder.append(tempS);
					} else {
						builder.append("0" + tempS);
					}
				}

				// Writes the new value with a leading space and then schedules the next tick one
				// second later.
				leftTimeText.setText(" " + builder.toString());
				
				// 每秒刷新
				handler.postDelayed(countdownRunnable, 1000);
			}
		};
	}
    
    /**
     * 根据运营商联系电话生成购票失败提示信息.
     * 
     * @param resId 字符串资源ID.
     * @return 提示信息.
     */
    private String getErrorMessage(int resId) {
    	
    	// Returned as it is when no SPInfo is found for the recent station.
    	String ret = "对不起，您的车票购买未成功，请联系10000号反应情况。";
    	SPInfo spInfo = null;
    	String spcode = scheme.spcode;
    	Station recentStation = TicketStore.getRecentStation(activity);
    	// SPInfo is looked up by the most recent station's spcode, while the fallback numbers
    	// below are chosen by the scheme's spcode.
    	if (recentStation != null && recentStation.spcode != null) {
    		spInfo = TicketStore.findSpInfo(activity, recentStation.spcode);
    	}
    	
    	// The resource string is formatted with one argument, the contact number text.
    	if (spInfo != null) {
    		// An empty or null contactNums falls back to a fixed number per scheme spcode; an
    		// spcode not in this chain keeps the default text.
    		if (TextUtils.isEmpty(spInfo.contactNums)) {
    			if ("sp001".equals(spcode)) {
        			ret = String.format(activity.getResources().getString(resId), "00001");
        		} else if ("sp002".equals(spcode)) {
        			ret = String.format(activity.getResources().getString(resId), "00002（4000000002）");
        		} else if ("sp003".equals(spcode)) {
        			ret = String.format(activity.getResources().getString(resId), "0000-0000003/0000004");
        		} else if ("sp004".equals(spcode)) {
        			ret = String.format(activity.getResources().getString(resId), "10000");
        		} else if ("sp005".equals(spcode)) {
        			ret = String.format(activity.getResources().getString(resId), "0000-0000005");
        		} else if ("sp006".equals(spcode)) {
        			ret = String.format(activity.getResources().getString(resId), "0000-0000006");
        		} else if ("sp007".equals(spcode)) {
        			ret = String.format(activity.getResources().getString(resId), "0000-00000007/00000008");
        		} else if ("sp008".equals(spcode)) {
        			ret = String.format(activity.getResources().getString(resId), "0000-00000009");
        		} else if ("sp009".equals(spcode)) {
        			ret = String.format(activity.getResources().getString(resId), "0000-0000010");
        		} else if ("sp010".equals(spcode)) {
        			ret = String.format(activity.getResources().getString(resId), "0000-00000011");
        		} else if ("sp011".equals(spcode)) {
        			ret = String.format(activity.getResources().getString(resId), "00000000012");
        		} else if ("sp012".equals(spcode)) {
        			ret = String.format(activity.getResources().getString(resId), "0000-0000013");
        		}
    		} else {
    			// A non-empty contactNums from the stored SPInfo is used directly.
    			ret = String.format(activity.getResources().getString(resId), spInfo.contactNums);
    		}
    	}

    	return ret;
    }
    
    /**
     * 启动支付宝插件支付.
     * 
     * @param orderInfo 支付信息.
     * @param queryParam 支付结果处理参数.
     */
    void payByAlipayPlugin(String orderInfo, String queryParam) {
    	// The checker runs outside the try block, so only failures from building the result
    	// handler or starting the payment end up as the toast.
    	new AlipayPluginChecker(this).check();
    	try {
    		new AlipayPayer().pay(orderInfo, new AlipayResultHandler(this, queryParam), this);
    	} catch (Exception e) {
    		DialogUtil.showToast(activity, R.string.remote_call_failed);
    	}
    }
    
    /**
     * 显示支付未成功提示.
     * 
     * @param message 服务端返回信息.
     * @param paidFlag 是否已扣款.
     * @param dto 支付订单信息.
     */
    void showPayFailure(String message, String paidFlag, PayOrderDto dto) {
    	// By default the server message is shown with a retry suffix, or a generic retry text when
    	// the message is empty.
    	String tip = !TextUtils.isEmpty(message)
    			? message + "，请重试!"
    			: "支付未成功，请重试!";
    	// When neither the paid flag is the string true nor the order status is 3, only the exact
    	// in-progress message is replaced by the paying hint. A true flag or status 3 always
    	// switches to the hint with the operator's contact number. The dto must be non-null
    	// because orderstatus is read.
    	if (!"true".equals(paidFlag) && !"3".equals(dto.orderstatus)) {
    		if ("支付进行中".equals(message)) {
    			tip = getErrorMessage(R.string.hint_not_buy_success_paying);
    		}
    	} else {
    		tip = getErrorMessage(R.string.hint_not_buy_success_ngz);
    	}
    	showMessage(tip);
    }
    
    /**
     * 启动银联插件支付，未安装插件时提示安装.
     */
    void startUnionPay(String orderInfo, String spId, String sysProvider) {
    	// A return of -1 is treated as the plugin being unavailable and leads to the install
    	// prompt; any other value leaves the payment to the plugin.
    	if (UnionPayPlugin.startPay(activity, spId, sysProvider, orderInfo, "00") == -1) {
    		InstallDialogListener installListener = new InstallDialogListener(this);
    		EmptyDialogListener cancelListener = new EmptyDialogListener(this);
    		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    		String installMessage = "银联安全支付控件未被正确安装，检查并重新安装？";
    		if (installMessage.length() > 0) {
    			builder.setMessage(installMessage);
    		}
    		builder.setPositiveButton("确定", installListener);
    		builder.setNegativeButton("取消", cancelListener);
    		builder.create().show();
    	}
    }
    
    /**
     * 设置支付按钮可用状态.
     * 
     * @param isEnable 是否可用.
     */
    private void setPayButtonState(boolean isEnable) {
    	// Clickability decides whether taps on bottom_center_rl reach onClick; the disabled state
    	// is set only when the countdown runs out.
    	if (isEnable) {
    		bottomCenterLayout.setClickable(true);
    		bottomCenterLayout.setBackgroundResource(R.drawable.bottom_layout_selector);
    		bottomCenterText.setText("立即支付");
    	} else {
    		bottomCenterLayout.setClickable(false);
    		bottomCenterLayout.setBackgroundResource(R.drawable.bottom_bg_disable);
    		bottomCenterText.setText("支付超时");
    	}
    }

    /**
     * 构建支付方式选择列表.
     * 
     * @param payTypeArray 支付类型编码.
     */
    private void buildPayTypes(String[] payTypeArray) {
    	
    	// Each known code adds rows: 10000 adds three (wallet, Alipay web and CMB bank), while
    	// wap10000, 95516s and 33 add one each. Codes match case-insensitively, unknown codes are
    	// skipped and a repeated code adds its rows again.
    	List<PayChannel> items = new ArrayList<PayChannel>();
    	
        for (int i = 0; i < payTypeArray.length; i++) {
            if ("10000".equalsIgnoreCase(payTypeArray[i])) {
            	PayChannel item = new PayChannel(this);
            	// 翼支付
            	item.name = " 翼支付";
                item.iconResId = R.drawable.icon_yizhifu;
                item.checked = false;
                item.sortOrder = payTypeYizhifu;
                items.add(item);
                
                // 支付宝(也对应10000)
                PayChannel alipayItem = new PayChannel(this);
            	alipayItem.name = " 支付宝";
            	alipayItem.iconResId = R.drawable.icon_zhifubao;
            	alipayItem.checked = false;
            	alipayItem.sortOrder = payTypeZhifubao;
                items.add(alipayItem);
                
                PayChannel bankItem = new PayChannel(this);
                bankItem.name = " 招商银行";
                bankItem.iconResId = R.drawable.icon_bank;
                bankItem.checked = false;
                bankItem.sortOrder = payTypeBank;
                items.add(bankItem);

            }
            if ("wap10000".equalsIgnoreCase(payTypeArray[i])) {
            	PayChannel item = new PayChannel(this);
                item.name = " 翼支付";
                item.iconResId = R.drawable.icon_yizhifu;
                item.checked = false;
                item.sortOrder = payTypeYizhifuWap;
                items.add(item);
            }
            if ("95516s".equalsIgnoreCase(payTypeArray[i])) {
            	// The bank list link is shown only when the UnionPay code is present and is not
            	// hidden again here.
            	bankListText.setVisibility(View.VISIBLE);
            	PayChannel item = new PayChannel(this);
            	item.name = " 银联";
                item.iconResId = R.drawable.icon_union;
                item.checked = false;
                item.sortOrder = payTypeStdunion;
                items.add(item);
            }
            if ("33".equalsIgnoreCase(payTypeArray[i])) {
            	PayChannel item = new PayChannel(this);
            	item.name = " 支付宝";
            	item.iconResId = R.drawable.icon_zhifubao;
            	item.checked = false;
            	item.sortOrder = payTypeAlipay;
                items.add(item);
            }
        }

        // Reusing the adapter keeps the list bound to the same object that payByType reads.
        if (payTypeAdapter != null) {
        	payTypeAdapter.setItems(items);
        } else {
        	payTypeAdapter = new PayListAdapter(this, items);
        }

        payTypeList.setAdapter(payTypeAdapter);
        // A tap checks only the tapped row and clears the rest; with three rows, tapping position
        // 1 leaves just the second row checked.
        payTypeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	@Override
        	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        		
        		PayListAdapter adapter = (PayListAdapter) parent.getAdapter();
        		List<PayChannel> itemList = adapter.getItems();
        		int isize = itemList.size();
        		
        		for (int index = 0; index < isize; index++) {
        			PayChannel item = itemList.get(index);
        			if (index == position) {
        				item.checked = true;
        			} else {
        				item.checked = false;
        			}
        		}
        		
        		// Redraws the list so the new checked state shows.
        		if (payTypeAdapter != null) {
        			payTypeAdapter.notifyDataSetChanged();
        		}
        	}
		});
    }
    
    final void showMessage(String message) {
    	// An empty message or the literal text null from the server is shown as a blank alert.
    	if (TextUtils.isEmpty(message) || "null".equals(message)) {
    		message = "";
    	}
    	// Both buttons just cancel the dialog.
    	DialogUtil.showAlertDialog(activity, getString(R.string.alert_tips_title), message, "确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}, false, "否", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
    	
    }
    
    /**
     * 执行用户选择的支付方式.
     */
    private void payByType() {

    	// Nothing happens when no pay types were built, because the adapter is then null or empty.
    	if (payTypeAdapter != null) {

    		List<PayChannel> dataItems = payTypeAdapter.getItems();
    		if (dataItems != null && dataItems.size() > 0) {
    			PayChannel selectedItem = null;
    			// Only the first checked row counts; the click handler keeps at most one row
    			// checked.
    			for (int index = 0, size = dataItems.size(); index < size; index++) {
    				PayChannel item = dataItems.get(index);
    				if (item.checked) {
    					selectedItem = item;
    					break;
    				}
    			}

    			// 未选择时默认翼支付
    			selectedPayType = selectedItem != null ? selectedItem.sortOrder : payTypeYizhifu;
    			// For example, with only the UnionPay row checked selectedPayType is 4 and the
    			// payment goes through UnionPayTask.
    			switch (selectedPayType) {
    			// The three web-based channels all open PayByWapBankAct and differ only in the
    			// bank id extra: CMB, ALIPAY or EPAYACC.
    			case payTypeBank:
    				Logger.log(TAG, "@@...kyt...pay ....payByBank");
                	Intent payByBankIntent = new Intent(activity, PayByWapBankAct.class);
                	payByBankIntent.putExtra(IntentKeys.bankIdKey, "CMB");
                	payByBankIntent.putExtra(IntentKeys.selectSchemeKey, scheme);
                	payByBankIntent.putExtra(IntentKeys.orderKey, order);
                	payByBankIntent.putExtra(IntentKeys.customerKey, customer);
                	startActivity(payByBankIntent);

                	BearingAgent.trackEvent(activity, "dp_ddzf_zsyh_dd");
                	AppSession.onEvent("0730020020", "点击“招商银行”方式支付按钮", null);
                    break;
                // The wallet channel has its own activity and gets no bank id.
                case payTypeYizhifu:
                	Logger.log(TAG, "@@...kyt...pay ....payByYizhifu");
                	Intent payByYizhifuIntent = new Intent(activity, PayByYizhifuAct.class);
                	payByYizhifuIntent.putExtra(IntentKeys.selectSchemeKey, scheme);
                	payByYizhifuIntent.putExtra(IntentKeys.orderKey, order);
                	payByYizhifuIntent.putExtra(IntentKeys.customerKey, customer);
                	startActivity(payByYizhifuIntent);

                	BearingAgent.trackEvent(activity, "dp_ddzf_yzf_dd");
                	AppSession.onEvent("0730020019", "点击“翼支付账户”方式支付按钮", null);
                    break;
                case payTypeZhifubao:
                	Logger.log(TAG, "@@...kyt...pay ....payByZhifubao");
                	Intent payByZhifubaoIntent = new Intent(activity, PayByWapBankAct.class);
                	payByZhifubaoIntent.putExtra(IntentKeys.bankIdKey, "ALIPAY");
                	payByZhifubaoIntent.putExtra(IntentKeys.selectSchemeKey, scheme);
                	payByZhifubaoIntent.putExtra(IntentKeys.orderKey, order);
                	payByZhifubaoIntent.putExtra(IntentKeys.customerKey, customer);
                	startActivity(payByZhifubaoIntent);

                	BearingAgent.trackEvent(activity, "dp_ddzf_zfb_dd");
                	AppSession.onEvent("0730020021", "点击“支付宝”方式支付按钮", null);
                    break;
                // Of all the branches, only this one sends no analytics event.
                case payTypeYizhifuWap:
                	Logger.log(TAG, "@@...kyt...pay ....payByYizhifuWap");
                	Intent payByYizhifuWapIntent = new Intent(activity, PayByWapBankAct.class);
                	payByYizhifuWapIntent.putExtra(IntentKeys.bankIdKey, "EPAYACC");
                	payByYizhifuWapIntent.putExtra(IntentKeys.selectSchemeKey, scheme);
                	payByYizhifuWapIntent.putExtra(IntentKeys.orderKey, order);
                	payByYizhifuWapIntent.putExtra(IntentKeys.customerKey, customer);
                	startActivity(payByYizhifuWapIntent);
                    break;
                // Both plugin channels start an async task with this activity instead of opening a
                // new screen.
                case payTypeStdunion:
                	Logger.log(TAG, "@@...kyt...pay ....payByStdunion");
                	new UnionPayTask(this).execute();

                	BearingAgent.trackEvent(activity, "dp_ddzf_ylcj_dd");
                	AppSession.onEvent("0730020035", "“银联”（插件）支付方式", null);
                    break;
                case payTypeAlipay:
                	Logger.log(TAG, "@@...kyt...pay ....payByAlipay");
                	new AliPayTask(this).execute();

                	BearingAgent.trackEvent(activity, "dp_ddzf_zfbcj_dd");
                	AppSession.onEvent("0730020036", "“支付宝”（插件）支付方式", null);
                    break;
                default:
                    break;
    			}
    		}
    	}
    }
    
    private void confirmExit() {
    	// Yes ends the order flow through finishPayment and records the back event; No only closes
    	// the dialog.
    	DialogUtil.showAlertDialog(activity, getString(R.string.alert_tips_title),
    			getString(R.string.alert_order_makesure_exit), "是", new DialogInterface.OnClickListener() {
    				@Override
    				public void onClick(DialogInterface dialog, int which) {
    					dialog.cancel();
    					
    					finishPayment();
    					
    					BearingAgent.trackEvent(activity, "dp_ddzf_fh_dd");
    				}
    			}, true, "否", new DialogInterface.OnClickListener() {
    				@Override
    				public void onClick(DialogInterface dialog, int which) {
    					dialog.cancel();
    				}
    			});
    }
    
    /**
     * Passes the failure hint with the operator's contact number to the failure screen along with
     * the current scheme, order and customer.
     */
    void showBuyFailure() {
    	Intent intent = new Intent(activity, PayFailAct.class);
    	intent.putExtra(IntentKeys.selectSchemeKey, scheme);
    	intent.putExtra(IntentKeys.orderKey, order);
    	intent.putExtra(IntentKeys.customerKey, customer);
    	intent.putExtra(IntentKeys.payFailTipKey, getErrorMessage(R.string.hint_not_buy_success_ngz));
    	startActivity(intent);
    }
    
    /**
     * Shown as a plain alert; the pay button state is not changed here.
     */
    void showPayTimeout() {
    	showMessage("支付超时，请重新操作！");
    }
    
    /**
     * Opens the success screen with the same three extras; this screen stays open.
     */
    void goToPaySuccess() {
    	Intent intent = new Intent(activity, PaySuccessAct.class);
    	intent.putExtra(IntentKeys.selectSchemeKey, scheme);
    	intent.putExtra(IntentKeys.orderKey, order);
    	intent.putExtra(IntentKeys.customerKey, customer);
    	startActivity(intent);
    }
    
    /**
     * The positive button only closes the dialog; no new query is started from here.
     */
    void showQueryFailDialog() {
    	new AlertDialog.Builder(activity).setTitle(activity.getResources().getString(R.string.alert_tips_title))
    			.setMessage("查询支付结果未成功，请重新查询")
    			.setNegativeButton(R.string.alert_dialog_cancel, null)
    			.setPositiveButton(R.string.btn_ok, new ConfirmDismissListener(this)).show();
    }
    
    /**
     * 标记订单流程结束并刷新首页，关闭本页面.
     */
    void finishPayment() {
    	// getInstance is called before the static getMemoryCache lookup, and its return value is
    	// not used.
    	DataHub.getInstance();
    	MemoryCache memoryCache = DataHub.getMemoryCache();
    	// Both flags are put into the shared in-memory cache before finish(), so code reading
    	// these keys sees them once this screen closes.
    	memoryCache.put("key_is_finished", true);
    	memoryCache.put("key_refresh_main_act", true);
    	finish();
    }
    
    @Override
    protected final void initViews() {
        // The base setup runs first, then the title bar's left area is shown and routed to onClick
        // as the back control.
        super.initViews();
        leftLayout.setVisibility(View.VISIBLE);
        leftLayout.setOnClickListener(this);
        leftIcon.setVisibility(View.VISIBLE);
        leftTitle.setText("订单支付");
    }

    public final void showOvertimePopup(Activity activity) {
		
		// Builds a full-screen, focusable popup over the page; the parameter is the page passed in
		// from the countdown.
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popupView = inflater.inflate(R.layout.pay_overtime_popup_menu, null);
		
		final PopupWindow window = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		window.setFocusable(true);
		// Focus in touch mode lets the key listener below receive the back key while the popup is
		// up.
		popupView.setFocusableInTouchMode(true);
		
		popupView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				Logger.log(TAG, "@@...kyt...setOnKeyListener isShowing = " + window.isShowing());
				// Back closes only the popup; the pay button stays disabled because the countdown
				// has already stopped.
				if (keyCode == KeyEvent.KEYCODE_BACK && window.isShowing()) {
					window.dismiss();
					return true;
				}
				return false;
			}
		});
		
		TextView tv = (TextView) popupView.findViewById(R.id.tv);
		LinearLayout content = (LinearLayout) popupView.findViewById(R.id.ll_content);
		
		Animation animInMenu = AnimationUtils.loadAnimation(activity, R.anim.menu_in);
		Animation animFade = AnimationUtils.loadAnimation(activity, R.anim.fade);
		content.setAnimation(animInMenu);
		tv.setAnimation(animFade);
		
		window.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.popup_bg));
		window.setOutsideTouchable(true);
		// A touch outside the popup window also dismisses it.
		window.setTouchInterceptor(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					window.dismiss();
					return true;
				}
				return false;
			}
			
		});
		
		// The view with id bg is the anchor; if showing fails the error is only logged, and the
		// rebook button is still wired below.
		try {

			View dropDownTarget = activity.findViewById(R.id.bg);
			window.showAtLocation(dropDownTarget, Gravity.BOTTOM, 0, 0);
			window.update();
		} catch (Exception e) {
			Logger.d(TAG, "@@...kyt exception = " + e.getMessage());
		}

		Button rebookBtn = (Button) popupView.findViewById(R.id.btn_rebook);
		rebookBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Rebooking ends the order flow the same way as confirming exit.
				finishPayment();
			}
		});
	}

    /**
     * 查询支付宝支付结果.
     * @param bizType 查询参数.
     */
    public final void queryPayResult(String bizType) {

    	// The query goes through UnionPayQueryTask with the Alipay query method name and the given
    	// biz type as its two string parameters.
    	new UnionPayQueryTask(this).execute(new String[]{"pay.aliPayQuery", bizType});

    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

    	Logger.log(TAG, "@@...kyt...onActivityResult");
    	// A null result intent is ignored, so no query starts.
    	if (null != intent) {
    		String result = intent.getExtras().getString("pay_result");
    		// A pay_result of cancel, in any case, only shows a notice; every other result starts
    		// the UnionPay result query.
    		if ("cancel".equalsIgnoreCase(result)) {
    			showMessage("您取消了本次订单的支付！ ");
    			return;
    		}
    		// 其余结果均查询银联支付结果
    		String bizType = String.valueOf(false);
    		new UnionPayQueryTask(this).execute(new String[]{"pay.newUnionPayQuery", bizType});
    	}
    }

	@Override
	public void onBackPressed() {
		confirmExit();
	}

	@Override
    public void onClick(View v) {
        // Dispatch for the title bar's back area, the bottom pay button and the bank list link.
        switch (v.getId()) {
            case R.id.ll_left:
            	confirmExit();
                break;
            case R.id.bottom_center_rl:
            	payByType();
                break;
            case R.id.tv_bank_list:
                Intent bankListIntent = new Intent(this, CommonWebViewAct.class);
                bankListIntent.putExtra(IntentKeys.commonWebTitleKey, "银联支付支持银行列表");
                // Opens the bank list page in the common web view, built from the bank list base
                // URL and a fixed page name.
                bankListIntent.putExtra(IntentKeys.commonWebUrlKey, ServerUrls.bankListUrl + "stdunion_bank_list.html");
                startActivity(bankListIntent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so any view lookup done during the base class's
        // onCreate finds this layout's views.
        setContentView(R.layout.pay_order_act);
        super.onCreate(savedInstanceState);
        // Must be set early, as later steps and the countdown use this field as the Context.
        activity = this;

        leftTimeText = (TextView) findViewById(R.id.tv_left_time);
        startCityText = (TextView) findViewById(R.id.tv_start_city);
        startStationText = (TextView) findViewById(R.id.tv_start_station);
        endCityText = (TextView) findViewById(R.id.tv_end_city);
        endStationText = (TextView) findViewById(R.id.tv_end_station);
        startTimeText = (TextView) findViewById(R.id.tv_start_time);
        phoneText = (TextView) findViewById(R.id.tv_phone_number);
        idNumberText = (TextView) findViewById(R.id.tv_id_number);
        totalText = (TextView) findViewById(R.id.tv_total);
        payTypeList = (MyListView) findViewById(R.id.list_pay_type);
        bankListText = (TextView) findViewById(R.id.tv_bank_list);
        
        // The pay bar's height is 50dp converted to pixels for this screen's density.
        RelativeLayout.LayoutParams bottomParam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT, DensityUtil.dip2px(activity, 50.0F));

        bottomLayout = (RelativeLayout) findViewById(R.id.bottom_layout);
        
        bottomCenterLayout = (RelativeLayout) findViewById(R.id.bottom_center_rl);
        bottomCenterLayout.setLayoutParams(bottomParam);
        bottomCenterLayout.setOnClickListener(this);
        bottomCenterLayout.setVisibility(View.VISIBLE);
        
        bottomCenterText = (TextView) findViewById(R.id.bottom_center_tv);
        bottomCenterText.setTextAppearance(activity, R.style.text_white_20);
        // The button starts enabled and the first tick follows one second later, so the label must
        // already hold MM:SS text from the layout.
        setPayButtonState(true);
        handler.postDelayed(countdownRunnable, 1000);

        bankListText.setOnClickListener(this);
        
        // 车次、订单、联系人
		scheme = (Scheme) getIntent().getSerializableExtra(IntentKeys.selectSchemeKey);
		order = (Order) getIntent().getSerializableExtra(IntentKeys.orderKey);
		customer = (Customer) getIntent().getSerializableExtra(IntentKeys.customerKey);
		
        // 车票信息
        if (scheme != null) {
        	startCityText.setText(scheme.startCity.cityname);
        	startStationText.setText("(" + scheme.startStation.stname + ")");
    		endCityText.setText(scheme.endCity.cityName);
    		endStationText.setText("(" + scheme.destname + ")");
    		// The date is shown only when it has at least eight characters, which are split 4-2-2,
    		// for example ABCDEFGH becomes ABCD-EF-GH, followed by the scheme time.
    		if (scheme.selectDate != null && scheme.selectDate.length() >= 8) {
        		startTimeText.setText(scheme.selectDate.substring(0, 4) + "-" + scheme.selectDate.substring(4, 6) + "-" + scheme.selectDate.substring(6, 8) + " " + scheme.time);
    		}
        }

        // 联系人
        if (customer != null) {
        	phoneText.setText(customer.phone);
        	idNumberText.setText(customer.idCard);
        }

		// 总价
		if (order != null) {
			totalText.setText(activity.getString(R.string.label_price)
					+ order.totalPrice);
			// For example a payType of 10000,95516s builds four rows. An empty payType builds no
			// list, so tapping pay does nothing.
			if (!TextUtils.isEmpty(order.payType)) {
				String[] payTypeArray = order.payType.split(",");
				buildPayTypes(payTypeArray);
			}
		}
    }

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Only logs; the state handling is left to the base class.
		Logger.d(TAG, "@@...kyt...onRestoreInstanceState... pay order");
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Logger.d(TAG, "@@...kyt...onSaveInstanceState... pay order");
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Ends the page timing and the page event that onResume starts, so the two calls stay
		// paired.
		BearingAgent.onPagePause(this);
		BearingAgent.endEvent(activity, "dp_gpxz_gpxz_jm");
		AppSession.onPageEnd("0730020068");
        
	}

	@Override
	public void onResume() {
		super.onResume();
		// Starts page timing and the page event again each time the screen comes back to the
		// front.
		BearingAgent.onPageResume(this);
		BearingAgent.beginEvent("dp_gpxz_gpxz_jm");
		AppSession.onPageStart();
	}
}
