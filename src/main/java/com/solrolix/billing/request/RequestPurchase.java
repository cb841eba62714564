package com.solrolix.billing.request;

/**
 * A request to buy a product.
 */
public class RequestPurchase {
}
