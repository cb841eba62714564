/*
 * Stand-in for China Unicom's payment SDK (see README). It charges nothing: pay logs what it was
 * asked for and answers unpaid (code 2) unless a test has called answerPaid(true); then it answers
 * paid (code 9). Answers come through the main looper, never inside the call.
 */
package com.unicom.dcLoader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class Utils {

	public interface UnipayPayResultListener {
		void PayResult(String paycode, int flag, String desc);
	}

	private static Utils instance;
	private static boolean paid = false;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public static Utils getInstances() {
		if (instance == null)
			instance = new Utils();
		return instance;
	}

	public static void answerPaid(boolean answerPaid) {
		paid = answerPaid;
	}

	public void init(Context context, String appId, String cpCode, String cpId, String company,
			String phone, String game, String uid, UnipayPayResultListener listener) {
		Log.i("unicom", "init " + appId);
	}

	public void setBaseInfo(Context context, boolean otherPays, boolean sms, String url) {
	}

	public void pay(Context context, final String code, String vacCode, String props, String money,
			String orderId, final UnipayPayResultListener listener) {
		Log.i("unicom", "pay " + code + " " + money);
		final int flag = paid ? 9 : 2;
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.PayResult(code, flag, "");
			}
		});
	}
}
