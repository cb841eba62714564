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
			if (CDUtil.curPurchaseIndex == 19) {
				CDUtil.addCrystals(168);
			} else {
				CDUtil.paidOk(CDUtil.curPurchaseIndex);
			}
			break;
		case 9:
			Toast.makeText(context, "支付成功", Toast.LENGTH_SHORT).show();
			if (CDUtil.curPurchaseIndex == 19) {
				CDUtil.addCrystals(168);
			} else {
				CDUtil.paidOk(CDUtil.curPurchaseIndex);
			}
			break;
		case 2:
			Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT).show();
			if (CDUtil.curPurchaseIndex == 8) {
				CDUtil.resumeGame();
			}
			break;
		case 3:
			if (CDUtil.curPurchaseIndex == 8) {
				CDUtil.resumeGame();
			}
			break;
		}
	}

}
