package com.solrolix.billing.impl;

/**
 * The states and response codes of in-app billing (version 2).
 */
public class Consts {

	public enum PurchaseState {
		PURCHASED, CANCELED, REFUNDED
	}

	public enum ResponseCode {
		RESULT_OK, RESULT_USER_CANCELED, RESULT_SERVICE_UNAVAILABLE, RESULT_BILLING_UNAVAILABLE,
		RESULT_ITEM_UNAVAILABLE, RESULT_DEVELOPER_ERROR, RESULT_ERROR
	}
}
