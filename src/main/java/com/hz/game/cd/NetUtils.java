/*
 * Routes in-game purchases to one of three billing SDKs, chosen by the SIM operator code. Callers
 * go through initOrpurchase, which stores the product index and activity in static fields that the
 * init and purchase methods then read, so those methods depend on it having run first. The static
 * arrays are parallel tables keyed by that same product index, and each billing path reads its own
 * subset of them for pay code, name and price. The chosen path is recorded in CDUtil.simType, and
 * purchaseYD checks and sets CDUtil.isBuying before starting a payment.
 */
package com.hz.game.cd;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.estore.sms.iap.TypaySdkActivity;
import com.welvatia.pay.Pay;
import com.unicom.dcLoader.Utils;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

public class NetUtils {

	static String[] jdCodes = new String[] { "000", "001", "", "", "", "", "",
			"004", "006", "", "", "005" };
	/**
	 * purchaseLT reads ltPrices, ltNames and ltNumbers at the same index; for example, index 0
	 * yields price "3", name 购买750蓝钻 and number 130523001647.
	 */
	static String[] ltPrices = new String[] { "3", "6", "", "", "", "", "", "1",
			"1", "", "", "2", "", "", "", "", "3", "6", "", "", "", "" };
	static String[] ltNames = new String[] { "购买750蓝钻", "购买1700蓝钻", "", "", "",
			"", "", "解锁4种道具", "复活 ", "", "", "解锁任务模式", "", "", "", "", "购买8紫钻",
			"购买17紫钻", "", "", "", "cb.mi.1200zz" };
	static String[] ltNumbers = new String[] { "130523001647", "130523001648",
			"", "", "", "", "", "130523001651", "130523001653", "", "",
			"130523001652", "", "", "", "", "130523001649", "130523001650", "",
			"", "", "cb.mi.1200zz" };
	/**
	 * purchaseYD reads mmCodes, price and subjects at one index; for example, index 1 sends amount
	 * 600, subject 1700蓝钻 and pay code 30000769666502. An index whose price slot is "" makes
	 * Integer.parseInt throw NumberFormatException.
	 */
	static String[] mmCodes = new String[] { "30000769666501",
			"30000769666502", "30000769666503", "", "", "", "",
			"30000769666507", "30000769666509", "", "", "30000769666508", "",
			"", "", "", "30000769666504", "30000769666505", "30000769666506",
			"30000769666510" };
	static String[] price = new String[] { "300", "600", "2000", "", "", "", "",
			"100", "100", "", "", "200", "", "", "", "", "300", "600", "2000",
			"10" };
	static String[] subjects = new String[] { "750蓝钻", "1700蓝钻", "6000蓝钻", "",
			"", "", "", "解锁四种道具", "复活", "", "", "解锁任务模式", "", "", "", "", "8紫钻",
			"17紫钻", "60紫钻", "0.1元大礼包" };
	/**
	 * Only purchaseDX reads dxcodes, as the appcode extra; the array has 19 entries, so valid
	 * indexes for that path run from 0 to 18.
	 */
	static String[] dxcodes = new String[] { "E125664FD0FA2550E040007F0100212F",
			"E125664FD0FB2550E040007F0100212F",
			"E125664FD0FC2550E040007F0100212F", "", "", "", "",
			"E125664FD1002550E040007F0100212F",
			"E125664FD1022550E040007F0100212F", "", "",
			"E125664FD1012550E040007F0100212F", "", "", "", "",
			"E125664FD0FD2550E040007F0100212F",
			"E125664FD0FE2550E040007F0100212F",
			"E125664FD0FF2550E040007F0100212F" };
	static String[] dxprice = new String[] { "3.00", "6.00", "20.00", "", "",
			"", "", "1.00", "1.00", "", "", "2.00", "", "", "", "", "3.00",
			"6.00", "20.00", "10.00" };
	/**
	 * Set by initYD; purchaseYD fetches Pay.getInstance() into a local variable instead of reading
	 * this field.
	 */
	private static Pay pay;
	/**
	 * These are the values for the when argument of initOrpurchase: 0 runs the SDK setup, and any
	 * other value starts a purchase.
	 */
	public static final int INIT_PURCHAE = 0;
	public static final int RUN_PURCHAE = 1;
	/**
	 * Every init and purchase method shares these; each initOrpurchase call overwrites both, so
	 * the values from the latest call apply.
	 */
	public static int index;
	public static GameActivity _context;

