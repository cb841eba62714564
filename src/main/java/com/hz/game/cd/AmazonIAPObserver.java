/*
 * Handles Amazon in-app purchase results for a GameActivity. A successful purchase is reported
 * back to the activity, and any other status shows a long toast and logs an error.
 */
package com.hz.game.cd;

import android.util.Log;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseResponse.PurchaseRequestStatus;
import com.wwcd.util.ToastUtil;

class AmazonIAPObserver extends BasePurchasingObserver {
	
	GameActivity _gameActivity;
	
	public AmazonIAPObserver(GameActivity activity) {
		super(activity);
		_gameActivity = activity;
	}

	@Override
	public void onPurchaseResponse(PurchaseResponse purchaseResponse) {
		PurchaseRequestStatus reqStatus = purchaseResponse.getPurchaseRequestStatus();

		if (reqStatus == PurchaseRequestStatus.SUCCESSFUL) {
			// The item ID comes from the activity, not the response, so the activity must still
			// hold the pending item's ID; both extra arguments are empty strings.
			_gameActivity.buyItemFinished(_gameActivity.getItemID(), "", "");
		} else if (reqStatus == PurchaseRequestStatus.INVALID_SKU) {
			ToastUtil.alertLong(_gameActivity, "invalid SKU in amazon");
			Log.e("cd", "invalid SKU in amazon");
		} else if (reqStatus == PurchaseRequestStatus.ALREADY_ENTITLED) {
			ToastUtil.alertLong(_gameActivity, "already entitled to purchase using amazon");
			Log.e("cd", "already entitled to purchase using amazon");
		} else {
			ToastUtil.alertLong(_gameActivity, "failed to make a purchase using amazon");
			Log.e("cd", "failed to make a purchase using amazon");
		}
	}

	@Override
	public void onItemDataResponse(ItemDataResponse itemDataResponse) {
		
	}
}
