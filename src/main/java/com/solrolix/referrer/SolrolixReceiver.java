/*
 * Handles an install-referrer broadcast by first passing the same intent to the sponsorpay
 * InstallReferrerReceiver, then reading the "referrer" extra and, only when it is non-null and
 * non-empty, reporting it through InstallReferrerStatistic.install.
 */
package com.solrolix.referrer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.solrolix.crosspromotion.InstallReferrerStatistic;
import com.sponsorpay.advertiser.InstallReferrerReceiver;

public class SolrolixReceiver extends BroadcastReceiver {
	
	/**
	 * True for null or zero length; a string of spaces counts as non-empty.
	 */
	static boolean isStringEmpty(String s) {
		return s == null || s.length() == 0;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		InstallReferrerReceiver spInstallReferrerReceiver = new InstallReferrerReceiver();
		
		spInstallReferrerReceiver.onReceive(context, intent);
		
		Log.e("dh", "SolrolixReceiver");
		String referrer = intent.getStringExtra("referrer");
		
		if (!isStringEmpty(referrer)) 
			InstallReferrerStatistic.install(referrer);
	}
}
