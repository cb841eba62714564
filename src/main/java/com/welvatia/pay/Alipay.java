/*
 * Runs an Alipay payment as an asynchronous task and reports the outcome to an AllPayListener.
 * pay() submits an AlipayTask to TaskExecutor with this object as its TaskListener. The completion
 * and failure callbacks post to mHandler, so those listener calls run on the Looper of the thread
 * that built this object. On success the raw result goes to onAlipayFinished, and a
 * ConfirmTradeTask follows if the result has an out-trade number. taskStarted calls the listener
 * directly, so setPayListener must come before pay().
 */
package com.welvatia.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.alipay.android.app.lib.ResourceMap;
import com.alipay.android.app.sdk.AliPay;

/**
 * 支付宝支付流程处理帮助类
 */
class Alipay implements TaskListener {
	private static final int RQF_PAY_SUCCESS = 1;
	private static final int RQF_PAY_START = 2;
	private static final int RQF_NOTIFY_ERROR = 3;
	private AliPay alipay;
	private Context context;
	private AllPayListener listener;

	@Override
	public void taskStarted(Task<?> task) {
		if (task instanceof AlipayTask) {
			listener.onPayStarted();
		}
	}

	@Override
	public void taskProgress(Task<?> task, long current, long total) {
		// nothing to do
	}

	@Override
	public void taskCompleted(Task<?> task, Object result) {
		if (task instanceof AlipayTask) {
			sendMessage(RQF_PAY_SUCCESS, result);
		}
	}

	@Override
	public void taskFailed(Task<?> task, Throwable error) {
		// Only an AlipayTask failure produces a message; a failed ConfirmTradeTask leaves msg
		// empty and nothing is sent.
		String msg = "";
		if (task instanceof AlipayTask) {
			msg = context.getString(ResourceMap.getString_pay_failed());
		}
		if (!msg.equals("")) {
			sendMessage(RQF_NOTIFY_ERROR, msg);
		}
	}

	private void sendMessage(int what, Object obj) {
		Message msg = new Message();
		msg.what = what;
		msg.obj = obj;
		mHandler.sendMessage(msg);
	}

	private void confirm(String result) {
		// Confirmation runs only when AlipayResult finds an out-trade number. This object is the
		// confirm task's listener, but taskCompleted ignores completions from anything other than
		// AlipayTask.
		AlipayResult alipayResult = new AlipayResult(result);
		String outTradeNo = alipayResult.getOutTradeNo();
		if (outTradeNo != null) {
			// 执行确认交易操作
			ConfirmTradeTask confirmTradeTask = new ConfirmTradeTask(this);
			confirmTradeTask.setOutTradeNo(outTradeNo);
			TaskExecutor.getInstance().execute(confirmTradeTask);
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RQF_PAY_SUCCESS:
				if (listener != null) {
					listener.onAlipayFinished((String) msg.obj);
				}
				confirm((String) msg.obj);
				break;
			case RQF_PAY_START:
				if (listener != null) {
					listener.onPayStarted();
				}
				break;
			case RQF_NOTIFY_ERROR:
				// An error reaches the listener only when both context and listener are non-null.
				if (context != null) {
					String error = (String) msg.obj;
					if (listener != null) {
						listener.onPayFailed(error);
					}
				}
				break;
			}
		}
	};

	/**
	 * 构造函数
	 * 
	 * @param activity
	 *            发起支付的Activity
	 */
	public Alipay(Activity activity) {
		alipay = new AliPay(activity, mHandler);
		// taskFailed uses this context to look up the failure string.
		context = activity.getApplicationContext();
	}

	public void setPayListener(AllPayListener listener) {
		// The first non-null listener stays, and later calls do not replace it.
		if (this.listener == null)
			this.listener = listener;
	}

	public void pay(String info) {
		AlipayTask alipayTask = new AlipayTask(info, alipay);
		alipayTask.setListener(this);
		// 执行支付
		TaskExecutor.getInstance().execute(alipayTask);
	}
}
