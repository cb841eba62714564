/*
 * Stand-in for the SponsorPay advertiser SDK's install referrer receiver (see README): it reports
 * nothing, it logs the intent that it got.
 */
package com.sponsorpay.advertiser;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class InstallReferrerReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("sponsorpay", "install referrer " + intent.getStringExtra("referrer"));
	}
}
