package com.hz.game.cd;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers the order ids already granted, so that an order is granted once, also after a restart.
 */
public class DataProvider {

	private static DataProvider _dp = null;

	private SharedPreferences _bills;

	private DataProvider(Context context) {
		_bills = context.getSharedPreferences("bills", Context.MODE_PRIVATE);
	}

	public static void init(Context context) {
		_dp = new DataProvider(context);
	}

	public static DataProvider getDP() {
		return _dp;
	}

	/**
	 * True the first time an order id is seen, which records it; false for an id seen before or none.
	 */
	public boolean checkBillID(String billID) {
		if (billID == null || billID.length() == 0 || _bills.contains(billID)) {
			return false;
		}
		_bills.edit().putBoolean(billID, true).commit();
		return true;
	}
}
