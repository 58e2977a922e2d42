// Stand-in for the Alipay app that takes a signed order: billing; it answers that the payment was not made, unless a test's own call says otherwise.
package standin.alipay;

import android.util.Log;

public final class AlipayApp {

	private static final String TAG = "AlipayApp";
	private static String nextStatus;

	/** A test's own call: the next payment answers with this resultStatus ("9000" is paid). */
	public static synchronized void answerNextPay(String resultStatus) {
		nextStatus = resultStatus;
	}

	/** Takes the signed order and answers "resultStatus={…};memo={…};result={…}"; 4000 (not paid) unless told otherwise. */
	public static String pay(String orderInfo) {
		String status;
		synchronized (AlipayApp.class) {
			status = nextStatus != null ? nextStatus : "4000";
			nextStatus = null;
		}
		Log.i(TAG, "pay " + orderInfo + " -> " + status);
		return "resultStatus={" + status + "};memo={};result={}";
	}
}
