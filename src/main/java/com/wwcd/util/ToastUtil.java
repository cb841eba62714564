/*
 * Shows text as a long toast; the caller must be on the UI thread.
 */
package com.wwcd.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

	public static void alertLong(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}
}
