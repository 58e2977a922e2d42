/*
 * Handler that receives the raw pay result string from AlipayPayer's worker thread, turns it into
 * "true" or "false", and passes that to PayOrderAct.queryPayResult.
 */
package com.dorrabex.ticket.pay.alipay.plugin;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.mellerex.log.Logger;
import com.dorrabex.ticket.activity.PayOrderAct;

/**
 * 读取支付宝客户端的支付结果，再向服务端查询订单的支付状态；订单是否已支付以服务端为准
 */
public final class AlipayResultHandler extends Handler {

	private static final String TAG = AlipayResultHandler.class.getSimpleName();

	private final PayOrderAct activity;

	/**
	 * @param queryParam 支付宝公钥；结果以服务端查询为准，此处不用
	 */
	public AlipayResultHandler(PayOrderAct activity, String queryParam) {
		// Bound to the main looper, so handleMessage runs on the UI thread even though the message
		// is sent from a worker thread.
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// A null result, or one without the success marker, yields "false".
		String result = (String) msg.obj;
		Logger.d(TAG, "@@...kyt...alipay result = " + result);
		// resultStatus={9000} 为支付成功
		activity.queryPayResult(String.valueOf(null != result && result.contains("resultStatus={9000}")));
	}
}
