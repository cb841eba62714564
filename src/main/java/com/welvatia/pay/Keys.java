/*
 * Package-private class holding the Alipay partner id, seller account and a Base64 public key as
 * constants.
 */
package com.welvatia.pay;

/**
 * 保存所有key
 */
class Keys {
	public static final String DEFAULT_PARTNER = "YOUR_ALIPAY_PARTNER_ID";
	public static final String DEFAULT_SELLER = "seller@mail.example";
	public static final String PUBLIC = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCnxj/9qwVfgoUh/y2W89L6BkRAFljhNhgPdyPuBV64bfQNN1PjbCzkIM6qRdKBoLPXmKKMiFYnkd6rAoprih3/PrQEB/VsW8OoM8fxn67UDYuyBTqA23MML9q1+ilIZwBC2AQ2UBVOrFXfFl75p6/B5KsiNG9zpgmLCUYuLkxpLQIDAQAB";

}
