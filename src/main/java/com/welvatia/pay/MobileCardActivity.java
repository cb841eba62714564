/*
 * Collects a prepaid phone card's type, face value, number and password, then drives a chain of
 * background tasks to pay the amount passed in the launching intent. A submit click queues
 * GetSZFTradeTask. Each TaskListener callback is posted through mHandler, which then starts
 * SZFPayTask, starts SZFQueryTask when the submission returns "200", and on a successful query
 * queues ConfirmOrderTask and finishes. orderId is captured when the pay task is queued and links
 * the query, retry and confirm steps; it is cleared when the flow ends. The result goes to the Pay
 * listener when the intent's direct flag is set, and is set as the activity result otherwise.
 */
package com.welvatia.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.android.app.lib.ResourceMap;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MobileCardActivity extends Activity implements
		AdapterView.OnItemSelectedListener, TaskListener, DialogInterface.OnKeyListener {

	/**
	 * Ids passed to showDialog and built in onCreateDialog.
	 */
	private static final int DIALOG_SHOW_PROGRESS = 100;
	private static final int DIALOG_SHOW_RETRY = 101;
	/**
	 * Message.what codes that the task callbacks post to mHandler; each one selects a branch in
	 * handleMessage.
	 */
	private static final int RQF_SHOW_GETORDER_DIALOG = 1;
	private static final int RQF_NOTIFY_ERROR = 2;
	private static final int RQF_START_SZF = 3;
	private static final int RQF_START_QUERY = 4;
	private static final int RQF_QUERY_COMPLETE = 5;
	private static final int RQF_QUERY_ERROR = 6;

	private Spinner cardType;
	private Spinner denoType;
	private EditText cardNumber;
	private EditText cardPassword;
	private Button submit;
	private ArrayAdapter<String> cards;
	private ArrayAdapter<String> denos;

	/**
	 * Created on first use in onCreateDialog and reused after that; onDestroy dismisses both
	 * dialogs.
	 */
	private ProgressDialog dialog;
	private AlertDialog retryDialog;

	private String subject;
	private String channelId;
	private String channelName;
	/**
	 * Same unit as the card value times 100: a "50元" card gives 5000, so an amount of 6000 is
	 * rejected at submit.
	 */
	private int amount;
	private String appName;
	private String appVersion;
	/**
	 * When true, the outcome goes to Pay's listener; when false, it goes to setResult for the
	 * caller.
	 */
	private boolean direct = false;
	/**
	 * Non-null only while a submitted order may still be queried, retried or confirmed; the
	 * success, failure and back-key paths set it to null.
	 */
	private String orderId;

	private TextView sub2TextView;
	private TextView amountTextView;

	/**
	 * Turns the result code of a card submission into text for the toast. "200" never reaches the
	 * lookup because RQF_START_QUERY handles it first. A code not in the table is shown as itself.
	 */
	private static final Map<String, String> sError;

	static {
		sError = new HashMap<String, String>();
		sError.put("101", "MD5验证失败");
		sError.put("102", "订单号重复");
		sError.put("103", "恶意用户");
		sError.put("104", "序列号密码简单验证失败");
		sError.put("105", "密码正在处理中");
		sError.put("106", "系统繁忙，暂停提交");
		sError.put("109", "des解密失败");
		sError.put("201", "证书验证失败");
		sError.put("501", "插入数据库失败");
		sError.put("502", "插入数据库失败");
		sError.put("200", "请求成功");
		sError.put("902", "商户参数不全");
		sError.put("903", "商户ID不存在");
		sError.put("904", "商户没有激活");
		sError.put("905", "商户没有使用该接口的权限");
		sError.put("906", "商户没有设置密钥");
		sError.put("907", "商户没有设置DES密钥");
		sError.put("908", "该订单已经处理完成");
		sError.put("909", "该笔订单不符合重复支付的条件");
		sError.put("910", "服务器返回地址不符合规范");
		sError.put("911", "订单号不符合规范");
		sError.put("912", "非法订单");
		sError.put("913", "该地方卡暂不支持");
		sError.put("914", "支付金额非法");
		sError.put("915", "卡面额非法");
		sError.put("916", "商户不支持该充值卡的支付");
		sError.put("917", "参数格式不正确");
		sError.put("0", "网络连接失败");
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String message;
			String result;
			switch (msg.what) {
			case RQF_SHOW_GETORDER_DIALOG:
				// showDialog must come first, because the dialog field is only assigned in
				// onCreateDialog and would be null on first use.
				showDialog(DIALOG_SHOW_PROGRESS);
				dialog.setMessage((String) msg.obj);
				break;

			case RQF_NOTIFY_ERROR:
				dismissDialog(DIALOG_SHOW_PROGRESS);
				message = (String) msg.obj;
				Toast.makeText(MobileCardActivity.this, message,
						Toast.LENGTH_SHORT).show();
				break;

			case RQF_START_SZF:
				showDialog(DIALOG_SHOW_PROGRESS);
				dialog.setMessage(getText(ResourceMap.getString_szf_submit_order()));
				// The map forwarded from a 200 trade reply becomes the pay task's input.
				SZFPayTask task = new SZFPayTask(MobileCardActivity.this);
				task.setMap((HashMap<String, Object>) msg.obj);
				TaskExecutor.getInstance().execute(task);
				// The order id is read from the task right after it is queued, not when it
				// completes.
				orderId = task.getOrderId();
				break;
			case RQF_START_QUERY:
				String code = (String) msg.obj;
				// "200" means the card was accepted; a query starts only if an order id was
				// captured.
				if (code.equals("200")) {
					if (orderId != null) {
						showDialog(DIALOG_SHOW_PROGRESS);
						dialog.setMessage(getString(ResourceMap.getString_szf_query()));
						SZFQueryTask mTask = new SZFQueryTask(MobileCardActivity.this);
						mTask.setOrderId(orderId);
						TaskExecutor.getInstance().execute(mTask);
					}
				} else {
					dismissDialog(DIALOG_SHOW_PROGRESS);
					String m = getString(ResourceMap.getString_szf_submit_error());
					// For example, "915" shows the table's text after the submit-error prefix,
					// while an unlisted "999" shows "999" itself.
					String errorMessage = sError.containsKey(code) ? sError.get(code) : code;
					Toast.makeText(MobileCardActivity.this,
							m + errorMessage, Toast.LENGTH_SHORT)
							.show();
				}
				break;
			case RQF_QUERY_COMPLETE:
				dismissDialog(DIALOG_SHOW_PROGRESS);
				HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
				// The query result map supplies "result", "subject" and "payMoney".
				result = (String) map.get("result");
				Log.e("result", result);
				// "noresult" keeps orderId so the retry dialog can query again; "failed" clears
				// it. Any other value only closes the progress dialog.
				if (result.equals("noresult")) {
					showDialog(DIALOG_SHOW_RETRY);
				} else if (result.equals("success")) {
					// 向服务器确认当前订单
					if (orderId != null) {
						ConfirmOrderTask mTask = new ConfirmOrderTask(MobileCardActivity.this);
						mTask.setOrderId(orderId);
						TaskExecutor.getInstance().execute(mTask);
					}
					// The direct path reports the amount from the intent; the other path reports
					// payMoney from the query map.
					if (direct) {
						Result payResult = new Result();
						payResult.setAmount(amount);
						payResult.setCode(200);
						payResult.setSubject((String) map.get("subject"));
						Pay.getInstance().getListener().onPayFinished(payResult);
					} else {
						Intent intent = new Intent();
						int payMoney = (Integer) map.get("payMoney");
						intent.putExtra("amount", payMoney);
						intent.putExtra("code", 200);
						intent.putExtra("subject", (String) map.get("subject"));
						MobileCardActivity.this.setResult(RESULT_OK, intent);
					}
					// orderId is cleared before finish so that no retry or later path reuses a
					// confirmed order.
					orderId = null;
					finish();
				} else if (result.equals("failed")) {
					message = getString(ResourceMap.getString_szf_pay_failed());
					Toast.makeText(MobileCardActivity.this, message,
							Toast.LENGTH_SHORT).show();
					orderId = null;
				}
				break;
			case RQF_QUERY_ERROR:
				dismissDialog(DIALOG_SHOW_PROGRESS);
				showDialog(DIALOG_SHOW_RETRY);
				break;
			}
		}
	};

	/**
	 * Set on the progress dialog, so Back cannot dismiss it while a task runs; all other keys keep
	 * their default handling.
	 */
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			return true;
		default:
			return false;
		}
	}

	/**
	 * Only the trade fetch opens its dialog here; the pay and query steps open theirs in mHandler
	 * when they are queued.
	 */
	public void taskStarted(Task<?> task) {
		if (task instanceof GetSZFTradeTask) {
			sendMessage(RQF_SHOW_GETORDER_DIALOG, getString(ResourceMap.getString_getting_order()));
		}
	}

	public void taskProgress(Task<?> task, long progress, long max) {

	}

	/**
	 * "code" arrives as a string and is parsed here. 500 shows the server's errormsg, 200 forwards
	 * the whole map to start payment, and any other code sends nothing.
	 */
	public void taskCompleted(Task<?> task, Object obj) {
		if (task instanceof GetSZFTradeTask) {
			HashMap<String, String> map = (HashMap<String, String>) obj;
			int code = Integer.parseInt(map.get("code"));
			if (code == 500) {
				sendMessage(RQF_NOTIFY_ERROR, map.get("errormsg"));
			} else if (code == 200) {
				sendMessage(RQF_START_SZF, obj);
			}
		} else if (task instanceof SZFPayTask) {
			sendMessage(RQF_START_QUERY, obj);
		} else if (task instanceof SZFQueryTask) {
			sendMessage(RQF_QUERY_COMPLETE, obj);
		}
	}

	/**
	 * Every task callback goes through here, so UI work happens only in mHandler.
	 */
	private void sendMessage(int what, Object obj) {
		Message msg = new Message();
		msg.what = what;
		msg.obj = obj;
		mHandler.sendMessage(msg);
	}

	/**
	 * A failed query offers a retry. A failed trade fetch or card submission shows a toast.
	 * Failures of any other task leave message empty and send nothing.
	 */
	public void taskFailed(Task<?> task, Throwable ex) {
		String message = "";
		if (task instanceof GetSZFTradeTask) {
			message = getString(ResourceMap.getString_getting_order_error());
		}
		if (task instanceof SZFPayTask) {
			message = getString(ResourceMap.getString_szf_submit_error());
		}
		if (task instanceof SZFQueryTask) {
			message = getString(ResourceMap.getString_szf_query_failed());
			sendMessage(RQF_QUERY_ERROR, message);
		} else {
			if (!message.equals("")) {
				sendMessage(RQF_NOTIFY_ERROR, message);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ResourceMap.getLayout_shenzhoufu());
		Intent intent = getIntent();
		// Reads subject, channel, amount, app name and version, and the direct flag from the
		// launching intent's extras.
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			subject = bundle.getString("subject");
			channelId = bundle.getString("channelId");
			channelName = bundle.getString("channelName");
			amount = bundle.getInt("amount");
			appName = bundle.getString("appName");
			appVersion = bundle.getString("appVersion");
			direct = bundle.getBoolean("direct");
		}
		sub2TextView = (TextView)findViewById(ResourceMap.getId_szf_subject2());
		sub2TextView.setText(subject);
		amountTextView = (TextView)findViewById(ResourceMap.getId_szf_amount());
		amountTextView.setText(PayUtil.FenToYuan(amount+"") + "元");
		cardType = (Spinner) findViewById(ResourceMap.getId_cardtype());
		cardType.setOnItemSelectedListener(this);
		cards = new ArrayAdapter<String>(this, 
				android.R.layout.simple_spinner_item,
				getData());
		cards.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		cardType.setAdapter(cards);
		// denoType is filled with the full list here; selecting a card type later swaps it for
		// that card's list.
		cardType.requestFocus();
		
		denoType = (Spinner) findViewById(ResourceMap.getId_denotype());
		denos = new ArrayAdapter<String>(this, 
				android.R.layout.simple_spinner_item,
				getDeno());
		denos.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		denoType.setAdapter(denos);
		cardNumber = (EditText) findViewById(ResourceMap.getId_cardnumber());
		cardPassword = (EditText) findViewById(ResourceMap.getId_cardpassword());
		submit = (Button) findViewById(ResourceMap.getId_submit());
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GetSZFTradeTask task = new GetSZFTradeTask(MobileCardActivity.this);
				// Strips the suffix from the shown value, so "50元" becomes "50" and is parsed on
				// the next line.
				task.setCardMoney(denoType.getSelectedItem().toString().replace("元", ""));
				int cm = Integer.parseInt(task.getCardMoney()) * 100;
				if (cm < amount) {
					Toast.makeText(MobileCardActivity.this, getString(ResourceMap.getString_szf_wrong_cardmoney()), Toast.LENGTH_SHORT).show();
				} else {
					// Sends the spinner position, so the order returned by getData decides the
					// type code: 0, 1 or 2.
					task.setCardType(cardType.getSelectedItemPosition()+"");
					// The password is checked before the card number; both checks show the same
					// toast and return without queuing the task.
					if (cardPassword.getText().toString() == null ||
							cardPassword.getText().toString().trim().equals("")) {
						Toast.makeText(MobileCardActivity.this, getString(ResourceMap.getString_szf_sn_password_null()), Toast.LENGTH_SHORT).show();
						return;
					}
					task.setPassword(cardPassword.getText().toString());
					task.setPayMoney(amount + "");
					// getPrivateField throws when appName or channelId is blank, and that
					// exception leaves onClick.
					task.setPrivateField(getPrivateField());
					if (cardNumber.getText().toString() == null ||
							cardNumber.getText().toString().trim().equals("")) {
						Toast.makeText(MobileCardActivity.this, getString(ResourceMap.getString_szf_sn_password_null()), Toast.LENGTH_SHORT).show();
						return;
					}
					task.setSn(cardNumber.getText().toString());
					TaskExecutor.getInstance().execute(task);
				}
			}
		});
	}


	/**
	 * Back reports a cancellation with code 500 on the direct path, or RESULT_CANCELED on the
	 * other path, then finishes. Other keys return false.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consume = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 设置响应失败。
			if (direct) {
				Result result = new Result();
				result.setCode(500);
				result.setErrorMsg("用户中途取消支付操作");
				Pay.getInstance().getListener().onPayFinished(result);
			} else {
				Intent intent = new Intent();
				intent.putExtra("message", "用户中途取消支付操作");
				MobileCardActivity.this.setResult(RESULT_CANCELED, intent);
			}
			orderId = null;
			finish();
			consume = true;
		}
		return consume;
	}
	
	@Override
	protected void onDestroy() {
		// Dismissal errors are printed and swallowed, so super.onDestroy still runs.
		try {
			if (this.retryDialog != null) retryDialog.dismiss();
			if (this.dialog != null) dialog.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// The progress dialog is reused but gets its key listener and outside-touch setting again
		// each time it is created; the retry dialog is built only once.
		Dialog dialog = null;
		switch (id) {
		case DIALOG_SHOW_PROGRESS:
			if (this.dialog == null)
				this.dialog = new ProgressDialog(this);
			this.dialog.setOnKeyListener(this);
			this.dialog.setCanceledOnTouchOutside(false);
			dialog = this.dialog;
			break;

		case DIALOG_SHOW_RETRY:
			if (this.retryDialog == null)
				this.retryDialog = new AlertDialog.Builder(this)
						.setTitle(getString(ResourceMap.getString_szf_retry_title()))
						.setMessage(getString(ResourceMap.getString_szf_retry_message()))
						.setPositiveButton(getString(ResourceMap.getString_szf_button_p()),
								new android.content.DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface d,
											int which) {
										// After a "failed" result orderId is null, so this button
										// closes the dialog without querying.
										if (orderId != null) {
											showDialog(DIALOG_SHOW_PROGRESS);
											MobileCardActivity.this.dialog.setMessage(getString(ResourceMap.getString_szf_query()));
											SZFQueryTask mTask = new SZFQueryTask(MobileCardActivity.this);
											mTask.setOrderId(orderId);
											TaskExecutor.getInstance().execute(mTask);
										}

									}

								})
						.setNegativeButton(getString(ResourceMap.getString_szf_button_c()),
								new android.content.DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dismissDialog(DIALOG_SHOW_RETRY);
									}
								}).create();
			dialog = this.retryDialog;
			break;
		}
		return dialog;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 0 lists seven values without 200, position 1 lists six values without 10 and
		// 200, and position 2 and above list all eight. The null checks cover the case where denos
		// is not yet assigned.
		List<String> data = null;
		switch (position) {
		case 0:
			if (denos != null) {
				denos.clear();
				data = getMobileDeno();
			}
			break;
		case 1:
			if (denos != null) {
				denos.clear();
				data = getUnicomDeno();
			}
			break;
		case 2:
			if (denos != null) {
				denos.clear();
				data = getDeno();
			}
			break;
		default:
			if (denos != null) {
				denos.clear();
				data = getDeno();
			}
			break;
		}
		for (int i = 0; i < data.size(); i++) {
			denos.add(data.get(i));
		}
		// The adapter is set again after it has been refilled in place.
		denoType.setAdapter(denos);
	}
	
	/**
	 * The order must match the card type codes sent by position at submit and the cases in
	 * onItemSelected.
	 */
	private List<String> getData() {
        List<String> data = new ArrayList<String>();
        data.add("移动充值卡");
        data.add("联通充值卡");
        data.add("电信充值卡");
        return data;
    }
	
	private List<String> getDeno() {
        List<String> data = new ArrayList<String>();
        data.add("10元");
        data.add("20元");
        data.add("30元");
        data.add("50元");
        data.add("100元");
        data.add("200元");
        data.add("300元");
        data.add("500元");
        return data;
    }
	
	private List<String> getUnicomDeno() {
        List<String> data = new ArrayList<String>();
        data.add("20元");
        data.add("30元");
        data.add("50元");
        data.add("100元");
        data.add("300元");
        data.add("500元");
        return data;
    }
	
	private List<String> getMobileDeno() {
        List<String> data = new ArrayList<String>();
        data.add("10元");
        data.add("20元");
        data.add("30元");
        data.add("50元");
        data.add("100元");
        data.add("300元");
        data.add("500元");
        return data;
    }
	
	/**
	 * Joins seven fields with '^' and URL-encodes the result. A missing app version, channel name,
	 * device id or subject becomes "unknown"; for example, appName "A" with no version gives
	 * "A^unknown^...". A null subject also overwrites the subject field itself.
	 */
	private String getPrivateField() {
		if (appName == null || channelId == null || appName.trim().equals("") || channelId.trim().equals("")) {
			throw new NullPointerException("appName and channelId cannot be null before invoke pay");
		}
		String nouse = "unknown";
	    TelephonyManager tm = (TelephonyManager)getSystemService(android.content.Context.TELEPHONY_SERVICE);
	    String imei = tm.getDeviceId();
	    if (null == imei) {
	      imei = nouse;
	    }
	    String sn = cardNumber.getText().toString();
	    if (null == sn) {
	      sn = nouse;
	    }
	    if (null == subject) {
	      subject = nouse;
	    }
	    return URLEncoder.encode(appName + "^" + (null == appVersion ? nouse : appVersion) + "^" + (null == channelName ? nouse : channelName) + "^" + channelId + "^" + imei + "^" + subject + "^" + sn);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
