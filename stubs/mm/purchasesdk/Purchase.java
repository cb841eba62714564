/*
 * Stand-in for the China Mobile MM SMS billing SDK (see README). It sends no SMS: init succeeds, and
 * an order answers unpaid unless a test has called answerPaid(true); then it answers paid with a
 * new trade id. Answers come through the main looper, never inside the call.
 */
package mm.purchasesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.UUID;

public class Purchase {
	private static Purchase instance;
	private static boolean paid = false;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public static Purchase getInstance() {
		if (instance == null)
			instance = new Purchase();
		return instance;
	}

	public static void answerPaid(boolean answerPaid) {
		paid = answerPaid;
	}

	public void setAppInfo(String appId, String appKey) {
		Log.i("mm", "app " + appId);
	}

	public void init(Context context, final OnPurchaseListener listener) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onInitFinish(PurchaseCode.INIT_OK);
			}
		});
	}

	public void order(Context context, String paycode, final OnPurchaseListener listener) {
		Log.i("mm", "order " + paycode);
		final HashMap<String, String> info = new HashMap<String, String>();
		info.put(OnPurchaseListener.PAYCODE, paycode);
		if (paid)
			info.put(OnPurchaseListener.TRADEID, UUID.randomUUID().toString().replace("-", ""));
		final int code = paid ? PurchaseCode.ORDER_OK : PurchaseCode.BILL_CANCEL_FAIL;
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onBillingFinish(code, info);
			}
		});
	}
}
