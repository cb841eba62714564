/*
 * Runs HTTP POST requests one at a time on a background daemon thread, then hands each outcome to
 * DHUIThreadExecutor, which calls the task's observer. Callers create the thread, call init once,
 * then call postAsyncRequest from any thread; run takes tasks from the shared blocking queue in
 * FIFO order. A 200 response yields its body as UTF-8 text, while any other status or exception is
 * reported as failure with an empty string.
 */
package com.solrolix.util.net;

import android.util.Log;

import com.solrolix.pay.util.Purchase;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class DHSimpleHttpThread extends Thread {
	public static final String LOG_TAG = "DHSimpleHttpThread";
	
	private LinkedBlockingQueue<DHHttpTask> tasksQueue = new LinkedBlockingQueue<DHHttpTask>();
	private DHUIThreadExecutor uiThreadExecutor;
	
	{
		uiThreadExecutor = new DHUIThreadExecutor();
	}
	
	public void init() {
		// Must be set before start; as a daemon, this endless loop does not keep the process
		// alive. Calling init twice makes start throw.
		setDaemon(true);

		start();
	}
	
	public void postAsyncRequest(String url, List<BasicNameValuePair> keyValuePairs, Purchase purchase, DHSimpleHttpObserver observer) {
		DHHttpTask task = new DHHttpTask();
		
		task.setUrl(url);		
		task.setPurchase(purchase);
		try {
			// If encoding fails, the entity stays null and the task is still queued.
			task.setEntity(new UrlEncodedFormEntity(keyValuePairs, "utf-8"));
		} catch (UnsupportedEncodingException e) {
			Log.e(LOG_TAG, "UnsupportedEncodingException");
		}
		task.setObserver(observer);
		
		try {
			// The queue is unbounded, so put does not wait for space.
			tasksQueue.put(task);
		} catch (InterruptedException e) {
			Log.e(LOG_TAG, "put http post task failed");
		}
	}
	
	@Override
	public void run() {
		while (true) {
			DHHttpTask task = null;
			HttpClient httpClient = null;
			String str = "";
			
			try {
				// Blocks until a task arrives; the loop has no exit.
				task = tasksQueue.take();
				
				httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(task.getUrl());
				boolean isSucceed;
				int status;
				
				httpPost.setEntity(task.getEntity());
				HttpResponse httpResp = httpClient.execute(httpPost);
				status = httpResp.getStatusLine().getStatusCode();
				
				isSucceed = status == 200;
				if (!isSucceed)
				    Log.e(LOG_TAG, "http post failed with status code " + status);
				else
					str = EntityUtils.toString(httpResp.getEntity(), "utf-8");
				
				httpComplete(task, isSucceed, str);
			} catch (Throwable e) {
				Log.e(LOG_TAG, "http post task failed");
				
				httpComplete(task, false, "");
			} finally {
				// Each task's client is shut down, which closes its connection.
				if (httpClient != null)
					httpClient.getConnectionManager().shutdown();
			}
		}
	}
	
	public void httpComplete(final DHHttpTask task, final boolean succeed, final String result) {
		uiThreadExecutor.execute(new Runnable() {

			@Override
			public void run() {
				// The observer is optional; with none, the request is fire-and-forget.
				if (task.getObserver() != null)
				    task.getObserver().onAsyncHttpComplete(task.getUrl(), succeed, result, task.getPurchase());
			}
			
		});
	}
}
