package com.solrolix.billing.request;

/**
 * A request to restore the purchases of the user.
 */
public class RestoreTransactions {
}
