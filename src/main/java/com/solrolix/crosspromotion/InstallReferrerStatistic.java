/*
 * Sends an install referrer to a promotion server as a form-encoded POST on a new background
 * thread, so the caller never waits on the network. Failures are only logged: a status other than
 * 200, or any exception, ends the thread with no retry and nothing returned to the caller.
 */
package com.solrolix.crosspromotion;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Reports an install and its referrer to the cross-promotion server.
 */
public class InstallReferrerStatistic {
	public static final String LOG_TAG = "InstallReferrerStatistic";
	static final String INSTALL_URL = "http://promotion.gamestudio.example:8102/referrer/install";

	public static void install(final String referrer) {
		// Each call starts its own thread, so overlapping calls send separate requests.
		new Thread() {
			@Override
			public void run() {
				try {
					HttpClient httpClient = new DefaultHttpClient();
					HttpPost httpPost = new HttpPost(INSTALL_URL);
					List<NameValuePair> nvps = new ArrayList<NameValuePair>();
					nvps.add(new BasicNameValuePair("referrer", referrer));
					httpPost.setEntity(new UrlEncodedFormEntity(nvps, "utf-8"));
					// The call blocks this thread until the reply arrives or the client gives up.
					HttpResponse httpResp = httpClient.execute(httpPost);
					int status = httpResp.getStatusLine().getStatusCode();
					if (status != HttpStatus.SC_OK)
						Log.e(LOG_TAG, "install report failed with status code " + status);
				} catch (Exception e) {
					Log.e(LOG_TAG, "install report failed", e);
				}
			}
		}.start();
	}
}
