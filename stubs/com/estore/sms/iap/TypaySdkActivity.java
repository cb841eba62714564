/*
 * Stand-in for China Telecom's SMS payment SDK activity (see README). It charges nothing: it logs
 * the payment that it was started for and finishes unpaid, with RESULT_CANCELED.
 */
package com.estore.sms.iap;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class TypaySdkActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		Log.i("telecom", "pay " + extras.getString("appcode") + " " + extras.getString("requestId"));
		setResult(RESULT_CANCELED);
		finish();
	}
}
