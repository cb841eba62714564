/*
 * Turns unicom pay result codes into user feedback and game actions through CDUtil. Codes 15 and 9
 * both show a success toast and call CDUtil.grant(). Code 2 shows a failure toast and calls
 * CDUtil.resumeRevive(), and code 3 calls resumeRevive() without a toast. Any other code does
 * nothing, and payCode and orderStatus are not read.
 */
package com.hz.game.cd;

import android.content.Context;
import android.widget.Toast;

import com.unicom.dcLoader.Utils;

public class PayResultListene implements Utils.UnipayPayResultListener {
	private Context context;

	public PayResultListene(Context c) {
		this.context = c;
	}

	@Override
	public void PayResult(String payCode, int payResultCode, String orderStatus) {
		switch (payResultCode) {
		case 15:
			Toast.makeText(context, "支付成功", Toast.LENGTH_SHORT).show();
			CDUtil.grant();
			break;
		case 9:
			Toast.makeText(context, "支付成功", Toast.LENGTH_SHORT).show();
			CDUtil.grant();
			break;
		case 2:
			Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT).show();
			CDUtil.resumeRevive();
			break;
		case 3:
			CDUtil.resumeRevive();
			break;
		}
	}

}