	/**
	 * Binds the Pay singleton to the stored activity, registers the app id and key, runs the SMS
	 * setup and makes the activity the result listener; it dereferences _context, so
	 * initOrpurchase must have set it.
	 */
	public static void initYD() {
		pay = Pay.getInstance();
		pay.setContext(_context);
		pay.setMMAppInfo("YOUR_MM_APP_ID", "YOUR_MM_APP_KEY");
		pay.mmSmsInit();
		pay.setListener(_context);
	}

	/**
	 * Passes the activity's listener field, which purchaseLT passes again, so results from setup
	 * and payment reach the same object.
	 */
	public static void initLT() {
		Utils.getInstances().init(_context, "YOUR_UNICOM_APP_ID",
				"YOUR_CP_CODE", "YOUR_CP_ID", "示例工作室", "00000000", "城堡突袭",
				"id", _context.listener);
	}

	public static void initDX() {

	}

	public static void purchaseYD() {
		// 定义支付Pay
		Pay pay = Pay.getInstance();
		// 设置商品金额（单位：分）
		pay.setAmount(Integer.parseInt(price[index]));

		// 设置开发者渠道ID
		pay.setChannelId("YOUR_CHANNEL_ID");

		// 设置支付结果回调接口
		pay.setListener(_context);
		// 设置商品名称
		pay.setSubject(subjects[index]);

		// ●-- 以下为MM短信支付代码列表 --●
		pay.setMMPayCode(mmCodes[index]);

		// The flag is set before pay(), so a repeated call while it is still true reconfigures
		// amount, subject and code but starts no second payment.
		if (!CDUtil.isBuying) {
			CDUtil.isBuying = true;
			// 执行支付
			pay.pay();
		}
	}

	public static void purchaseLT() {
		// Produces a 14-digit local timestamp (year through seconds), sent with the order in the
		// pay call below.
		Format format = new SimpleDateFormat("yyyyMMddHHmmss");
		// Base info is set again on every purchase, right before pay.
		Utils.getInstances().setBaseInfo(_context, false, true,
				"http://uniview.wostore.cn/log-app/test");
		Utils.getInstances().pay(_context, ltNumbers[index],
				"90234616120120921431100001", ltNames[index], ltPrices[index], // 单位：元
				format.format(new Date()), _context.listener);

	}

	/**
	 * Starts the SDK's own activity with request code 0, so the outcome returns through the
	 * activity-result mechanism rather than a listener.
	 */
	public static void purchaseDX() {
		Intent intent = new Intent();
		intent.setClass(_context, TypaySdkActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("appcode", dxcodes[index]);
		bundle.putBoolean("ScreenHorizontal", true);
		bundle.putString("channelId", "kuAn");
		// A random UUID with its four hyphens removed (36 characters down to 32 hex digits) gives
		// each request a distinct id.
		bundle.putString("requestId", UUID.randomUUID().toString()
				.replaceAll("-", ""));
		bundle.putString("reservedInfo", "gamepay");
		intent.putExtras(bundle);
		_context.startActivityForResult(intent, 0);
	}

	public static void initOrpurchase(GameActivity context, int index, int when) {
		// Stored first because every init and purchase method below reads index and _context.
		NetUtils.index = index;
		_context = context;
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String simOperator = telephonyManager.getSimOperator();
		Log.e("gamepay", "id= " + simOperator);
		// Two operator codes share the first path; when picks setup or purchase within each
		// branch.
		if ("46000".equals(simOperator) || "46002".equals(simOperator)) {
			Log.e("gamepay", "yd");
			CDUtil.simType = 0;
			if (when == INIT_PURCHAE) {
				initYD();
			} else {
				purchaseYD();
			}
		} else if ("46001".equals(simOperator)) {
			Log.e("gamepay", "liantong");
			CDUtil.simType = 1;
			if (when == INIT_PURCHAE) {
				initLT();
			} else {
				purchaseLT();
			}
		} else if ("46003".equals(simOperator)) {
			Log.e("gamepay", "tianyi");
			CDUtil.simType = 2;
			if (when == INIT_PURCHAE) {
				initDX();
			} else {
				purchaseDX();
			}
		} else {
			// An unrecognised code only logs and records -1; no SDK is set up or charged.
			Log.e("gamepay", "can not get the net msg");
			CDUtil.simType = -1;
		}
	}
}
