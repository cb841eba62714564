/*
 * Stand-in for the Amazon In-App Purchasing SDK (see README): the answer to a purchase.
 */
package com.amazon.inapp.purchasing;

public class PurchaseResponse {

	public enum PurchaseRequestStatus {
		SUCCESSFUL, FAILED, INVALID_SKU, ALREADY_ENTITLED
	}

	private final PurchaseRequestStatus purchaseRequestStatus;

	public PurchaseResponse(PurchaseRequestStatus purchaseRequestStatus) {
		this.purchaseRequestStatus = purchaseRequestStatus;
	}

	public PurchaseRequestStatus getPurchaseRequestStatus() {
		return purchaseRequestStatus;
	}
}
