/*
 * Shows a list of payment channels, reads the order (subject, amount, channel and app info) from
 * the launching intent, and routes the user's pick to one of three flows. The Alipay flow runs a
 * GetAlipayTradeTask on TaskExecutor's worker thread. Its TaskListener callbacks post messages to
 * mHandler, which on the UI thread shows the progress dialog, starts Alipay with the fetched
 * order, or toasts an error. The card flow starts MobileCardActivity and maps its reply in
 * onActivityResult, while the phone-bill flow hands off to Pay and closes. Outcomes reach the
 * PayListener held by Pay, mostly through callback, which dismisses the dialog and finishes before
 * notifying.
 */
package com.welvatia.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.android.app.lib.ResourceMap;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 支付个选择页面，所有支付在此中转
 * 
 */
public class PayActivity extends Activity implements AllPayListener,
		TaskListener, AdapterView.OnItemClickListener
{
	/**
	 * Request code for MobileCardActivity; onActivityResult only acts on replies carrying it.
	 */
	private static final int REQUEST_SZF = 100;
	// 下标与getShowConfig()返回的值对应
	String[] data = { CMCC_MM_TITLE, ALIPAY_TITLE, SHENZHOUFU_TITLE };
	ListView list;
	private static final String CMCC_MM_TITLE = "手机话费支付";
	private static final String ALIPAY_TITLE = "支付宝";
	private static final String SHENZHOUFU_TITLE = "手机充值卡";
	private TextView chooserSubject;
	
	/**
	 * Dialog id for showDialog/dismissDialog; onCreateDialog answers it with the shared dialog
	 * field.
	 */
	private static final int DIALOG_SHOW_PROGRESS = 100;
	private String subject;
	/**
	 * Read from the intent extras and passed through PayUtil.FenToYuan both for the label and for
	 * the price sent to GetAlipayTradeTask.
	 */
	private int amount;
	/**
	 * Created lazily by onCreateDialog and null until the first showDialog, which is why callers
	 * test it before dismissDialog.
	 */
	private ProgressDialog dialog;
	private String channelId;
	private String channelName;
	private String appName;
	private String appVersion;
	private Alipay alipay;

	private static final int RQF_SHOW_GETORDER_DIALOG = 1;
	private static final int RQF_START_ALIPAY = 3;
	private static final int RQF_NOTIFY_ERROR = 4;

	/**
	 * Built during field initialisation on the UI thread, so handleMessage runs there; task
	 * callbacks arrive on the executor thread and reach the views only through sendMessage.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case RQF_SHOW_GETORDER_DIALOG:
				// showDialog calls onCreateDialog on first use, so dialog is non-null by the time
				// setMessage runs.
				showDialog(DIALOG_SHOW_PROGRESS);
				dialog.setMessage((String) msg.obj);
				break;
			case RQF_START_ALIPAY:
				dismissDialog(DIALOG_SHOW_PROGRESS);
				// One Alipay instance is kept and reused for later attempts from this activity.
				if (alipay == null)
					alipay = new Alipay(PayActivity.this);
				alipay.setPayListener(PayActivity.this);
				// msg.obj is the value GetAlipayTradeTask returned, passed on as the order string.
				alipay.pay((String) msg.obj);
				break;
			case RQF_NOTIFY_ERROR:
				dismissDialog(DIALOG_SHOW_PROGRESS);
				String errmsg = (String) msg.obj;
				Toast.makeText(PayActivity.this, errmsg, Toast.LENGTH_SHORT)
						.show();
				break;
			default:
				break;
			}
		}
	};

	// 创建获取订单时显示的进度对话框
	protected Dialog onCreateDialog(int id)
	{
		switch (id)
		{
		case DIALOG_SHOW_PROGRESS:
			// The same ProgressDialog serves every show; an unknown id returns whatever dialog
			// holds, possibly null.
			if (dialog == null)
				dialog = new ProgressDialog(this);

			break;
		default:
			break;
		}
		return dialog;
	}

	@Override
	public void taskStarted(Task<?> task)
	{
		// Runs on the executor thread; only GetAlipayTradeTask drives UI, other task types are
		// ignored.
		if (task instanceof GetAlipayTradeTask)
		{
			sendMessage(RQF_SHOW_GETORDER_DIALOG,
					getString(ResourceMap.getString_getting_order()));
		}
	}

	@Override
	public void taskProgress(Task<?> task, long progress, long sum)
	{
	}

	@Override
	public void taskCompleted(Task<?> task, Object result)
	{
		if (task instanceof GetAlipayTradeTask)
		{
			sendMessage(RQF_START_ALIPAY, result);
		}
	}

	@Override
	public void taskFailed(Task<?> task, Throwable error)
	{
		// The empty string means "no message", so failures of other task types post nothing.
		String errorMsg = "";
		if (task instanceof GetAlipayTradeTask)
		{
			errorMsg = getString(ResourceMap.getString_getting_order_error());
		}
		if (!errorMsg.equals(""))
			sendMessage(RQF_NOTIFY_ERROR, errorMsg);
	}

	private void sendMessage(int what, Object obj)
	{
		// Posting a new Message lets any thread hand work to the UI thread.
		Message mesage = new Message();
		mesage.what = what;
		mesage.obj = obj;
		mHandler.sendMessage(mesage);
	}

	// 支付宝支付开始时的回调
	@Override
	public void onPayStarted()
	{
		PayListener listener = Pay.getInstance().getListener();
		if (listener != null)
			listener.onPayStart();
	}

	// 支付宝支付失败时的回调
	@Override
	public void onPayFailed(String errorMsg)
	{
		PayListener listener = Pay.getInstance().getListener();
		if (listener != null)
			listener.onPayError(errorMsg);
	}

	// 支付宝支付后的回调，状态为9000时视为支付成功
	@Override
	public void onAlipayFinished(String result)
	{
		// The code is 200 on success and 500 otherwise. On success totalFee is turned into text,
		// converted by PayUtil.YuanToFen and parsed with Integer.parseInt, which throws
		// NumberFormatException if the converted text is not a plain integer.
		Result _result = new Result();
		if (result == null)
		{
			_result.setCode(500);
			_result.setErrorMsg("支付失败，请重试");
		} else
		{
			AlipayResult alipayResult = new AlipayResult(result);
			if (alipayResult == null)
			{
				_result.setCode(500);
				_result.setErrorMsg("支付失败，请重试");
			} else
			{
				// Only status "9000" counts as paid; a null or any other status takes the failure
				// branch with Alipay's own message.
				if (alipayResult.getStatus() != null
						&& alipayResult.getStatus().equals("9000"))
				{
					_result.setCode(200);
					double totalFee = alipayResult.getTotalFee();
					String tf = PayUtil.YuanToFen(totalFee + "");
					_result.setAmount(Integer.parseInt(tf));
					_result.setSubject(alipayResult.getSubject());
				} else
				{
					_result.setCode(500);
					_result.setErrorMsg(alipayResult.getMessage());
				}
			}
		}
		callback(_result);
	}

	/**
	 * dismissDialog throws IllegalArgumentException for an id never shown, hence the null test.
	 * The activity finishes before the listener hears the result.
	 */
	private void callback(Result result)
	{
		if (dialog != null)
			dismissDialog(DIALOG_SHOW_PROGRESS);
		finish();
		PayListener listener = Pay.getInstance().getListener();
		if (listener != null)
			listener.onPayFinished(result);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView adds content, or the platform
		// throws.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		this.setContentView(ResourceMap.getLayout_chooser());

		list = (ListView) this.findViewById(ResourceMap.getId_chooser_list());
		// Each row's "title" and "img" map values bind to the title and image views of the item
		// layout.
		SimpleAdapter adapter = new SimpleAdapter(this, getData(),
				ResourceMap.getLayout_chooser_list_item(),
				new String[] { "title", "img" },
				new int[] { ResourceMap.getId_chooser_title(),
						ResourceMap.getId_chooser_img() });
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		
		Intent intent = getIntent();
		// Without extras the fields keep their defaults: strings null and amount 0.
		if (intent != null)
		{
			Bundle bundle = intent.getExtras();
			if (bundle != null)
			{
				subject = bundle.getString("subject");
				channelId = bundle.getString("channelId");
				channelName = bundle.getString("channelName");
				amount = bundle.getInt("amount");
				appName = bundle.getString("appName");
				appVersion = bundle.getString("appVersion");

			}
		}

		chooserSubject = (TextView) this.findViewById(ResourceMap
				.getId_chooser_subject());
		// Label is prefix text, the amount in yuan, middle text, then the subject.
		chooserSubject.setText(getString(ResourceMap
				.getString_chooser_subject1())
				+ PayUtil.FenToYuan(amount + "")
				+ getString(ResourceMap.getString_chooser_subject2())
				+ subject);
	}

	/**
	 * 监听Back键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back is always consumed. When Pay has no listener, the activity stays open and nothing
		// is reported.
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			PayListener listener = Pay.getInstance().getListener();
			if (listener != null)
			{

				if (dialog != null)
					dismissDialog(DIALOG_SHOW_PROGRESS);
				finish();
				listener.onPayCancel();
			}
			handled = true;
		}
		return handled;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{
		// Rows are the maps built by getData, so the title picks the channel whatever its list
		// position.
		String title = (String) ((HashMap<String, Object>) parent.getAdapter()
				.getItem(position)).get("title");
		// 按标题区分所选的支付渠道
		if (title != null && title.equals(ALIPAY_TITLE))
		{
			// Runs on TaskExecutor's single thread; this activity receives the start, completion
			// and failure callbacks.
			GetAlipayTradeTask trade = new GetAlipayTradeTask(this);
			trade.setListener(this);
			// 封装Body数据,格式:(app名称^版本号^渠道描述^渠道编号)
			trade.setBody(getAlipayBody());
			// 传入元值
			String yuan = PayUtil.FenToYuan(amount + "");
			// The price goes to the task in yuan as a double, while the field keeps the original
			// integer.
			trade.setPrice(Double.parseDouble(yuan));
			trade.setSubject(subject);
			TaskExecutor.getInstance().execute(trade);
		} else if (title != null && title.equals(SHENZHOUFU_TITLE))
		{
			Intent intent = new Intent(PayActivity.this,
					MobileCardActivity.class);
			// The order is forwarded so MobileCardActivity can charge it; its reply returns under
			// REQUEST_SZF.
			intent.putExtra("subject", subject);
			intent.putExtra("amount", amount);
			intent.putExtra("channelId", channelId);
			intent.putExtra("channelName", channelName);
			intent.putExtra("appName", appName);
			intent.putExtra("appVersion", appVersion);
			startActivityForResult(intent, REQUEST_SZF);

		} else if (title != null && title.equals(CMCC_MM_TITLE))
		{
			// Pay handles the phone-bill order itself; the activity closes without calling
			// callback.
			Pay.getInstance().mmSmsOrder();
			if (dialog != null)
				dismissDialog(DIALOG_SHOW_PROGRESS);
			finish();
		}

	}

	/**
	 * Entries of getShowConfig are indexes into data. For example {1, 0} lists the Alipay title,
	 * then the phone-bill title; an index outside 0..2 throws ArrayIndexOutOfBoundsException.
	 * Every row uses the same drawable.
	 */
	private ArrayList<HashMap<String, Object>> getData()
	{
		ArrayList<HashMap<String, Object>> dlist = new ArrayList<HashMap<String, Object>>();
		int[] cfg = Pay.getInstance().getShowConfig();
		for (int i = 0; i < cfg.length; i++)
		{
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("title", data[cfg[i]]);
			map.put("img", ResourceMap.getDrawable_item_left2());

			dlist.add(map);
		}
		return dlist;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// On RESULT_OK a code other than 200, including the default -1 when it is missing, leaves
		// the activity open and reports nothing.
		if (requestCode == REQUEST_SZF && resultCode == RESULT_OK)
		{
			int code = data.getIntExtra("code", -1);
			if (code == 200)
			{
				Result result = new Result();
				result.setCode(code);
				// These locals shadow the fields and report what MobileCardActivity returned, not
				// the original order.
				int amount = data.getIntExtra("amount", 0);
				result.setAmount(amount);
				String subject = data.getStringExtra("subject");
				result.setSubject(subject);
				callback(result);
			}
		} else if (requestCode == REQUEST_SZF && resultCode == RESULT_CANCELED)
		{
			Result result = new Result();
			result.setCode(500);
			// A cancel with no reply intent falls back to a fixed message.
			String errMsg = data != null ? data.getStringExtra("message") : "用户中途取消支付操作";
			result.setErrorMsg(errMsg);
			callback(result);
		}

	}

	/**
	 * Throws NullPointerException, out of onItemClick, when appName or channelId is null or blank.
	 * Example: appName "Game", appVersion null, channelName null, channelId "c1" gives
	 * "Game^unknown^unknown^c1".
	 */
	private String getAlipayBody()
	{
		if (appName == null || channelId == null || appName.trim().equals("")
				|| channelId.trim().equals(""))
		{
			throw new NullPointerException(
					"appName and channelId cannot be null before invoke pay");
		}
		StringBuilder sb = new StringBuilder();
		sb.append(appName).append("^")
				.append(appVersion == null ? "unknown" : appVersion).append("^")
				.append(channelName == null ? "unknown" : channelName)
				.append("^").append(channelId);
		return sb.toString();

	}

}
