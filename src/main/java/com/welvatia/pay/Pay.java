/*
 * Single entry point for in-app payments. Callers set the item data through the setters, then pay
 * opens PayActivity with that data, while the MM SMS path is driven from this class. mmSmsInit
 * must run before mmSmsOrder, and its outcome, stored in mmInitOk, decides whether getShowConfig
 * offers MM. When an MM order succeeds, a QueryMMOrderTask confirms it with the server. Whichever
 * way that ends, a Result with code 200 or 500 is posted to the main thread for the listener.
 */
package com.welvatia.pay;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;
import mm.purchasesdk.PurchaseCode;

/**
 * 支付入口：保存商品信息，打开支付选择页面，处理MM短信支付，结果回调给PayListener
 */
public class Pay implements TaskListener, OnPurchaseListener
{
	private static Pay instance = null;
	private Context context;
	private String mmAppId;
	private String mmAppKey;
	private PayListener listener;
	private int amount;
	private String channelId;
	private String subject;
	private String mmPayCode;
	private boolean mmInitOk = false;
	/**
	 * Bound to the main looper, so the listener always runs on the UI thread, whatever thread the
	 * task or the MM callback used.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	private Pay()
	{
	}

	public static Pay getInstance()
	{
		if (instance == null)
			instance = new Pay();
		return instance;
	}

	public void setContext(Context context)
	{
		this.context = context;
	}

	public void setMMAppInfo(String appId, String appKey)
	{
		this.mmAppId = appId;
		this.mmAppKey = appKey;
	}

	public PayListener getListener()
	{
		return listener;
	}

	public void setListener(PayListener listener)
	{
		this.listener = listener;
	}

	public void setAmount(int amount)
	{
		this.amount = amount;
	}

	public void setChannelId(String channelId)
	{
		this.channelId = channelId;
	}

	public void setSubject(String subject)
	{
		this.subject = subject;
	}

	public void setMMPayCode(String mmPayCode)
	{
		this.mmPayCode = mmPayCode;
	}

	/**
	 * 打开支付选择页面
	 */
	public void pay()
	{
		// setContext must be called first; with no context this throws NullPointerException.
		Intent intent = new Intent(context, PayActivity.class);
		intent.putExtra("subject", subject);
		intent.putExtra("amount", amount);
		intent.putExtra("channelId", channelId);
		PackageManager pm = context.getPackageManager();
		intent.putExtra("appName", context.getApplicationInfo().loadLabel(pm).toString());
		try
		{
			intent.putExtra("appVersion", pm.getPackageInfo(context.getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e)
		{
			// A missing package info only leaves appVersion out of the intent; the activity still
			// starts.
			Log.e("Pay", "no version of " + context.getPackageName());
		}
		context.startActivity(intent);
	}

	/**
	 * 支付选择页面显示的渠道，值为PayActivity中data的下标；MM初始化成功且设置了计费代码时才有MM
	 */
	public int[] getShowConfig()
	{
		// For example, after onInitFinish with INIT_OK and a pay code set, this returns {0,1,2};
		// otherwise it returns {1,2}. A new array is built on each call.
		if (mmInitOk && mmPayCode != null && !mmPayCode.equals(""))
			return new int[] { 0, 1, 2 };
		return new int[] { 1, 2 };
	}

	public void mmSmsInit()
	{
		Purchase purchase = Purchase.getInstance();
		purchase.setAppInfo(mmAppId, mmAppKey);
		purchase.init(context, this);
	}

	public void mmSmsOrder()
	{
		// Uses the pay code set most recently; the outcome arrives in onBillingFinish.
		Purchase.getInstance().order(context, mmPayCode, this);
	}

	@Override
	public void onInitFinish(int code)
	{
		// Any code other than INIT_OK keeps MM out of getShowConfig; the listener gets the raw
		// code either way.
		mmInitOk = code == PurchaseCode.INIT_OK;
		if (listener != null)
			listener.onMMInitFinish(code);
	}

	/**
	 * 订购成功后，用交易号向服务器查询订单是否真的支付
	 */
	@Override
	public void onBillingFinish(int code, HashMap info)
	{
		// SDK success alone does not grant the item: the trade id is sent to the server to check.
		// A missing map or trade id counts as failure.
		if (code == PurchaseCode.ORDER_OK && info != null
				&& info.get(PayListener.MM_TRADEID) != null)
		{
			QueryMMOrderTask task = new QueryMMOrderTask(this);
			task.setMmAppId(mmAppId);
			task.setMmTradeId((String) info.get(PayListener.MM_TRADEID));
			TaskExecutor.getInstance().execute(task);
		} else
		{
			failed("支付失败，请重试");
		}
	}

	@Override
	public void taskStarted(Task<?> task)
	{
	}

	@Override
	public void taskProgress(Task<?> task, long done, long total)
	{
	}

	@Override
	public void taskCompleted(Task<?> task, Object result)
	{
		// The result is read as the map from QueryMMOrderTask; a totalprice that is not an Integer
		// throws ClassCastException.
		Map map = (Map) result;
		if (QueryMMOrderTask.SUCCESS.equals(map.get("result")))
		{
			Result _result = new Result();
			_result.setCode(200);
			_result.setAmount((Integer) map.get("totalprice"));
			_result.setSubject(subject);
			callback(_result);
		} else
		{
			failed("支付失败，请重试");
		}
	}

	@Override
	public void taskFailed(Task<?> task, Throwable e)
	{
		// Network or server errors during the query end with code 500 and a retry message.
		failed("查询订单失败，请重试");
	}

	/**
	 * Code 500 marks every failure; GameActivity.onPayFinished treats any code except 200 as
	 * failure.
	 */
	private void failed(String errorMsg)
	{
		Result result = new Result();
		result.setCode(500);
		result.setErrorMsg(errorMsg);
		callback(result);
	}

	// 结果在主线程回调
	private void callback(final Result result)
	{
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				// The listener is read when the runnable runs, not when it is posted, so a
				// listener changed or cleared in between receives the result or drops it.
				if (listener != null)
					listener.onPayFinished(result);
			}
		});
	}
}
