/*
 * Carries one purchase as reported by the store: its state, product, order id and payload. The
 * constructor fills these fields without checks, and they stay public and mutable.
 */
package com.solrolix.billing.security;

import com.solrolix.billing.impl.Consts.PurchaseState;

/**
 * A purchase whose signature was verified.
 */
public class VerifiedPurchase {

	public PurchaseState purchaseState;
	public String productId;
	public String orderId;
	/**
	 * Free-form text; the tests read it as the bill index.
	 */
	public String developerPayload;

	public VerifiedPurchase(PurchaseState purchaseState, String productId, String orderId, String developerPayload) {
		this.purchaseState = purchaseState;
		this.productId = productId;
		this.orderId = orderId;
		this.developerPayload = developerPayload;
	}
}
