package com.solrolix.billing.impl;

import android.app.Activity;
import android.os.Handler;

import com.solrolix.billing.request.RequestPurchase;
import com.solrolix.billing.request.RestoreTransactions;
import com.solrolix.billing.security.VerifiedPurchase;

/**
 * Receives the answers of the billing service for an activity; the handler is the activity's UI
 * thread handler.
 */
public abstract class PurchaseObserver {

	public PurchaseObserver(Activity activity, Handler handler) {
	}

	public abstract void onBillingSupported(boolean supported);

	public abstract void onPurchaseStateChange(VerifiedPurchase purchase);

	public abstract void onRequestPurchaseResponse(RequestPurchase request, Consts.ResponseCode responseCode);

	public abstract void onRestoreTransactionsResponse(RestoreTransactions request, Consts.ResponseCode responseCode);
}
