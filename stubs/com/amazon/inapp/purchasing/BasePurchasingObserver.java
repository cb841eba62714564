/*
 * Stand-in for the Amazon In-App Purchasing SDK (see README): the observer that the SDK calls.
 */
package com.amazon.inapp.purchasing;

import android.content.Context;

public abstract class BasePurchasingObserver {

	public BasePurchasingObserver(Context context) {
	}

	public void onPurchaseResponse(PurchaseResponse purchaseResponse) {
	}

	public void onItemDataResponse(ItemDataResponse itemDataResponse) {
	}
}
